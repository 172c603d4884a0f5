/*
 * Tests the gym tab with a shadowed geocoder whose city decides the area choices. setUp starts the
 * backend and sets a location; openGymTab keeps the activity controller so a test can pause and
 * resume the screen. gyms and ids read the list by name and by business id. pick opens a dropdown
 * and returns all its labels, and can be used just to read them. Loads finish after the location
 * and network answers, so the tests use await for values that arrive late.
 */
package plb.qdlcz.com.qmplb.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static plb.qdlcz.com.qmplb.TestSupport.await;
import static plb.qdlcz.com.qmplb.TestSupport.pull;
import static plb.qdlcz.com.qmplb.TestSupport.rows;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import plb.qdlcz.com.qmplb.MainFragmentActivity;
import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.TestSupport;
import plb.qdlcz.com.qmplb.TestSupport.CityGeocoder;
import plb.qdlcz.com.qmplb.gym.activity.GymInfoAcitivty;
import plb.qdlcz.com.qmplb.gym.bean.GymBean;

/** The gym tab: areas after the location, filters and price order, paging, the empty view, a row. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CityGeocoder.class)
public class GymFragmentTest {

    /**
     * Kept so a test can pause and resume the main activity, for example after changing a
     * permission.
     */
    private ActivityController<MainFragmentActivity> controller;
    private MainFragmentActivity main;
    private View tab;

    @Before
    public void setUp() {
        TestSupport.startBackend();
        TestSupport.locate();
    }

    private void openGymTab() {
        controller = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        main = controller.get();
        main.findViewById(R.id.AlphaView2).performClick();
        // The fragment view is taken before waiting, and its first requests are then allowed to
        // finish.
        tab = TestSupport.page(main, GymFragment.class).getView();
        TestSupport.waitForVolley();
    }

    private List<String> gyms() {
        return rows(tab.findViewById(R.id.list), R.id.gymName);
    }

    private List<Integer> ids() {
        return TestSupport.items(tab.findViewById(R.id.list), GymBean::getBusiness_id);
    }

    /** Opens a dropdown, picks the label (null: closes it again) and returns all labels. */
    private List<String> pick(int dropdown, String label) {
        tab.findViewById(dropdown).performClick();
        // The dropdown's popup content is a ListView whose items are the label strings.
        ListView choices = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            labels.add((String) choices.getAdapter().getItem(i));
        }
        if (label == null) {
            // A second click on the same dropdown closes it without a choice.
            tab.findViewById(dropdown).performClick();
        } else {
            choices.performItemClick(null, labels.indexOf(label), 0);
        }
        return labels;
    }

    @Test
    public void afterTheNewUserGrantsLocationAnAreaListsItsGymsAndARowOpensTheGym() {
        // Location is denied before the tab opens, so no area is known and the list starts empty.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        openGymTab();
        assertEquals(Collections.emptyList(), gyms());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Pausing and resuming makes the tab check the permission again and load the gyms.
        controller.pause().resume();
        await(Arrays.asList("动力健身(五四广场店)", "海韵健身工作室", "台东力量馆", "李村活力健身", "石老人海景健身"), this::gyms);
        // The choices start with 全部, 附近 and 最新, followed by the districts of the located city.
        assertEquals(Arrays.asList("全部", "附近", "最新", "市南区", "市北区", "李沧区", "崂山区", "黄岛区", "城阳区", "即墨区"),
                pick(R.id.item1, null));
        assertEquals(Arrays.asList("价格", "由低到高", "由高到低"), pick(R.id.item2, null));

        pick(R.id.item1, "黄岛区");
        await(Arrays.asList("金沙滩运动中心", "西海岸极限健身"), this::gyms);
        pick(R.id.item2, "由低到高");
        await(Arrays.asList("西海岸极限健身", "金沙滩运动中心"), this::gyms);
        ListView list = tab.findViewById(R.id.list);
        // After sorting low to high, row 1's distance is shown with the "距离" prefix.
        assertEquals("距离22.8km", rows(list, R.id.gymDistance).get(1));
        list.performItemClick(null, 1, 1);
        Intent gym = shadowOf(main).getNextStartedActivity();
        assertEquals(GymInfoAcitivty.class.getName(), gym.getComponent().getClassName());
        // The gym id is passed on under "business_id".
        assertEquals(6, gym.getIntExtra("business_id", 0));
    }

    @Test
    public void nearPagesLoadMoreEndsAndAnAreaWithoutGymsShowsTheEmptyView() {
        openGymTab();
        await(5, () -> gyms().size());
        // 附近 pages five gyms, then three more on a pull up, and a further pull ends with the
        // toast.
        pick(R.id.item1, "附近");
        await(Arrays.asList(1, 2, 3, 5, 4), this::ids);
        pull(tab, false);
        await(Arrays.asList(1, 2, 3, 5, 4, 7, 6, 8), this::ids);
        pull(tab, false);
        await("没有更多了", ShadowToast::getTextOfLatestToast);
        assertEquals(8, ids().size());

        pick(R.id.item2, "由高到低");
        await(Arrays.asList(5, 1, 6, 2, 7), this::ids);
        // An area with no gyms shows the empty view and hides the list.
        pick(R.id.item1, "即墨区");
        await(View.VISIBLE, () -> tab.findViewById(R.id.emptyView).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.list).getVisibility());

        pick(R.id.item1, "最新");
        await(Arrays.asList(5, 1, 6, 2, 7), this::ids);
        pick(R.id.item2, "价格");
        await(Arrays.asList(7, 4, 8, 5, 2), this::ids);
        pull(tab, false);
        await(8, () -> ids().size());
        pull(tab, true);
        await(Arrays.asList(7, 4, 8, 5, 2), this::ids);

        // a second pick before the first one's answer: only the second pick's gyms
        pick(R.id.item1, "附近");
        pick(R.id.item2, "由高到低");
        TestSupport.waitForVolley();
        assertEquals(Arrays.asList(5, 1, 6, 2, 7), ids());
    }

    @Test
    public void aCityWithoutAreasSaysSoAndLoadsNoGyms() {
        // The shadowed geocoder reports a city that has no areas, so the tab shows a toast and
        // loads nothing.
        CityGeocoder.city = "北京市";
        openGymTab();
        await("暂未开通该城市", ShadowToast::getTextOfLatestToast);
        assertEquals(Collections.emptyList(), gyms());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.emptyView).getVisibility());
        // The area button's label stays empty when there are no areas.
        assertEquals("", ((TextView) ((ViewGroup) tab.findViewById(R.id.item1)).getChildAt(0)).getText().toString());
        // Neither a refresh nor a pull up loads gyms while no area is set.
        pull(tab, true);
        pull(tab, false);
        assertEquals(Collections.emptyList(), gyms());
    }
}
