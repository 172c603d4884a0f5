package plb.qdlcz.com.qmplb.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import plb.qdlcz.com.qmplb.R;

/**
 * Five stars in a row showing a mark from 0 to 5: each star is filled in colorPrimary as far as
 * the mark reaches (a mark of 3.5 fills three and a half stars), the rest is line_gray.
 * The star size is the view's height less padding; every layout gives the bar a fixed height.
 */
public class StarBar extends View {
    private static final int STAR_COUNT = 5;
    private final Paint mEmptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFullPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mStarPath = new Path();
    protected float mStarMark;
    private float mStarSize;
    private float mStarGap;

    public StarBar(Context context) {
        this(context, null);
    }

    public StarBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StarBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mEmptyPaint.setColor(ContextCompat.getColor(context, R.color.line_gray));
        mFullPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    public void setStarMark(float mark) {
        mStarMark = Math.max(0, Math.min(STAR_COUNT, mark));
        invalidate();
    }

    /**
     * The mark at x: whole stars left of x plus the covered part of the star under x.
     */
    float markAt(float x) {
        float pos = x - getPaddingLeft();
        if (pos <= 0) {
            return 0;
        }
        int index = (int) (pos / (mStarSize + mStarGap));
        float within = Math.min(1f, (pos - index * (mStarSize + mStarGap)) / mStarSize);
        return Math.min(STAR_COUNT, index + within);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int padV = getPaddingTop() + getPaddingBottom();
        mStarSize = Math.max(1, MeasureSpec.getSize(heightMeasureSpec) - padV);
        mStarGap = mStarSize / 4;
        int width = (int) (STAR_COUNT * mStarSize + (STAR_COUNT - 1) * mStarGap) + getPaddingLeft() + getPaddingRight();
        int height = (int) mStarSize + padV;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
        buildStar();
    }

    private void buildStar() {
        float outer = mStarSize / 2;
        float inner = outer * 0.38f;
        mStarPath.reset();
        for (int i = 0; i < 10; i++) {
            double angle = Math.toRadians(-90 + 36 * i);
            float r = i % 2 == 0 ? outer : inner;
            float x = outer + (float) (r * Math.cos(angle));
            float y = outer + (float) (r * Math.sin(angle));
            if (i == 0) {
                mStarPath.moveTo(x, y);
            } else {
                mStarPath.lineTo(x, y);
            }
        }
        mStarPath.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        for (int i = 0; i < STAR_COUNT; i++) {
            canvas.save();
            canvas.translate(left, top);
            canvas.drawPath(mStarPath, mEmptyPaint);
            float fill = Math.max(0, Math.min(1, mStarMark - i));
            if (fill > 0) {
                canvas.clipRect(0, 0, mStarSize * fill, mStarSize);
                canvas.drawPath(mStarPath, mFullPaint);
            }
            canvas.restore();
            left += mStarSize + mStarGap;
        }
    }
}
