/*
 * Robolectric tests of the fitness plan screens against the local backend. The overview shows each
 * plan type as unplanned or with its current plan. The detail list shows a type's plans with hours
 * trained and completion, and the add screen picks a week, month or quarter and posts a plan.
 * Tests create plans and sessions straight at the backend (addPlan, train) while a screen is in
 * the background. back on the list's controller then makes it show the new data. period looks up
 * the server's own period dates, so the expected values match what the server stores and lists.
 */
package plb.qdlcz.com.qmplb.gym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;
import static plb.qdlcz.com.qmplb.TestSupport.GYM1;
import static plb.qdlcz.com.qmplb.TestSupport.PWD;
import static plb.qdlcz.com.qmplb.TestSupport.back;
import static plb.qdlcz.com.qmplb.TestSupport.controller;
import static plb.qdlcz.com.qmplb.TestSupport.newOrder;
import static plb.qdlcz.com.qmplb.TestSupport.started;
import static plb.qdlcz.com.qmplb.TestSupport.text;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.temporal.IsoFields;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.TestSupport;
import plb.qdlcz.com.qmplb.gym.activity.GymPlanActivity;
import plb.qdlcz.com.qmplb.gym.activity.GymPlanAddActivity;
import plb.qdlcz.com.qmplb.gym.activity.GymPlanDetailActivity;

/** Fitness plans: the overview, a type's list with the hours trained, and adding a plan. */
@RunWith(RobolectricTestRunner.class)
public class GymPlanTest {

    @Before
    public void setUp() {
        // Every plan screen loads from the server, so the backend must run before any activity is
        // built.
        TestSupport.startBackend();
    }

    /**
     * Takes the intent that the from screen just started and builds a controller for it, so a test
     * can follow the app's own navigation.
     */
    private static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> screen) {
        return controller(screen, started(from, screen));
    }

    /** The i-th row of the plan list, as the list shows it. */
    private static View row(Activity list, int i) {
        return TestSupport.row(list.findViewById(R.id.list), i);
    }

    /** The server's period of this type that contains the day, as {start, end}, or null. */
    private static String[] period(String type, LocalDate day) {
        // Any type other than week or month reads the quarter list, whose type key is "session".
        // ISO date strings sort in date order, so string comparison finds the period whose start
        // and end enclose the day, ends included.
        String path = type.equals("week") ? "plan/getWeekInfo" : type.equals("month") ? "plan/getMonthInfo" : "plan/getSessionInfo";
        for (Object o : TestSupport.call(path).getJSONObject("data").getJSONArray(type + "_list")) {
            JSONObject p = (JSONObject) o;
            if (day.toString().compareTo(p.getString("start_date")) >= 0 && day.toString().compareTo(p.getString("end_date")) <= 0) {
                return new String[]{p.getString("start_date"), p.getString("end_date")};
            }
        }
        // Null when the server lists no period holding the day, for example a day outside the ISO
        // year whose weeks it lists.
        return null;
    }

    /**
     * Each plan is added at the backend with the period's two dates and a target in hours; a code
     * other than 0 fails the test.
     */
    private static void addPlan(int user, String type, String[] dates, String hours) {
        assertEquals(0, TestSupport.call("plan/addPlan", "user_id", "" + user, "plan_type", type,
                "start_date", dates[0], "end_date", dates[1], "duration", hours, "num", "0").getIntValue("code"));
    }

    /** A gym session at gym 1 that lasted the given minutes, ended with the gym's static code. */
    private static void train(int user, int minutes) {
        int order = newOrder(user, 1);
        // The start is backdated before the static-code finish, so the ended session counts
        // exactly these minutes.
        BackendServer.backdateGymOrder(order, minutes);
        assertEquals(0, TestSupport.call("order/finishOrderByStaticCode", "order_id", "" + order, "code", GYM1)
                .getIntValue("code"));
    }

    @Test
    public void overviewShowsUnplannedPeriodsAndCurrentPlansAndOpensEachList() {
        // Opening the overview while signed out only raises the login toast.
        TestSupport.controller(GymPlanActivity.class, null);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        int user = TestSupport.signIn("13900000004", PWD);
        // Only a month plan of 20 hours exists, so week and quarter show their unplanned views
        // while month shows its plan and period.
        String[] month = period("month", LocalDate.now());
        addPlan(user, "month", month, "20");
        GymPlanActivity overview = TestSupport.open(GymPlanActivity.class, null);
        assertEquals(View.VISIBLE, overview.findViewById(R.id.weekUnplan).getVisibility());
        assertEquals(View.GONE, overview.findViewById(R.id.weekPlanLayout).getVisibility());
        assertEquals("暂无计划", text(overview, R.id.weekPlanEmpth));
        assertEquals(View.GONE, overview.findViewById(R.id.monthUnPlan).getVisibility());
        assertEquals(View.VISIBLE, overview.findViewById(R.id.monthPlanLayout).getVisibility());
        assertEquals("20", text(overview, R.id.monthNum));
        // The month period runs from the first to the last day of this month, joined by the same
        // separator the screen uses.
        assertEquals(YearMonth.now().atDay(1) + "至" + YearMonth.now().atEndOfMonth(), text(overview, R.id.monthPlanTime));
        assertEquals("已有计划", text(overview, R.id.monthEmpty));
        assertEquals(View.VISIBLE, overview.findViewById(R.id.sessionUnPlan).getVisibility());

        // The two arrays are parallel: each picture opens the detail list with the Chinese title
        // as type and the English key as type_eng.
        int[] pictures = {R.id.week_plan, R.id.month_plan, R.id.session_plan};
        String[][] types = {{"周计划", "week"}, {"月计划", "month"}, {"季计划", "session"}};
        for (int i = 0; i < 3; i++) {
            overview.findViewById(pictures[i]).performClick();
            Intent list = shadowOf(overview).getNextStartedActivity();
            assertEquals(GymPlanDetailActivity.class.getName(), list.getComponent().getClassName());
            assertEquals(types[i][0], list.getStringExtra("type"));
            assertEquals(types[i][1], list.getStringExtra("type_eng"));
        }
    }

    @Test
    public void planListShowsTipEmptyViewThenHoursTrainedAndCompletionOnReturn() {
        // This user has no plans, so the quarter list shows its tip and empty view.
        int user = TestSupport.signIn("13900000005", PWD);
        GymPlanActivity overview = TestSupport.open(GymPlanActivity.class, null);
        overview.findViewById(R.id.session_plan).performClick();
        ActivityController<GymPlanDetailActivity> shown = follow(overview, GymPlanDetailActivity.class);
        GymPlanDetailActivity list = shown.get();
        assertEquals("季计划", text(list, R.id.header_title));
        assertFalse(text(list, R.id.tips).isEmpty());
        assertEquals(0, ((ListView) list.findViewById(R.id.list)).getCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.emptyView).getVisibility());

        // The add button passes the list's English type on to the add screen.
        list.findViewById(R.id.addBtn).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        assertEquals(GymPlanAddActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("session", add.getStringExtra("type_eng"));

        // meanwhile: a quarter plan of 3 hours and a 90-minute session
        String[] quarter = period("session", LocalDate.now());
        // A 3-hour target and a 90-minute session: 90 / 60 = 1.5 hours trained, and 1.5 / 3 gives
        // the 50% completion checked below.
        addPlan(user, "session", quarter, "3");
        train(user, 90);
        // Returning to the list makes it load again and pick up the plan and session added in the
        // meantime.
        back(shown);
        assertEquals(1, ((ListView) list.findViewById(R.id.list)).getCount());
        assertEquals(View.GONE, list.findViewById(R.id.emptyView).getVisibility());
        View row = row(list, 0);
        assertEquals("3", text(row, R.id.planNum));
        assertEquals(quarter[0] + "至" + quarter[1], text(row, R.id.planTime));
        assertEquals("已健身1.5小时", text(row, R.id.planFinshNum));
        assertEquals("完成50%", text(row, R.id.planComplation));
    }

    @Test
    public void addPlanPreselectsThisWeekChecksHoursRefusesASecondAndShowsIt() {
        TestSupport.signIn("13900000006", PWD);
        Intent intent = new Intent().putExtra("type", "周计划").putExtra("type_eng", "week");
        // The list is built straight from an intent with its extras; waitForVolley lets its first
        // load finish before the add button is used.
        ActivityController<GymPlanDetailActivity> shown = Robolectric.buildActivity(GymPlanDetailActivity.class,
                intent.setClassName("plb.qdlcz.com.qmplb", GymPlanDetailActivity.class.getName())).setup();
        GymPlanDetailActivity list = shown.get();
        TestSupport.waitForVolley();
        list.findViewById(R.id.addBtn).performClick();
        GymPlanAddActivity add = follow(list, GymPlanAddActivity.class).get();

        // The add screen starts on this ISO week; with(DayOfWeek.MONDAY) stays inside the current
        // ISO week, so Monday to Monday plus 6 is that week.
        LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
        int week = LocalDate.now().get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
        assertEquals("添加周计划", text(add, R.id.header_title));
        assertEquals("周次", text(add, R.id.plan_type));
        assertEquals("第" + week + "周", text(add, R.id.plan_num));
        assertEquals(monday.toString(), text(add, R.id.startTime));
        assertEquals(monday.plusDays(6).toString(), text(add, R.id.endTime));

        // With no hours entered, add only raises the toast asking for a duration.
        add.findViewById(R.id.addPlan).performClick();
        assertEquals("请输入健身时长", ShadowToast.getTextOfLatestToast());

        // the dialog lists every ISO week of the year; a pick changes the dates
        add.findViewById(R.id.plan_num).performClick();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The week-based year has 52 or 53 weeks, and the dialog lists one item for each.
        long weeks = IsoFields.WEEK_OF_WEEK_BASED_YEAR.rangeRefinedBy(LocalDate.now()).getMaximum();
        assertEquals(weeks, dialog.getItems().length);
        assertEquals("请选择周次", dialog.getTitle().toString());
        // Item weeks - 1 is the last week. January 4 always lies in ISO week 1, so the Monday of
        // that week in the next week-based year, less one week, is the last week's Monday; if that
        // January 4 is a Thursday, its Monday is January 1 and the result is December 25.
        dialog.clickOnItem((int) weeks - 1);
        LocalDate lastMonday = LocalDate.of(LocalDate.now().get(IsoFields.WEEK_BASED_YEAR) + 1, 1, 4)
                .with(DayOfWeek.MONDAY).minusWeeks(1);
        assertEquals("第" + weeks + "周", text(add, R.id.plan_num));
        assertEquals(lastMonday.toString(), text(add, R.id.startTime));
        assertEquals(lastMonday.plusDays(6).toString(), text(add, R.id.endTime));
        add.findViewById(R.id.plan_num).performClick();
        // Picking item week - 1 goes back to this week, since item i stands for week i + 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(week - 1);
        assertEquals(monday.toString(), text(add, R.id.startTime));

        ((EditText) add.findViewById(R.id.duration)).setText("4");
        add.findViewById(R.id.addPlan).performClick();
        // The toast comes from an async request, so waitUntil waits for it; on success the add
        // screen finishes.
        TestSupport.waitUntil(() -> "添加计划成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(add.isFinishing());

        // a second plan for the same week: the server's msg, and the screen stays
        list.findViewById(R.id.addBtn).performClick();
        GymPlanAddActivity again = follow(list, GymPlanAddActivity.class).get();
        ((EditText) again.findViewById(R.id.duration)).setText("6");
        again.findViewById(R.id.addPlan).performClick();
        TestSupport.waitUntil(() -> "该周期已有计划".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());

        // After the refused second add, the list still holds one plan: 4 hours this week, nothing
        // trained yet.
        back(shown);
        assertEquals(1, ((ListView) list.findViewById(R.id.list)).getCount());
        View row = row(list, 0);
        assertEquals("4", text(row, R.id.planNum));
        assertEquals(monday + "至" + monday.plusDays(6), text(row, R.id.planTime));
        assertEquals("已健身0小时", text(row, R.id.planFinshNum));
        assertEquals("完成0%", text(row, R.id.planComplation));

        // A freshly opened overview shows the new week plan in place of the unplanned view.
        GymPlanActivity overview = TestSupport.open(GymPlanActivity.class, null);
        assertEquals("4", text(overview, R.id.weekNum));
        assertEquals(monday + "至" + monday.plusDays(6), text(overview, R.id.weekPlanTime));
        assertEquals(View.GONE, overview.findViewById(R.id.weekUnplan).getVisibility());
    }

    @Test
    public void monthAndQuarterDialogsListThisYearsPeriods() {
        TestSupport.signIn("13900000007", PWD);
        int year = LocalDate.now().getYear();
        // Columns: type_eng, title, label, default pick, number of dialog items, and the label
        // after the pick. The month case picks item 1, February; the quarter case picks item 0,
        // the first quarter. Their expected dates are in picked.
        String[][] cases = {{"month", "添加月计划", "月份", LocalDate.now().getMonthValue() + "月", "12", "2月"},
                {"session", "添加季度计划", "季度", "第" + LocalDate.now().get(IsoFields.QUARTER_OF_YEAR) + "季度", "4", "第1季度"}};
        String[][] picked = {{year + "-02-01", YearMonth.of(year, 2).atEndOfMonth().toString()},
                {year + "-01-01", year + "-03-31"}};
        for (int i = 0; i < cases.length; i++) {
            Intent intent = new Intent().setClassName("plb.qdlcz.com.qmplb", GymPlanAddActivity.class.getName())
                    .putExtra("type_eng", cases[i][0]);
            GymPlanAddActivity add = TestSupport.open(GymPlanAddActivity.class, intent);
            assertEquals(cases[i][1], text(add, R.id.header_title));
            assertEquals(cases[i][2], text(add, R.id.plan_type));
            assertEquals(cases[i][3], text(add, R.id.plan_num));
            // The default period starts on the first day of this month or quarter and ends one or
            // three months later, less a day; a quarter starting April 1 ends June 30.
            LocalDate start = i == 0 ? LocalDate.now().withDayOfMonth(1) : LocalDate.now().with(IsoFields.DAY_OF_QUARTER, 1);
            assertEquals(start.toString(), text(add, R.id.startTime));
            assertEquals(start.plusMonths(i == 0 ? 1 : 3).minusDays(1).toString(), text(add, R.id.endTime));
            add.findViewById(R.id.plan_num).performClick();
            ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
            assertEquals(Integer.parseInt(cases[i][4]), dialog.getItems().length);
            dialog.clickOnItem(i == 0 ? 1 : 0);
            assertEquals(cases[i][5], text(add, R.id.plan_num));
            assertEquals(picked[i][0], text(add, R.id.startTime));
            assertEquals(picked[i][1], text(add, R.id.endTime));
        }
    }

    @Test
    public void pastPlansAreLabelledByTheEndedSessionsWithinTheirDates() {
        // seed user 1 trained 60 minutes 20 days ago and 95 minutes 9 days ago
        int user = TestSupport.signIn("13900000001", PWD);
        // The two past weeks come from the server's list, and assumeTrue skips the test if either
        // is missing, for example near the start of an ISO year.
        String[] older = period("week", LocalDate.now().minusDays(20));
        String[] newer = period("week", LocalDate.now().minusDays(9));
        assumeTrue("both weeks in this ISO year", older != null && newer != null);
        addPlan(user, "week", older, "1");
        addPlan(user, "week", newer, "2");
        // This week's plan has a 2-hour target. The order opened and backdated 60 minutes below is
        // never finished, so it adds no hours.
        addPlan(user, "week", period("week", LocalDate.now()), "2");
        // a session still running counts nothing
        BackendServer.backdateGymOrder(newOrder(user, 1), 60);

        Intent intent = new Intent().setClassName("plb.qdlcz.com.qmplb", GymPlanDetailActivity.class.getName())
                .putExtra("type", "周计划").putExtra("type_eng", "week");
        GymPlanDetailActivity list = TestSupport.open(GymPlanDetailActivity.class, intent);
        // Rows run newest first: this week, then the week nine days ago, then the one twenty days
        // ago.
        assertEquals(3, ((ListView) list.findViewById(R.id.list)).getCount());
        View current = row(list, 0);
        assertEquals("已健身0小时", text(current, R.id.planFinshNum));
        assertEquals("完成0%", text(current, R.id.planComplation));
        View unfinished = row(list, 1);
        assertEquals(newer[0] + "至" + newer[1], text(unfinished, R.id.planTime));
        // 95 minutes is about 1.58 hours, shown as 1.6. That is under the 2-hour target of an
        // ended week, so the row says unfinished in the yellow color.
        assertEquals("已健身1.6小时", text(unfinished, R.id.planFinshNum));
        assertEquals("未完成", text(unfinished, R.id.planComplation));
        assertEquals(Color.parseColor("#eeca0d"), ((TextView) unfinished.findViewById(R.id.planComplation)).getCurrentTextColor());
        View done = row(list, 2);
        // 60 minutes meets the 1-hour target, so the oldest week counts as completed.
        assertEquals("已健身1小时", text(done, R.id.planFinshNum));
        assertEquals("已完成", text(done, R.id.planComplation));
    }
}
