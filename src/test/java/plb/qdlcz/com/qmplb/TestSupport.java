package plb.qdlcz.com.qmplb;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.RequestQueue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import plb.qdlcz.com.qmplb.login.bean.UserBean;
import plb.qdlcz.com.qmplb.login.bean.UserTemp;
import plb.qdlcz.com.qmplb.net.NetAdressCenter;

/** Shared set-up: the backend stand-in on a free port, and waiting for Volley's answers. */
public final class TestSupport {

    private static final AtomicInteger inFlight = new AtomicInteger();

    private TestSupport() {
    }

    /**
     * Starts the backend stand-in (once), resets its store, points the app at it and counts the
     * requests of this test's Volley queue.
     */
    public static void startBackend() {
        int port = BackendServer.start(0);
        BackendServer.reset();
        NetAdressCenter.adress = "http://127.0.0.1:" + port + "/plb_bsm/";
        inFlight.set(0);
        MyApplication.getHttpQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                inFlight.incrementAndGet();
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                inFlight.decrementAndGet();
            }
        });
    }

    /** Runs the main looper until every Volley request has been answered and delivered. */
    public static void waitForVolley() {
        waitUntil(() -> inFlight.get() <= 0);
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
}
