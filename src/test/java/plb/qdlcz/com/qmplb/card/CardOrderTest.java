/*
 * Tests the card tab of my orders. order() creates card orders straight on the backend and pays
 * them through notify when a pay way is given. OrderActivity is then built, the card tab selected,
 * and its rows, paging and one order's detail checked. The list pages 10 orders at a time. The
 * last test destroys the screen while its request hangs on a silent socket and then lets the
 * failure arrive.
 */
package plb.qdlcz.com.qmplb.card;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static plb.qdlcz.com.qmplb.TestSupport.PWD;
import static plb.qdlcz.com.qmplb.TestSupport.pull;
import static plb.qdlcz.com.qmplb.TestSupport.text;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.TestSupport;
import plb.qdlcz.com.qmplb.card.activity.CardOrderInfoActivity;
import plb.qdlcz.com.qmplb.card.bean.CardOrderBean;
import plb.qdlcz.com.qmplb.card.fragment.CardOrderFragment;
import plb.qdlcz.com.qmplb.course.activity.OrderActivity;
import plb.qdlcz.com.qmplb.net.NetAdressCenter;

/** My orders, card tab: the list, its paging and one order's details. */
@RunWith(RobolectricTestRunner.class)
public class CardOrderTest {

    @Before
    public void setUp() {
        TestSupport.startBackend();
    }

    /** Buys a card as the user's other phone would; pays it through the provider's notify unless payWay is null. */
    private static JSONObject order(int userId, int cardId, String receiverId, String payWay) {
        // The reply's data holds orderNum and orderId; a receiverId of "-1" is what these tests
        // pass when no coupon is used.
        JSONObject o = TestSupport.call("card/buyCard", "cardId", "" + cardId, "userId", "" + userId,
                "receiverId", receiverId).getJSONObject("data");
        // With a null payWay, no notify is sent and the order stays unpaid.
        if (payWay != null) {
            TestSupport.call("notify/pay", "out_trade_no", o.getString("orderNum"), "pay_way", payWay);
        }
        return o;
    }

    /** Opens my orders and its card tab; returns the card tab's view. */
    private static View cardTab(FragmentActivity orders) {
        // The activity's first requests are flushed before switching tabs; idling the looper then
        // lets the card fragment attach so its view exists.
        TestSupport.waitForVolley();
        ((TabLayout) orders.findViewById(R.id.tablayout)).getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        return TestSupport.page(orders, CardOrderFragment.class).getView();
    }

    private static int rows(View tab) {
        // Counts the adapter's items, using the card name as each item's key.
        return TestSupport.items(tab.findViewById(R.id.list), CardOrderBean::getCardName).size();
    }

    @Test
    public void cardTabListsMyOrdersNewestFirstAndARowOpensItsDetail() {
        int user = TestSupport.signIn("13900000001", PWD);
        // Asks the backend for a usable CARD coupon on a 299 order and passes its receiver_id to
        // the purchase, so the paid order carries the 50 reduction.
        String coupon = TestSupport.call("coupon/getAvailableCouponByType", "userId", "" + user, "couponType", "CARD",
                "orderMoney", "299.0").getJSONObject("data").getString("receiver_id");
        JSONObject paid = order(user, 2, coupon, "WECHAT");
        // The unpaid card 1 order is created last, so newest-first puts it in row 0.
        order(user, 1, "-1", null);

        FragmentActivity orders = Robolectric.buildActivity(OrderActivity.class).setup().get();
        View tab = cardTab(orders);
        ListView list = tab.findViewById(R.id.list);
        assertEquals(2, rows(tab));
        assertEquals("动力周卡", ((CardOrderBean) list.getAdapter().getItem(0)).getCardName());
        // Row 1 is the paid month card: 299 list price, 299 − 50 gives 249 in total.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("动力月卡", text(row, R.id.card_name));
        assertEquals("￥299", text(row, R.id.card_money));
        assertEquals("共计:￥249", text(row, R.id.order_money));

        list.performItemClick(row, 1, 1);
        Intent next = shadowOf(orders).getNextStartedActivity();
        assertEquals(CardOrderInfoActivity.class.getName(), next.getComponent().getClassName());
        Activity info = TestSupport.open(CardOrderInfoActivity.class, next);
        JSONObject stored = TestSupport.call("card/getCardOrderInfo", "orderId", paid.getString("orderId")).getJSONObject("data");
        assertEquals("动力月卡", text(info, R.id.card_name));
        assertEquals("￥299", text(info, R.id.card_money));
        assertEquals("动力健身(五四广场店)", text(info, R.id.business_name));
        // The payment section reads in this order: price, discount, total, pay way shown as 微信 for
        // WECHAT, order number, then the creation and pay times taken from the backend.
        assertEquals(Arrays.asList("￥299", "￥50", "￥249", "微信", paid.getString("orderNum"), stored.getString("createdAt"),
                stored.getString("payTime")), TestSupport.payment(info));
    }

    @Test
    public void emptyViewThenRefreshAndLoadMoreByPages() {
        int user = TestSupport.signIn("13900000003", PWD);
        FragmentActivity orders = Robolectric.buildActivity(OrderActivity.class).setup().get();
        View tab = cardTab(orders);
        assertEquals(0, rows(tab));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.emptyView).getVisibility());

        // i % 8 + 1 cycles through cards 1 to 8 and then 1 to 3, so the newest order is card 3
        // (动力年卡) and the oldest, card 1 (动力周卡), ends up at index 10.
        for (int i = 0; i < 11; i++) {
            order(user, i % 8 + 1, "-1", "ALIPAY");
        }
        // A refresh loads the first page of 10 and hides the empty view; one load-more adds the
        // 11th, and a further load-more adds nothing.
        pull(tab, true);
        assertEquals(10, rows(tab));
        assertEquals(View.GONE, tab.findViewById(R.id.emptyView).getVisibility());
        ListView list = tab.findViewById(R.id.list);
        assertEquals("动力年卡", ((CardOrderBean) list.getAdapter().getItem(0)).getCardName());
        pull(tab, false);
        assertEquals(11, rows(tab));
        assertEquals("动力周卡", ((CardOrderBean) list.getAdapter().getItem(10)).getCardName());
        pull(tab, false);
        assertEquals(11, rows(tab));
    }

    @Test
    public void leavingMyOrdersBeforeTheReplyFailsDoesNotCrash() throws Exception {
        TestSupport.signIn("13900000003", PWD);
        // Port 0 binds a free port that accepts connections but never answers, so the screen's
        // request stays pending while the activity runs through to destroy. Closing the socket
        // then makes the request fail after the screen is gone, and waitForVolley delivers that
        // failure.
        try (ServerSocket silent = new ServerSocket(0)) {
            NetAdressCenter.adress = "http://127.0.0.1:" + silent.getLocalPort() + "/plb_bsm/";
            Robolectric.buildActivity(OrderActivity.class).setup().pause().stop().destroy();
        }
        TestSupport.waitForVolley();
    }
}
