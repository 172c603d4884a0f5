// Stand-in for com.cjj.MaterialRefreshLayout of the cjj material refresh library (not served here).
// It wraps one scrolling child: pulling down at the top calls onRefresh, pulling up at the end calls
// onRefreshLoadMore (load-more is always on).
package com.cjj;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

public class MaterialRefreshLayout extends FrameLayout {

    private static final int NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = -1;
    private static final int WAVE_COLOR = 0x22000000;

    private final int touchSlop;
    private final int barHeight;
    private final ProgressBar header;
    private final ProgressBar footer;

    private MaterialRefreshListener listener;
    private boolean isOverlay = false;
    private boolean isShowWave = true;
    private boolean refreshing;
    private boolean loadingMore;
    private float downY;
    private int pullMode = NONE;
    private float pullOffset;

    public MaterialRefreshLayout(Context context) {
        this(context, null);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        barHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56,
                getResources().getDisplayMetrics());
        header = newBar(context, Gravity.TOP);
        footer = newBar(context, Gravity.BOTTOM);
    }

    private ProgressBar newBar(Context context, int gravity) {
        ProgressBar bar = new ProgressBar(context);
        int pad = barHeight / 6;
        bar.setPadding(pad, pad, pad, pad);
        bar.setVisibility(GONE);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight, gravity));
        return bar;
    }

    public void setMaterialRefreshListener(MaterialRefreshListener listener) {
        this.listener = listener;
    }

    /** true: the progress shows over the list instead of pushing it. */
    public void setIsOverLay(boolean isOverLay) {
        this.isOverlay = isOverLay;
    }

    /** true: the progress sits on a shaded band. */
    public void setWaveShow(boolean isShowWave) {
        this.isShowWave = isShowWave;
    }

    public void finishRefresh() {
        refreshing = false;
        header.setVisibility(GONE);
        if (pullMode == NONE) {
            moveContent(0);
        }
    }

    public void finishRefreshLoadMore() {
        loadingMore = false;
        footer.setVisibility(GONE);
        if (pullMode == NONE) {
            moveContent(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pullMode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                View target = scrollTarget();
                if (target == null || refreshing || loadingMore) {
                    break;
                }
                if (dy > touchSlop && !target.canScrollVertically(-1)) {
                    pullMode = PULL_DOWN;
                } else if (dy < -touchSlop && !target.canScrollVertically(1)) {
                    pullMode = PULL_UP;
                }
                if (pullMode != NONE) {
                    downY = ev.getY();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pullMode == NONE) {
                    View target = scrollTarget();
                    float dy = ev.getY() - downY;
                    if (target != null && !refreshing && !loadingMore) {
                        if (dy > touchSlop && !target.canScrollVertically(-1)) {
                            pullMode = PULL_DOWN;
                            downY = ev.getY();
                        } else if (dy < -touchSlop && !target.canScrollVertically(1)) {
                            pullMode = PULL_UP;
                            downY = ev.getY();
                        }
                    }
                    return true;
                }
                pullOffset = (ev.getY() - downY) / 2;
                if (pullMode == PULL_DOWN) {
                    pullOffset = Math.max(0, Math.min(pullOffset, barHeight * 2));
                    showBar(header, pullOffset > 0);
                } else {
                    pullOffset = Math.min(0, Math.max(pullOffset, -barHeight * 2));
                    showBar(footer, pullOffset < 0);
                }
                moveContent(pullOffset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release(ev.getActionMasked() == MotionEvent.ACTION_UP);
                return true;
            default:
                return true;
        }
    }

    private void release(boolean up) {
        int mode = pullMode;
        pullMode = NONE;
        boolean far = Math.abs(pullOffset) >= barHeight;
        pullOffset = 0;
        if (mode == PULL_DOWN && up && far) {
            refreshing = true;
            showBar(header, true);
            moveContent(barHeight);
            if (listener != null) {
                listener.onRefresh(this);
            }
        } else if (mode == PULL_UP && up && far) {
            loadingMore = true;
            showBar(footer, true);
            moveContent(-barHeight);
            if (listener != null) {
                listener.onRefreshLoadMore(this);
            }
        } else {
            if (!refreshing) {
                header.setVisibility(GONE);
            }
            if (!loadingMore) {
                footer.setVisibility(GONE);
            }
            moveContent(0);
        }
    }

    private void showBar(ProgressBar bar, boolean show) {
        bar.setBackgroundColor(isShowWave ? WAVE_COLOR : 0);
        bar.setVisibility(show ? VISIBLE : GONE);
        bar.bringToFront();
    }

    private void moveContent(float offset) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) {
                child.setTranslationY(isOverlay ? 0 : offset);
            }
        }
    }

    /** The list (or scroll view) inside, else the wrapped child itself. */
    private View scrollTarget() {
        View content = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) {
                content = child;
                break;
            }
        }
        if (content == null) {
            return null;
        }
        View found = findScrolling(content);
        return found != null ? found : content;
    }

    private static View findScrolling(View view) {
        if (view instanceof AbsListView || view instanceof ScrollView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findScrolling(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
