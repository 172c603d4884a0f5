/*
 * Tests the settings screen and the password change against a freshly started backend. The first
 * test goes from the me page into settings and checks the dial intents, each feedback kind from
 * the popup and the privacy page. It then logs out, expecting the stored UserBean to be cleared
 * and the main screen to finish when it gets the settings result. The password tests compare
 * ModifyActivity's toasts with direct login calls made through login(), which show which password
 * the backend now accepts.
 */
package plb.qdlcz.com.qmplb.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static plb.qdlcz.com.qmplb.TestSupport.PWD;
import static plb.qdlcz.com.qmplb.TestSupport.next;
import static plb.qdlcz.com.qmplb.TestSupport.open;
import static plb.qdlcz.com.qmplb.TestSupport.page;
import static plb.qdlcz.com.qmplb.TestSupport.signIn;
import static plb.qdlcz.com.qmplb.TestSupport.start;
import static plb.qdlcz.com.qmplb.TestSupport.tap;
import static plb.qdlcz.com.qmplb.TestSupport.text;
import static plb.qdlcz.com.qmplb.TestSupport.type;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.PopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.TestSupport;
import plb.qdlcz.com.qmplb.discover.activity.AgentWebviewActivity;
import plb.qdlcz.com.qmplb.fragment.MyFragment;
import plb.qdlcz.com.qmplb.gym.activity.TousuActivity;
import plb.qdlcz.com.qmplb.login.LoginActivity;
import plb.qdlcz.com.qmplb.login.bean.UserBean;
import plb.qdlcz.com.qmplb.partner.activity.PartnerIntroActivity;

/** Settings: contacts, feedback, privacy, logout; and the password change. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @Before
    public void setUp() {
        // Only the backend is started here, because the tests sign in as different users.
        TestSupport.startBackend();
    }

    /**
     * Logs in as user 13900000001 straight against the backend, passing the password value as
     * given, and returns the reply's msg. This checks the stored password without going through
     * the UI.
     */
    private static String login(String md5) {
        return TestSupport.call("user/login", "user_name", "13900000001", "user_pwd", md5).getString("msg");
    }

    @Test
    public void settingsShowContactsFeedbackPrivacyAndLogOut() {
        signIn("13900000002", PWD);
        Fragment me = page(MyFragment.class);
        me.getView().findViewById(R.id.settingLayout).performClick();
        // The main activity is kept because it must get the settings result and finish after
        // logout.
        Activity main = me.getActivity();
        Intent intent = next(main);
        Activity settings = open(SettingActivity.class, intent);
        assertEquals("v1.0", text(settings, R.id.version_code));
        assertEquals("13800000001", text(settings, R.id.contactKefu));
        assertEquals("13800000002", text(settings, R.id.contactJiameng));
        // Each contact number starts a dial intent whose data is tel: followed by the number shown
        // on screen.
        for (int id : new int[]{R.id.contactKefu, R.id.contactJiameng}) {
            settings.findViewById(id).performClick();
            Intent dial = next(settings);
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:" + text(settings, id), dial.getData().toString());
        }

        int[] kinds = {R.id.jianyiLayout, R.id.caozuoLayout, R.id.qitaLayout};
        String[] names = {"体验建议", "操作问题", "其他问题"};
        // Each popup item closes the popup and starts TousuActivity, with the item's label as
        // type_eng and type set to i+2. The first item is therefore checked as "体验建议2", and the
        // last as "其他问题4".
        for (int i = 0; i < kinds.length; i++) {
            settings.findViewById(R.id.tousuLayout).performClick();
            // The popup is fetched again on each pass, because picking an item dismisses it.
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            popup.getContentView().findViewById(kinds[i]).performClick();
            assertFalse(popup.isShowing());
            Intent tousu = next(settings);
            assertEquals(TousuActivity.class.getName(), tousu.getComponent().getClassName());
            assertEquals(names[i] + (i + 2), tousu.getStringExtra("type_eng") + tousu.getIntExtra("type", 0));
        }
        settings.findViewById(R.id.privateLayout).performClick();
        Intent privacy = next(settings);
        assertEquals(AgentWebviewActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("隐私政策", privacy.getStringExtra("header"));
        assertTrue(privacy.getStringExtra("url").endsWith("/privacy.html"));

        settings.findViewById(R.id.loginOutLayout).performClick();
        assertTrue(settings.isFinishing());
        // A new UserBean reads the login stored in the application, so zero ids show that logout
        // cleared it.
        UserBean user = new UserBean(RuntimeEnvironment.getApplication());
        assertEquals(0, user.getUser_id());
        assertEquals(0, (int) user.getAgent_id()); // the partner id goes too
        // Handing the settings result to main must finish it, so no signed-in main screen stays
        // behind.
        shadowOf(main).receiveResult(intent, shadowOf(settings).getResultCode(), null);
        assertTrue(main.isFinishing());

        assertEquals(LoginActivity.class.getName(), next(settings).getComponent().getClassName());
        // the next user on this phone is no partner
        signIn("13900000001", PWD);
        me = page(MyFragment.class);
        // For the newly signed-in user, the partner entry opens the partner intro screen.
        me.getView().findViewById(R.id.my_partner).performClick();
        assertEquals(PartnerIntroActivity.class.getName(), next(me.getActivity()).getComponent().getClassName());
    }

    @Test
    public void passwordChangeLetsOnlyTheNewOneSignIn() {
        signIn("13900000001", PWD);
        Activity settings = start(SettingActivity.class, null);
        settings.findViewById(R.id.modifyLayout).performClick();
        Activity modify = start(ModifyActivity.class, next(settings));
        // The old password and then the new one twice; on success the screen finishes.
        type(modify, R.id.beforePwd, "123456");
        type(modify, R.id.newPwd, "654321");
        type(modify, R.id.confirmPwd, "654321");
        assertEquals("密码修改成功", tap(modify, R.id.modifyBtn));
        assertTrue(modify.isFinishing());
        // The old password is now refused and only the new value logs in.
        assertEquals("密码错误", login(PWD));
        assertEquals("登录成功", login("c33367701511b4f6020ec61ded352059")); // 654321
    }

    @Test
    public void passwordChecksRunInOrderAndAWrongOldOneIsRefused() {
        signIn("13900000001", PWD);
        Activity modify = start(ModifyActivity.class, null);
        // Each case fills one more field than the one before, so the next check in order fires: no
        // old password, no new one, a new one of 5 characters, no confirmation, a mismatch. The
        // last case has every field valid except the old password.
        String[][] cases = {{"", "", "", "请输入原密码"}, {"123456", "", "", "请输入新密码"},
                {"123456", "12345", "", "密码至少6位"}, {"123456", "654321", "", "请再次输入密码"},
                {"123456", "654321", "654322", "两次输入密码不一致"}, {"111111", "654321", "654321", "原密码错误"}};
        for (String[] c : cases) {
            type(modify, R.id.beforePwd, c[0]);
            type(modify, R.id.newPwd, c[1]);
            type(modify, R.id.confirmPwd, c[2]);
            assertEquals(c[3], tap(modify, R.id.modifyBtn));
        }
        // No case finished the screen, and the original password still logs in.
        assertFalse(modify.isFinishing());
        assertEquals("登录成功", login(PWD));
    }
}
