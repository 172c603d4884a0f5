package plb.qdlcz.com.qmplb.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A StarBar the user rates on: a tap or a drag sets the mark at the finger. With integer marks on,
 * a touch on any part of a star counts as that whole star.
 */
public class TouchStarBar extends StarBar {
    private boolean mIntegerMark;

    public TouchStarBar(Context context) {
        this(context, null);
    }

    public TouchStarBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchStarBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIntegerMark(boolean integerMark) {
        mIntegerMark = integerMark;
    }

    public float getStarMark() {
        return mStarMark;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float mark = markAt(event.getX());
                setStarMark(mIntegerMark ? (float) Math.ceil(mark) : mark);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
