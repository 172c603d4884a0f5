/*
 * Tests the coach list screen and a coach's detail page against the backend started before each
 * test. TestSupport helpers read list rows, pull to page, and wait on asynchronous results. Likes
 * are checked through both the heart icon and the count, in three cases: a signed-in user, a guest
 * sent to sign in, and a coach already liked. Paging is checked to stop at eight coaches. The last
 * test follows a row into CoachInfoActivity and from there to a dial intent and the gym page.
 */
package plb.qdlcz.com.qmplb.gym;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static plb.qdlcz.com.qmplb.TestSupport.*;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;

import com.youth.banner.Banner;

import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.gym.activity.*;
import plb.qdlcz.com.qmplb.login.LoginActivity;

/** The coach list (paging, likes) and a coach's page. */
@RunWith(RobolectricTestRunner.class)
public class CoachTest {

    @Before
    public void setUp() {
        startBackend();
    }

    /**
     * Returns the icon resource on the isFavor view of the row at that position, so tests can
     * compare it with the gray and red mipmaps.
     */
    private static int heart(AdapterView<?> list, int position) {
        return icon(row(list, position).findViewById(R.id.isFavor));
    }

    @Test
    public void coachListPagesAndAUserLikesACoach() {
        signIn("13900000004", PWD);
        CoachActivity coaches = fromHome(R.id.jiaolianLayout, CoachActivity.class);
        AdapterView<?> list = coaches.findViewById(R.id.list);
        // The first page holds five coaches. pull(coaches, false) loads the next page, which
        // appends three more for eight in total.
        assertEquals(Arrays.asList("李强", "王敏", "陈静", "赵刚", "孙悦"), rows(list, R.id.coachName));
        pull(coaches, false);
        await(Arrays.asList("李强", "王敏", "陈静", "赵刚", "孙悦", "周航", "吴婷", "郑浩"),
                () -> rows(list, R.id.coachName));
        // Before the tap, coach 0 has 36 likes and a gray heart.
        assertEquals("36", rows(list, R.id.favor_num).get(0));
        assertEquals(R.mipmap.coach_favor_gray, heart(list, 0));

        row(list, 0).findViewById(R.id.favorLayout).performClick();
        // The count goes from 36 to 37 first. waitForVolley then lets the reply's toast arrive
        // before it is read.
        waitUntil(() -> "37".equals(rows(list, R.id.favor_num).get(0)));
        waitForVolley();
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.coach_favor_red, heart(list, 0));

        // Reloads page 1 directly before the item click. Row 0 then starts CoachInfoActivity with
        // coach_id 1 and type 1.
        coaches.getAllCoachList(1, "reflash");
        list.performItemClick(null, 0, 0);
        Intent coach = started(coaches, CoachInfoActivity.class);
        assertEquals(Arrays.asList(1, 1), Arrays.asList(coach.getIntExtra("coach_id", 0), coach.getIntExtra("type", 0)));
    }

    @Test
    public void aGuestIsAskedToSignInASecondLikeIsRefusedAndPagingEndsQuietly() {
        CoachActivity guest = open(CoachActivity.class, null);
        AdapterView<?> list = guest.findViewById(R.id.list);
        // A guest's like opens LoginActivity for a result with type 1. Feeding back result code
        // 101 makes the list finish with 101 as its own result.
        row(list, 2).findViewById(R.id.favorLayout).performClick();
        ShadowActivity.IntentForResult login = shadowOf(guest).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(1, login.intent.getIntExtra("type", 0));
        shadowOf(guest).receiveResult(login.intent, 101, null);
        assertTrue(guest.isFinishing());
        assertEquals(101, shadowOf(guest).getResultCode());

        signIn("13900000004", PWD);
        // User 4 likes coach 3 through the backend before the list opens, so row 2 starts with a
        // red heart.
        call("coach/favorCoach", "coach_id", "3", "user_id", "4");
        CoachActivity user = open(CoachActivity.class, null);
        AdapterView<?> mine = user.findViewById(R.id.list);
        assertEquals(R.mipmap.coach_favor_red, heart(mine, 2));
        user.getAllCoachList(1, "reflash");
        // Tapping a coach already liked gives the refusal toast, and the count stays at 19.
        row(mine, 2).findViewById(R.id.favorLayout).performClick();
        await("您已经赞过该教练了", ShadowToast::getTextOfLatestToast);
        waitForVolley();
        assertEquals("19", rows(mine, R.id.favor_num).get(2));

        // The first pull reaches 8 rows. The second adds none and shows no new toast, so the
        // latest toast is still the earlier refusal.
        pull(user, false);
        await(8, () -> rows(mine, R.id.coachName).size());
        pull(user, false);
        waitForVolley();
        assertEquals(8, rows(mine, R.id.coachName).size());
        assertEquals("您已经赞过该教练了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void coachPageShowsTheCoachDialsAndItsGymNameOpensTheGym() {
        CoachActivity coaches = open(CoachActivity.class, null);
        ((AdapterView<?>) coaches.findViewById(R.id.list)).performItemClick(null, 0, 0);
        CoachInfoActivity coach = next(coaches, CoachInfoActivity.class);
        assertEquals(Arrays.asList("李强", "汗水不会骗人", "国家职业健身教练，8年减脂塑形经验。", "13900200001", "动力健身(五四广场店)",
                "青岛市市南区香港中路50号"), texts(coach, R.id.coachName, R.id.coachSign, R.id.coachIntro, R.id.coachTel,
                R.id.businessName, R.id.gymAdress));
        // The coach page banner holds two images.
        assertEquals(2, ((ViewPager) ((Banner) coach.findViewById(R.id.banner)).getChildAt(0)).getAdapter().getCount());

        // The contact button dials the coach's number, and the gym name opens gym 1.
        coach.findViewById(R.id.contactCoach).performClick();
        Intent dial = shadowOf(coach).getNextStartedActivity();
        assertEquals(Arrays.asList(Intent.ACTION_DIAL, "tel:13900200001"), Arrays.asList(dial.getAction(), dial.getDataString()));
        coach.findViewById(R.id.businessName).performClick();
        assertEquals(1, started(coach, GymInfoAcitivty.class).getIntExtra("business_id", 0));
    }
}
