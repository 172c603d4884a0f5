/*
 * Makes a ListView measure every row and take their full combined height.
 */
package plb.qdlcz.com.qmplb.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that shows all its rows at full height, for use inside a ScrollView.
 */
public class SleepListView extends ListView {

    public SleepListView(Context context) {
        super(context);
    }

    public SleepListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SleepListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size the 30 size bits of a MeasureSpec can hold.
        // With AT_MOST, ListView measures all rows and reports their total height instead of one
        // screen's worth, so it never scrolls by itself.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
