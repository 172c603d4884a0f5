/*
 * Tests the vip card detail, buying a card, and the pay-success screen against a freshly started
 * backend, with payment permissions granted. The detail test goes from a gym's card list to the
 * card page, through sign-in, and back to buying. The buy tests check which coupon is chosen and
 * the price shown, and that paying creates an unpaid order on the backend, read through onlyOrder.
 * For WeChat, the provider's notify then marks the order paid and uses up the coupon. An unknown
 * card id shows a toast and leaves the pay button with no listener.
 */
package plb.qdlcz.com.qmplb.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static plb.qdlcz.com.qmplb.TestSupport.PWD;
import static plb.qdlcz.com.qmplb.TestSupport.text;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.TestSupport;
import plb.qdlcz.com.qmplb.card.activity.CardBuyActivity;
import plb.qdlcz.com.qmplb.card.activity.CardPaySuccessActivity;
import plb.qdlcz.com.qmplb.card.activity.VipCardInfoActivity;
import plb.qdlcz.com.qmplb.gym.activity.GymInfoAcitivty;
import plb.qdlcz.com.qmplb.login.LoginActivity;
import plb.qdlcz.com.qmplb.login.bean.FirstBean;

/** Vip card detail, buying a card and its pay-success screen. */
@RunWith(RobolectricTestRunner.class)
public class CardBuyTest {

    @Before
    public void setUp() {
        TestSupport.startBackend();
        TestSupport.grantPayPermissions();
    }

    private static int background(Activity a) {
        // Returns the resource id the card background was created from, so tests can tell the
        // month background from the year one.
        return shadowOf(a.findViewById(R.id.card_bg_layout).getBackground()).getCreatedFromResId();
    }

    private static CardBuyActivity openBuy(int cardId) {
        // Opens buying with the cardId extra, as the detail screen passes it.
        return TestSupport.open(CardBuyActivity.class, new Intent().putExtra("cardId", cardId));
    }

    private static JSONObject onlyOrder(String userId) {
        // The first order on page 1 of the user's list; it is used only where the user has a
        // single order.
        return TestSupport.call("card/getMyOrderList", "pageNumber", "1", "userId", userId).getJSONArray("data").getJSONObject(0);
    }

    @Test
    public void cardDetailAsksAGuestToSignInThenOpensBuying() {
        FirstBean.updateFirstBean(RuntimeEnvironment.getApplication());
        FirstBean.updatePermissionBean(RuntimeEnvironment.getApplication());
        Activity gym = TestSupport.open(GymInfoAcitivty.class, new Intent().putExtra("business_id", 1));
        ListView cards = gym.findViewById(R.id.vipCardList);
        // The card at position 2 is the one whose buy intent later carries cardId 3.
        cards.performItemClick(cards.getChildAt(2), 2, 2);
        Intent detail = shadowOf(gym).getNextStartedActivity();

        Activity card = TestSupport.open(VipCardInfoActivity.class, detail);
        assertEquals("动力年卡", text(card, R.id.card_name));
        assertEquals("￥1999", text(card, R.id.card_money));
        assertEquals("已售:35", text(card, R.id.card_sale));
        assertEquals(R.mipmap.card_year_bg, background(card));
        assertEquals("365天内不限次数入场，赠送2节私教课。", text(card, R.id.card_intro));
        ListView rules = card.findViewById(R.id.use_rule_list);
        assertEquals(3, rules.getAdapter().getCount());
        assertEquals("赠送私教课需提前预约", rules.getAdapter().getItem(2));
        ListView tips = card.findViewById(R.id.use_tip_list);
        assertEquals(2, tips.getAdapter().getCount());
        assertEquals("年卡可暂停一次", tips.getAdapter().getItem(0));
        assertEquals("动力健身(五四广场店)", text(card, R.id.card_business_name));
        assertEquals("动力健身(五四广场店)", text(card, R.id.businessName));
        assertEquals("青岛市市南区香港中路50号", text(card, R.id.gymAdress));
        assertTrue(((SimpleDraweeView) card.findViewById(R.id.businessImg)).getController().toString().contains("gym_logo_1.png"));

        // a returning guest stays on the sign-in screen (type 1) and signs in there
        card.findViewById(R.id.tv_buy).performClick();
        Intent login = shadowOf(card).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(1, login.getIntExtra("type", 0));
        Activity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        // A login started with type 1 stays open instead of finishing at once.
        assertTrue(!loginActivity.isFinishing());
        ((EditText) loginActivity.findViewById(R.id.userName)).setText("13900000001");
        ((EditText) loginActivity.findViewById(R.id.userPass)).setText("123456");
        loginActivity.findViewById(R.id.userLogin).performClick();
        // The login finishes only after the backend replies, so the test polls until it does.
        TestSupport.waitUntil(loginActivity::isFinishing);

        // The same detail screen, now signed in, goes to buying instead of to login.
        card.findViewById(R.id.tv_buy).performClick();
        Intent buy = shadowOf(card).getNextStartedActivity();
        assertEquals(CardBuyActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals(3, buy.getIntExtra("cardId", 0));
    }

    @Test
    public void buyingWithTheBestCardCouponByWechatUsesTheCouponOnce() {
        TestSupport.signIn("13900000001", PWD);
        CardBuyActivity buy = openBuy(2);
        assertEquals("动力月卡", text(buy, R.id.card_name));
        assertEquals(R.mipmap.card_month_bg, background(buy));
        // For the 299 card, the chosen coupon takes 50 off: 299 − 50 gives the 249.0 shown.
        assertEquals("满200元减50", text(buy, R.id.reduceMoney));
        assertEquals("优惠50", text(buy, R.id.tv_discount_money));
        assertEquals("249.0元", text(buy, R.id.tv_pay_money));
        assertEquals(View.VISIBLE, buy.findViewById(R.id.img_wechat_choice).getVisibility());
        buy.findViewById(R.id.tv_pay).performClick();
        // iwxapi is set only once the order reply has arrived, so waiting for it means the order
        // exists on the backend.
        TestSupport.waitUntil(() -> buy.iwxapi != null);
        JSONObject order = onlyOrder("1");
        assertEquals(249.0, order.getDoubleValue("orderMoney"), 0.001);
        // Until the provider's notify arrives, the order stays without a pay time.
        assertNull(order.getString("payTime"));

        // WeChat's answer: the pay screen closes and opens nothing (no gym order waits for it)
        Activity wx = TestSupport.payAnswer(0);
        assertTrue(wx.isFinishing());
        assertNull(shadowOf(wx).getNextStartedActivity());

        // Sends the provider's pay notification for this order number; code 0 means the backend
        // accepted it and recorded the WeChat pay way.
        assertEquals(0, (int) TestSupport.call("notify/pay", "out_trade_no", order.getString("orderNum")).getInteger("code"));
        assertEquals("WECHAT", onlyOrder("1").getString("payWay"));
        CardBuyActivity again = openBuy(2);
        // Reopening the same card picks the next coupon, since the 50 one was used: 299 − 20 gives
        // 279.0.
        assertEquals("满100元减20", text(again, R.id.reduceMoney));
        assertEquals("279.0元", text(again, R.id.tv_pay_money));
    }

    @Test
    public void alipayUnpaidAnswerAndUnknownCard() {
        TestSupport.signIn("13900000001", PWD);
        CardBuyActivity buy = openBuy(1);
        assertEquals("暂无可用优惠券", text(buy, R.id.reduceMoney));
        // Card 1 has no usable coupon, so its 99 price is shown unchanged, and in a different
        // number format from the discounted case.
        assertEquals("99元", text(buy, R.id.tv_pay_money));
        buy.findViewById(R.id.alipay_layout).performClick();
        // Choosing Alipay moves the check mark off WeChat.
        assertEquals(View.GONE, buy.findViewById(R.id.img_wechat_choice).getVisibility());
        assertEquals(View.VISIBLE, buy.findViewById(R.id.img_alipay_choice).getVisibility());
        buy.findViewById(R.id.tv_pay).performClick();
        // The Alipay attempt ends here with the failure toast; the order is still stored as UNPAY
        // with no reduction, and no screen is started.
        TestSupport.waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject order = onlyOrder("1");
        assertEquals(99.0, order.getDoubleValue("orderMoney"), 0.001);
        assertEquals(0.0, order.getDoubleValue("reduceMoney"), 0.001);
        assertEquals("UNPAY", order.getString("orderState"));
        assertNull(shadowOf(buy).getNextStartedActivity());

        CardBuyActivity unknown = openBuy(99);
        assertEquals("会员卡不存在", ShadowToast.getTextOfLatestToast());
        // An unknown card leaves the pay button without a listener, so it cannot start a purchase.
        assertTrue(!unknown.findViewById(R.id.tv_pay).hasOnClickListeners());
    }

    @Test
    public void paySuccessShowsTheCardAndBackCloses() {
        // CardBuyActivity opens it on Alipay's "9000" answer, which the real SDK never gives here
        Intent paid = new Intent().putExtra("cardId", Integer.valueOf(4));
        Activity success = TestSupport.open(CardPaySuccessActivity.class, paid);
        assertEquals("力量馆月卡", text(success, R.id.card_name));
        assertEquals("￥199", text(success, R.id.card_money));
        assertEquals("已售:64", text(success, R.id.card_sale));
        assertEquals(R.mipmap.card_month_bg, background(success));
        // The back button finishes the success screen.
        success.findViewById(R.id.tv_back).performClick();
        assertTrue(success.isFinishing());
    }
}
