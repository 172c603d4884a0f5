/*
 * The button itself is a horizontal row holding a TextView and a drawn arrow. setData replaces the
 * entries, and mSelected keeps the chosen index. onClick either closes an open popup or has
 * showList build a fresh full-width ListView popup. A row click updates mSelected and the label,
 * dismisses the popup and then calls the listener.
 */
package plb.qdlcz.com.qmplb.tools.dropdown;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import plb.qdlcz.com.qmplb.R;

/**
 * A filter button: the chosen entry's name with a small down arrow. A tap opens the entries in a
 * list below the button; a pick shows that name, closes the list and reports the entry's index.
 */
public class DropdownButton extends LinearLayout implements View.OnClickListener {
    private final TextView mText;
    private List<DropBean> mData = new ArrayList<>();
    /**
     * Index into mData of the shown entry; starts at 0 and is reset to 0 whenever new data is too
     * short to hold it.
     */
    private int mSelected;
    /**
     * Null until the first showList; replaced by a new PopupWindow each time the list opens.
     */
    private PopupWindow mPopup;
    private OnDropItemSelectListener mListener;

    public interface OnDropItemSelectListener {
        void onDropItemSelect(int position);
    }

    public DropdownButton(Context context) {
        this(context, null);
    }

    public DropdownButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DropdownButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Keeps the button at least 40dp tall whatever the text size.
        setMinimumHeight((int) (40 * density));

        mText = new TextView(context);
        mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mText.setTextColor(ContextCompat.getColor(context, R.color.text_dark));
        mText.setSingleLine(true);
        addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // A downward triangle drawn in an 8 by 5 unit space; PathShape scales it to the 8dp by 5dp
        // bounds of the arrow view.
        Path arrow = new Path();
        arrow.moveTo(0, 0);
        arrow.lineTo(8, 0);
        arrow.lineTo(4, 5);
        arrow.close();
        ShapeDrawable arrowDrawable = new ShapeDrawable(new PathShape(arrow, 8, 5));
        arrowDrawable.getPaint().setColor(ContextCompat.getColor(context, R.color.text_gray));
        ImageView arrowView = new ImageView(context);
        arrowView.setImageDrawable(arrowDrawable);
        LayoutParams arrowParams = new LayoutParams((int) (8 * density), (int) (5 * density));
        arrowParams.leftMargin = (int) (4 * density);
        addView(arrowView, arrowParams);

        setOnClickListener(this);
    }

    /**
     * Shows the given entries. The chosen index is kept while it is still in the list, otherwise
     * the first entry is shown.
     */
    public void setData(List<DropBean> data) {
        mData = data;
        // With mSelected at 3 and a new list of two entries, the index falls back to 0; with four
        // or more entries it stays at 3.
        if (mSelected >= mData.size()) {
            mSelected = 0;
        }
        // An empty list shows no text, and onClick then never opens it.
        mText.setText(mData.isEmpty() ? "" : mData.get(mSelected).getName());
    }

    public void setOnDropItemSelectListener(OnDropItemSelectListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // With no entries there is nothing to list, so the tap is ignored.
        if (mData.isEmpty()) {
            return;
        }
        // A second tap while the list is open closes it instead of stacking another popup.
        if (mPopup != null && mPopup.isShowing()) {
            mPopup.dismiss();
            return;
        }
        showList();
    }

    private void showList() {
        final Context context = getContext();
        final int primary = ContextCompat.getColor(context, R.color.colorPrimary);
        final int dark = ContextCompat.getColor(context, R.color.text_dark);
        List<String> names = new ArrayList<>();
        for (DropBean bean : mData) {
            names.add(bean.getName());
        }
        ListView listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView item = (TextView) super.getView(position, convertView, parent);
                item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                // Size and colour are set on every call because a recycled convertView keeps the
                // look of the row it showed before; the chosen row is drawn in colorPrimary.
                item.setTextColor(position == mSelected ? primary : dark);
                return item;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // State and label change before the listener runs, so a listener that reads the
                // button sees the new choice.
                mSelected = position;
                mText.setText(mData.get(position).getName());
                mPopup.dismiss();
                if (mListener != null) {
                    mListener.onDropItemSelect(position);
                }
            }
        });
        int width = getResources().getDisplayMetrics().widthPixels;
        // Full screen width. focusable true lets the popup take back presses, and the white
        // background with outside touch lets a tap outside close it.
        mPopup = new PopupWindow(listView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        mPopup.setOutsideTouchable(true);
        int[] location = new int[2];
        getLocationOnScreen(location);
        // Shifting left by the button's own screen x puts the popup's left edge at the screen
        // edge: a button at x 120 gets an offset of -120.
        mPopup.showAsDropDown(this, -location[0], 0);
    }
}
