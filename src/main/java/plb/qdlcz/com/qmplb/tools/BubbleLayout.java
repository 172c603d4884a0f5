/*
 * Draws a filled rounded box with a small downward triangle centred under it, behind the
 * LinearLayout's own children. The constructor fixes the sizes in pixels, reserves room for the
 * triangle with extra bottom padding and turns drawing on. onSizeChanged rebuilds one Path for the
 * current size, and onDraw fills that path before the children are drawn.
 */
package plb.qdlcz.com.qmplb.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import plb.qdlcz.com.qmplb.R;

/**
 * A speech bubble in colorPrimary: a rounded box with an arrow at the bottom centre, pointing down
 * at the scan button. The arrow's height is added to the bottom padding so children stay in the box.
 */
public class BubbleLayout extends LinearLayout {
    /**
     * Paint and path are created once and reused on every draw, so no objects are allocated per
     * frame.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final float mRadius;
    private final float mArrowHeight;

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Converts 6dp to pixels. At density 3 the radius and the arrow height are both 18px.
        float density = getResources().getDisplayMetrics().density;
        mRadius = 6 * density;
        mArrowHeight = 6 * density;
        mPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        mPaint.setStyle(Paint.Style.FILL);
        // A LinearLayout without a background skips onDraw by default. This call makes the view
        // draw its bubble.
        setWillNotDraw(false);
        // The padding grows by the arrow height, so children are laid out inside the box and not
        // over the triangle.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(),
                getPaddingBottom() + (int) mArrowHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Builds the path once per size change instead of on every draw. With w=200, h=100 and an
        // 18px arrow, the box ends at y=82 and the triangle runs from (82,82) to (100,100) to
        // (118,82).
        float boxBottom = h - mArrowHeight;
        mPath.reset();
        mPath.addRoundRect(new RectF(0, 0, w, boxBottom), mRadius, mRadius, Path.Direction.CW);
        mPath.moveTo(w / 2f - mArrowHeight, boxBottom);
        mPath.lineTo(w / 2f, h);
        mPath.lineTo(w / 2f + mArrowHeight, boxBottom);
        mPath.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is filled before super.onDraw, so the bubble sits beneath any content the view
        // draws itself.
        canvas.drawPath(mPath, mPaint);
        super.onDraw(canvas);
    }
}
