/*
 * Drives the main screen under Robolectric against the local backend that TestSupport starts
 * before each test. The tests check tab switching and the home shortcuts, then the scan button's
 * icon, timer bubble and unpaid-order dialog after each pause and resume done by back(). They also
 * check the camera permission route and the scanner flow, where a typed code is resolved to a gym
 * dialog or refused with a toast. Orders are created, ended and paid through TestSupport.call, so
 * the server state changes outside the app and back() makes the screen fetch it again. main()
 * clears what the screen started by itself, so started() only sees screens that the test's clicks
 * open.
 */
package plb.qdlcz.com.qmplb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static plb.qdlcz.com.qmplb.TestSupport.CANCEL;
import static plb.qdlcz.com.qmplb.TestSupport.CONFIRM;
import static plb.qdlcz.com.qmplb.TestSupport.CONTENT;
import static plb.qdlcz.com.qmplb.TestSupport.GYM1;
import static plb.qdlcz.com.qmplb.TestSupport.GYM2;
import static plb.qdlcz.com.qmplb.TestSupport.PWD;
import static plb.qdlcz.com.qmplb.TestSupport.back;
import static plb.qdlcz.com.qmplb.TestSupport.dialogText;
import static plb.qdlcz.com.qmplb.TestSupport.icon;
import static plb.qdlcz.com.qmplb.TestSupport.main;
import static plb.qdlcz.com.qmplb.TestSupport.press;
import static plb.qdlcz.com.qmplb.TestSupport.TITLE;
import static plb.qdlcz.com.qmplb.TestSupport.started;
import static plb.qdlcz.com.qmplb.TestSupport.text;
import static plb.qdlcz.com.qmplb.TestSupport.type;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.scan.ui.CaptureActivity;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import plb.qdlcz.com.qmplb.fragment.CourseFragment;
import plb.qdlcz.com.qmplb.fragment.GoneFragment;
import plb.qdlcz.com.qmplb.fragment.GymFragment;
import plb.qdlcz.com.qmplb.fragment.HomeFragment;
import plb.qdlcz.com.qmplb.fragment.MyFragment;
import plb.qdlcz.com.qmplb.gym.activity.GymCodeActivity;
import plb.qdlcz.com.qmplb.gym.activity.GymPayActivity;
import plb.qdlcz.com.qmplb.login.LoginActivity;

/** Issue 6, jobs 1-3: the main screen's tabs, its session state on every return, scanning a gym's code. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * URL is the prefix scanned codes carry before a gym's code. GYM3 is added alone or with a
     * time parameter in the last test, where a time 300000 ms (five minutes) old must be refused
     * as expired.
     */
    static final String URL = "https://www.qrgymhub.example/qrcode?code=", GYM3 = "520ec99fa931b93a6baa3c8cb1e9cf55";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Each test thus begins with a reset store, default DataOnly statics and a fresh request
        // counter; tests that sign in must do so after this runs.
        TestSupport.startBackend();
    }

    /** Presses the scan button and types the code into the scanner it opens. */
    private static CaptureActivity scan(MainFragmentActivity main, String code) {
        main.findViewById(R.id.scan).performClick();
        // TestSupport.scan waits for the CaptureActivity intent this click caused, builds that
        // scanner, types the code and waits for Volley.
        return TestSupport.scan(main, code);
    }

    @Test
    public void eachTabShowsItsPageAndHomeShortcutsSwitchTabs() {
        MainFragmentActivity main = main().get();
        FragmentPagerAdapter pages = (FragmentPagerAdapter) main.viewPager.getAdapter();
        int[] tabs = {R.id.AlphaView1, R.id.AlphaView2, R.id.AlphaViewGone, R.id.AlphaView3, R.id.AlphaView4};
        Class<?>[] shown = {HomeFragment.class, GymFragment.class, GoneFragment.class, CourseFragment.class, MyFragment.class};
        int lit = ContextCompat.getColor(main, R.color.colorPrimary);
        // Tabs are clicked from last to first so every click moves the pager to a new page, ending
        // on tab 0, the page shown at start; a forward loop would begin by clicking the page
        // already shown.
        for (int i = 4; i >= 0; i--) {
            TextView tab = main.findViewById(tabs[i]);
            tab.performClick();
            assertEquals(i, main.viewPager.getCurrentItem());
            assertEquals(shown[i], pages.getItem(i).getClass());
            // The visible hint proves the pager marked this page as the current one, not merely
            // that the adapter holds it.
            assertTrue(pages.getItem(i).getUserVisibleHint());
            assertEquals(lit, tab.getCurrentTextColor());
        }
        assertEquals("发现", text(main, R.id.AlphaViewGone));

        // The home page's time and course layouts are shortcuts that should move the pager to tabs
        // 1 and 3.
        View home = pages.getItem(0).getView();
        home.findViewById(R.id.time_layout).performClick();
        assertEquals(1, main.viewPager.getCurrentItem());
        home.findViewById(R.id.course_layout).performClick();
        assertEquals(3, main.viewPager.getCurrentItem());
    }

    @Test
    public void everyReturnShowsTheSessionStateOfTheUser() throws InterruptedException {
        int user = TestSupport.signIn("13900000004", PWD);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The camera is granted before the screen exists, so the final scan click opens
        // CaptureActivity directly instead of PermissionActivity.
        ActivityController<MainFragmentActivity> c = main();
        MainFragmentActivity main = c.get();
        ImageView scan = main.findViewById(R.id.scan);
        View bubble = main.findViewById(R.id.bubble_top);
        assertEquals(R.mipmap.scan_start, icon(scan));
        assertEquals(View.GONE, bubble.getVisibility());

        // running for 65 minutes: the finish icon, the bubble's time ticks, the button opens the session
        int order = TestSupport.newOrder(user, 1);
        // Backdating by 65 minutes makes the elapsed time start with "01:05:"; the seconds depend
        // on timing, so only the prefix is checked.
        BackendServer.backdateGymOrder(order, 65);
        back(c);
        assertEquals(R.mipmap.scan_finish, icon(scan));
        assertEquals(View.VISIBLE, bubble.getVisibility());
        TextView time = main.findViewById(R.id.dCount);
        String first = time.getText().toString();
        assertTrue(first, first.startsWith("01:05:"));
        // Sleeping moves the real clock past a second and idling the looper runs the posted tick,
        // so the shown time must have changed.
        Thread.sleep(1100);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotEquals(first, time.getText().toString());
        // another return keeps one clock: ten seconds tick the time at most ten times
        back(c);
        // A one-element array lets the anonymous watcher increment a counter the method can read
        // afterwards.
        int[] ticks = {0};
        time.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int n) { }
            public void onTextChanged(CharSequence s, int a, int b, int n) { ticks[0]++; }
            public void afterTextChanged(Editable s) { }
        });
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // If the second resume had started another timer, both would update the text, giving about
        // twenty changes in ten seconds; at most ten means one clock.
        assertTrue("" + ticks[0], ticks[0] <= 10);
        scan.performClick();
        // While a session runs, the scan button opens that session's code screen with its order id
        // rather than the scanner.
        assertEquals(order, started(main, GymCodeActivity.class).getIntExtra("order_id", 0));

        // ended by the gym, unpaid: "去支付" opens the payment of that order
        TestSupport.call("order/finishOrderByStaticCode", "order_id", "" + order, "code", GYM1);
        back(c);
        assertEquals(R.mipmap.scan_start, icon(scan));
        assertEquals(View.GONE, bubble.getVisibility());
        assertEquals("您有订单未支付", dialogText(TITLE));
        assertEquals("去支付", dialogText(CONFIRM));
        press(CONFIRM);
        assertEquals(order, started(main, GymPayActivity.class).getIntExtra("order_id", 0));

        // paid: normal again, the dialog goes and the button opens the scanner
        TestSupport.call("notify/pay", "kind", "gym", "order_id", "" + order);
        back(c);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(R.mipmap.scan_start, icon(scan));
        scan.performClick();
        started(main, CaptureActivity.class);
    }

    @Test
    public void withoutASessionTheScanButtonAsksForTheCameraFirst() {
        TestSupport.signIn("13900000004", PWD);
        MainFragmentActivity main = main().get();
        main.findViewById(R.id.scan).performClick();
        // No camera permission is granted in this test, so the click goes through
        // PermissionActivity first.
        started(main, PermissionActivity.class);
    }

    @Test
    public void scanningAGymsCodeStartsASessionAndASecondOneIsRefused() {
        TestSupport.signIn("13900000004", PWD);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<MainFragmentActivity> c = main();
        MainFragmentActivity main = c.get();
        scan(main, URL + GYM2);
        assertEquals("海韵健身工作室", dialogText(TITLE));
        assertEquals("确定要开始健身吗？", dialogText(CONTENT));
        press(CONFIRM);
        int order = started(main, GymCodeActivity.class).getIntExtra("order_id", 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Reading the order back confirms GYM2's code was resolved to business 2.
        assertEquals(2, TestSupport.call("order/getOrderById", "order_id", "" + order).getJSONObject("data")
                .getIntValue("business_id"));

        // ended by the gym and unpaid: closing the reminder and scanning again starts nothing
        TestSupport.call("order/finishOrderByStaticCode", "order_id", "" + order, "code", GYM2);
        back(c);
        // Cancelling closes the unpaid reminder, so the next press(CONFIRM) hits the new gym's
        // dialog.
        ShadowDialog.getLatestDialog().cancel();
        scan(main, GYM1);
        press(CONFIRM);
        // The refusal arrives as a toast only after the server answers, so the test polls for it,
        // then checks no screen was started.
        TestSupport.waitUntil(() -> "您有订单未支付，请先支付".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** The camera grant starts the scan (slip 8); each code form finds its gym; bad codes; a guest's "确定". */
    @Test
    public void everyCodeFormFindsItsGymAndBadCodesAreRefused() {
        // No sign-in and no camera grant: the user is a guest and the scan click must ask for the
        // camera.
        MainFragmentActivity main = main().get();
        main.findViewById(R.id.scan).performClick();
        Robolectric.buildActivity(PermissionActivity.class, started(main, PermissionActivity.class)).setup();
        Activity ask = Robolectric.buildActivity(PermissionActivity.class, started(main, PermissionActivity.class)).setup().get();
        shadowOf(ask).clearNextStartedActivities();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The grant is delivered with the request code the permission screen last used, as if the
        // user accepted, so the main screen goes on to start the scanner.
        ask.onRequestPermissionsResult(shadowOf(ask).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, started(main, CaptureActivity.class)).setup().get();
        // An empty code gives a failure toast and leaves the scanner open; a valid code finishes
        // it and shows the gym dialog.
        type(scanner, "");
        assertEquals("扫码失败", ShadowToast.getTextOfLatestToast());
        assertFalse(scanner.isFinishing());
        assertTrue(type(scanner, GYM1).isFinishing());
        assertEquals("动力健身(五四广场店)", dialogText(TITLE));
        press(CONFIRM);
        assertEquals("登录后才可开启健身", ShadowToast.getTextOfLatestToast());
        // A guest who confirms is sent to LoginActivity with type 1.
        assertEquals(1, started(main, LoginActivity.class).getIntExtra("type", 0));
        press(CANCEL);

        long now = System.currentTimeMillis();
        // The first two rows are valid forms, the bare URL and a fresh timestamped one; the rest
        // must be refused: a five-minute-old time, a bare 32-character code, another host and a
        // shortened code.
        String[][] codes = {{URL + GYM2, "海韵健身工作室"}, {URL + GYM3 + "&time=" + now, "台东力量馆"},
                {URL + GYM3 + "&time=" + (now - 300000), "二维码已过期，请刷新后重新扫码"},
                {"0123456789abcdef0123456789abcdef", "无效的二维码"},
                {URL.replace("qrgymhub", "qrgymhux") + GYM1, "无效的二维码"}, {URL + GYM1.substring(4), "无效的二维码"}};
        for (int i = 0; i < codes.length; i++) {
            // Resetting toasts keeps one left by an earlier row from matching this row's expected
            // text.
            ShadowToast.reset();
            scan(main, codes[i][0]);
            // Only the first two rows should leave a showing dialog; the others are refused with a
            // toast instead.
            assertEquals(codes[i][0], i < 2, ShadowDialog.getLatestDialog().isShowing());
            assertEquals(codes[i][1], i < 2 ? dialogText(TITLE) : ShadowToast.getTextOfLatestToast());
            press(CANCEL);
        }
    }
}
