/*
 * Shows the "my orders" screen: a header with a back button and a fixed title, and two swipeable
 * tabs, one for course orders and one for card orders. onCreate makes the status bar translucent
 * with dark icons on KitKat and later, inflates the layout, and then calls bindViews and
 * initTabLayout. initTabLayout fills two parallel arrays of titles and fragments, and the inner
 * adapter reads them by page position. Linking the TabLayout to the ViewPager makes the tabs take
 * their labels from that adapter.
 */
package plb.qdlcz.com.qmplb.course.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.card.fragment.CardOrderFragment;
import plb.qdlcz.com.qmplb.course.fragment.CourseOrderFragment;

public class OrderActivity extends FragmentActivity {
    private LinearLayout BackLayout;
    private  TextView HeaderTitle;
    private TabLayout tabLayout = null;
    private ViewPager viewPager;
    /**
     * Parallel arrays indexed by tab position. Their shared length of 2 is the page count, and
     * each slot must be filled before the adapter is attached.
     */
    private Fragment[] mFragmentArrays = new Fragment[2];
    private String[] mTabTitles = new String[2];

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  //设置透明状态栏
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);  //实现状态栏图标和文字颜色为暗色
        }
        setContentView(R.layout.my_order_layout);
        // Both helpers look up views with findViewById, so they must run after setContentView.
        // Before it the lookups would return null and the calls on them would throw.
        bindViews();
        initTabLayout();

    }

    private void bindViews(){
        BackLayout = (LinearLayout) findViewById(R.id.backLayout);
        BackLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Ends this activity when the back area is tapped.
                OrderActivity.this.finish();
            }
        });
        HeaderTitle = (TextView) findViewById(R.id.header_title);
        HeaderTitle.setText("我的订单");

    }

    private void initTabLayout() {
        tabLayout = (TabLayout) findViewById(R.id.tablayout);

        viewPager = (ViewPager) findViewById(R.id.tab_viewpager);
        // 设置缓存个数1
        viewPager.setOffscreenPageLimit(1);

        // 设置数据源
        List<String> weekList = new ArrayList<String>();
        weekList.add("课程");
        weekList.add("会员卡");


        // 设置标题
        mTabTitles[0] = "课程";
        // Position 0 pairs the title "课程" with CourseOrderFragment. The adapter reads both arrays
        // with the same index, so the two must stay aligned.
        mFragmentArrays[0] = new CourseOrderFragment();

        mTabTitles[1] = "会员卡";
        mFragmentArrays[1] = new CardOrderFragment();

        // 设置TabMode为可水平滚动
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // 设置ViewPager的适配器
        final PagerAdapter pagerAdapter = new MyViewPagerAdapter(
                getSupportFragmentManager());
        // The adapter reads the arrays only when the pager asks for pages, which is why the arrays
        // are filled above first.
        viewPager.setAdapter(pagerAdapter);

        // 使得TabLayout与ViewPager创建联系
        tabLayout.setupWithViewPager(viewPager);

    }

    /**
     * A non-static inner class, so it reads the activity's arrays directly instead of holding
     * copies.
     */
    final class MyViewPagerAdapter extends FragmentPagerAdapter {

        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The pager asks for an item only when it has no fragment stored for that position. It
            // gets the instance built in initTabLayout.
            return mFragmentArrays[position];
        }

        @Override
        public int getCount() {
            return mFragmentArrays.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // setupWithViewPager uses these strings as the tab labels.
            return mTabTitles[position];
        }

    }
}
