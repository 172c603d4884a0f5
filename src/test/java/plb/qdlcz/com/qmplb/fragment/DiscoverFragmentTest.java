/*
 * Tests the discover page of the main screen with a signed-in user. The fragment is reached
 * through TestSupport.page(GoneFragment.class), and its host activity and view are kept in fields
 * for the list helpers. The tests check paging by pulls, the intent an article row starts, and a
 * refresh after the backend's articles are removed.
 */
package plb.qdlcz.com.qmplb.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static plb.qdlcz.com.qmplb.TestSupport.PWD;
import static plb.qdlcz.com.qmplb.TestSupport.page;
import static plb.qdlcz.com.qmplb.TestSupport.pull;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.BackendServer;
import plb.qdlcz.com.qmplb.MainFragmentActivity;
import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.TestSupport;
import plb.qdlcz.com.qmplb.discover.activity.AgentWebviewActivity;
import plb.qdlcz.com.qmplb.discover.bean.DiscoverBean;

/** Issue 6, job 6: the discover page (page 2 of the main screen) and its article pages. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverFragmentTest {
    private MainFragmentActivity main;
    private View page;

    @Before
    public void setUp() {
        TestSupport.startBackend();
    }

    private ListView list() {
        return page.findViewById(R.id.list);
    }

    private List<Integer> ids() {
        return TestSupport.items(list(), DiscoverBean::getArtical_id);
    }

    @Test
    public void articlesPageFromOneAndOpenWithTheirIdAndTheUser() {
        int user = TestSupport.signIn("13900000003", PWD);
        // The fragment comes first, and the main activity is taken from it instead of being built
        // here.
        Fragment discover = page(GoneFragment.class);
        main = (MainFragmentActivity) discover.getActivity();
        main.findViewById(R.id.AlphaViewGone).performClick();
        // The AlphaViewGone button selects pager item 2.
        assertEquals(2, main.viewPager.getCurrentItem());
        page = discover.getView();
        // Articles are listed newest first, five per page.
        assertEquals(Arrays.asList(7, 6, 5, 4, 3), ids());
        pull(page, false);
        assertEquals(Arrays.asList(7, 6, 5, 4, 3, 2, 1), ids());
        pull(page, false);
        // The third pull finds no more articles: a toast shows and the seven rows stay.
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
        assertEquals(7, ids().size());
        pull(page, true);
        assertEquals(Arrays.asList(7, 6, 5, 4, 3), ids());

        list().performItemClick(null, 1, 1);
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(AgentWebviewActivity.class.getName(), article.getComponent().getClassName());
        // Row 1 is article 6, so its base URL is read from item 1 of the server's first page; the
        // intent adds artical_id and user_id to it.
        JSONObject six = TestSupport.call("artical/getArticalList", "pageNumber", "1").getJSONArray("data").getJSONObject(1);
        assertEquals(six.getString("artical_url") + "?artical_id=6&user_id=" + user, article.getStringExtra("url"));
        assertEquals("文章详情", article.getStringExtra("header"));

        // slip 1: an empty first page on refresh clears the old rows, without a toast
        BackendServer.removeArticles();
        // Clearing earlier toasts lets the null check below see only what this refresh raised.
        ShadowToast.reset();
        pull(page, true);
        assertEquals(Collections.emptyList(), ids());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
