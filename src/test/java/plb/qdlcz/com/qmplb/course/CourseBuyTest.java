/*
 * Checks a course's detail screen, the buy screen in its free, coupon-covered and paid forms, and
 * the success page, all run under Robolectric against a backend started before each test. Each
 * screen is opened with a "courseId" extra. The tests click views and then check the text shown,
 * the intents started and the toasts raised. They also compare the screen with the order list read
 * straight from the backend through TestSupport.call. The tests that buy sign in first and read
 * the orders of user id 1. The last test drives the list adapter on its own, with parsed beans and
 * no backend.
 */
package plb.qdlcz.com.qmplb.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static plb.qdlcz.com.qmplb.TestSupport.PWD;
import static plb.qdlcz.com.qmplb.TestSupport.text;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.youth.banner.Banner;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.TestSupport;
import plb.qdlcz.com.qmplb.course.activity.CourseBuyActivity;
import plb.qdlcz.com.qmplb.course.activity.CourseInfoActivity;
import plb.qdlcz.com.qmplb.course.activity.CoursePaySuccessActivity;
import plb.qdlcz.com.qmplb.course.adapter.CourseItemAdapter;
import plb.qdlcz.com.qmplb.course.bean.CourseItemBean;
import plb.qdlcz.com.qmplb.login.bean.UserBean;
import plb.qdlcz.com.qmplb.tools.HorizontalListView;
import plb.qdlcz.com.qmplb.wxapi.WXPayEntryActivity;

/** A course's detail, buying it (free, fully discounted, WeChat, Alipay) and the success page. */
@RunWith(RobolectricTestRunner.class)
public class CourseBuyTest {

    /**
     * Runs before each test: the backend must be up before any screen or TestSupport.call request,
     * and the pay permissions are granted so the buy screen can reach its pay paths.
     */
    @Before
    public void setUp() {
        TestSupport.startBackend();
        TestSupport.grantPayPermissions();
    }

    private static <T extends Activity> T open(Class<T> type, int courseId) {
        return TestSupport.open(type, new Intent().putExtra("courseId", courseId));
    }

    /**
     * Asks the backend directly for page "1" of the user's orders and returns its "data" array, so
     * the tests check server state rather than what a screen claims; index 0 is read as the order
     * just made.
     */
    private static JSONArray orders(int userId) {
        return TestSupport.call("courseUser/getMyOrderList", "pageNumber", "1", "userId", "" + userId).getJSONArray("data");
    }

    /** Taps 支付 and waits until the screen has started the next one. */
    private static Intent payAndFollow(CourseBuyActivity buy) {
        buy.findViewById(R.id.tv_pay).performClick();
        return TestSupport.started(buy, null);
    }

    /**
     * Used where pay should end on a toast instead of a new screen; if the expected text never
     * shows, the outcome depends on TestSupport.waitUntil.
     */
    private static void payAndExpectToast(CourseBuyActivity buy, String toast) {
        // Clears the toast record first so that a toast left by an earlier pay in the same test
        // cannot satisfy the wait.
        ShadowToast.reset();
        buy.findViewById(R.id.tv_pay).performClick();
        TestSupport.waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void detailShowsCourseGymAndCoachDialsAndLeadsToBuy() {
        CourseInfoActivity info = open(CourseInfoActivity.class, 1);
        assertEquals("零基础燃脂团课", text(info, R.id.course_name));
        // The banner's first child is its ViewPager, and its adapter count is taken as the number
        // of course images.
        assertEquals(2, ((ViewPager) ((Banner) info.findViewById(R.id.banner)).getChildAt(0)).getAdapter().getCount());
        assertEquals("￥39", text(info, R.id.course_price));
        assertEquals("￥68", text(info, R.id.course_original_price));
        assertEquals("团课", text(info, R.id.course_type));
        assertEquals("限20人", text(info, R.id.course_limit));
        assertEquals("最多: 20", text(info, R.id.course_join_num));
        assertTrue(text(info, R.id.course_time).startsWith("报名截止时间:"));
        assertEquals("60分钟有氧燃脂，适合零基础学员。", text(info, R.id.course_intro));
        assertEquals(3, ((HorizontalListView) info.findViewById(R.id.tag_list)).getAdapter().getCount());
        assertEquals("动力健身(五四广场店)", text(info, R.id.businessName));
        assertEquals("李强", text(info, R.id.coach_name));

        // The dial button starts ACTION_DIAL with a tel: URI, which only opens the dialer with the
        // number filled in.
        info.findViewById(R.id.del_phone).performClick();
        Intent dial = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900200001", dial.getDataString());
        info.findViewById(R.id.tv_buy).performClick();
        Intent buy = shadowOf(info).getNextStartedActivity();
        assertEquals(CourseBuyActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals(1, buy.getIntExtra("courseId", 0));

        // a series one-to-one course has no deadline and no seat limit
        CourseInfoActivity one = open(CourseInfoActivity.class, 2);
        // Course 2 hides the deadline view altogether instead of showing an empty line.
        assertEquals(View.GONE, one.findViewById(R.id.course_time).getVisibility());
        assertEquals("一对一", text(one, R.id.course_type));
        assertEquals("系列课", text(one, R.id.course_limit));
        assertEquals("不限", text(one, R.id.course_join_num));
        assertEquals("详见介绍", text(one, R.id.course_take_time));
    }

    @Test
    public void paidCourseTakesTheBestCouponAndPaysByWechatOrAlipay() {
        TestSupport.signIn("13900000001", PWD);
        CourseBuyActivity buy = open(CourseBuyActivity.class, 1);
        assertEquals("零基础燃脂团课", text(buy, R.id.course_name));
        assertEquals("已报名8人", text(buy, R.id.join_num));
        // The best coupon for the price of 39 takes off 20, so the amount to pay is 39 - 20 =
        // 19.0, shown as "19.0元".
        assertEquals("满0元减20", text(buy, R.id.reduceMoney));
        assertEquals("优惠20", text(buy, R.id.tv_discount_money));
        assertEquals("19.0元", text(buy, R.id.tv_pay_money));
        assertEquals("支付", text(buy, R.id.tv_pay));
        // For a paid course the pay choice stays visible, and WeChat is ticked by default.
        assertEquals(View.VISIBLE, buy.findViewById(R.id.pay_choice_layout).getVisibility());
        assertEquals(View.VISIBLE, buy.findViewById(R.id.img_wechat_choice).getVisibility());

        buy.findViewById(R.id.tv_pay).performClick();
        // The order is created on the server before the WeChat request is set up, so waiting for
        // iwxapi to be set means the order can now be read.
        TestSupport.waitUntil(() -> buy.iwxapi != null);
        JSONObject order = orders(1).getJSONObject(0);
        assertEquals("UNPAY", order.getString("orderState"));
        // The server keeps the same numbers the screen showed: 19.0 to pay and 20.0 off.
        assertEquals(19.0, order.getDoubleValue("orderMoney"), 0);
        assertEquals(20.0, order.getDoubleValue("reduceMoney"), 0);

        // WeChat answers paid: the answer screen closes; the course order waits for the notify
        WXPayEntryActivity wx = TestSupport.payAnswer(0);
        // An answer code of 0 closes the answer screen without starting another, so the course
        // order stays UNPAY here.
        assertTrue(wx.isFinishing());
        assertNull(shadowOf(wx).getNextStartedActivity());

        buy.findViewById(R.id.alipay_layout).performClick();
        // Picking Alipay moves the tick: the WeChat mark is hidden and the Alipay mark shown.
        assertEquals(View.GONE, buy.findViewById(R.id.img_wechat_choice).getVisibility());
        assertEquals(View.VISIBLE, buy.findViewById(R.id.img_alipay_choice).getVisibility());
        payAndExpectToast(buy, "支付失败");
        // the unpaid WeChat order gave way to the new one, which took the coupon back
        assertEquals(1, orders(1).size());
        assertEquals(19.0, orders(1).getJSONObject(0).getDoubleValue("orderMoney"), 0);
        // A larger orderId shows that the one order left is a new one and not the earlier WeChat
        // order reused.
        assertTrue(orders(1).getJSONObject(0).getIntValue("orderId") > order.getIntValue("orderId"));
    }

    @Test
    public void freeCourseFinishesAtOnceAndTheSuccessPageCloses() {
        TestSupport.signIn("13900000001", PWD);
        CourseBuyActivity buy = open(CourseBuyActivity.class, 3);
        // A free course labels the button "免费参加", hides the pay choice and shows 0.0 to pay.
        assertEquals("免费", text(buy, R.id.course_price));
        assertEquals("免费参加", text(buy, R.id.tv_pay));
        assertEquals(View.GONE, buy.findViewById(R.id.pay_choice_layout).getVisibility());
        assertEquals("0.0元", text(buy, R.id.tv_pay_money));

        // Buying a free course skips any pay step: the buy screen finishes itself and starts the
        // success page directly.
        Intent next = payAndFollow(buy);
        assertTrue(buy.isFinishing());
        assertEquals(CoursePaySuccessActivity.class.getName(), next.getComponent().getClassName());
        // The success page is opened with the very intent the buy screen started, so what it shows
        // is what the buy screen handed over.
        CoursePaySuccessActivity done = TestSupport.open(CoursePaySuccessActivity.class, next);
        assertEquals("体验瑜伽课", text(done, R.id.course_name));
        assertEquals("免费", text(done, R.id.course_price));
        assertEquals("已报名6人", text(done, R.id.join_num));
        assertEquals("动力健身(五四广场店)", text(done, R.id.business_name));
        done.findViewById(R.id.tv_back).performClick();
        assertTrue(done.isFinishing());
        // the free order used no coupon: the best one is still there
        assertEquals("满0元减20", text(open(CourseBuyActivity.class, 1), R.id.reduceMoney));
    }

    /**
     * Course 5 costs less than its best coupon: the discount is capped at the price, giving
     * reduceMoney 19.9 and orderMoney 0.0, and the order goes straight to FINISH.
     */
    @Test
    public void couponAboveThePriceFinishesTheOrderOnceAndServerRefusalsShow() {
        TestSupport.signIn("13900000001", PWD);
        CourseBuyActivity buy = open(CourseBuyActivity.class, 5);
        assertEquals("0.0元", text(buy, R.id.tv_pay_money));
        // With nothing to pay, the paid course also goes straight to the success page.
        assertEquals(CoursePaySuccessActivity.class.getName(), payAndFollow(buy).getComponent().getClassName());
        JSONObject order = orders(1).getJSONObject(0);
        assertEquals("FINISH", order.getString("orderState"));
        assertEquals(19.9, order.getDoubleValue("reduceMoney"), 0);
        assertEquals(0.0, order.getDoubleValue("orderMoney"), 0);

        // the coupon is spent: the next course gets the next best one
        CourseBuyActivity next = open(CourseBuyActivity.class, 1);
        // The coupon used on course 5 is gone, so course 1 gets the next best one: 39 - 8 = 31.0.
        assertEquals("满30元减8", text(next, R.id.reduceMoney));
        assertEquals("31.0元", text(next, R.id.tv_pay_money));

        // The server's refusal text reaches the user as a toast: a second purchase of course 5,
        // and a full course 8.
        payAndExpectToast(open(CourseBuyActivity.class, 5), "您已购买过该课程");
        payAndExpectToast(open(CourseBuyActivity.class, 8), "报名人数已满");
        // Clearing the stored user makes the next pay attempt stop with the login toast.
        UserBean.EmptyUser(buy);
        payAndExpectToast(open(CourseBuyActivity.class, 1), "请先登录");
    }

    @Test
    public void aRecycledCourseRowShowsNoDistanceOrTagsOfTheCourseBefore() {
        // Row 0 has a distance and tags, while row 1 has neither, so any value left over in the
        // reused row can only come from row 0.
        List<CourseItemBean> courses = JSONArray.parseArray(
                "[{distance:'1.2km',courseSigns:'燃脂,减脂',coursePrice:39},{coursePrice:39}]", CourseItemBean.class);
        CourseItemAdapter adapter = new CourseItemAdapter(RuntimeEnvironment.getApplication(), courses);
        // Row 1 is built on the view made for row 0, as a list would recycle it; the asserts
        // require the adapter to clear the distance and drop the tag adapter instead of keeping
        // row 0's values.
        View row = adapter.getView(1, adapter.getView(0, null, null), null);
        assertEquals("", text(row, R.id.distance));
        assertNull(((HorizontalListView) row.findViewById(R.id.tag_list)).getAdapter());
    }
}
