/*
 * Tests gym search, the gold-gym list, the gym detail page with its coaches, day tabs, cards,
 * album and comments, the contact and navigation actions, and comment paging. Before each test the
 * backend starts and the device is located, so distances and nearest-first order come from that
 * fixed point. gym(id) opens the detail page for any business id, including one the backend
 * rejects. dayList() finds a tab's course list by the day argument its fragment carries.
 * commentedSession() creates finished, commented orders through backend calls alone.
 */
package plb.qdlcz.com.qmplb.gym;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static plb.qdlcz.com.qmplb.TestSupport.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.*;

import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import backend.BackendServer;
import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.card.activity.VipCardInfoActivity;
import plb.qdlcz.com.qmplb.course.activity.CourseInfoActivity;
import plb.qdlcz.com.qmplb.gym.activity.*;
import plb.qdlcz.com.qmplb.tools.DateUtil;
import plb.qdlcz.com.qmplb.tools.PhotoView;

/** Search, gold gyms, the gym detail page, its album and its comments. */
@RunWith(RobolectricTestRunner.class)
public class GymBrowseTest {

    @Before
    public void setUp() {
        startBackend();
        locate();
    }

    /**
     * Opens GymInfoAcitivty with a business_id extra. It is also used with id 99, which the
     * backend does not know.
     */
    static GymInfoAcitivty gym(int id) {
        return open(GymInfoAcitivty.class, new Intent(RuntimeEnvironment.getApplication(), GymInfoAcitivty.class)
                .putExtra("business_id", id));
    }

    @Test
    public void searchListsMatchesNearestFirstSaysWhenNoneAndOpensAGym() {
        GymSearchActivity search = fromHome(R.id.searchImg, GymSearchActivity.class);
        EditText box = search.findViewById(R.id.filter_edit);
        AdapterView<?> list = search.findViewById(R.id.mList);
        // Typing starts a search. Results are nearest first, and the first row shows a distance of
        // 385m.
        box.setText("健身");
        await(Arrays.asList("动力健身(五四广场店)", "海韵健身工作室", "石老人海景健身", "李村活力健身", "西海岸极限健身", "城阳悦动健身"),
                () -> rows(list, R.id.gymName));
        assertEquals("距离385m", rows(list, R.id.gymDistance).get(0));

        // With no match there is a toast, an empty list and a visible empty view.
        box.setText("瑜伽");
        await("未找到相关健身房", ShadowToast::getTextOfLatestToast);
        assertEquals(Collections.emptyList(), rows(list, R.id.gymName));
        assertEquals(View.VISIBLE, search.findViewById(R.id.emptyView).getVisibility());

        box.setText("台东");
        await(Collections.singletonList("台东力量馆"), () -> rows(list, R.id.gymName));
        box.setText("健身"); // a tap and a clear while a search is under way
        // The tap comes right after a new search is typed, and the gym it starts is business 3.
        list.performItemClick(null, 0, 0);
        assertEquals(3, started(search, GymInfoAcitivty.class).getIntExtra("business_id", 0));
        // A search followed at once by clearing the box must end with an empty list once all
        // Volley replies are in, so a late reply does not refill it.
        box.setText("健身");
        box.setText("");
        waitForVolley();
        assertEquals(Collections.emptyList(), rows(list, R.id.gymName));
    }

    @Test
    public void goldGymsNearestFirstAndARowOpensTheGym() {
        GoldGymActivity gold = fromHome(R.id.shangjiaLayout, GoldGymActivity.class);
        AdapterView<?> list = gold.findViewById(R.id.mList);
        // Three gold gyms with their prices are listed nearest first, and row 2 is gym 6.
        assertEquals(Arrays.asList("动力健身(五四广场店)", "石老人海景健身", "金沙滩运动中心"), rows(list, R.id.gymName));
        assertEquals(Arrays.asList("15", "20", "13"), rows(list, R.id.gymPrice));
        list.performItemClick(null, 2, 2);
        assertEquals(6, started(gold, GymInfoAcitivty.class).getIntExtra("business_id", 0));
    }

    @Test
    public void gymDetailShowsTheGymAndOpensCoachCourseAndCard() {
        // Signed in as user 4, the privilege line shows the new-user text.
        signIn("13900000004", PWD);
        GymInfoAcitivty gym = gym(6);
        assertEquals(Arrays.asList("金沙滩运动中心", "可洗澡", "13元/小时", "青岛市黄岛区金沙滩路1号", "西海岸最大的综合运动中心，团课丰富。",
                "营业时间:06:00-23:00", "已售:430", "场馆可容纳120人", "4.5分", "您拥有一元健身特权(新用户)"),
                texts(gym, R.id.gymName, R.id.gymShower, R.id.gymPrice, R.id.gymAdress, R.id.gymIntro, R.id.gymYingye,
                        R.id.gymSale, R.id.gymHolder, R.id.gymScore, R.id.gymActivity));

        AdapterView<?> coaches = gym.findViewById(R.id.HorizontalListView);
        assertEquals(Arrays.asList("周航", "吴婷"), rows(coaches, R.id.coachName));
        // Coach row 1 on the gym page starts coach 7 with type 2, whereas the coach list passes
        // type 1.
        coaches.performItemClick(null, 1, 1);
        Intent coach = started(gym, CoachInfoActivity.class);
        assertEquals(Arrays.asList(7, 2), Arrays.asList(coach.getIntExtra("coach_id", 0), coach.getIntExtra("type", 0)));

        TabLayout tabs = gym.findViewById(R.id.tablayout);
        // There are seven tabs. Tab 6's label is entry 6 of DateUtil.getCurWeekList, and the
        // selected tab is DateUtil.getWeekOfDate.
        assertEquals(Arrays.asList(7, DateUtil.getCurWeekList().get(6), DateUtil.getWeekOfDate()),
                Arrays.asList(tabs.getTabCount(), tabs.getTabAt(6).getText().toString(), tabs.getSelectedTabPosition()));
        tabs.getTabAt(6).select();
        AdapterView<?> sunday = dayList(gym, 6);
        assertEquals(Collections.singletonList("动感单车"), rows(sunday, R.id.course_name));
        // Day 0 has no course, so the empty view beside its list is visible.
        assertEquals(View.VISIBLE, ((View) dayList(gym, 0).getParent()).findViewById(R.id.emptyView).getVisibility());
        sunday.performItemClick(null, 0, 0);
        assertEquals(7, started(gym, CourseInfoActivity.class).getIntExtra("courseId", 0));
        ViewPager days = gym.findViewById(R.id.tab_viewpager);
        // Setting the same adapter again rebuilds the pages, and the day-6 list must still show
        // its course afterwards.
        days.setAdapter(days.getAdapter());
        assertEquals(Collections.singletonList("动感单车"), rows(dayList(gym, 6), R.id.course_name));

        AdapterView<?> cards = gym.findViewById(R.id.vipCardList);
        assertEquals(Arrays.asList("金沙滩周卡", "金沙滩月卡"), rows(cards, R.id.card_name));
        cards.performItemClick(null, 1, 1);
        assertEquals(7, started(gym, VipCardInfoActivity.class).getIntExtra("cardId", 0));

        // The photo grid shows three photos, and there is one comment.
        assertEquals(3, ((AdapterView<?>) gym.findViewById(R.id.gymPhotoGridShow)).getAdapter().getCount());
        AdapterView<?> comments = gym.findViewById(R.id.gymCommentList);
        assertEquals(Collections.singletonList("场地很大，团课氛围好，淋浴干净。"), rows(comments, R.id.content));
    }

    /**
     * Matches each fragment's "day" argument against the label DateUtil gives for that index. If
     * none matches it throws AssertionError naming the index, so a missing tab fails the test
     * clearly.
     */
    private static AdapterView<?> dayList(GymInfoAcitivty gym, int day) {
        for (Fragment page : gym.getSupportFragmentManager().getFragments()) {
            if (DateUtil.getCurWeekList().get(day).equals(page.getArguments().getString("day"))) {
                return page.getView().findViewById(R.id.list);
            }
        }
        throw new AssertionError("no tab " + day);
    }

    @Test
    public void contactDialsThePickedNumberAndNavigationSaysWhichMapAppIsMissing() {
        GymInfoAcitivty gym = gym(6);
        gym.findViewById(R.id.contactGym).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog lists the landline and then the mobile number, and item 1 dials the mobile.
        assertArrayEquals(new CharSequence[]{"0532-80000006", "13900100006"}, shadowOf(dialog).getItems());
        shadowOf(dialog).clickOnItem(1);
        Intent dial = shadowOf(gym).getNextStartedActivity();
        assertEquals(Arrays.asList(Intent.ACTION_DIAL, "tel:13900100006"), Arrays.asList(dial.getAction(), dial.getDataString()));

        // Only the Tencent map package is installed. The other map entry therefore shows the
        // not-installed toast and starts nothing. The Tencent entry starts an intent for that
        // package with the gym's coordinates in tocoord and closes the popup.
        PackageInfo tencent = new PackageInfo();
        tencent.packageName = "com.tencent.map";
        shadowOf(gym.getPackageManager()).installPackage(tencent);
        gym.findViewById(R.id.daohangImg).performClick();
        gym.popupWindow.getContentView().findViewById(R.id.gaodeLayout).performClick();
        assertEquals("尚未安装高德地图", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(gym).getNextStartedActivity());
        gym.findViewById(R.id.daohangImg).performClick();
        gym.popupWindow.getContentView().findViewById(R.id.tecentLayout).performClick();
        Intent map = shadowOf(gym).getNextStartedActivity();
        assertEquals("com.tencent.map", map.getPackage());
        assertTrue(map.getDataString().contains("tocoord=35.943,120.18"));
        assertFalse(gym.popupWindow.isShowing());
    }

    @Test
    public void privilegeLineFollowsTheUserEmptyPartsSaySoAndAnUnknownGymIsRefused() {
        // Gym 1's privilege line stays hidden for a guest and for user 1. It appears with the
        // shared-reward text only after the backend's shareRight call for user 1.
        assertEquals(View.GONE, gym(1).findViewById(R.id.gymActivity).getVisibility());
        signIn("13900000001", PWD);
        assertEquals(View.GONE, gym(1).findViewById(R.id.gymActivity).getVisibility());
        call("activity/shareRight", "user_id", "1");
        assertEquals(Collections.singletonList("您拥有一元健身特权(分享获得)"), texts(gym(1), R.id.gymActivity));

        // Gym 4 has no album, coaches or cards, so each placeholder is visible and the album
        // screen shows its empty view.
        GymInfoAcitivty bare = gym(4);
        for (int empty : new int[]{R.id.emptyAlbum, R.id.emptyCoach, R.id.vipCardListContent}) {
            assertEquals(View.VISIBLE, bare.findViewById(empty).getVisibility());
        }
        bare.findViewById(R.id.albumMore).performClick();
        assertEquals(View.VISIBLE, next(bare, AlbumActivity.class).findViewById(R.id.emptyView).getVisibility());

        // An unknown id gives the not-found toast.
        gym(99);
        assertEquals("健身房不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void photosOfTheAlbumTheDetailGridAndACommentOpenTheViewerAtThePhotoTapped() {
        GymInfoAcitivty gym = gym(6);
        ((AdapterView<?>) gym.findViewById(R.id.gymPhotoGridShow)).performItemClick(null, 2, 2);
        Intent photo = started(gym, PhotoView.class);
        assertEquals(Arrays.asList(2, 3), Arrays.asList(photo.getIntExtra("Cur", 0), photo.getStringArrayExtra("ImageArray").length));
        AdapterView<?> comments = gym.findViewById(R.id.gymCommentList);
        // The comment row is built through its adapter with no convert view to reach its nested
        // photo grid. Position 1 there gives Cur 1 of 2.
        AdapterView<?> commentPhotos = comments.getAdapter().getView(0, null, comments).findViewById(R.id.gymPhotoGridShow);
        commentPhotos.performItemClick(null, 1, 1);
        photo = started(gym, PhotoView.class);
        assertEquals(Arrays.asList(1, 2), Arrays.asList(photo.getIntExtra("Cur", 0), photo.getStringArrayExtra("ImageArray").length));

        gym.findViewById(R.id.albumMore).performClick();
        AlbumActivity album = next(gym, AlbumActivity.class);
        ((AdapterView<?>) album.findViewById(R.id.gymPhotoGridShow)).performItemClick(null, 1, 1);
        PhotoView viewer = next(album, PhotoView.class);
        ViewPager pager = viewer.findViewById(R.id.photoPager);
        // From the album, position 1 opens the pager at item 1 of 3, whose image path ends in
        // album_4.
        assertEquals(Arrays.asList(1, 3), Arrays.asList(pager.getCurrentItem(), pager.getAdapter().getCount()));
        assertTrue(viewer.getIntent().getStringArrayExtra("ImageArray")[1].endsWith("/images/album_4.png"));
    }

    /** A paid, commented session of user 1, as the user's own phone leaves it. */
    private static void commentedSession(int gym, String content) {
        // Creates an order for user 1 at the gym, backdates it by 200, finishes it, posts a 4-star
        // comment without images, and then sends the payment notice, in that order.
        int order = newOrder(1, gym);
        BackendServer.backdateGymOrder(order, 200);
        call("order/finishOrderByUser", "user_id", "1", "order_id", "" + order);
        call("comment/sendComment", "user_id", "1", "business_id", "" + gym, "order_id", "" + order,
                "score", "4", "content", content, "imgs", "");
        call("notify/pay", "kind", "gym", "order_id", "" + order);
    }

    @Test
    public void moreCommentsPagesTenNewestFirstUntilNoMore() {
        // Eleven comments on gym 2. The first page holds ten, newest first (11 down to 2). One
        // pull adds comment 1, a second shows the no-more toast and keeps 11, and a refresh goes
        // back to ten.
        for (int i = 1; i <= 11; i++) {
            commentedSession(2, "第" + i + "次来，环境不错");
        }
        GymInfoAcitivty gym = gym(2);
        gym.findViewById(R.id.commentMore).performClick();
        MoreCommentActivity more = next(gym, MoreCommentActivity.class);
        AdapterView<?> list = more.findViewById(R.id.list);
        List<String> first = rows(list, R.id.content);
        assertEquals(Arrays.asList(10, "第11次来，环境不错", "第2次来，环境不错"), Arrays.asList(first.size(), first.get(0), first.get(9)));
        pull(more, false);
        await(11, () -> rows(list, R.id.content).size());
        assertEquals("第1次来，环境不错", rows(list, R.id.content).get(10));
        pull(more, false);
        await("没有更多了", ShadowToast::getTextOfLatestToast);
        assertEquals(11, rows(list, R.id.content).size());
        pull(more, true);
        await(10, () -> rows(list, R.id.content).size());
    }
}
