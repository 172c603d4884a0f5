/*
 * Extends EditText with a clear icon placed in the right compound-drawable slot. A TextWatcher
 * adds or removes the icon as the text becomes non-empty or empty. onTouchEvent treats a finger
 * lifted over that slot as a clear request, and the resulting empty text then hides the icon
 * through the same watcher.
 */
package plb.qdlcz.com.qmplb.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText with a clear icon at its right end. The icon shows while there is text; a tap on it
 * empties the box (text watchers see the empty text).
 */
public class ClearEditText extends EditText {
    private Drawable mClearDrawable;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        // Passing editTextStyle keeps the platform's normal EditText look when the view is built
        // from XML.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mClearDrawable = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        // The icon scales with the font. A 40px text size gives a 48px square icon.
        int size = (int) (getTextSize() * 1.2f);
        mClearDrawable.setBounds(0, 0, size, size);
        // Text set by the super constructor, for example from XML, arrives before the watcher
        // exists, so the icon state is set once here.
        setClearIconVisible(length() > 0);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setClearIconVisible(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void setClearIconVisible(boolean visible) {
        // The left, top and bottom drawables are carried over, so only the right slot (index 2)
        // changes.
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A non-null right drawable means the icon is showing. Without it, touches fall through to
        // normal editing.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            int right = getWidth() - getPaddingRight();
            // Only the x position is checked, so a lift at any height inside the icon's column
            // counts. With width 300, right padding 10 and a 40px icon, x from 250 to 290 clears
            // the text.
            if (event.getX() >= right - mClearDrawable.getBounds().width() && event.getX() <= right) {
                // The watcher sees the empty text and removes the icon. Returning true keeps the
                // lift from also moving the cursor.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
