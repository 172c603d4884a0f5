/*
 * Drives the forgotten-password screen against the local backend that setUp starts before each
 * test, checking the message each tap gives and then what the server's login call answers. The
 * first test goes from the login screen through a sent code to a sign-in with the new password.
 * The second shows that an unregistered phone gets no code and that a wrong code leaves the old
 * password working.
 */
package plb.qdlcz.com.qmplb.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static plb.qdlcz.com.qmplb.TestSupport.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import plb.qdlcz.com.qmplb.MainFragmentActivity;
import plb.qdlcz.com.qmplb.R;

/** Issue 5, job 4: a password reset by SMS code. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPassTest {
    private static final String PHONE = "13900000003";

    @Before
    public void setUp() {
        startBackend();
    }

    @Test
    public void aForgottenPasswordIsResetWithTheSmsCodeAndOnlyTheNewOneSignsIn() {
        LoginActivity login = start(LoginActivity.class, null);
        login.findViewById(R.id.forgetPassLayout).performClick();
        ForgetPassActivity forget = start(ForgetPassActivity.class, started(login, ForgetPassActivity.class));
        fill(forget, PHONE, "000000", "abc123", "abc123");
        // A typed code is not enough: until the send button has been tapped, the next step is
        // refused.
        assertEquals("请先获取验证码", tap(forget, R.id.nextStep));
        assertEquals("验证码发送成功", tap(forget, R.id.yanzheng));
        // Right after a send, the button shows a countdown that starts at 89.
        assertEquals("(89)", text(forget, R.id.yanzheng));

        // The code the backend recorded for this phone is read back, so the test does not depend
        // on how codes are made.
        fill(forget, PHONE, BackendServer.lastSmsCode(PHONE), "abc123", "abc123");
        assertEquals("密码修改成功", tap(forget, R.id.nextStep));
        assertTrue(forget.isFinishing());

        // The old password is now refused by the server itself, not only by the screen.
        assertEquals("密码错误", call("user/login", "user_name", PHONE, "user_pwd", PWD).getString("msg"));
        type(login, R.id.userName, PHONE);
        type(login, R.id.userPass, "abc123");
        assertEquals("登录成功", tap(login, R.id.userLogin));
        started(login, MainFragmentActivity.class);
    }

    @Test
    public void anUnknownPhoneGetsNoCodeAndAWrongCodeChangesNothing() {
        ForgetPassActivity forget = start(ForgetPassActivity.class, null);
        fill(forget, "13812345678", "000000", "abc123", "abc123");
        assertEquals("该手机号未注册", tap(forget, R.id.yanzheng));
        assertEquals("请先获取验证码", tap(forget, R.id.nextStep));

        fill(forget, PHONE, "000000", "abc123", "abc123");
        assertEquals("验证码发送成功", tap(forget, R.id.yanzheng));
        // The made-up code 000000 could equal the one just sent, so a different wrong code is
        // typed in that case.
        if ("000000".equals(BackendServer.lastSmsCode(PHONE))) {
            fill(forget, PHONE, "111111", "abc123", "abc123");
        }
        assertEquals("验证码错误", tap(forget, R.id.nextStep));
        assertFalse(forget.isFinishing());
        // A code of 0 from the login call means the old password still signs in.
        assertEquals(0, call("user/login", "user_name", PHONE, "user_pwd", PWD).getIntValue("code"));
    }
}
