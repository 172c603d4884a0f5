/*
 * Checks the partner row on the "me" page and the income screen it leads to, against the local
 * backend. A user who is not a partner gets the intro screen; a partner gets the income screen
 * with agent id 1. That screen's total, count and list of referred users are checked through
 * paging and refreshes, then again after the referred users are removed, and its spread-code
 * button must open the photo viewer.
 */
package plb.qdlcz.com.qmplb.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static plb.qdlcz.com.qmplb.TestSupport.PWD;
import static plb.qdlcz.com.qmplb.TestSupport.next;
import static plb.qdlcz.com.qmplb.TestSupport.open;
import static plb.qdlcz.com.qmplb.TestSupport.page;
import static plb.qdlcz.com.qmplb.TestSupport.pull;
import static plb.qdlcz.com.qmplb.TestSupport.signIn;
import static plb.qdlcz.com.qmplb.TestSupport.text;
import static plb.qdlcz.com.qmplb.TestSupport.waitForVolley;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.TestSupport;
import plb.qdlcz.com.qmplb.fragment.MyFragment;
import plb.qdlcz.com.qmplb.partner.activity.PartnerIncomeActivity;
import plb.qdlcz.com.qmplb.partner.activity.PartnerIntroActivity;
import plb.qdlcz.com.qmplb.partner.bean.SpreadUserBean;
import plb.qdlcz.com.qmplb.tools.PhotoView;

/** The partner screens. */
@RunWith(RobolectricTestRunner.class)
public class PartnerIncomeTest {

    /**
     * The income screen under test, kept in a field so rows() can count its list.
     */
    private Activity income;

    @Before
    public void setUp() {
        TestSupport.startBackend();
    }

    /** Signs the user in and taps the "me" page's partner row. */
    private static Intent partnerRow(String phone) {
        signIn(phone, PWD);
        Fragment me = page(MyFragment.class);
        // The click starts the next screen from the activity that hosts the fragment, so the
        // intent is read from there.
        me.getView().findViewById(R.id.my_partner).performClick();
        return next(me.getActivity());
    }

    private int rows() {
        // Counts the list's rows by reading each item's nick name.
        return TestSupport.items(income.findViewById(R.id.list), SpreadUserBean::getNickName).size();
    }

    @Test
    public void partnerSeesWalletReferredUsersInPagesAndSpreadCode() {
        Intent intro = partnerRow("13900000001");
        assertEquals(PartnerIntroActivity.class.getName(), intro.getComponent().getClassName());

        Intent intent = partnerRow("13900000002");
        assertEquals(1, intent.getIntExtra("agentId", 0));
        income = open(PartnerIncomeActivity.class, intent);
        // a tenth of what the six referred users paid
        assertEquals("￥3.1", text(income, R.id.total_income));
        assertEquals("6", text(income, R.id.spread_num));
        // The first page holds 5 of the 6 users; a pull for more (false) adds the sixth, another
        // adds nothing, and a refresh (true) goes back to the first page of 5.
        assertEquals(5, rows());
        pull(income, false);
        assertEquals(6, rows());
        pull(income, false);
        assertEquals(6, rows());
        pull(income, true);
        assertEquals(5, rows());
        // the referred users' accounts are closed: an empty first page clears the old rows
        for (int user = 3; user <= 8; user++) {
            BackendServer.removeUser(user);
        }
        pull(income, true);
        assertEquals("0", text(income, R.id.spread_num));
        assertEquals(0, rows());

        income.findViewById(R.id.tv_spread).performClick();
        // The viewer is started only after a backend request, so the test waits for it first.
        waitForVolley();
        Intent photo = next(income);
        assertEquals(PhotoView.class.getName(), photo.getComponent().getClassName());
        // The viewer opens at index 0 on an image address ending in the backend's spread-code
        // path.
        assertTrue(photo.getStringArrayExtra("ImageArray")[0].endsWith("/plb_bsm/images/spread_code.png"));
        assertEquals(0, photo.getIntExtra("Cur", -1));
    }
}
