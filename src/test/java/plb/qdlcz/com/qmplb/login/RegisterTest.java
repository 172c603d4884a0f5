/*
 * Covers registration against the local backend. The first test goes from the login screen through
 * an SMS code, the password fields and the real-name screen to a first sign-in, then asks the
 * user-info call for the stored ID number. RegisterActivity starts the real-name screen for a
 * result and finishes once that result comes back, so the test hands the result over through the
 * shadow. The second test walks the field checks in the order the screen applies them, then the
 * server's refusals for a known phone and a wrong code, then the real-name screen's own checks.
 */
package plb.qdlcz.com.qmplb.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static plb.qdlcz.com.qmplb.TestSupport.*;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import plb.qdlcz.com.qmplb.MainFragmentActivity;
import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.login.bean.UserBean;

/** Issue 5, job 3: registration with an SMS code, the real-name step (slip 11), then the first sign-in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private static final String PHONE = "13812345678";

    @Before
    public void setUp() {
        startBackend();
    }

    @Test
    public void aNewUserRegistersGivesNameAndIdCardAndSignsIn() {
        LoginActivity login = start(LoginActivity.class, null);
        login.findViewById(R.id.register).performClick();
        RegisterActivity reg = start(RegisterActivity.class, started(login, RegisterActivity.class));
        // The tips text must not be empty once the screen opens.
        assertFalse(text(reg, R.id.tips).isEmpty());

        type(reg, R.id.phone, PHONE);
        assertEquals("验证码发送成功", tap(reg, R.id.yanzheng));
        assertEquals("(89)", text(reg, R.id.yanzheng));
        // A tap during the countdown asks the user to wait instead of sending again.
        assertEquals("请耐心等待", tap(reg, R.id.yanzheng));
        // Advancing the main looper by 89 seconds runs the countdown down to 0; one more second
        // replaces the number with the resend text.
        ShadowLooper.idleMainLooper(89, TimeUnit.SECONDS);
        assertEquals("(0)", text(reg, R.id.yanzheng));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("重新发送", text(reg, R.id.yanzheng));

        fill(reg, PHONE, BackendServer.lastSmsCode(PHONE), "abc123", "abc123");
        assertEquals("注册成功", tap(reg, R.id.nextStep));
        // Success does not finish the screen; it starts the real-name screen for a result and
        // passes the phone as an extra.
        ShadowActivity.IntentForResult forResult = shadowOf(reg).getNextStartedActivityForResult();
        assertEquals(RegisterNextActivity.class.getName(), forResult.intent.getComponent().getClassName());
        assertEquals(PHONE, forResult.intent.getStringExtra("phone"));
        assertFalse(reg.isFinishing());

        RegisterNextActivity realName = start(RegisterNextActivity.class, forResult.intent);
        type(realName, R.id.nick_name, "赵新");
        type(realName, R.id.id_card, "37020219900101123X");
        assertEquals("注册完成", tap(realName, R.id.finishBtn));
        assertTrue(realName.isFinishing());
        // The real-name screen's result code is handed to the register screen through its shadow;
        // getting it is what makes the register screen finish.
        shadowOf(reg).receiveResult(forResult.intent, shadowOf(realName).getResultCode(), null);
        assertTrue(reg.isFinishing());

        type(login, R.id.userName, PHONE);
        type(login, R.id.userPass, "abc123");
        assertEquals("登录成功", tap(login, R.id.userLogin));
        started(login, MainFragmentActivity.class);
        // The user id saved by the sign-in is used to ask the server for the profile, which must
        // carry the ID number typed on the real-name screen.
        int id = new UserBean(RuntimeEnvironment.getApplication()).getUser_id();
        assertEquals("37020219900101123X", call("user/getUserInfo", "user_id", "" + id).getJSONObject("data").getString("id_card"));
    }

    @Test
    public void registrationChecksEachFieldInOrderAndTheServerRefusesKnownPhonesAndBadCodes() {
        RegisterActivity reg = start(RegisterActivity.class, null);
        // Each step fixes one more field, so the expected messages show the order of checks:
        // phone, code, password, at least 6 characters, repeated password, then a match.
        assertEquals("请输入手机号", tap(reg, R.id.nextStep));
        // Ten digits fail the format check on the send button.
        type(reg, R.id.phone, "1381234567");
        assertEquals("请输入正确的手机号", tap(reg, R.id.yanzheng));
        type(reg, R.id.phone, "13900000001");
        // 13900000001 already has an account on the backend, so no code is sent.
        assertEquals("该手机号已注册", tap(reg, R.id.yanzheng));
        assertEquals("请输入验证码", tap(reg, R.id.nextStep));
        fill(reg, "13900000001", "000000", "", "");
        assertEquals("请输入密码", tap(reg, R.id.nextStep));
        fill(reg, "13900000001", "000000", "12345", "");
        assertEquals("密码至少6位", tap(reg, R.id.nextStep));
        fill(reg, "13900000001", "000000", "123456", "");
        assertEquals("请再次输入密码", tap(reg, R.id.nextStep));
        fill(reg, "13900000001", "000000", "123456", "123465");
        assertEquals("两次输入密码不一致", tap(reg, R.id.nextStep));
        fill(reg, "13900000001", "000000", "123456", "123456");
        // With every field filled correctly the request reaches the server, which refuses the
        // known phone again.
        assertEquals("该手机号已注册", tap(reg, R.id.nextStep));
        fill(reg, PHONE, "000000", "123456", "123456");
        assertEquals("请先获取验证码", tap(reg, R.id.nextStep));
        assertEquals("验证码发送成功", tap(reg, R.id.yanzheng));
        // Picks a code that surely differs from the one sent, since the sent code could itself be
        // 000000.
        String wrong = "000000".equals(BackendServer.lastSmsCode(PHONE)) ? "111111" : "000000";
        fill(reg, PHONE, wrong, "123456", "123456");
        assertEquals("验证码错误", tap(reg, R.id.nextStep));
        // A wrong code must not open the real-name screen, and the server must still have no user
        // for the phone.
        assertNull(shadowOf(reg).getNextStartedActivityForResult());
        assertEquals("用户不存在", call("user/login", "user_name", PHONE, "user_pwd", PWD).getString("msg"));

        // The real-name screen is opened directly with only the phone extra, so its checks are
        // tested alone: name, then ID number, then a length of 18.
        RegisterNextActivity realName = start(RegisterNextActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RegisterNextActivity.class).putExtra("phone", PHONE));
        assertEquals("姓名不能为空", tap(realName, R.id.finishBtn));
        type(realName, R.id.nick_name, "赵新");
        assertEquals("身份证号不能为空", tap(realName, R.id.finishBtn));
        type(realName, R.id.id_card, "3702021990010112");
        assertEquals("身份证需要18位", tap(realName, R.id.finishBtn));
    }
}
