/*
 * Tests the merchant application. BusinessApplyActivity shows the application state read from the
 * backend and opens the BusinessMessageActivity form. The form checks its text fields and then its
 * five photos in order, uploads, and finishes. The helpers fill the form and answer each photo
 * slot's gallery request with a picked image. Failure paths require the progress dialog to close
 * and the form to stay open, and the state test changes the backend's review status and reopens
 * the screen each time.
 */
package plb.qdlcz.com.qmplb.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static plb.qdlcz.com.qmplb.TestSupport.PWD;
import static plb.qdlcz.com.qmplb.TestSupport.back;
import static plb.qdlcz.com.qmplb.TestSupport.next;
import static plb.qdlcz.com.qmplb.TestSupport.open;
import static plb.qdlcz.com.qmplb.TestSupport.picked;
import static plb.qdlcz.com.qmplb.TestSupport.signIn;
import static plb.qdlcz.com.qmplb.TestSupport.start;
import static plb.qdlcz.com.qmplb.TestSupport.tap;
import static plb.qdlcz.com.qmplb.TestSupport.text;
import static plb.qdlcz.com.qmplb.TestSupport.toastOf;
import static plb.qdlcz.com.qmplb.TestSupport.type;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.TestSupport;
import plb.qdlcz.com.qmplb.net.NetAdressCenter;

/** The merchant application: its state and the form. */
@RunWith(RobolectricTestRunner.class)
public class BusinessApplyTest {

    /**
     * The five photo views in slot order; a slot index picks both the view and the image name, and
     * slot 4 is the licence.
     */
    private static final int[] PHOTOS = {R.id.img1, R.id.img2, R.id.img3, R.id.img4, R.id.img5};

    @Before
    public void setUp() {
        TestSupport.startBackend();
    }

    /**
     * Clicks a slot, checks that it asked the gallery for content, and answers with an image named
     * after the slot, so every slot gets a different one.
     */
    private static void pickPhoto(Activity form, int slot) {
        form.findViewById(PHOTOS[slot]).performClick();
        Intent pick = next(form);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, picked("photo" + slot));
    }

    /**
     * Returns a form with valid text and all five photos, varying only the capacity, so the
     * capacity check can be tested alone.
     */
    private static Activity filled(Intent intent, String contain) {
        Activity form = start(BusinessMessageActivity.class, intent);
        type(form, R.id.business_name, "小李健身房");
        type(form, R.id.adress, "青岛市市南区香港中路1号");
        type(form, R.id.content_num, contain);
        type(form, R.id.contact_num, "13900000001");
        for (int slot = 0; slot < 5; slot++) {
            pickPhoto(form, slot);
        }
        return form;
    }

    @Test
    public void applicationIsSentWithFivePhotosAndThenUnderReview() {
        signIn("13900000001", PWD);
        // The controller is kept so that back(c) can later return to this same activity and let it
        // refresh its state.
        ActivityController<BusinessApplyActivity> c = TestSupport.controller(BusinessApplyActivity.class, null);
        Activity apply = c.get();
        assertEquals("申请入驻", text(apply, R.id.applyBtn));
        apply.findViewById(R.id.applyBtn).performClick();
        Activity form = filled(next(apply), "30");
        assertEquals("提交成功", tap(form, R.id.upload));
        assertTrue(form.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Back on the apply screen, the state is read again: it now shows as under review, and a
        // second application is refused.
        back(c);
        assertEquals("审核中...", text(apply, R.id.applyBtn));
        assertEquals("无需重复提交", tap(apply, R.id.applyBtn));
    }

    @Test
    public void aRefusedOrFailedSubmitClosesTheProgress() {
        signIn("13900000001", PWD);
        Activity form = filled(null, "0");
        // A capacity of 0 is refused, and the progress dialog must still close.
        assertEquals("请输入正确的容纳人数", tap(form, R.id.upload));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // With the base address on a local port that accepts no connections, the photo upload
        // fails, and the form stays open for a retry.
        NetAdressCenter.adress = "http://127.0.0.1:1/plb_bsm/";
        assertEquals("图片上传失败,请重试", tap(form, R.id.upload));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(form.isFinishing());
    }

    @Test
    public void formChecksEachFieldAndPhotoInOrder() {
        signIn("13900000001", PWD);
        Activity form = start(BusinessMessageActivity.class, null);
        // Each step types one more field and then submits; fields[0] is 0, so the first submit
        // happens with nothing typed. The expected toasts give the order of the checks: name,
        // address, capacity, contact, photos.
        String[][] steps = {{"", "请输入健身房名称"}, {"小李健身房", "请输入健身房地址"}, {"青岛市市南区", "请输入容纳人数"},
                {"30", "请输入联系方式"}, {"13900000001", "请完善健身房照片"}};
        int[] fields = {0, R.id.business_name, R.id.adress, R.id.content_num, R.id.contact_num};
        for (int i = 0; i < steps.length; i++) {
            if (fields[i] != 0) {
                type(form, fields[i], steps[i][0]);
            }
            assertEquals(steps[i][1], tap(form, R.id.upload));
        }
        // Three photos still count as incomplete, and four with the licence slot empty ask for the
        // licence specifically.
        for (int slot = 0; slot < 3; slot++) {
            pickPhoto(form, slot);
        }
        assertEquals("请完善健身房照片", tap(form, R.id.upload));
        pickPhoto(form, 3);
        // the licence's gallery is left without a pick
        form.findViewById(PHOTOS[4]).performClick();
        // A cancelled result with no data leaves slot 4 without an image.
        shadowOf(form).receiveResult(next(form), Activity.RESULT_CANCELED, null);
        assertEquals("请上传营业执照", tap(form, R.id.upload));
        assertFalse(form.isFinishing());
    }

    @Test
    public void stateFollowsTheReviewAndARefusedCheckShowsTheMessage() {
        signIn("13900000003", PWD);
        // User 3 starts with an application under review; every open builds a new screen that
        // reads the current state.
        assertEquals("审核中...", text(open(BusinessApplyActivity.class, null), R.id.applyBtn));
        // Review state 2 must read as passed, and state 3 as refused.
        BackendServer.reviewApplication(3, 2);
        assertEquals("已通过...", text(open(BusinessApplyActivity.class, null), R.id.applyBtn));
        BackendServer.reviewApplication(3, 3);
        assertEquals("已拒绝...", text(open(BusinessApplyActivity.class, null), R.id.applyBtn));
        BackendServer.removeUser(3);
        // After user 3 is removed from the backend, building the screen shows the sign-in toast.
        assertEquals("请先登录", toastOf(() -> Robolectric.buildActivity(BusinessApplyActivity.class).setup()));
    }
}
