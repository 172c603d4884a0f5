/*
 * Tests the course tab of the user's order list against the backend, signed in as one user whose
 * id setUp keeps for direct backend calls. openCourseOrders follows the user's route from the main
 * screen and stores the OrderActivity in a field; the tests later read started intents from that
 * field, so it must run first. buy places orders directly on the server, so the list only shows
 * them once it is opened after the buys or pulled to refresh. Row counts come from the adapter's
 * items, mapped to their course names.
 */
package plb.qdlcz.com.qmplb.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static plb.qdlcz.com.qmplb.TestSupport.PWD;
import static plb.qdlcz.com.qmplb.TestSupport.pull;
import static plb.qdlcz.com.qmplb.TestSupport.text;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import plb.qdlcz.com.qmplb.MainFragmentActivity;
import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.TestSupport;
import plb.qdlcz.com.qmplb.course.activity.CourseOrderInfoActivity;
import plb.qdlcz.com.qmplb.course.activity.OrderActivity;
import plb.qdlcz.com.qmplb.course.bean.CourseOrderItem;
import plb.qdlcz.com.qmplb.course.fragment.CourseOrderFragment;

/** My orders, course tab: the list, paging and an order's detail. */
@RunWith(RobolectricTestRunner.class)
public class CourseOrderTest {

    /**
     * The id returned by signIn is sent as userId in every direct backend call.
     */
    private int userId;
    /**
     * Set by openCourseOrders; null until that helper has run.
     */
    private OrderActivity orders;

    @Before
    public void setUp() {
        TestSupport.startBackend();
        userId = TestSupport.signIn("13900000003", PWD);
    }

    /** Opens 我的订单 from the 我的 tab, as the user does, and returns the course tab's view. */
    private View openCourseOrders() {
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        main.findViewById(R.id.AlphaView4).performClick();
        // Lets the requests of the 我的 tab finish before the order entry is clicked.
        TestSupport.waitForVolley();
        main.findViewById(R.id.my_other_order).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        orders = TestSupport.open(OrderActivity.class, intent);
        assertEquals("我的订单", text(orders, R.id.header_title));
        // Returns only the view of the course-orders page inside the activity's pager.
        return TestSupport.page(orders, CourseOrderFragment.class).getView();
    }

    /**
     * Orders a course on the server for the signed-in user; the tests pass -1 as receiverId when
     * no coupon is used.
     */
    private JSONObject buy(int courseId, int receiverId) {
        return TestSupport.call("courseUser/buyCourse", "courseId", "" + courseId, "userId", "" + userId,
                "receiverId", "" + receiverId).getJSONObject("data");
    }

    private static int rows(View tab) {
        return TestSupport.items(tab.findViewById(R.id.list), CourseOrderItem::getCourseName).size();
    }

    @Test
    public void courseOrdersShowNewestFirstAndOpenTheirDetail() {
        View tab = openCourseOrders();
        ListView list = tab.findViewById(R.id.list);
        // A new user has no course orders, so the empty view shows instead of rows.
        assertEquals(0, rows(tab));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.emptyView).getVisibility());

        buy(3, -1);
        // The coupon is the one the server offers for an order of 39.0; its receiver_id is passed
        // on so the order uses it.
        JSONObject paid = buy(1, TestSupport.call("coupon/getAvailableCouponByType", "userId", "" + userId,
                "couponType", "COUPON", "orderMoney", "39.0").getJSONObject("data").getIntValue("receiver_id"));
        TestSupport.call("courseUser/wxPay", "orderId", paid.getString("orderId"));
        // Paying by WeChat and then sending the pay notice with 34.0 marks the order paid: 39.0
        // less a 5.0 coupon.
        TestSupport.call("notify/pay", "out_trade_no", paid.getString("orderNum"), "total_amount", "34.0");
        pull(tab, true);
        assertEquals(2, rows(tab));
        assertEquals(View.GONE, tab.findViewById(R.id.emptyView).getVisibility());
        // Row 0 is course 1, bought after course 3, so the newest order comes first.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("零基础燃脂团课", text(row, R.id.course_name));
        assertEquals("团课 | 20人", text(row, R.id.course_type));
        assertEquals("共计：￥34.0", text(row, R.id.order_money));
        assertTrue(text(row, R.id.order_time).startsWith("下单时间："));
        assertEquals("体验瑜伽课", ((CourseOrderItem) list.getAdapter().getItem(1)).getCourseName());

        list.performItemClick(row, 0, 0);
        Intent intent = shadowOf(orders).getNextStartedActivity();
        assertEquals(paid.getIntValue("orderId"), intent.getIntExtra("orderId", 0));
        CourseOrderInfoActivity info = TestSupport.open(CourseOrderInfoActivity.class, intent);
        // The server's own createdAt and payTime strings are fetched, so the screen must show them
        // exactly as stored.
        JSONObject order = TestSupport.call("courseUser/getCourseOrderInfo", "orderId", paid.getString("orderId")).getJSONObject("data");
        assertEquals("订单详情", text(info, R.id.header_title));
        assertEquals("零基础燃脂团课", text(info, R.id.course_name));
        assertEquals("￥68.0", text(info, R.id.course_original_price));
        assertEquals("￥39.0", text(info, R.id.course_price));
        // Payment rows, in order: price, coupon, amount paid, pay method, order number, time
        // created and time paid.
        assertEquals(Arrays.asList("￥39.0", "￥5.0", "￥34.0", "微信", paid.getString("orderNum"), order.getString("createdAt"),
                order.getString("payTime")), TestSupport.payment(info));

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // The free order's detail is built straight from the started intent, and the test waits
        // for its requests before reading it.
        CourseOrderInfoActivity free = Robolectric.buildActivity(CourseOrderInfoActivity.class,
                shadowOf(orders).getNextStartedActivity()).setup().get();
        TestSupport.waitForVolley();
        assertEquals("免费", text(free, R.id.course_price));
        assertEquals("无需支付", text(free, R.id.pay_way));
        assertEquals("无需支付", text(free, R.id.pay_time));
    }

    @Test
    public void pullUpLoadsTheNextPageAndPullDownTheFirst() {
        for (int courseId : new int[]{1, 2, 3, 4, 5, 6, 7, 9, 10, 11, 12}) {
            buy(courseId, -1);
        }
        View tab = openCourseOrders();
        ListView list = tab.findViewById(R.id.list);
        assertEquals(10, rows(tab));
        assertEquals("孕产修复普拉提", ((CourseOrderItem) list.getAdapter().getItem(0)).getCourseName());
        // Pulling up appends the eleventh order; a second pull up adds nothing, and a pull down
        // goes back to the first page of ten.
        pull(tab, false);
        assertEquals(11, rows(tab));
        assertEquals("零基础燃脂团课", ((CourseOrderItem) list.getAdapter().getItem(10)).getCourseName());
        pull(tab, false);
        assertEquals(11, rows(tab));
        pull(tab, true);
        assertEquals(10, rows(tab));
    }
}
