/*
 * Clips what an ImageView paints to a rounded rectangle. The path is rebuilt each time the view's
 * size changes and applied in every onDraw.
 */
package plb.qdlcz.com.qmplb.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is clipped to a rectangle with 8dp rounded corners.
 */
public class XCRoundRectImageView extends ImageView {
    private final Path mClipPath = new Path();
    private final float mRadius;

    public XCRoundRectImageView(Context context) {
        this(context, null);
    }

    public XCRoundRectImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XCRoundRectImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 8dp in pixels: on a density-2 screen the corner radius is 16 px.
        mRadius = 8 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mClipPath.reset();
        // The path covers the whole view from its own origin, matching the canvas coordinates
        // onDraw receives.
        mClipPath.addRoundRect(new RectF(0, 0, w, h), mRadius, mRadius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Only what ImageView paints in onDraw is clipped, so the background, drawn before onDraw,
        // keeps square corners. save and restore keep the clip from reaching anything drawn
        // afterward.
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
