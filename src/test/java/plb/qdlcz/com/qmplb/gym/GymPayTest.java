/*
 * Robolectric tests of the gym payment flow, with WeChat replaced by the WeChatApp shadow and each
 * request sent to it read back with toWeChat. A test ends an order at the backend, opens the pay
 * screen on it, and may swap the coupon through the picker screen. It then tries Alipay and
 * WeChat, whose answers are fed back with payAnswer. Other tests cover the new-user and share
 * prices, the share popup, and the success screen's links to sharing and commenting. setUp grants
 * the pay permissions and installs WeChat before each test, so the pay and share buttons can reach
 * it.
 */
package plb.qdlcz.com.qmplb.gym;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static plb.qdlcz.com.qmplb.TestSupport.*;

import android.app.*;
import android.content.*;
import android.view.*;
import android.widget.*;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.*;
import com.tencent.mm.opensdk.modelpay.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.gym.activity.*;

/** Issue 8, jobs 3 and 4: pay for a session (coupons, Alipay, WeChat), the success screen and the share. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.tencent.mm.opensdk.openapi.WXApiImplComm", shadows = WeChatApp.class)
public class GymPayTest {
    /**
     * Popup windows are tracked per application, so the helpers find the newest popup through this
     * instance.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        startBackend();
        grantPayPermissions();
        installWeChat();
    }

    /**
     * The start is backdated before the finish call so that the ended order has the given length;
     * for example, 150 minutes shows as 2 hours 30 minutes on the pay screen.
     */
    private static int endedOrder(int user, int gym, String code, int minutes) {
        int order = newOrder(user, gym);
        backend.BackendServer.backdateGymOrder(order, minutes);
        call("order/finishOrderByStaticCode", "order_id", "" + order, "code", code);
        return order;
    }

    private static <T extends Activity> ActivityController<T> screen(Class<T> screen, int order) {
        return controller(screen, to(screen, "order_id", order));
    }

    /**
     * Clicks a button that opens a popup window, then clicks the view with the given id inside the
     * newest popup.
     */
    private void popup(Activity a, int button, int choice) {
        a.findViewById(button).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(choice).performClick();
    }

    /**
     * Opens the share popup, picks a target, and rebuilds the bundle the screen sent to WeChat as
     * a SendMessageToWX.Req, so the scene and message can be checked.
     */
    private SendMessageToWX.Req shared(Activity a, int button) {
        popup(a, R.id.shareBtn, button);
        SendMessageToWX.Req share = new SendMessageToWX.Req();
        share.fromBundle(toWeChat(a));
        return share;
    }

    /**
     * A negative row picks the "don't use" button instead of a list row. Robolectric does not
     * deliver activity results by itself, so the picker's result code and intent are handed to the
     * pay screen with receiveResult.
     */
    private static void pickCoupon(GymPayActivity pay, int row) {
        pay.findViewById(R.id.couponLayout).performClick();
        Intent intent = shadowOf(pay).getNextStartedActivity();
        AvailableCouponActivity picker = open(AvailableCouponActivity.class, intent);
        ListView list = picker.findViewById(R.id.coupon_list);
        assertEquals(3, list.getAdapter().getCount());
        if (row < 0) {
            picker.findViewById(R.id.unUseCoupon).performClick();
        } else {
            list.performItemClick(null, row, row);
        }
        shadowOf(pay).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void paysWithTheChosenCouponThroughWeChatAfterAlipayFails() {
        int user = signIn("13900000001", PWD);
        int order = endedOrder(user, 1, GYM1, 150);
        ActivityController<GymPayActivity> screen = screen(GymPayActivity.class, order);
        GymPayActivity pay = screen.get();
        assertTrue(text(pay, R.id.duration).startsWith("2小时3"));
        // The order costs 45.00, and the screen first applies a 20 yuan coupon without being
        // asked.
        assertEquals("45.00-20元", text(pay, R.id.money) + text(pay, R.id.reduceMoney));
        assertEquals(View.GONE, pay.findViewById(R.id.isFirstTip).getVisibility());
        // Choosing no coupon shows the "not used" label; choosing row 1 then shows an 8 yuan cut.
        pickCoupon(pay, -1);
        assertEquals("暂不使用", text(pay, R.id.reduceMoney));
        pickCoupon(pay, 1);
        assertEquals("-8元", text(pay, R.id.reduceMoney));

        // In the test, Alipay ends in the failure toast, and the server still reports the user's
        // order as unpaid.
        popup(pay, R.id.payBtn, R.id.alipayLayout);
        waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("unpay", call("order/checkOrder", "user_id", "" + user).getString("msg"));

        popup(pay, R.id.payBtn, R.id.wechatPayLayout);
        PayReq req = new PayReq();
        // The WeChat pay request is decoded from the bundle sent to WeChat, and its partner id is
        // checked.
        req.fromBundle(toWeChat(pay));
        assertEquals("1900000109", req.partnerId);
        // A cancel answer finishes the answer screen and starts no success screen.
        assertTrue(payAnswer(BaseResp.ErrCode.ERR_USER_CANCEL).isFinishing());
        assertNull(shadowOf(pay).getNextStartedActivity());
        popup(pay, R.id.payBtn, R.id.wechatPayLayout);
        // The second pay request is taken from WeChat before the OK answer is sent.
        toWeChat(pay);
        // An OK answer starts the success screen with the order id and the gym id, 1.
        Intent success = started(payAnswer(BaseResp.ErrCode.ERR_OK), GymPaySucessActivity.class);
        assertEquals(order, success.getIntExtra("order_id", 0));
        assertEquals(1, success.getIntExtra("business_id", 0));
        payAnswer(BaseResp.ErrCode.ERR_OK);
        assertNull("a later pay answer (course or card) opens no gym screen", shadowOf(pay).getNextStartedActivity());

        // The notify amount 37.00 is 45.00 minus the 8 yuan coupon picked above.
        assertEquals("success", call("notify/pay", "kind", "gym", "order_id", "" + order, "total_amount", "37.00").getString("msg"));
        back(screen);
        // Going back from the pay screen after payment finishes it.
        assertTrue(pay.isFinishing());
    }

    /** A new user's first session and the one after sharing from the pay screen (slip 9) cost 1 yuan. */
    @Test
    public void newUserAndSharePrivilegesCostOneYuan() {
        int user = signIn("13900000004", PWD);
        // A 30-minute session at gym 2; this user's first order shows the new-user tip at 1.00, no
        // usable coupon, and the share tip.
        int first = endedOrder(user, 2, GYM2, 30);
        GymPayActivity pay = screen(GymPayActivity.class, first).get();
        assertEquals("新用户首次享受1元健身优惠1.00暂无可用分享本次健身，下次健身享1元特权", text(pay, R.id.isFirstTip)
                + text(pay, R.id.money) + text(pay, R.id.reduceMoney) + text(pay, R.id.shareTip));
        // A share to a friend chat uses the session scene. waitForVolley lets the share request
        // reach the server before the first order is paid.
        assertEquals(SendMessageToWX.Req.WXSceneSession, shared(pay, R.id.hyshareLayout).scene);
        waitForVolley();
        call("notify/pay", "kind", "gym", "order_id", "" + first);

        // The next session after that share is again priced 1.00, now under the share tip.
        pay = screen(GymPayActivity.class, endedOrder(user, 2, GYM2, 30)).get();
        assertEquals("首次分享用户享受1元健身优惠1.00", text(pay, R.id.isFirstTip) + text(pay, R.id.money));
    }

    @Test
    public void successScreenSharesTheServersLinkForTheRewardAndOpensTheComment() {
        signIn("13900000003", PWD);
        // Order 4 is a seeded order at gym 1, so the success screen opens on it without being paid
        // here.
        ActivityController<GymPaySucessActivity> screen = screen(GymPaySucessActivity.class, 4);
        GymPaySucessActivity done = screen.get();
        assertEquals("分享本次健身，下次健身享1元特权", text(done, R.id.shareTip));
        assertFalse(text(done, R.id.tips).isEmpty());

        SendMessageToWX.Req share = shared(done, R.id.pyqshareLayout);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, share.scene);
        // The shared web page link is the url_adress value the server returns from
        // share/getShareUrl.
        assertEquals(call("share/getShareUrl").getJSONObject("data").getString("url_adress"),
                ((WXWebpageObject) share.message.mediaObject).webpageUrl);
        waitForVolley();
        // Coming back to the screen after the share has been reported changes the tip to the
        // invite text.
        back(screen);
        assertEquals("分享给好友，一起来健身吧", text(done, R.id.shareTip));

        // The comment button starts the comment screen with the same order id and gym id.
        done.findViewById(R.id.commentBtn).performClick();
        Intent comment = started(done, GymCommentActivity.class);
        assertEquals(4, comment.getIntExtra("order_id", 0));
        assertEquals(1, comment.getIntExtra("business_id", 0));
    }
}
