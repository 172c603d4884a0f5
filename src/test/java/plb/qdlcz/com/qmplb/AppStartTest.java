/*
 * Walks a first launch under Robolectric: splash to intro, the intro's last page to login, and the
 * login's jump view to the main screen. It then checks that a second splash goes straight to
 * login. Each step builds the next activity from the Intent that next returns for the previous
 * one.
 */
package plb.qdlcz.com.qmplb;

import static org.junit.Assert.assertEquals;
import static plb.qdlcz.com.qmplb.TestSupport.next;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.youth.banner.Banner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import plb.qdlcz.com.qmplb.login.IntroActivity;
import plb.qdlcz.com.qmplb.login.LoginActivity;
import plb.qdlcz.com.qmplb.login.NewSplashActivity;
import plb.qdlcz.com.qmplb.tools.NoScrollViewPager;

/** The app's start from its launcher, the way a phone starts it. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        // Runs before each test, so every test starts with TestSupport's backend running.
        TestSupport.startBackend();
    }

    @Test
    public void firstRunShowsIntroThenLoginThenMainAsGuest() {
        Activity splash = Robolectric.buildActivity(NewSplashActivity.class).setup().get();
        // Advances the main looper by three seconds so the splash's delayed work runs.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent intro = next(splash);
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());

        Activity introActivity = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        // The pager is taken as the Banner's first child, and the intro must have exactly three
        // pages.
        ViewPager pages = (ViewPager) ((Banner) introActivity.findViewById(R.id.intro)).getChildAt(0);
        assertEquals(3, pages.getAdapter().getCount());
        pages.setCurrentItem(2);
        // Lets the page change settle before the last child view of the pager is clicked.
        ShadowLooper.idleMainLooper();
        pages.getChildAt(pages.getChildCount() - 1).performClick();
        Intent login = next(introActivity);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        Activity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        // The jump view skips logging in and still reaches the main screen.
        loginActivity.findViewById(R.id.jump).performClick();
        Intent main = next(loginActivity);
        assertEquals(MainFragmentActivity.class.getName(), main.getComponent().getClassName());

        MainFragmentActivity mainActivity = Robolectric.buildActivity(MainFragmentActivity.class, main).setup().get();
        NoScrollViewPager tabs = mainActivity.viewPager;
        // The main screen's pager must hold five pages.
        assertEquals(5, tabs.getAdapter().getCount());

        Activity again = Robolectric.buildActivity(NewSplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // A second launch in the same test skips the intro and opens login directly.
        assertEquals(LoginActivity.class.getName(), next(again).getComponent().getClassName());
    }
}
