package plb.qdlcz.com.qmplb.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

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
@Config(shadows = {HomeFragmentTest.CityGeocoder.class, HomeFragmentTest.WeChatApp.class})
public class HomeFragmentTest {
    private static final String PWD = "e10adc3949ba59abbe56e057f20f883e", WX = "com.tencent.mm";
    private final Application app = RuntimeEnvironment.getApplication();
    private MainFragmentActivity main;

    /** The phone's Geocoder: every place is in 青岛市. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address address = new Address(Locale.CHINA);
            address.setLocality("青岛市");
            return Collections.singletonList(address);
        }
    }

    /** The WeChat app is installed on this phone (its signature is WeChat's). */
    @Implements(className = "com.tencent.mm.opensdk.openapi.WXApiImplComm", isInAndroidSdk = false)
    public static class WeChatApp {
        @Implementation
        protected static boolean validateAppSignatureForPackage(Context context, String pkg, boolean check) {
            return true;
        }
    }

    @Before
    public void setUp() {
        TestSupport.startBackend();
    }

    /** Starts the main screen and returns its page of this kind. */
    static Fragment page(Class<?> kind) {
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        TestSupport.waitForVolley();
        shadowOf(main).clearNextStartedActivities();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == kind) {
                return f;
            }
        }
        throw new AssertionError("no " + kind);
    }

    private View open(Class<?> kind) {
        Fragment page = page(kind);
        main = (MainFragmentActivity) page.getActivity();
        return page.getView();
    }

    private Intent opened(View page, int id, Class<?> screen) {
        page.findViewById(id).performClick();
        TestSupport.waitForVolley();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen == null ? WX : screen.getName(),
                screen == null ? intent.getComponent().getPackageName() : intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void homeShowsBannersAndTheNearestGymsAndOpensItsScreens() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(36.066);
        here.setLongitude(120.383);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        View home = open(HomeFragment.class);
        ViewPager banners = (ViewPager) ((Banner) home.findViewById(R.id.banner)).getChildAt(0);
        assertEquals(3, banners.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            assertTrue(String.valueOf(((SimpleDraweeView) banners.getChildAt(i)).getController()).contains("banner_" + (i + 1)));
        }

        assertEquals("青岛市", ((TextView) home.findViewById(R.id.mLocation)).getText().toString());
        ListView gyms = home.findViewById(R.id.mList);
        TestSupport.waitUntil(() -> gyms.getAdapter() != null);
        JSONArray near = TestSupport.call("gym/getNearGym", "user_id", "0", "latti", "36.066", "longti", "120.383")
                .getJSONArray("data");
        List<Integer> shown = new ArrayList<>(), expected = new ArrayList<>();
        for (int i = 0; i < near.size(); i++) {
            shown.add(((GymBean) gyms.getAdapter().getItem(i)).getBusiness_id());
            expected.add(near.getJSONObject(i).getIntValue("business_id"));
        }
        assertEquals(expected, shown);
        assertEquals(1, (int) shown.get(0));
        gyms.performItemClick(null, 2, 2);
        Intent gym = shadowOf(main).getNextStartedActivity();
        assertEquals(GymInfoAcitivty.class.getName(), gym.getComponent().getClassName());
        assertEquals((int) shown.get(2), gym.getIntExtra("business_id", 0));

        assertEquals("120.383", opened(home, R.id.searchImg, GymSearchActivity.class).getStringExtra("longti"));
        assertEquals("36.066", opened(home, R.id.shangjiaLayout, GoldGymActivity.class).getStringExtra("latti"));
        opened(home, R.id.jiaolianLayout, CoachActivity.class);
        Intent notes = opened(home, R.id.xuzhiLayout, AgentWebviewActivity.class);
        assertEquals("https://www.app-host.example/h5/gymInfo.html", notes.getStringExtra("url"));
        assertEquals("健身须知", notes.getStringExtra("header"));
        opened(home, R.id.plan_layout, GymPlanActivity.class);
        opened(home, R.id.partner_layout, PartnerIntroActivity.class);

        TestSupport.signIn("13900000002", PWD);
        assertEquals(1, opened(open(HomeFragment.class), R.id.partner_layout, PartnerIncomeActivity.class).getIntExtra("agentId", 0));
    }

    @Test
    public void withoutALocationTheHomeSaysSoAndListsNoGyms() {
        View home = open(HomeFragment.class);
        assertEquals("定位失败", ((TextView) home.findViewById(R.id.mLocation)).getText().toString());
        assertNull(((ListView) home.findViewById(R.id.mList)).getAdapter());
        assertEquals(View.VISIBLE, home.findViewById(R.id.emptyView).getVisibility());
    }

    /** Taps a target of the share popup; returns the request handed to the WeChat app. */
    private SendMessageToWX.Req share(int target) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.fromBundle(opened(shadowOf(app).getLatestPopupWindow().getContentView(), target, null).getExtras());
        return req;
    }

    /** The WeChat app's answer to a share, delivered the way WeChat starts the app's WXEntryActivity. */
    private Activity answer(int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        Bundle b = new Bundle();
        resp.toBundle(b);
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        int sdk = 638058496;
        Intent intent = new Intent(app, WXEntryActivity.class).putExtras(b)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdk).putExtra("_mmessage_appPackage", WX)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, WX));
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    /** Shares from the home page and the "me" page: the reward once, and WeChat's answer says what it earned (slip 10). */
    @Test
    public void aShareEarnsTheCouponOnceAndWeChatsAnswerSaysWhatItEarned() {
        DataOnly.share_tip = null;
        PackageInfo wx = new PackageInfo();
        wx.packageName = WX;
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.packageName = WX;
        shadowOf(app.getPackageManager()).installPackage(wx);
        open(HomeFragment.class).findViewById(R.id.share_layout).performClick();
        assertEquals(1, opened(shadowOf(app).getLatestPopupWindow().getContentView(), R.id.share_tip_img, LoginActivity.class)
                .getIntExtra("type", 0));

        TestSupport.signIn("13900000004", PWD);
        open(HomeFragment.class).findViewById(R.id.share_layout).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.share_tip_img).performClick();
        TestSupport.waitForVolley();
        SendMessageToWX.Req req = share(R.id.hyshareLayout);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("https://www.app-host.example/h5/downLoad.html", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("跑两步-共享健身", req.message.title);
        TestSupport.waitUntil(() -> DataOnly.share_tip != null);

        Activity answered = answer(BaseResp.ErrCode.ERR_OK);
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertEquals("全民健身,感谢有你!", ((TextView) thanks.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString());
        TextView earned = thanks.findViewById(cn.pedant.SweetAlert.R.id.content_text);
        assertEquals("恭喜获得5元红包", earned.getText().toString());
        thanks.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(answered.isFinishing());

        Activity coupons = Robolectric.buildActivity(CouponActivity.class).setup().get();
        TestSupport.waitForVolley();
        ListView list = coupons.findViewById(R.id.coupon_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(5, ((CouponBean) list.getAdapter().getItem(0)).getCoupon_id());

        // from the "me" page the reward is already earned: the share goes out, the answer promises nothing
        open(MyFragment.class).findViewById(R.id.shareLayout).performClick();
        TestSupport.waitForVolley();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, share(R.id.pyqshareLayout).scene);
        assertNull(DataOnly.share_tip);
        answer(BaseResp.ErrCode.ERR_OK);
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.content_text).getVisibility());
        assertTrue(answer(BaseResp.ErrCode.ERR_USER_CANCEL).isFinishing());
    }
}
