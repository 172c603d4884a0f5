/*
 * Robolectric tests of the gym order list screen and the coupon list screen, run against a local
 * backend that each test drives through the call helpers. Each test signs in a seeded user and
 * sets up any needed orders at the backend first. It then opens the activity and reads the text
 * and visibility of its views. The order test also pulls a second page and clicks rows to check
 * which rows open the comment screen.
 */
package plb.qdlcz.com.qmplb.gym;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static plb.qdlcz.com.qmplb.TestSupport.*;

import android.view.*;
import android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.time.LocalDate;

import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.gym.activity.*;

/** Issue 8, jobs 7 and 8: my gym orders and my coupons. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class GymOrderTest {

    @Before
    public void setUp() {
        // Every screen here loads its data over the network, so the backend must run before any
        // activity is created.
        startBackend();
    }

    @Test
    public void ordersPageInAndAnUncommentedOneOpensTheComment() {
        int user = signIn("13900000001", PWD);
        // Nine orders at gym 2, each finished with that gym's static code and then marked paid;
        // the first page still holds 10 rows, so at least one row comes from the seed data.
        for (int i = 0; i < 9; i++) {
            String order = "" + newOrder(user, 2);
            call("order/finishOrderByStaticCode", "order_id", order, "code", GYM2);
            call("notify/pay", "kind", "gym", "order_id", order);
        }
        GymOrderActivity orders = open(GymOrderActivity.class, to(GymOrderActivity.class, "", 0));
        ListView list = orders.findViewById(R.id.list);
        assertEquals(10, list.getAdapter().getCount());
        View newest = row(list, 0);
        // Joining date, gym name, duration, money and unit price lets one assert check a whole
        // row; row 0 is one of the orders just made, dated today.
        assertEquals(LocalDate.now() + "海韵健身工作室1分钟12.0012元/小时", text(newest, R.id.orderDate) + text(newest, R.id.gymName)
                + text(newest, R.id.duration) + text(newest, R.id.money) + text(newest, R.id.singlePrice));
        assertEquals(View.VISIBLE, newest.findViewById(R.id.comment).getVisibility());

        // Pulling with false loads the next page and appends it, so the count rises from 10 to 11
        // and the new last row is the oldest order.
        pull(orders, false);
        assertEquals(11, list.getAdapter().getCount());
        View oldest = row(list, 10);
        assertEquals(LocalDate.now().minusDays(20) + "金沙滩运动中心1小时1.00首次特权", text(oldest, R.id.orderDate) + text(oldest, R.id.gymName)
                + text(oldest, R.id.duration) + text(oldest, R.id.money) + text(oldest, R.id.singlePrice));
        // The oldest order, twenty days old, already has a comment, so its row shows the commented
        // marker.
        assertEquals(View.VISIBLE, oldest.findViewById(R.id.commented).getVisibility());

        // A click on a commented row only raises a toast and starts no screen.
        list.performItemClick(null, 10, 10);
        assertEquals("已经评价过了", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(orders).getNextStartedActivity());
        // Page 1 is reloaded before the click at position 0; the started screen gets business_id
        // 2, the gym of the orders made above.
        orders.getOrderList(user, 1, "reflash");
        list.performItemClick(null, 0, 0);
        assertEquals(2, shadowOf(orders).getNextStartedActivity().getIntExtra("business_id", 0));
    }

    /** An empty first page shows the empty view, with no "no more" toast (slip 1). */
    @Test
    public void withNoOrdersTheEmptyViewShows() {
        signIn("13900000004", PWD);
        GymOrderActivity orders = open(GymOrderActivity.class, to(GymOrderActivity.class, "", 0));
        assertEquals(View.VISIBLE, orders.findViewById(R.id.emptyView).getVisibility());
        // A null latest toast means the empty first page raised no toast at all.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myCouponsAreTheUnusedOnesStillValid() {
        signIn("13900000001", PWD);
        CouponActivity coupons = open(CouponActivity.class, to(CouponActivity.class, "", 0));
        // The coupon list has its "don't use" option hidden, and it shows five coupons; the first
        // two rows are checked for amount, threshold and validity span.
        assertEquals(View.GONE, coupons.findViewById(R.id.unUseCoupon).getVisibility());
        ListView list = coupons.findViewById(R.id.coupon_list);
        assertEquals(5, list.getAdapter().getCount());
        LocalDate today = LocalDate.now();
        String[] expected = {"￥20无门槛有效期：" + today.minusDays(1) + " 至 " + today.plusDays(14),
                "￥3满10元可用有效期：" + today.minusDays(2) + " 至 " + today.plusDays(28)};
        for (int i = 0; i < 2; i++) {
            View row = row(list, i);
            assertEquals(expected[i], text(row, R.id.reduce_money) + text(row, R.id.full_money) + text(row, R.id.coupon_time));
        }
    }
}
