/*
 * Binds a list of DiscoverBean articles to rows showing an image, title, creation time formatted
 * by FriendTime, and favour count. An inflated row is reused by reading its ViewHolder back from
 * the row's tag. dataChanged swaps in a new list and redraws.
 */
package plb.qdlcz.com.qmplb.discover.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.discover.bean.DiscoverBean;
import plb.qdlcz.com.qmplb.tools.FriendTime;

public class DiscoverAdapter extends BaseAdapter {
    private Context context;
    private List<DiscoverBean> mList;

    public DiscoverAdapter(Context context, List<DiscoverBean> mList) {
        this.context = context;
        this.mList = mList;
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
        // Row ids are just positions, so they change when the list changes.
        return position;
    }

    /**
     * Stores the given list reference and asks the list view to rebuild its visible rows.
     */
    public void dataChanged(List<DiscoverBean> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates and caches the child views only when no recycled row is offered, avoiding
        // repeated findViewById on scroll.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.discover_item, null);
            viewHolder = new ViewHolder();
            viewHolder.disPic = (SimpleDraweeView) convertView.findViewById(R.id.disPic);
            viewHolder.articalTitle = (TextView) convertView.findViewById(R.id.articalTitle);
            viewHolder.articalTime = (TextView) convertView.findViewById(R.id.articalTime);
            viewHolder.articalFavor = (TextView) convertView.findViewById(R.id.articalFavor);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }



        viewHolder.articalTitle.setText(mList.get(position).getArtical_title());
        // Appending "" turns the int into text, so setText(CharSequence) is called instead of the
        // overload that treats an int as a resource id.
        viewHolder.articalFavor.setText(mList.get(position).getFavor_num()+"");
        viewHolder.articalTime.setText(FriendTime.friendly_time(mList.get(position).getCreated_at()));
        // The image is loaded from the article's image URI string.
        viewHolder.disPic.setImageURI(mList.get(position).getArtical_img());
        return convertView;
    }

    class ViewHolder {
        private SimpleDraweeView disPic;
        private TextView articalTitle;
        private TextView articalFavor;
        private TextView articalTime;

    }
}
