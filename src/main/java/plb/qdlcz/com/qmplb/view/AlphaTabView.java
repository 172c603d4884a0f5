/*
 * A TextView whose top compound drawable is fixed at 24dp square and tinted together with its
 * text. The tab bar switches it between the lit and unlit colours through setLit, and it starts
 * unlit.
 */
package plb.qdlcz.com.qmplb.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import plb.qdlcz.com.qmplb.R;

/**
 * One bottom tab: the icon from android:drawableTop over the android:text label. The lit tab is
 * drawn in colorPrimary, the others in text_gray.
 */
public class AlphaTabView extends TextView {

    public AlphaTabView(Context context) {
        this(context, null);
    }

    public AlphaTabView(Context context, AttributeSet attrs) {
        // Passing textViewStyle keeps the theme's normal TextView styling when the view is
        // inflated from XML.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AlphaTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Index 1 of the compound drawables is the top one.
        Drawable icon = getCompoundDrawables()[1];
        if (icon != null) {
            int size = (int) (24 * getResources().getDisplayMetrics().density);
            // mutate gives this view its own drawable state, so the colour filter does not tint
            // other users of the same icon resource.
            icon = icon.mutate();
            icon.setBounds(0, 0, size, size);
            setCompoundDrawables(null, icon, null, null);
        }
        setLit(false);
    }

    void setLit(boolean lit) {
        int color = ContextCompat.getColor(getContext(), lit ? R.color.colorPrimary : R.color.text_gray);
        setTextColor(color);
        Drawable icon = getCompoundDrawables()[1];
        if (icon != null) {
            // SRC_IN keeps the icon's shape and replaces its colours with the tab colour.
            icon.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        }
    }
}
