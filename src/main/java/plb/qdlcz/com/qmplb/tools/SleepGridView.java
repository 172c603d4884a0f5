package plb.qdlcz.com.qmplb.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that shows all its cells at full height, for use inside a ScrollView or a list row.
 */
public class SleepGridView extends GridView {

    public SleepGridView(Context context) {
        super(context);
    }

    public SleepGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SleepGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
