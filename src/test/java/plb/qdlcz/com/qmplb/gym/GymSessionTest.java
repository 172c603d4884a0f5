/*
 * Robolectric tests that start a gym session by scanning on a gym page and end it from the session
 * code screen. The start test needs the camera permission before scanning and checks the confirm
 * dialog. It then checks the order the server created. The end tests set an order's age with
 * backdateGymOrder, which picks the path. At three hours or more, finishing needs only the dialog
 * and leads to the pay screen. Under three hours, the user must confirm and then scan an accepted
 * code, and refused codes only raise a toast.
 */
package plb.qdlcz.com.qmplb.gym;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static plb.qdlcz.com.qmplb.TestSupport.*;

import android.Manifest;
import android.content.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.gym.activity.*;

/** Issue 8, jobs 1 and 2: start a session by scanning on the gym page, then end it. */
@RunWith(RobolectricTestRunner.class)
public class GymSessionTest {
    /**
     * A scanned dynamic code is this prefix followed by a gym's code, optionally with a time
     * parameter.
     */
    static final String URL = "https://www.gymcodes.example/qrcode?code=";

    @Before
    public void setUp() {
        startBackend();
    }

    /**
     * Opens the session code screen for an order by its id.
     */
    private static GymCodeActivity session(int order) {
        return open(GymCodeActivity.class, to(GymCodeActivity.class, "order_id", order));
    }

    @Test
    public void scanOnTheGymPageStartsASessionAtTheScannedGym() {
        signIn("13900000004", PWD);
        GymInfoAcitivty gym = open(GymInfoAcitivty.class, to(GymInfoAcitivty.class, "business_id", 1));
        gym.findViewById(R.id.gymScanBtn).performClick();
        Intent asked = shadowOf(gym).getNextStartedActivity();
        // Without the camera permission, the first scan click must not open the capture screen.
        assertTrue(asked == null || !String.valueOf(asked.getComponent()).contains("CaptureActivity"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        gym.findViewById(R.id.gymScanBtn).performClick();
        // The gym page is for gym 1, but the code is gym 2's, so the dialog names gym 2.
        scan(gym, URL + GYM2);
        assertEquals("海韵健身工作室", dialogText(TITLE));
        assertEquals("确定要开始健身吗？", dialogText(CONTENT));
        press(CONFIRM);

        Intent code = started(gym, GymCodeActivity.class);
        com.alibaba.fastjson.JSONObject order = call("order/getOrderById", "order_id",
                "" + code.getIntExtra("order_id", -1)).getJSONObject("data");
        assertEquals(2, order.getIntValue("business_id"));
        // The created order belongs to the scanned gym, 2, not the gym of the page, and has
        // order_type 1.
        assertEquals(1, order.getIntValue("order_type"));
    }

    @Test
    public void sessionShowsItsCodeAndTimeAndEndsByTheUserAfterThreeHours() throws InterruptedException {
        int order = newOrder(signIn("13900000001", PWD), 1);
        String random = call("order/getOrderById", "order_id", "" + order).getJSONObject("data").getString("random_code");
        // A start 185 minutes back is 3 hours 5 minutes, so the timer text begins 03:05: and the
        // four code views together spell the order's random_code.
        BackendServer.backdateGymOrder(order, 185);
        GymCodeActivity running = session(order);
        String shown = "";
        for (int id : new int[]{R.id.code_1, R.id.code_2, R.id.code_3, R.id.code_4}) {
            shown += text(running, id);
        }
        assertEquals(random, shown);
        String first = text(running, R.id.dataCount);
        assertTrue(first, first.startsWith("03:05:"));
        // Sleeping past a second and then running the main looper for a second lets the timer tick
        // and change its text.
        Thread.sleep(1100);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotEquals(first, text(running, R.id.dataCount));
        // Continue only closes the code screen, so the session reopens on the same order.
        running.findViewById(R.id.continueBtn).performClick();
        assertTrue(running.isFinishing());

        running = session(order);
        // Past three hours, finishing asks for no scan: the dialog confirms the time, the order
        // ends, and the pay screen opens.
        running.findViewById(R.id.finishBtn).performClick();
        waitForVolley();
        assertEquals("结束提示", dialogText(TITLE));
        assertTrue(dialogText(CONTENT).startsWith("您已健身3小时"));
        press(CONFIRM);
        assertEquals(order, started(running, GymPayActivity.class).getIntExtra("order_id", -1));
        assertEquals("订单已结束，请支付", ShadowToast.getTextOfLatestToast());

        // Finishing an order that has already ended gives a different message, and confirming
        // still opens a screen for that order.
        running = session(order);
        running.findViewById(R.id.finishBtn).performClick();
        waitForVolley();
        assertEquals("订单已结束，快速支付吧~", dialogText(CONTENT));
        press(CONFIRM);
        assertEquals(order, shadowOf(running).getNextStartedActivity().getIntExtra("order_id", -1));
    }

    /** Before 3 hours only this gym's static code or a fresh dynamic code ends a session. */
    @Test
    public void earlyEndNeedsThisGymsCode() {
        int user = signIn("13900000001", PWD);
        GymCodeActivity running = session(newOrder(user, 1));
        // Each pair is a scanned code and its refusal toast: the bare static code, another gym's
        // code, a wrong path, and a code with a time 300000 ms, that is five minutes, old.
        String[][] refused = {{GYM1, "常规二维码不能自主结束"}, {URL + GYM2, "该二维码不属于本次健身的场馆"},
                {URL.replace("qrcode", "qrcodx") + GYM1, "无效的二维码"},
                {URL + GYM1 + "&time=" + (System.currentTimeMillis() - 300000), "二维码已过期，请刷新后重新扫码"}};
        for (String[] code : refused) {
            endByScan(running, code[0]);
            assertEquals(code[1], ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(running).getNextStartedActivity());
        }
        // The gym's own code without a time is accepted; the order is then paid through notify
        // before a second order is opened.
        endByScan(running, URL + GYM1);
        assertEquals("订单结束成功", ShadowToast.getTextOfLatestToast());
        int order = started(running, GymPayActivity.class).getIntExtra("order_id", -1);
        assertEquals("success", call("notify/pay", "kind", "gym", "order_id", "" + order).getString("msg"));

        running = session(newOrder(user, 1));
        // A time parameter of the current moment passes the age check.
        endByScan(running, URL + GYM1 + "&time=" + System.currentTimeMillis());
        assertEquals("订单结束成功", ShadowToast.getTextOfLatestToast());
        started(running, GymPayActivity.class);
    }

    /**
     * Under three hours, finish shows a dialog; confirming it leads to the scan, and the scanned
     * code decides the outcome.
     */
    private static void endByScan(GymCodeActivity running, String code) {
        running.findViewById(R.id.finishBtn).performClick();
        waitForVolley();
        assertEquals("未满3小时", dialogText(TITLE));
        press(CONFIRM);
        scan(running, code);
    }
}
