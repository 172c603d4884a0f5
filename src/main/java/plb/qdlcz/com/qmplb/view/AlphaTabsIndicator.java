/*
 * Links a row of tab children to a ViewPager in both directions: taps switch pages, and page
 * changes relight the tabs.
 */
package plb.qdlcz.com.qmplb.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The bottom tab bar. Child i stands for page i of the pager: a tap on it shows that page, and the
 * tab of the shown page is lit.
 */
public class AlphaTabsIndicator extends LinearLayout {
    private ViewPager mViewPager;

    public AlphaTabsIndicator(Context context) {
        super(context);
    }

    public AlphaTabsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlphaTabsIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Call this after the children exist, since only the children present now get click handlers;
     * child positions must match page positions.
     */
    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        for (int i = 0; i < getChildCount(); i++) {
            final int index = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing false jumps straight to the page without a scroll animation.
                    mViewPager.setCurrentItem(index, false);
                }
            });
        }
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                lightTab(position);
            }
        });
        // The page-change listener fires only on later changes, so the current page's tab is lit
        // here once.
        lightTab(mViewPager.getCurrentItem());
    }

    private void lightTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children that are not AlphaTabView still count toward the index but are left alone.
            if (child instanceof AlphaTabView) {
                ((AlphaTabView) child).setLit(i == position);
            }
        }
    }
}
