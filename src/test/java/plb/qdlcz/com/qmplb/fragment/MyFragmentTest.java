/*
 * Tests the "me" fragment twice in one test. As a guest, every row sends the user to LoginActivity
 * with type 1. After signing in as a partner, the header shows the name and avatar and each row
 * opens its own screen. rows and screens are parallel arrays read at the same index. The null
 * entry marks the share row, which shows a popup instead of starting an activity.
 */
package plb.qdlcz.com.qmplb.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static plb.qdlcz.com.qmplb.TestSupport.PWD;
import static plb.qdlcz.com.qmplb.TestSupport.page;
import static plb.qdlcz.com.qmplb.TestSupport.signIn;
import static plb.qdlcz.com.qmplb.TestSupport.text;
import static plb.qdlcz.com.qmplb.TestSupport.waitForVolley;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.TestSupport;
import plb.qdlcz.com.qmplb.login.LoginActivity;
import plb.qdlcz.com.qmplb.login.bean.UserBean;

/** The "me" page as a guest and as a signed-in partner. */
@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {

    @Test
    public void guestIsAskedToSignInAndUserOpensEveryRow() {
        // No @Before method exists, so the backend is started here.
        TestSupport.startBackend();
        // The order of these ids must match the screens array below.
        int[] rows = {R.id.selfMessageLayout, R.id.myGymOrder, R.id.my_other_order, R.id.my_partner,
                R.id.myPlanLayout, R.id.myCouponLayout, R.id.businessApply, R.id.shareLayout, R.id.settingLayout};
        Fragment page = page(MyFragment.class);
        View me = page.getView();
        assertEquals("未登录", text(me, R.id.userName));
        for (int row : rows) {
            me.findViewById(row).performClick();
            // getNextStartedActivity consumes the intent, so each iteration sees only the intent
            // from its own click.
            Intent login = shadowOf(page.getActivity()).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            assertEquals(1, login.getIntExtra("type", 0));
        }

        signIn("13900000002", PWD);
        // The page is built again after signIn so that its view reflects the signed-in user.
        page = page(MyFragment.class);
        me = page.getView();
        assertEquals("合伙人老王", text(me, R.id.userName));
        assertTrue(((SimpleDraweeView) me.findViewById(R.id.userLogo)).getController().toString()
                .contains("images/avatar_2.png"));
        // Reading a UserBean from the application confirms that agent id 1 was stored for the
        // partner.
        assertEquals(1, (int) new UserBean(RuntimeEnvironment.getApplication()).getAgent_id());
        String[] screens = {"basic.SelfMessageActivity", "gym.activity.GymOrderActivity", "course.activity.OrderActivity",
                "partner.activity.PartnerIncomeActivity", "gym.activity.GymPlanActivity", "gym.activity.CouponActivity",
                "business.BusinessApplyActivity", null, "basic.SettingActivity"};
        for (int i = 0; i < rows.length; i++) {
            me.findViewById(rows[i]).performClick();
            // The Volley wait lets rows that call the server first finish before the started
            // intent is read.
            waitForVolley();
            Intent next = shadowOf(page.getActivity()).getNextStartedActivity();
            if (screens[i] == null) { // share: the popup, after the server's tip
                assertNull(next);
                assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
            } else {
                // Entries in screens omit the package prefix, which is prepended here.
                assertEquals("plb.qdlcz.com.qmplb." + screens[i], next.getComponent().getClassName());
            }
        }
    }
}
