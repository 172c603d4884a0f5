/*
 * Supplies one tag view per string to an adapter-backed view, reusing recycled views through a
 * holder kept in each view's tag.
 */
package plb.qdlcz.com.qmplb.course.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import plb.qdlcz.com.qmplb.R;

/**
 * One small tag per string, for the course cards' horizontal tag row.
 */
public class CourseTagAdapter extends BaseAdapter {
    private Context context;
    /**
     * Kept by reference; the count and texts always come straight from this list, so it must not
     * be null when the view asks for them.
     */
    private List<String> mList;

    public CourseTagAdapter(Context context, List<String> list) {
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
     * Swaps in a new tag list and calls notifyDataSetChanged so the view rebuilds its items.
     */
    public void dataChanged(List<String> tagList){
        mList = tagList;
        notifyDataSetChanged();
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Only a fresh view pays for inflation and findViewById; a recycled one already carries
        // its holder as the tag.
        if(convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.course_tag_item,null);
            viewHolder = new ViewHolder();
            viewHolder.tagName = (TextView) convertView.findViewById(R.id.tag_name);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tagName.setText(mList.get(position));
        return convertView;
    }
    class ViewHolder{
        private TextView tagName;
    }
}
