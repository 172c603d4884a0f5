// Stand-in for com.cjj.MaterialRefreshLayout of the cjj material refresh library (not served here).
// It wraps one list: pulling down at the top calls onRefresh, pulling up at the end calls
// onRefreshLoadMore (load-more is always on).
package com.cjj;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class MaterialRefreshLayout extends FrameLayout {

    private static final int NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = -1;
    private static final int WAVE_COLOR = 0x22000000;

    private final int touchSlop;
    private final int barHeight;
    private View content;
    private ProgressBar header;
    private ProgressBar footer;

    private MaterialRefreshListener listener;
    private boolean isShowWave = true;
    private boolean refreshing;
    private boolean loadingMore;
    private float downY;
    private int pullMode = NONE;
    private float pullOffset;

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        barHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56,
                getResources().getDisplayMetrics());
    }

    /** The list comes from the layout file; the progress bars are added after it, so they show over it. */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        header = newBar(Gravity.TOP);
        footer = newBar(Gravity.BOTTOM);
    }

    private ProgressBar newBar(int gravity) {
        // A plain platform ProgressBar stands in here for the library's own circular progress
        // view.
        ProgressBar bar = new ProgressBar(getContext());
        int pad = barHeight / 6;
        bar.setPadding(pad, pad, pad, pad);
        bar.setVisibility(GONE);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight, gravity));
        return bar;
    }

    public void setMaterialRefreshListener(MaterialRefreshListener listener) {
        this.listener = listener;
    }

    /** The progress always pushes the list; callers only ask for that (false). */
    public void setIsOverLay(boolean isOverLay) {
    }

    /** true: the progress sits on a shaded band. */
    public void setWaveShow(boolean isShowWave) {
        this.isShowWave = isShowWave;
    }

    public void finishRefresh() {
        refreshing = false;
        header.setVisibility(GONE);
        if (pullMode == NONE) {
            content.setTranslationY(0);
        }
    }

    public void finishRefreshLoadMore() {
        loadingMore = false;
        footer.setVisibility(GONE);
        if (pullMode == NONE) {
            content.setTranslationY(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pullMode = NONE;
                return false;
            case MotionEvent.ACTION_MOVE:
                return startPull(ev.getY());
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (pullMode == NONE) {
                    startPull(ev.getY());
                    break;
                }
                pullOffset = (ev.getY() - downY) / 2;
                if (pullMode == PULL_DOWN) {
                    pullOffset = Math.max(0, Math.min(pullOffset, barHeight * 2));
                    showBar(header, pullOffset > 0);
                } else {
                    pullOffset = Math.min(0, Math.max(pullOffset, -barHeight * 2));
                    showBar(footer, pullOffset < 0);
                }
                content.setTranslationY(pullOffset);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release(ev.getActionMasked() == MotionEvent.ACTION_UP);
                break;
            default:
                break;
        }
        return true;
    }

    /** Starts a pull when the finger went past the slop toward an end the list can't scroll past. */
    private boolean startPull(float y) {
        float dy = y - downY;
        if (refreshing || loadingMore) {
            return false;
        }
        if (dy > touchSlop && !content.canScrollVertically(-1)) {
            pullMode = PULL_DOWN;
        } else if (dy < -touchSlop && !content.canScrollVertically(1)) {
            pullMode = PULL_UP;
        } else {
            return false;
        }
        downY = y;
        return true;
    }

    private void release(boolean up) {
        int mode = pullMode;
        pullMode = NONE;
        boolean far = Math.abs(pullOffset) >= barHeight;
        pullOffset = 0;
        if (mode == PULL_DOWN && up && far) {
            refreshing = true;
            showBar(header, true);
            content.setTranslationY(barHeight);
            if (listener != null) {
                listener.onRefresh(this);
            }
        } else if (mode == PULL_UP && up && far) {
            loadingMore = true;
            showBar(footer, true);
            content.setTranslationY(-barHeight);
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
            content.setTranslationY(0);
        }
    }

    private void showBar(ProgressBar bar, boolean show) {
        // A flat translucent band stands in for the wave that the library draws behind its
        // progress circle; isShowWave only turns that band on or off.
        bar.setBackgroundColor(isShowWave ? WAVE_COLOR : 0);
        bar.setVisibility(show ? VISIBLE : GONE);
    }
}
