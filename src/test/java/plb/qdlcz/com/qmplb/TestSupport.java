package plb.qdlcz.com.qmplb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.Signature;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.scan.ui.CaptureActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import plb.qdlcz.com.qmplb.basic.DataOnly;
import plb.qdlcz.com.qmplb.login.bean.UserBean;
import plb.qdlcz.com.qmplb.login.bean.UserTemp;
import plb.qdlcz.com.qmplb.net.NetAdressCenter;
import plb.qdlcz.com.qmplb.wxapi.WXPayEntryActivity;

/**
 * Shared set-up: the backend stand-in on a free port, waiting for Volley's answers, and the helpers and
 * shadows that several test classes use.
 */
public final class TestSupport {

    /** The md5 of 123456, the password of the seed users. */
    public static final String PWD = "e10adc3949ba59abbe56e057f20f883e";
    /** The static codes of gyms 1 and 2. */
    public static final String GYM1 = "47955a30c06767bbe76ec4f85ff80eed", GYM2 = "c49defe19d7c871f638821aae3aeaf37";
    /** The WeChat app's package. */
    private static final String WX = "com.tencent.mm";
    /** The title, text and buttons of the app's SweetAlert dialogs. */
    public static final int TITLE = cn.pedant.SweetAlert.R.id.title_text, CONTENT = cn.pedant.SweetAlert.R.id.content_text,
            CONFIRM = cn.pedant.SweetAlert.R.id.confirm_button, CANCEL = cn.pedant.SweetAlert.R.id.cancel_button;

    private static final AtomicInteger inFlight = new AtomicInteger();

    /** The phone's Geocoder: every place is in {@link #city} (青岛市 unless a test says otherwise). */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        public static String city = "青岛市";

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address address = new Address(Locale.CHINA);
            address.setLocality(city);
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

        @Implementation
        protected static boolean validateAppSignature(Context context, Signature[] signatures, boolean check) {
            return true;
        }
    }

    private TestSupport() {
    }

    /**
     * Starts the backend stand-in (once), resets its store, points the app at it and counts the
     * requests of this test's Volley queue. The app's statics in {@link DataOnly} are put back as a fresh
     * process has them (no gym order waiting for WeChat, no share, the default city and place), and the
     * phone's {@link CityGeocoder} answers 青岛市 again.
     */
    public static void startBackend() {
        int port = BackendServer.start(0);
        BackendServer.reset();
        NetAdressCenter.adress = "http://127.0.0.1:" + port + "/plb_bsm/";
        DataOnly.order_id = 0;
        DataOnly.business_id = 0;
        DataOnly.city = "青岛市";
        DataOnly.longti = 120.181521;
        DataOnly.latti = 35.944859;
        DataOnly.share_type = 0;
        DataOnly.share_tip = null;
        CityGeocoder.city = "青岛市";
        inFlight.set(0);
        MyApplication.getHttpQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                inFlight.incrementAndGet();
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                inFlight.decrementAndGet();
            }
        });
    }

    /**
     * Runs the main looper until every Volley request has been answered and delivered: those of the app's
     * queue and those of the queues that screens make for themselves.
     */
    public static void waitForVolley() {
        do {
            waitUntil(() -> inFlight.get() <= 0 && volleyIdle());
            shadowOf(Looper.getMainLooper()).idle();
        } while (inFlight.get() > 0 || !volleyIdle());
    }

    /** True when no Volley dispatcher thread has a request waiting or under way (its answer is then posted). */
    private static boolean volleyIdle() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            Thread dispatcher = thread.getKey();
            String kind = dispatcher.getClass().getName();
            if (!kind.equals("com.android.volley.CacheDispatcher") && !kind.equals("com.android.volley.NetworkDispatcher")) {
                continue;
            }
            boolean parkedInTake = false;
            for (StackTraceElement frame : thread.getValue()) {
                parkedInTake |= frame.getMethodName().equals("take") && frame.getClassName().endsWith("BlockingQueue");
            }
            String queue = kind.endsWith("CacheDispatcher") ? "mCacheQueue" : "mQueue";
            if (dispatcher.getState() != Thread.State.WAITING || !parkedInTake || !queue(dispatcher, queue).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /** The queue a Volley dispatcher takes its requests from. */
    private static Collection<?> queue(Thread dispatcher, String field) {
        try {
            Field queue = dispatcher.getClass().getDeclaredField(field);
            queue.setAccessible(true);
            return (Collection<?>) queue.get(dispatcher);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** POSTs a form to the backend stand-in, as another client would, and returns its answer. */
    public static JSONObject call(String path, String... keysAndValues) {
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                        .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(NetAdressCenter.adress + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            return JSON.parseObject(body.toString("UTF-8"));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Signs a user of the stand-in in on this phone the way LoginActivity does; returns the user id. */
    public static int signIn(String phone, String md5Password) {
        JSONObject answer = call("user/login", "user_name", phone, "user_pwd", md5Password);
        UserTemp user = JSON.parseObject(answer.getString("data"), UserTemp.class);
        UserBean.SaveUserInfo(RuntimeEnvironment.getApplication(), user);
        return user.getUser_id();
    }

    /** Runs the main looper until actual() equals expected; fails with both after ten seconds. */
    public static <T> void await(T expected, Supplier<T> actual) {
        try {
            waitUntil(() -> expected.equals(actual.get()));
        } catch (AssertionError timedOut) {
            assertEquals(expected, actual.get());
        }
    }

    /** A gym session of the user at the gym, started as the user's phone starts it; returns the order id. */
    public static int newOrder(int user, int gym) {
        return call("order/createOrder", "user_id", "" + user, "business_id", "" + gym)
                .getJSONObject("data").getIntValue("order_id");
    }

    /** The phone is near 五四广场 in 青岛, with location permission. */
    public static void locate() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(36.0660);
        here.setLongitude(120.3830);
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** The pay screens' permissions: the phone's state and the storage. */
    public static void grantPayPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Installs the WeChat app, with its pay screen (its signature passes with {@link WeChatApp}). */
    public static void installWeChat() {
        PackageInfo wx = new PackageInfo();
        wx.packageName = WX;
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.packageName = WX;
        wx.applicationInfo.metaData = new Bundle();
        wx.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", WX + ".OrderHandlerUI");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
    }

    /** What the activity handed the WeChat app, which must be the next app it started. */
    public static Bundle toWeChat(Activity from) {
        Intent sent = started(from, null);
        assertEquals(WX, sent.getComponent().getPackageName());
        return sent.getExtras();
    }

    /** The WeChat app's answer, delivered the way WeChat starts the app's entry screen. */
    public static <T extends Activity> T weChatAnswer(Class<T> entry, BaseResp resp) {
        Bundle b = new Bundle();
        resp.toBundle(b);
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        int sdk = 638058496;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), entry).putExtras(b)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdk).putExtra("_mmessage_appPackage", WX)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, WX));
        return Robolectric.buildActivity(entry, intent).setup().get();
    }

    /** The WeChat app's answer to a payment, with this error code. */
    public static WXPayEntryActivity payAnswer(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        return weChatAnswer(WXPayEntryActivity.class, resp);
    }

    /** Starts the main screen and waits for its answers; what it started itself is cleared. */
    public static ActivityController<MainFragmentActivity> main() {
        ActivityController<MainFragmentActivity> c = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        waitForVolley();
        shadowOf(c.get()).clearNextStartedActivities();
        return c;
    }

    /** Starts the main screen and returns its page of this kind. */
    public static Fragment page(Class<?> kind) {
        return page(main().get(), kind);
    }

    /** The screen's page of this kind. */
    public static Fragment page(FragmentActivity screen, Class<?> kind) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == kind) {
                return f;
            }
        }
        throw new AssertionError("no " + kind);
    }

    /** Clicks a view of the main screen's home tab and opens what it starts. */
    public static <T extends Activity> T fromHome(int view, Class<T> screen) {
        MainFragmentActivity main = main().get();
        main.findViewById(view).performClick();
        return next(main, screen);
    }

    /** The user comes back to the screen: it pauses, resumes and gets its answers. */
    public static void back(ActivityController<?> c) {
        c.pause().resume();
        waitForVolley();
    }

    /** Starts the screen with the intent. */
    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Starts the screen with the intent and waits for its answers; returns its controller. */
    public static <T extends Activity> ActivityController<T> controller(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        waitForVolley();
        return c;
    }

    /** Starts the screen with the intent and waits for its answers. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return controller(screen, intent).get();
    }

    /** An intent for the screen with this extra, at gym 1 (business_id 1). */
    public static Intent to(Class<?> screen, String key, int value) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(key, value).putExtra("business_id", 1);
    }

    /** The next screen the activity started, or null. */
    public static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** The next screen started (waiting for one), which must be this screen unless it is null. */
    public static Intent started(Activity from, Class<?> screen) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        if (screen != null) {
            assertEquals(screen.getName(), next.getComponent().getClassName());
        }
        return next;
    }

    /** Opens the next screen started, which must be this screen, and waits for its answers. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        return open(screen, started(from, screen));
    }

    /** The text the view with this id of the screen shows. */
    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text the view with this id inside the parent shows. */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The texts the views with these ids of the screen show. */
    public static List<String> texts(Activity a, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(text(a, id));
        }
        return texts;
    }

    /** An order's detail screen's payment: original amount, reduction, amount, way, number, placed and paid times. */
    public static List<String> payment(Activity info) {
        return texts(info, R.id.order_original_money, R.id.reduce_money, R.id.order_money, R.id.pay_way, R.id.order_num,
                R.id.place_time, R.id.pay_time);
    }

    /** The row at this position, as the list shows it. */
    public static View row(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The texts of the view with this id in each row that has one. */
    public static List<String> rows(AdapterView<?> list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            TextView text = row(list, i).findViewById(id);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /** The items the list shows above its footer, each as read() reads it; none while it has no adapter. */
    @SuppressWarnings("unchecked")
    public static <T, R> List<R> items(ListView list, Function<T, R> read) {
        List<R> items = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            items.add(read.apply((T) list.getAdapter().getItem(i)));
        }
        return items;
    }

    /** The drawable resource the image shows. */
    public static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Types the text into the field with this id. */
    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Types the phone, the SMS code and the password twice into a registration or password-reset form. */
    public static void fill(Activity form, String phone, String code, String pwd, String again) {
        type(form, R.id.phone, phone);
        type(form, R.id.yanzhengCode, code);
        type(form, R.id.pwd, pwd);
        type(form, R.id.pwd_sure, again);
    }

    /** Runs the action and returns the toast it leads to, once the answers have arrived. */
    public static String toastOf(Runnable action) {
        int before = ShadowToast.shownToastCount();
        action.run();
        waitUntil(() -> ShadowToast.shownToastCount() > before);
        waitForVolley();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks the view and returns the toast it leads to. */
    public static String tap(Activity a, int id) {
        return toastOf(() -> a.findViewById(id).performClick());
    }

    /** The text of this view of the latest dialog. */
    public static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /** Clicks this view of the latest dialog. */
    public static void press(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** A picture in the app's files, as a gallery app hands it back. */
    public static Intent picked(String name) {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return new Intent().setData(Uri.fromFile(file));
    }

    /** Opens the scanner the activity started and types the code into it. */
    public static CaptureActivity scan(Activity from, String code) {
        return type(start(CaptureActivity.class, started(from, CaptureActivity.class)), code);
    }

    /** Types the code into the scanner and waits for the answers. */
    public static CaptureActivity type(CaptureActivity scanner, String code) {
        ViewGroup root = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) root.getChildAt(1)).setText(code);
        root.getChildAt(2).performClick();
        waitForVolley();
        return scanner;
    }

    /** Pulls the refresh layout of the screen, as {@link #pull(View, boolean)} does. */
    public static void pull(Activity screen, boolean down) {
        pull(screen.getWindow().getDecorView(), down);
    }

    /**
     * Drags the com.cjj.MaterialRefreshLayout (R.id.refresh) inside the view down at its list's top (refresh)
     * or up at the list's end (load more) and waits for the answer.
     */
    public static void pull(View screen, boolean down) {
        View layout = screen.findViewById(R.id.refresh);
        ListView list = screen.findViewById(R.id.list);
        list.setSelection(down ? 0 : list.getCount() - 1);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        float d = layout.getResources().getDisplayMetrics().density, y = down ? 50 : 400 * d;
        float[] ys = {y, y + (down ? 40 : -40) * d, y + (down ? 400 : -400) * d, y + (down ? 400 : -400) * d};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 4; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], 20 * d, ys[i], 0);
            layout.dispatchTouchEvent(e);
            e.recycle();
        }
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        waitForVolley();
    }
}
