/*
 * Tests WeChat and Alipay sign-in, with the WeChat app faked by TestSupport.WeChatApp and its
 * answers built by hand. A first sign-in with an unknown code leads to the bind-phone screen,
 * which sends an SMS code and, on success, saves the user; the login screen, paused meanwhile,
 * goes on to the main screen when resumed. A later sign-in with the same code saves the same user
 * without a bind screen, and a phone already bound to another account is refused.
 */
package plb.qdlcz.com.qmplb.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static plb.qdlcz.com.qmplb.TestSupport.*;

import android.content.Intent;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import backend.BackendServer;
import plb.qdlcz.com.qmplb.MainFragmentActivity;
import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.TestSupport;
import plb.qdlcz.com.qmplb.login.bean.UserBean;
import plb.qdlcz.com.qmplb.wxapi.WXEntryActivity;

/** Issue 5, jobs 5 and 6: WeChat and Alipay sign-in, binding a phone by SMS code on the first time. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.tencent.mm.opensdk.openapi.WXApiImplComm", shadows = TestSupport.WeChatApp.class)
public class ThirdPartySignInTest {

    @Before
    public void setUp() {
        startBackend();
    }

    /** WeChat's answer to the sign-in: the user allowed it and WeChat gives this code. */
    private static WXEntryActivity weChatCode(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.state = "none";
        WXEntryActivity entry = weChatAnswer(WXEntryActivity.class, resp);
        // Waits for the entry screen's backend request, so callers see what it started.
        waitForVolley();
        return entry;
    }

    /**
     * The id of the user saved on the device; 0 when none is saved.
     */
    private static int user() {
        return new UserBean(RuntimeEnvironment.getApplication()).getUser_id();
    }

    @Test
    public void weChatSignInBindsThePhoneOnceThenSignsStraightIn() {
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = c.get();
        // Without WeChat installed the button only shows a message.
        assertEquals("未安装微信客户端", tap(login, R.id.wechatLogin));
        installWeChat();
        login.findViewById(R.id.wechatLogin).performClick();
        SendAuth.Req req = new SendAuth.Req();
        // The request handed to WeChat is read back into a SendAuth.Req to check that it asks for
        // the user-info scope.
        req.fromBundle(toWeChat(login));
        assertEquals("snsapi_userinfo", req.scope);
        // The app must also have announced itself to WeChat by a broadcast.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER".equals(i.getAction())));
        // The login screen is paused as it would be while WeChat is in front; resuming it later is
        // what moves it on to the main screen.
        c.pause();

        WXEntryActivity entry = weChatCode("wx-code-1");
        Intent bindIntent = started(entry, WechatBindPhoneActivity.class);
        assertEquals("wechat", bindIntent.getStringExtra("type"));
        // The entry screen finishes whether it opens the bind screen or signs straight in.
        assertTrue(entry.isFinishing());
        WechatBindPhoneActivity bind = start(WechatBindPhoneActivity.class, bindIntent);
        type(bind, R.id.phone, "1390000000");
        assertEquals("请输入正确的手机号", tap(bind, R.id.yanzheng));
        type(bind, R.id.phone, "13900000005");
        assertEquals("验证码已发送", tap(bind, R.id.yanzheng));
        // A code that surely differs from the one sent.
        type(bind, R.id.yanzhengCode, "000000".equals(BackendServer.lastSmsCode("13900000005")) ? "111111" : "000000");
        assertEquals("验证码错误", tap(bind, R.id.nextStep));
        assertFalse(bind.isFinishing());
        type(bind, R.id.yanzhengCode, BackendServer.lastSmsCode("13900000005"));
        assertEquals("绑定成功", tap(bind, R.id.nextStep));
        assertTrue(bind.isFinishing());
        // Binding 13900000005 signs in as user 5 on the backend.
        assertEquals(5, user());
        c.resume();
        started(login, MainFragmentActivity.class);
        assertTrue(login.isFinishing());
        shadowOf(login).clearNextStartedActivities();

        // The saved user is cleared, so the next steps show that the same WeChat code alone signs
        // user 5 back in without a bind screen.
        UserBean.EmptyUser(RuntimeEnvironment.getApplication());
        entry = weChatCode("wx-code-1");
        assertTrue(entry.isFinishing());
        assertNull(next(entry));
        assertEquals(5, user());

        UserBean.EmptyUser(RuntimeEnvironment.getApplication());
        // A new WeChat code is unknown again and leads to the bind screen, where the phone already
        // bound to user 5 is refused before any code is sent, and no user is saved.
        bind = start(WechatBindPhoneActivity.class, started(weChatCode("wx-code-2"), WechatBindPhoneActivity.class));
        type(bind, R.id.phone, "13900000005");
        assertEquals("该手机号已绑定其他账号", tap(bind, R.id.yanzheng));
        assertEquals(0, user());
    }

    @Test
    public void alipaySignInFailsInTheRealSdkAndItsAuthCodeBindsThePhoneOnceThenSignsStraightIn() {
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = c.get();
        // The real Alipay SDK cannot authorize here, so the tap only shows the failure; the
        // screen's check of an auth code is then called directly.
        assertEquals("授权失败", tap(login, R.id.aliayLogin));
        assertFalse(login.isFinishing());

        // what the screen does when Alipay answers 9000 with result_code 200 and this auth code
        login.alipayCheck("ali-code-1");
        waitForVolley();
        Intent bindIntent = started(login, WechatBindPhoneActivity.class);
        assertEquals("alipay", bindIntent.getStringExtra("type"));
        c.pause();
        WechatBindPhoneActivity bind = start(WechatBindPhoneActivity.class, bindIntent);
        type(bind, R.id.phone, "13812345678");
        assertEquals("验证码已发送", tap(bind, R.id.yanzheng));
        type(bind, R.id.yanzhengCode, BackendServer.lastSmsCode("13812345678"));
        assertEquals("绑定成功", tap(bind, R.id.nextStep));
        assertTrue(bind.isFinishing());
        // The phone had no account, so binding creates one, with an id above 8.
        assertTrue(user() > 8);
        c.resume();
        started(login, MainFragmentActivity.class);
        assertTrue(login.isFinishing());

        int id = user();
        UserBean.EmptyUser(RuntimeEnvironment.getApplication());
        LoginActivity again = start(LoginActivity.class, null);
        // The same auth code on a fresh login screen signs the same user straight in.
        again.alipayCheck("ali-code-1");
        waitForVolley();
        started(again, MainFragmentActivity.class);
        assertTrue(again.isFinishing());
        assertEquals(id, user());
    }
}
