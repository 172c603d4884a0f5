/*
 * Tests commenting on order 4 at gym 1 as the user signed in before each test, and filing
 * complaints. comment() opens the comment screen and sets a star count by touching the star bar at
 * a computed x. submit() types text and taps the button for whichever screen owns the field,
 * returning what tap() returns. The tests check photo picking, preview and deletion, uploaded
 * image URLs and the new score on the gym page, the progress dialog closing on failures, the
 * comment checks in order, and complaint types 2 to 4 from settings.
 */
package plb.qdlcz.com.qmplb.gym;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static plb.qdlcz.com.qmplb.TestSupport.*;

import android.app.*;
import android.content.*;
import android.view.*;
import android.widget.*;

import java.io.File;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.basic.SettingActivity;
import plb.qdlcz.com.qmplb.gym.activity.*;
import plb.qdlcz.com.qmplb.tools.PhotoViewNative;

/** Issue 8, jobs 5 and 6: comment on user 3's paid order 4 at gym 1; complaints and suggestions. */
@RunWith(RobolectricTestRunner.class)
public class GymCommentTest {
    /**
     * Id returned by signIn, used in direct backend calls.
     */
    private int user;

    @Before
    public void setUp() {
        startBackend();
        user = signIn("13900000003", PWD);
    }

    private static GymCommentActivity comment(int stars) {
        GymCommentActivity c = open(GymCommentActivity.class, to(GymCommentActivity.class, "order_id", 4));
        View bar = c.findViewById(R.id.gymStarBar);
        // The touch x is height * (1.25 * stars - 0.75): half the bar height for 1 star and 3
        // heights for 3 stars. For 0 stars x is negative, which commentChecks expects to leave no
        // rating.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bar.getHeight() * (1.25f * stars - 0.75f), 5, 0));
        return c;
    }

    private static String submit(Activity a, int edit, String text) {
        type(a, edit, text);
        // R.id.comment belongs to the comment screen, whose button is addPlan. Other fields belong
        // to the complaint screen, which uses submit.
        return tap(a, edit == R.id.comment ? R.id.addPlan : R.id.submit);
    }

    private static View cell(Activity c, int i) {
        GridView grid = c.findViewById(R.id.gymPhotoGridShow);
        // Builds cell i through the grid adapter with no convert view.
        return grid.getAdapter().getView(i, null, grid);
    }

    private static ClipData.Item photo(String name) {
        // Wraps the data URI of picked(name) as a ClipData item, so several photos can come back
        // in one result.
        return new ClipData.Item(picked(name).getData());
    }

    @Test
    public void commentWithPhotosShowsOnTheGymPageAndMovesItsScore() {
        GymCommentActivity c = comment(1);
        assertEquals("动力健身(五四广场店)", text(c, R.id.business_name));
        View add = cell(c, 0);
        add.findViewById(R.id.growupImg).performClick();
        Intent pick = shadowOf(c).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        ClipData picked = new ClipData("", new String[]{"image/png"}, photo("a"));
        picked.addItem(photo("b"));
        picked.addItem(photo("c"));
        Intent result = new Intent();
        result.setClipData(picked);
        // Three photos arrive in one RESULT_OK result through ClipData.
        shadowOf(c).receiveResult(pick, Activity.RESULT_OK, result);
        GridView grid = c.findViewById(R.id.gymPhotoGridShow);
        assertEquals(View.VISIBLE, grid.getAdapter().getView(0, add, grid).findViewById(R.id.growupPhotoDelete).getVisibility());
        cell(c, 1).findViewById(R.id.growupImg).performClick();
        Intent view = started(c, PhotoViewNative.class);
        assertEquals(3, view.getStringArrayExtra("ImageArray").length);
        assertEquals(1, view.getIntExtra("Cur", -1));
        cell(c, 2).findViewById(R.id.growupPhotoDelete).performClick();
        // After the delete, the grid adapter reports three cells.
        assertEquals(3, ((GridView) c.findViewById(R.id.gymPhotoGridShow)).getAdapter().getCount());
        assertEquals("评论成功", submit(c, R.id.comment, "器械太旧，体验不好"));
        assertTrue(c.isFinishing());

        String imgs = call("gym/getGymMessage", "user_id", "" + user, "business_id", "1").getJSONObject("data")
                .getJSONArray("business_comment").getJSONObject(0).getString("img");
        // The stored img field must hold two upload URLs joined by a comma.
        assertTrue(imgs, imgs.matches("http\\S+/upload/comment_\\S+,http\\S+/upload/comment_\\S+"));
        GymInfoAcitivty gym = open(GymInfoAcitivty.class, to(GymInfoAcitivty.class, "business_id", 1));
        ListView comments = gym.findViewById(R.id.gymCommentList);
        assertEquals("器械太旧，体验不好", text(comments.getAdapter().getView(0, null, comments), R.id.content));
        // After this 1-star comment, gym 1 shows 4.5 points, and the order is marked as commented.
        assertEquals("4.5分", text(gym, R.id.gymScore));
        assertEquals("Y", call("order/getOrderList", "pageNumber", "1", "user_id", "" + user)
                .getJSONArray("data").getJSONObject(0).getString("is_comment"));
    }

    /** A photo that fails to upload, or a comment the server refuses, is told and the progress dialog goes. */
    @Test
    public void aFailedUploadOrARefusedCommentClosesTheProgressDialog() {
        GymCommentActivity c = comment(4);
        cell(c, 0).findViewById(R.id.growupImg).performClick();
        Intent photo = picked("gone");
        shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivity(), Activity.RESULT_OK, photo);
        // Deleting the picked file makes the upload fail. The failure toast appears and the
        // progress dialog is closed.
        new File(photo.getData().getPath()).delete();
        assertEquals("图片上传失败,请重试", submit(c, R.id.comment, "器械太旧，体验不好"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        picked("gone"); // the photo's file is back, so the upload passes
        // A comment for order 4 is posted directly first, so the next submit is refused and the
        // dialog still closes.
        call("comment/sendComment", "user_id", "" + user, "business_id", "1", "order_id", "4", "score", "5",
                "content", "从另一台手机评价", "imgs", "");
        assertEquals("该订单已评价", submit(c, R.id.comment, "器械太旧，体验不好"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The checks in order; a 6-character review passes (slip 3); a second review is refused. */
    @Test
    public void commentChecks() {
        GymCommentActivity c = comment(0);
        // With no rating, the rating message comes first. With 3 stars, empty text is refused,
        // five characters are refused, six pass, and a second comment on the order is refused.
        assertEquals("请进行评分", submit(c, R.id.comment, "六个字的评价"));
        c = comment(3);
        assertEquals("评价不能为空", submit(c, R.id.comment, ""));
        assertEquals("评价不能少于6个字", submit(c, R.id.comment, "五个字评价"));
        assertEquals("评论成功", submit(c, R.id.comment, "六个字的评价"));
        assertEquals("该订单已评价", submit(comment(5), R.id.comment, "再评价一次可以吗"));
    }

    /** From a comment the complaint is filed for its order (slip 2); from settings as types 2, 3 and 4. */
    @Test
    public void complaintsAndSuggestions() {
        GymCommentActivity c = comment(0);
        c.findViewById(R.id.tousu).performClick();
        TousuActivity tousu = open(TousuActivity.class, shadowOf(c).getNextStartedActivity());
        assertEquals("商家投诉", text(tousu, R.id.header_title));
        // Whitespace-only content counts as empty. " 前台很差 " has six characters but four once
        // spaces are trimmed, so it is refused as too short.
        assertEquals("请填写投诉建议内容", submit(tousu, R.id.content, "   "));
        assertEquals("内容不能少于6个字", submit(tousu, R.id.content, " 前台很差 "));
        assertEquals("提交成功", submit(tousu, R.id.content, "前台态度很差劲"));
        assertTrue(tousu.isFinishing());

        SettingActivity settings = open(SettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        int[] entries = {R.id.jianyiLayout, R.id.caozuoLayout, R.id.qitaLayout};
        // The three popup entries of the settings complaint row start TousuActivity with types 2,
        // 3 and 4 in that order.
        for (int i = 0; i < 3; i++) {
            settings.findViewById(R.id.tousuLayout).performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entries[i]).performClick();
            Intent intent = shadowOf(settings).getNextStartedActivity();
            assertEquals(i + 2, intent.getIntExtra("type", 0));
            assertEquals("提交成功", submit(open(TousuActivity.class, intent), R.id.content, "希望增加夜间营业时间"));
        }
    }
}
