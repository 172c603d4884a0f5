/*
 * Drives the profile screen under Robolectric against a freshly started test backend, signed in as
 * the first seeded user. setUp opens SelfMessageActivity, and each test then runs a child screen
 * (field editor, cropper or phone change) from the Intent the profile started. The child's result
 * is handed back with receiveResult so the profile reloads. Assertions compare toasts from tap and
 * toastOf with the user record read straight from the backend through user(), so the screen and
 * the stored data must agree.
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
import static plb.qdlcz.com.qmplb.TestSupport.picked;
import static plb.qdlcz.com.qmplb.TestSupport.signIn;
import static plb.qdlcz.com.qmplb.TestSupport.start;
import static plb.qdlcz.com.qmplb.TestSupport.tap;
import static plb.qdlcz.com.qmplb.TestSupport.text;
import static plb.qdlcz.com.qmplb.TestSupport.toastOf;
import static plb.qdlcz.com.qmplb.TestSupport.type;
import static plb.qdlcz.com.qmplb.TestSupport.waitForVolley;

import android.app.Activity;
import android.content.Intent;

import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.TestSupport;
import plb.qdlcz.com.qmplb.fragment.MyFragment;
import plb.qdlcz.com.qmplb.net.NetAdressCenter;
import plb.qdlcz.com.qmplb.tools.crop.CropImageActivity;

/** The profile: its fields, the avatar and the phone number. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Profile screen opened anew in setUp; the helpers click on it and read from it.
     */
    private Activity profile;

    @Before
    public void setUp() {
        // The backend must be up before signIn, which logs in against it, and signing in comes
        // before open so the profile starts signed in.
        TestSupport.startBackend();
        signIn("13900000001", PWD);
        profile = open(SelfMessageActivity.class, null);
    }

    /**
     * Reads one field of user 1 from the backend's getUserInfo reply, bypassing the UI, so tests
     * can check what was actually stored.
     */
    private String user(String key) {
        return TestSupport.call("user/getUserInfo", "user_id", "1").getJSONObject("data").getString(key);
    }

    /**
     * Runs one row's edit end to end: click the row, start the editor with the Intent the row
     * started, type the value and submit, expecting the success toast. The editor's result code
     * then goes back to the profile, and once the reload finishes the shown view must hold the new
     * value.
     */
    private void edit(int row, String value, int shown) {
        profile.findViewById(row).performClick();
        Intent intent = next(profile);
        Activity editor = start(SelfMessageEditActivity.class, intent);
        type(editor, R.id.content, value);
        assertEquals("修改成功", tap(editor, R.id.modifyBtn));
        // The result is delivered with the same Intent the profile started; without it the profile
        // never reloads and the old text stays.
        shadowOf(profile).receiveResult(intent, shadowOf(editor).getResultCode(), null);
        // The reload is a Volley request, so its reply must be flushed before the view is read.
        waitForVolley();
        assertEquals(value, text(profile, shown));
    }

    @Test
    public void profileFieldsAreEditedAndShownAfterTheReload() {
        assertEquals("跑友小李", text(profile, R.id.userName));
        assertEquals("未设置", text(profile, R.id.userIdentity));
        profile.findViewById(R.id.genderLayout).performClick();
        // Gender is chosen in an alert dialog, and item 1 is the one that must show 女. toastOf
        // captures the toast raised by that click.
        assertEquals("更新成功", toastOf(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)));
        assertEquals("女", text(profile, R.id.userGender));
        edit(R.id.nameLayout, "小李爱跑步", R.id.userName);
        edit(R.id.idCardLayout, "370202199001011234", R.id.userIdentity);
        edit(R.id.wechatLayout, "li_runs", R.id.userWechat);
        edit(R.id.alipayLayout, "li@example.com", R.id.userAlipay);
    }

    /**
     * Each case is {key sent as type_eng, typed value, expected toast}. The limits are checked
     * from both sides: an 8-character nickname passes and 9 fails, a 20-character Alipay id passes
     * and 21 fails, a 17-digit ID card fails, a 10-digit phone fails, and an empty value fails
     * first.
     */
    @Test
    public void editorRefusesBadValuesAndTakesTheLimits() {
        String[][] cases = {{"nick_name", "", "更新内容不能为空"}, {"nick_name", "一二三四五六七八九", "昵称不能超过8个字"},
                {"identity_card", "37020219900101123", "请输入18位身份证号码"},
                {"user_phone", "1390000009", "请输入正确的手机号"},
                {"wechat_num", "abcdefghij0123456789x", "微信号不能超过20位"},
                {"alipay_num", "abcdefghij0123456789x", "支付宝号不能超过20位"},
                {"nick_name", "一二三四五六七八", "修改成功"}, {"alipay_num", "abcdefghij0123456789", "修改成功"}};
        for (String[] c : cases) {
            // The editor is started directly, without the profile, so only type_eng picks the
            // check; type and content only fill the extras the screen reads.
            Intent intent = new Intent().putExtra("type_eng", c[0]).putExtra("type", "x").putExtra("content", "");
            Activity editor = start(SelfMessageEditActivity.class, intent);
            type(editor, R.id.content, c[1]);
            // The typed value is the assertion message, so a failure names the input.
            assertEquals(c[1], c[2], tap(editor, R.id.modifyBtn));
            // Only accepted values finish the editor; a refused one keeps it open for retyping.
            assertEquals(c[2].equals("修改成功"), editor.isFinishing());
        }
        // The stored nickname is the last accepted one, so the editor saves on its own, with no
        // profile screen involved.
        assertEquals("一二三四五六七八", user("nick_name"));
    }

    /**
     * Runs the avatar flow: the gallery pick, then the crop screen, then the crop result handed
     * back to the profile. It returns the toast raised when that result arrives, which is where
     * the upload's outcome shows.
     */
    private String avatar() {
        profile.findViewById(R.id.logoLayout).performClick();
        Intent pick = next(profile);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The picked image answers the gallery request, and the profile then starts the crop
        // screen with it.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, picked("photo"));
        Intent crop = next(profile);
        Activity cropper = start(CropImageActivity.class, crop);
        cropper.findViewById(R.id.cropConfirm).performClick();
        return toastOf(() -> shadowOf(profile).receiveResult(crop,
                shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent()));
    }

    @Test
    public void avatarIsPickedCroppedUploadedAndShown() {
        assertEquals("更新成功", avatar());
        // The progress dialog shown for the upload must be closed once it succeeds.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        String logo = user("user_logo");
        // The stored logo is passed as the message, so a mismatch prints the actual path.
        assertTrue(logo, logo.contains("/upload/head_img_"));
        assertTrue(((SimpleDraweeView) profile.findViewById(R.id.userLogo)).getController().toString().contains(logo));
        // The me page in MyFragment must also show the new logo, not only the profile.
        assertTrue(((SimpleDraweeView) page(MyFragment.class).getView().findViewById(R.id.userLogo))
                .getController().toString().contains(logo));
    }

    @Test
    public void aRefusedOrFailedAvatarClosesTheProgress() {
        // Removing user 1 from the backend while the app still holds its login makes the upload
        // come back refused with the sign-in message.
        BackendServer.removeUser(1);
        assertEquals("请先登录", avatar());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Pointing the base address at a local port that does not accept connections makes the
        // next upload fail outright. Both the refused path and this one must close the progress
        // dialog.
        NetAdressCenter.adress = "http://127.0.0.1:1/plb_bsm/";
        assertEquals("图片上传失败,请重试", avatar());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void phoneChangesWithTheSmsCodeAndSignsIn() {
        profile.findViewById(R.id.phoneLayout).performClick();
        Intent intent = next(profile);
        Activity change = start(ChangePhoneActivity.class, intent);
        assertEquals("13900000001", text(change, R.id.content));
        type(change, R.id.content, "13900000099");
        assertEquals("验证码发送成功", tap(change, R.id.yanzheng));
        // After a code is sent, the button turns into a countdown label. A second tap during the
        // countdown only asks the user to wait.
        assertEquals("(89)", text(change, R.id.yanzheng));
        assertEquals("请耐心等待", tap(change, R.id.yanzheng));
        assertEquals("请输入验证码", tap(change, R.id.modifyBtn));
        // Advancing the main looper by 90 seconds lets the countdown run out, and the button
        // offers to resend.
        ShadowLooper.idleMainLooper(90, TimeUnit.SECONDS);
        assertEquals("重新发送", text(change, R.id.yanzheng));

        // The valid code is the one the backend last recorded as sent to the new number.
        type(change, R.id.yanzhengCode, BackendServer.lastSmsCode("13900000099"));
        assertEquals("手机号更换成功", tap(change, R.id.modifyBtn));
        shadowOf(profile).receiveResult(intent, shadowOf(change).getResultCode(), null);
        waitForVolley();
        assertEquals("13900000099", text(profile, R.id.userPhone));
        // Logging in with the new number and the unchanged password returns code 0, so the backend
        // moved the account to the new number.
        assertEquals(0, TestSupport.call("user/login", "user_name", "13900000099", "user_pwd", PWD).getIntValue("code"));
    }

    @Test
    public void phoneChangeRefusesBadNumbersTakenNumbersAndWrongCodes() {
        // Started directly with the extras the profile row would pass.
        Intent intent = new Intent().putExtra("type", "手机号").putExtra("content", "13900000001");
        Activity change = start(ChangePhoneActivity.class, intent);
        type(change, R.id.content, "1390000009");
        // A malformed number is refused both when sending a code and when submitting.
        assertEquals("请输入正确的手机号", tap(change, R.id.yanzheng));
        assertEquals("请输入正确的手机号", tap(change, R.id.modifyBtn));
        type(change, R.id.content, "13900000002");
        // A number already held by another seeded user is refused when the code is sent.
        assertEquals("该手机号已被其他用户使用", tap(change, R.id.yanzheng));
        type(change, R.id.content, "13900000099");
        assertEquals("验证码发送成功", tap(change, R.id.yanzheng));
        // Appending a digit turns the real code into one that cannot match.
        type(change, R.id.yanzhengCode, BackendServer.lastSmsCode("13900000099") + "0");
        assertEquals("验证码错误", tap(change, R.id.modifyBtn));
        assertFalse(change.isFinishing());
        // After every refusal, the stored phone is still the original.
        assertEquals("13900000001", user("user_phone"));
    }
}
