/*
 * Checks sign-in against the local backend: a user who is already signed in goes from the splash
 * through the login screen to the main screen, the password form checks its fields and either
 * shows the server's refusal or saves the user, and the privacy link opens the policy page in a
 * web view.
 */
package plb.qdlcz.com.qmplb.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static plb.qdlcz.com.qmplb.TestSupport.*;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import plb.qdlcz.com.qmplb.MainFragmentActivity;
import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.discover.activity.AgentWebviewActivity;
import plb.qdlcz.com.qmplb.login.bean.FirstBean;
import plb.qdlcz.com.qmplb.login.bean.UserBean;

/** Issue 5, jobs 1 (the signed-in return; the rest is AppStartTest), 2 (password sign-in) and 7 (privacy page). */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() {
        startBackend();
    }

    @Test
    public void aSignedInUserGoesFromTheSplashStraightToTheMainScreen() {
        FirstBean.updateFirstBean(RuntimeEnvironment.getApplication());
        signIn("13900000001", PWD);
        Activity splash = Robolectric.buildActivity(NewSplashActivity.class).setup().get();
        // Three seconds of main-looper time let the splash move on to the login screen, which goes
        // straight on to the main screen and finishes because a user is saved.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        LoginActivity login = start(LoginActivity.class, started(splash, LoginActivity.class));
        started(login, MainFragmentActivity.class);
        assertTrue(login.isFinishing());
    }

    @Test
    public void aPasswordSignInChecksTheFieldsShowsTheServersRefusalAndSavesTheUser() {
        LoginActivity login = start(LoginActivity.class, null);
        // Empty fields are checked in order, user name first, before any request is made.
        assertEquals("请输入用户名", tap(login, R.id.userLogin));
        type(login, R.id.userName, "13900000003");
        assertEquals("请输入密码", tap(login, R.id.userLogin));
        type(login, R.id.userPass, "654321");
        // A wrong password shows the server's message and leaves the saved user id at 0.
        assertEquals("密码错误", tap(login, R.id.userLogin));
        assertFalse(login.isFinishing());
        assertEquals(0, new UserBean(login).getUser_id());

        type(login, R.id.userPass, "123456");
        assertEquals("登录成功", tap(login, R.id.userLogin));
        started(login, MainFragmentActivity.class);
        assertTrue(login.isFinishing());
        UserBean user = new UserBean(login);
        // The saved user is the one the server returned for this phone, user 3, with its nick
        // name.
        assertEquals(3, user.getUser_id());
        assertEquals("晨跑小张", user.getNick_name());
    }

    @Test
    public void thePrivacyLinkOpensThePolicyPage() {
        LoginActivity login = start(LoginActivity.class, null);
        login.findViewById(R.id.tv_private_tip).performClick();
        Intent intent = started(login, AgentWebviewActivity.class);
        AgentWebviewActivity page = start(AgentWebviewActivity.class, intent);
        assertEquals("隐私政策", text(page, R.id.header_title));
        // The address is read from the web view's shadow as the last URL it was asked to load.
        assertEquals("https://www.app-site.example/h5/privacy.html",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
