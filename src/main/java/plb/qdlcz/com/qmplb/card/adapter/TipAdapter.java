/*
 * Feeds a list view one text row per string, reusing recycled rows through a holder stored in each
 * row's tag; dataChanged swaps in a new list and redraws.
 */
package plb.qdlcz.com.qmplb.card.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import plb.qdlcz.com.qmplb.R;

/**
 * One line per rule or tip of a vip card.
 */
public class TipAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, not copied, so changes made to the caller's list show up at the next
     * redraw; a null list makes getCount throw.
     */
    private List<String> mList;

    public TipAdapter(Context context, List<String> list) {
        this.context = context;
        mList = list;
    }
    @Override
    public int getCount() {
        return mList.size();
    }
    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the list, then notifies the view so it calls getCount and getView again.
     */
    public void dataChanged(List<String> tipList){
        mList = tipList;
        notifyDataSetChanged();
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row is inflated and its text view looked up once; recycled rows get the holder
        // back from their tag, skipping findViewById.
        if(convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.tip_item,null);
            viewHolder = new ViewHolder();
            viewHolder.tipText = (TextView) convertView.findViewById(R.id.tip_text);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tipText.setText(mList.get(position));
        return convertView;
    }
    class ViewHolder{
        private TextView tipText;
    }
}
