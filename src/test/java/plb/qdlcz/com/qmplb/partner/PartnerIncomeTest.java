package plb.qdlcz.com.qmplb.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static plb.qdlcz.com.qmplb.TestSupport.waitForVolley;
import static plb.qdlcz.com.qmplb.TestSupport.signIn;
import static plb.qdlcz.com.qmplb.basic.ProfileTest.PWD;
import static plb.qdlcz.com.qmplb.basic.ProfileTest.next;
import static plb.qdlcz.com.qmplb.basic.ProfileTest.start;
import static plb.qdlcz.com.qmplb.basic.ProfileTest.text;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.TestSupport;
import plb.qdlcz.com.qmplb.fragment.MyFragmentTest;
import plb.qdlcz.com.qmplb.partner.activity.PartnerIncomeActivity;
import plb.qdlcz.com.qmplb.partner.activity.PartnerIntroActivity;
import plb.qdlcz.com.qmplb.tools.PhotoView;

/** The partner screens. */
@RunWith(RobolectricTestRunner.class)
public class PartnerIncomeTest {

    private Activity income;

    @Before
    public void setUp() {
        TestSupport.startBackend();
    }

    /** Signs the user in and taps the "me" page's partner row. */
    private static Intent partnerRow(String phone) {
        signIn(phone, PWD);
        Activity[] main = new Activity[1];
        MyFragmentTest.mePage(main).findViewById(R.id.my_partner).performClick();
        return next(main[0]);
    }

    private int rows() {
        ListView list = (ListView) income.findViewById(R.id.list);
        return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** A finger drag over the refresh layout (down: refresh, up: load more), then the screen's delay. */
    private void pull(float dy, int delayMillis) {
        ListView list = (ListView) income.findViewById(R.id.list);
        list.setSelection(dy > 0 ? 0 : list.getCount() - 1); // from the list's top or end
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        float[] ys = {200, 200 + dy / 10, 200 + dy, 200 + dy};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            income.findViewById(R.id.refresh).dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, actions[i], 100, ys[i], 0));
        }
        ShadowLooper.idleMainLooper(delayMillis, TimeUnit.MILLISECONDS);
        waitForVolley();
    }

    @Test
    public void partnerSeesWalletReferredUsersInPagesAndSpreadCode() {
        Intent intro = partnerRow("13900000001");
        assertEquals(PartnerIntroActivity.class.getName(), intro.getComponent().getClassName());

        Intent intent = partnerRow("13900000002");
        assertEquals(1, intent.getIntExtra("agentId", 0));
        income = start(PartnerIncomeActivity.class, intent);
        waitForVolley();
        // a tenth of what the six referred users paid
        assertEquals("￥3.1", text(income, R.id.total_income));
        assertEquals("6", text(income, R.id.spread_num));
        assertEquals(5, rows());
        pull(-400, 500);
        assertEquals(6, rows());
        pull(-400, 500);
        assertEquals(6, rows());
        pull(400, 2000);
        assertEquals(5, rows());
        // the referred users' accounts are closed: an empty first page clears the old rows
        for (int user = 3; user <= 8; user++) {
            BackendServer.removeUser(user);
        }
        pull(400, 2000);
        assertEquals("0", text(income, R.id.spread_num));
        assertEquals(0, rows());

        income.findViewById(R.id.tv_spread).performClick();
        waitForVolley();
        Intent photo = next(income);
        assertEquals(PhotoView.class.getName(), photo.getComponent().getClassName());
        assertTrue(photo.getStringArrayExtra("ImageArray")[0].endsWith("/plb_bsm/images/spread_code.png"));
        assertEquals(0, photo.getIntExtra("Cur", -1));
    }
}
