/*
 * Robolectric tests of the home fragment against the backend that starts before each test, with
 * the geocoder and the WeChat app replaced by TestSupport shadows. open() builds a fragment and
 * stores its host activity in main, which opened(), share() and the share test then use, so open()
 * must run before any of them. The tests cover the banner pager, the gym list compared with the
 * backend's own near-gym answer, the screen each tile starts, the state with no location, and a
 * share followed from the tap through WeChat's answer to the coupon list.
 */
package plb.qdlcz.com.qmplb.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static plb.qdlcz.com.qmplb.TestSupport.PWD;
import static plb.qdlcz.com.qmplb.TestSupport.page;
import static plb.qdlcz.com.qmplb.TestSupport.text;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.youth.banner.Banner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import plb.qdlcz.com.qmplb.MainFragmentActivity;
import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.TestSupport;
import plb.qdlcz.com.qmplb.basic.DataOnly;
import plb.qdlcz.com.qmplb.discover.activity.AgentWebviewActivity;
import plb.qdlcz.com.qmplb.gym.activity.CoachActivity;
import plb.qdlcz.com.qmplb.gym.activity.CouponActivity;
import plb.qdlcz.com.qmplb.gym.activity.GoldGymActivity;
import plb.qdlcz.com.qmplb.gym.activity.GymInfoAcitivty;
import plb.qdlcz.com.qmplb.gym.activity.GymPlanActivity;
import plb.qdlcz.com.qmplb.gym.activity.GymSearchActivity;
import plb.qdlcz.com.qmplb.gym.bean.CouponBean;
import plb.qdlcz.com.qmplb.gym.bean.GymBean;
import plb.qdlcz.com.qmplb.login.LoginActivity;
import plb.qdlcz.com.qmplb.partner.activity.PartnerIncomeActivity;
import plb.qdlcz.com.qmplb.partner.activity.PartnerIntroActivity;
import plb.qdlcz.com.qmplb.wxapi.WXEntryActivity;

/** Issue 6, jobs 4 and 5: the home page with and without a location; sharing for a reward. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TestSupport.CityGeocoder.class, TestSupport.WeChatApp.class})
public class HomeFragmentTest {
    // Holds the latest popup window and the location manager that the tests feed a new position
    // into.
    private final Application app = RuntimeEnvironment.getApplication();
    // Each open() call replaces it, so intent checks always look at the page opened most recently.
    private MainFragmentActivity main;

    @Before
    public void setUp() {
        // Runs before every test, so each test has a backend to call.
        TestSupport.startBackend();
    }

    // Gets the fragment from TestSupport.page, keeps its activity (cast to MainFragmentActivity)
    // for later started-intent checks, and returns the fragment's root view.
    private View open(Class<?> kind) {
        Fragment page = page(kind);
        main = (MainFragmentActivity) page.getActivity();
        return page.getView();
    }

    // Clicks the view, lets pending Volley requests finish, then asks TestSupport for the intent
    // main started for that screen. The wait matters for tiles that act only after a server reply.
    private Intent opened(View page, int id, Class<?> screen) {
        page.findViewById(id).performClick();
        TestSupport.waitForVolley();
        return TestSupport.started(main, screen);
    }

    @Test
    public void homeShowsBannersAndTheNearestGymsAndOpensItsScreens() {
        // The location is set before the page is built, so the fragment finds it when it is
        // created.
        TestSupport.locate();
        View home = open(HomeFragment.class);
        // The Banner's first child is its ViewPager, and the adapter's count of 3 is the number of
        // banners the page received.
        ViewPager banners = (ViewPager) ((Banner) home.findViewById(R.id.banner)).getChildAt(0);
        assertEquals(3, banners.getAdapter().getCount());
        // Only pager children 0 and 1 are checked. Their image controllers must name banner_1 and
        // banner_2.
        for (int i = 0; i < 2; i++) {
            assertTrue(String.valueOf(((SimpleDraweeView) banners.getChildAt(i)).getController()).contains("banner_" + (i + 1)));
        }

        assertEquals("青岛市", text(home, R.id.mLocation));
        ListView gyms = home.findViewById(R.id.mList);
        // The list adapter is set only after the network reply arrives, so the test polls instead
        // of reading it at once.
        TestSupport.waitUntil(() -> gyms.getAdapter() != null);
        // Queries the backend directly with the coordinates the located device reports. The
        // expected order therefore comes from the server and is not hard-coded, and every server
        // entry is matched by a shown row at the same index.
        JSONArray near = TestSupport.call("gym/getNearGym", "user_id", "0", "latti", "36.066", "longti", "120.383")
                .getJSONArray("data");
        List<Integer> shown = new ArrayList<>(), expected = new ArrayList<>();
        for (int i = 0; i < near.size(); i++) {
            shown.add(((GymBean) gyms.getAdapter().getItem(i)).getBusiness_id());
            expected.add(near.getJSONObject(i).getIntValue("business_id"));
        }
        assertEquals(expected, shown);
        assertEquals(1, (int) shown.get(0));
        // Clicking position 2 must start the gym screen with that row's business_id, shown.get(2).
        gyms.performItemClick(null, 2, 2);
        Intent gym = shadowOf(main).getNextStartedActivity();
        assertEquals(GymInfoAcitivty.class.getName(), gym.getComponent().getClassName());
        assertEquals((int) shown.get(2), gym.getIntExtra("business_id", 0));

        // The search tile passes the longitude string and the gold-gym tile passes the latitude
        // string, both exactly as located.
        assertEquals("120.383", opened(home, R.id.searchImg, GymSearchActivity.class).getStringExtra("longti"));
        assertEquals("36.066", opened(home, R.id.shangjiaLayout, GoldGymActivity.class).getStringExtra("latti"));
        opened(home, R.id.jiaolianLayout, CoachActivity.class);
        Intent notes = opened(home, R.id.xuzhiLayout, AgentWebviewActivity.class);
        assertEquals("https://www.app-host.example/h5/gymInfo.html", notes.getStringExtra("url"));
        assertEquals("健身须知", notes.getStringExtra("header"));
        opened(home, R.id.plan_layout, GymPlanActivity.class);
        opened(home, R.id.partner_layout, PartnerIntroActivity.class);

        // After signing in as a partner, a freshly opened home sends the partner tile to the
        // income screen with agentId 1 instead of the intro screen.
        TestSupport.signIn("13900000002", PWD);
        assertEquals(1, opened(open(HomeFragment.class), R.id.partner_layout, PartnerIncomeActivity.class).getIntExtra("agentId", 0));
    }

    @Test
    public void tappingThePlaceAfterAMoveListsTheGymsNearTheNewPlace() {
        TestSupport.locate();
        View home = open(HomeFragment.class);
        // The GPS fix is replaced after the page is built. Only the tap on the location label
        // makes the page fetch again, and then gym 7 heads the list for 35.97, 120.21.
        Location there = new Location(LocationManager.GPS_PROVIDER);
        there.setLatitude(35.97);
        there.setLongitude(120.21);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, there);
        home.findViewById(R.id.mLocation).performClick();
        TestSupport.waitForVolley();
        assertEquals(7, ((GymBean) ((ListView) home.findViewById(R.id.mList)).getAdapter().getItem(0)).getBusiness_id());
    }

    @Test
    public void withoutALocationTheHomeSaysSoAndListsNoGyms() {
        // locate() is not called here, so the page shows the failure text, leaves the list adapter
        // null and shows the empty view.
        View home = open(HomeFragment.class);
        assertEquals("定位失败", text(home, R.id.mLocation));
        assertNull(((ListView) home.findViewById(R.id.mList)).getAdapter());
        assertEquals(View.VISIBLE, home.findViewById(R.id.emptyView).getVisibility());
    }

    /** Taps a target of the share popup; returns the request handed to the WeChat app. */
    private SendMessageToWX.Req share(int target) {
        // The popup is the application's latest popup window. After the click and the Volley wait,
        // the Bundle that TestSupport captured from main is read back into a new Req.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(target).performClick();
        TestSupport.waitForVolley();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.fromBundle(TestSupport.toWeChat(main));
        return req;
    }

    /** The WeChat app's answer to a share, delivered the way WeChat starts the app's WXEntryActivity. */
    private Activity answer(int errCode) {
        // Builds a response with the given code and hands it to TestSupport, which starts
        // WXEntryActivity. The activity is returned so callers can check that it finishes.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        return TestSupport.weChatAnswer(WXEntryActivity.class, resp);
    }

    /** Shares from the home page and the "me" page: the reward once, and WeChat's answer says what it earned (slip 10). */
    @Test
    public void aShareEarnsTheCouponOnceAndWeChatsAnswerSaysWhatItEarned() {
        // WeChat is installed first. As a guest, the tip image in the popup leads to LoginActivity
        // with type 1 instead of sharing.
        TestSupport.installWeChat();
        open(HomeFragment.class).findViewById(R.id.share_layout).performClick();
        assertEquals(1, opened(shadowOf(app).getLatestPopupWindow().getContentView(), R.id.share_tip_img, LoginActivity.class)
                .getIntExtra("type", 0));

        TestSupport.signIn("13900000004", PWD);
        open(HomeFragment.class).findViewById(R.id.share_layout).performClick();
        // When signed in, the tip image triggers a server call, and the wait lets it finish before
        // a share target is tapped.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.share_tip_img).performClick();
        TestSupport.waitForVolley();
        SendMessageToWX.Req req = share(R.id.hyshareLayout);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("https://www.app-host.example/h5/downLoad.html", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("跑两步-共享健身", req.message.title);
        // DataOnly.share_tip is static and filled asynchronously. Waiting here lets the answer
        // below find it and show the amount earned.
        TestSupport.waitUntil(() -> DataOnly.share_tip != null);

        // An OK answer shows the thanks dialog, whose content line names the 5-yuan reward, and
        // confirming it finishes the WXEntryActivity.
        Activity answered = answer(BaseResp.ErrCode.ERR_OK);
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertEquals("全民健身,感谢有你!", ((TextView) thanks.findViewById(TestSupport.TITLE)).getText().toString());
        TextView earned = thanks.findViewById(TestSupport.CONTENT);
        assertEquals("恭喜获得5元红包", earned.getText().toString());
        thanks.findViewById(TestSupport.CONFIRM).performClick();
        assertTrue(answered.isFinishing());

        // The coupon list holds exactly one coupon, id 5, which shows the reward was granted once.
        Activity coupons = TestSupport.open(CouponActivity.class, null);
        ListView list = coupons.findViewById(R.id.coupon_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(5, ((CouponBean) list.getAdapter().getItem(0)).getCoupon_id());

        // from the "me" page the reward is already earned: the share goes out, the answer promises nothing
        open(MyFragment.class).findViewById(R.id.shareLayout).performClick();
        // Lets the share row's server call finish before the popup is used.
        TestSupport.waitForVolley();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, share(R.id.pyqshareLayout).scene);
        // Because the reward is already earned, no tip is stored, and the answer's dialog hides
        // its content line.
        assertNull(DataOnly.share_tip);
        answer(BaseResp.ErrCode.ERR_OK);
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(TestSupport.CONTENT).getVisibility());
        // A cancelled share also finishes the entry activity.
        assertTrue(answer(BaseResp.ErrCode.ERR_USER_CANCEL).isFinishing());
    }
}
