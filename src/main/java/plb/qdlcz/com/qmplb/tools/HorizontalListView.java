/*
 * Keeps one child view per adapter item and rebuilds all of them whenever the adapter is set or
 * reports a change. onMeasure sums the children's widths into mContentWidth. onLayout places the
 * children in a row and clamps the scroll, and maxScroll derives the scroll limit from that width.
 * onTouchEvent shares mDownX, mLastX and mDragging across a gesture to tell a drag from a tap.
 */
package plb.qdlcz.com.qmplb.tools;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A horizontal list: the adapter's items laid out left to right at their own widths. When they are
 * wider than the view, a sideways drag scrolls them. A tap on an item goes to the
 * OnItemClickListener. Every item is made at once (no recycling): the lists here are short. The
 * items take no touches themselves, so every touch on the row reaches onTouchEvent here.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter mAdapter;
    /**
     * The distance a finger must move before a gesture counts as a drag and not as a tap.
     */
    private final int mTouchSlop;
    /**
     * The total measured width of all children, without padding. It is set in onMeasure and read
     * by maxScroll.
     */
    private int mContentWidth;
    private float mDownX;
    private float mLastX;
    private boolean mDragging;

    /**
     * Both notifications rebuild every child from scratch, because no views are reused.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillChildren();
        }

        @Override
        public void onInvalidated() {
            fillChildren();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unregistered so that its later changes no longer rebuild this view.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        // A new adapter starts at the left end, so the old scroll position is not carried over to
        // different content.
        scrollTo(0, 0);
        fillChildren();
    }

    @Override
    public View getSelectedView() {
        // No selection is kept, so there is never a selected view.
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    private void fillChildren() {
        // The InLayout variants skip a layout request per child. The single requestLayout at the
        // end covers them all.
        removeAllViewsInLayout();
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                // A null convertView asks the adapter for a fresh view every time.
                View child = mAdapter.getView(i, null, this);
                ViewGroup.LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    // A child without params is treated as wrap_content in both directions.
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                addViewInLayout(child, -1, params, true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int innerHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        int maxHeight = 0;
        mContentWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            // A fixed width is used exactly. wrap_content or match_parent get an unbounded width,
            // so each item takes its natural width rather than the view's.
            int childWidthSpec = params.width >= 0
                    ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int childHeightSpec;
            if (params.height >= 0) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
            } else if (heightMode == MeasureSpec.UNSPECIFIED) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            } else if (heightMode == MeasureSpec.EXACTLY && params.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                // With an exact height of 100 and padding of 10 top and 10 bottom, the inner
                // height is 80. A match_parent child gets exactly 80, and any other non-fixed
                // child gets at most 80 in the branch below.
                childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, innerHeight), MeasureSpec.EXACTLY);
            } else {
                childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, innerHeight), MeasureSpec.AT_MOST);
            }
            child.measure(childWidthSpec, childHeightSpec);
            mContentWidth += child.getMeasuredWidth();
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        int width = mContentWidth + getPaddingLeft() + getPaddingRight();
        int height = maxHeight + getPaddingTop() + getPaddingBottom();
        // resolveSize lets an exact or at-most parent size override the summed content size.
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = getPaddingLeft();
        int y = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children are laid out in content coordinates. Scrolling shifts the drawing, not
            // these bounds.
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // If the content or the view changed size, the scroll is pulled back so no blank space is
        // left past the last item.
        scrollTo(Math.min(getScrollX(), maxScroll()), 0);
    }

    private int maxScroll() {
        // The content width minus the inner width, never below 0. With content 600, view 400 and
        // padding 20 on each side, the limit is 600 - 360 = 240.
        return Math.max(0, mContentWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mLastX = mDownX;
                mDragging = false;
                // The gesture is claimed only if a tap or a drag can do something. Otherwise false
                // lets the parent handle it, and no further events of this gesture arrive here.
                return getOnItemClickListener() != null || maxScroll() > 0;
            case MotionEvent.ACTION_MOVE:
                // A drag starts only when there is room to scroll and the finger has passed the
                // touch slop.
                if (!mDragging && maxScroll() > 0 && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                    // Stops a parent, such as a vertical scroller, from taking over the rest of
                    // the gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mDragging) {
                    // Moving the finger left makes mLastX - x positive, which raises the scroll
                    // and reveals items further right. The result is clamped to 0..maxScroll.
                    int target = getScrollX() + (int) (mLastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(maxScroll(), target)), 0);
                }
                mLastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
                if (!mDragging) {
                    // Adding the scroll converts the screen x into the content coordinates the
                    // children were laid out in.
                    clickItemAt(ev.getX() + getScrollX(), ev.getY());
                }
                mDragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture clears the drag and never produces a click.
                mDragging = false;
                return true;
            default:
                return true;
        }
    }

    private void clickItemAt(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The first child whose bounds contain the point receives the click. A point between
            // or beyond the items clicks nothing.
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                performItemClick(child, i, mAdapter.getItemId(i));
                return;
            }
        }
    }
}
