/*
 * Drives the course tab of the main screen. setUp opens the main activity, switches to the tab,
 * waits for its first load and keeps the tab view in a field that all helpers read. ids reads the
 * course id of each adapter item, so list order can be compared as a list. pick and level each
 * click a filter control and then wait for the list to reload. The tests cover row contents,
 * paging by pulls, the filters and a request that fails after the activity is gone.
 */
package plb.qdlcz.com.qmplb.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static plb.qdlcz.com.qmplb.TestSupport.pull;
import static plb.qdlcz.com.qmplb.TestSupport.text;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import plb.qdlcz.com.qmplb.MainFragmentActivity;
import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.TestSupport;
import plb.qdlcz.com.qmplb.basic.DataOnly;
import plb.qdlcz.com.qmplb.course.activity.CourseInfoActivity;
import plb.qdlcz.com.qmplb.course.bean.CourseItemBean;
import plb.qdlcz.com.qmplb.net.NetAdressCenter;
import plb.qdlcz.com.qmplb.tools.HorizontalListView;
import plb.qdlcz.com.qmplb.tools.dropdown.DropdownButton;

/** The course tab of the main screen: pages, filters and a row that opens the course. */
@RunWith(RobolectricTestRunner.class)
public class CourseFragmentTest {

    private MainFragmentActivity main;
    private View tab;

    @Before
    public void setUp() {
        TestSupport.startBackend();
        main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        main.findViewById(R.id.AlphaView3).performClick();
        TestSupport.waitForVolley();
        tab = TestSupport.page(main, CourseFragment.class).getView();
    }

    private ListView list() {
        return tab.findViewById(R.id.list);
    }

    private List<Integer> ids() {
        return TestSupport.items(list(), CourseItemBean::getCourseId);
    }

    private void pick(int dropId, int position) {
        tab.findViewById(dropId).performClick();
        // Takes the most recently shown popup, the one this click opened; its content is a
        // ListView, so position picks the option.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) popup.getContentView()).performItemClick(null, position, position);
        TestSupport.waitForVolley();
    }

    private void level(int layoutId) {
        tab.findViewById(layoutId).performClick();
        TestSupport.waitForVolley();
    }

    @Test
    public void courseTabShowsPagedRowsAndOpensTheCourse() {
        // The first page holds five rows, courses 1 to 5.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5), ids());
        View row = list().getAdapter().getView(0, null, list());
        assertEquals("零基础燃脂团课", text(row, R.id.course_name));
        assertEquals("李强", text(row, R.id.coach_name));
        assertEquals("动力健身(五四广场店)", text(row, R.id.business_name));
        // The distance is computed by the backend from DataOnly's coordinates, so the test asks
        // the same endpoint with the same coordinates instead of fixing a number.
        String distance = TestSupport.call("courseUser/getSingleCourseInfo", "courseId", "1",
                "latti", "" + DataOnly.latti, "longti", "" + DataOnly.longti).getJSONObject("data").getString("distance");
        assertEquals(distance, text(row, R.id.distance));
        assertEquals("团课 | 20人", text(row, R.id.course_type));
        assertEquals("￥68.0", text(row, R.id.course_original_price));
        assertEquals("￥39.0", text(row, R.id.course_price));
        assertTrue(text(row, R.id.course_time).endsWith(" 19:00"));
        assertEquals("已报名8人", text(row, R.id.join_num));
        HorizontalListView tags = row.findViewById(R.id.tag_list);
        assertEquals(3, tags.getAdapter().getCount());
        assertEquals("燃脂", tags.getAdapter().getItem(0));
        // The image is checked through its controller's string, which holds the loaded file name.
        assertTrue(String.valueOf(((com.facebook.drawee.view.SimpleDraweeView) row.findViewById(R.id.course_img))
                .getController()).contains("course_1.png"));
        // Row 2, course 3, shows "免费" in place of a price.
        assertEquals("免费", text(list().getAdapter().getView(2, null, list()), R.id.course_price));

        // Five rows per page: one pull up gives 10, and two more stop at 12; a pull down goes back
        // to the first five.
        pull(tab, false);
        assertEquals(10, ids().size());
        pull(tab, false);
        pull(tab, false);
        assertEquals(12, ids().size());
        pull(tab, true);
        assertEquals(Arrays.asList(1, 2, 3, 4, 5), ids());

        // Position 1 is course 2, and its id is passed on as "courseId".
        list().performItemClick(null, 1, 1);
        Intent info = shadowOf(main).getNextStartedActivity();
        assertEquals(CourseInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(2, info.getIntExtra("courseId", 0));
    }

    @Test
    public void aRequestFailingAfterTheUserLeftIsDropped() {
        ActivityController<MainFragmentActivity> c = TestSupport.main();
        CourseFragment course = (CourseFragment) TestSupport.page(c.get(), CourseFragment.class);
        // Points the shared static address at a port that refuses connections, so the request
        // below fails.
        NetAdressCenter.adress = "http://127.0.0.1:1/plb_bsm/";
        course.getCourseList(1, "REFRESH");
        // The activity is destroyed before the failure arrives; the test passes if handling that
        // late failure throws nothing.
        c.pause().stop().destroy();
        TestSupport.waitForVolley();
    }

    @Test
    public void levelsAndDropdownsReloadPageOneWithTheirFilter() {
        level(R.id.high_level_layout);
        assertEquals(Arrays.asList(6, 8, 11, 12), ids());
        // item4 position 3 narrows the high-level courses to 8 and 11.
        pick(R.id.item4, 3);
        assertEquals(Arrays.asList(8, 11), ids());
        // item2 positions 1 and 2 give opposite orders of the same two courses.
        pick(R.id.item2, 1);
        assertEquals(Arrays.asList(11, 8), ids());
        pick(R.id.item2, 2);
        assertEquals(Arrays.asList(8, 11), ids());
        pick(R.id.item2, 0);
        // With item2 reset to 0, item1 position 2 puts 11 before 8, and the button then shows its
        // label "最新".
        pick(R.id.item1, 2);
        assertEquals(Arrays.asList(11, 8), ids());
        assertEquals("最新", ((TextView) ((DropdownButton) tab.findViewById(R.id.item1)).getChildAt(0)).getText().toString());

        // no senior one-to-two course: the old rows go (slip 1)
        pick(R.id.item4, 2);
        assertEquals(Collections.emptyList(), ids());
        // Changing the level keeps item4's filter, so all levels under that filter give courses 9
        // and 4.
        level(R.id.all_level_layout);
        assertEquals(Arrays.asList(9, 4), ids());

        pick(R.id.item4, 0);
        pick(R.id.item1, 1);
        // Starting at -1 lets the first row pass; each later distance must be no smaller than the
        // one before it.
        double last = -1;
        for (int i = 0; i < ids().size(); i++) {
            String d = ((CourseItemBean) list().getAdapter().getItem(i)).getDistance();
            // Both units become km before comparing: "1.2km" gives 1.2 and "850m" gives 0.85.
            double km = d.endsWith("km") ? Double.parseDouble(d.replace("km", "")) : Double.parseDouble(d.replace("m", "")) / 1000;
            assertTrue(d, km >= last);
            last = km;
        }
    }
}
