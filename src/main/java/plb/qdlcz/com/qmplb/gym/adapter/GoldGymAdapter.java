/*
 * Binds GymBean entries to rows of the gold_gym_item layout, filling the picture from the business
 * logo URI and the name, price and distance texts. A view holder kept in each row's tag lets
 * recycled rows skip the child lookups, and dataChanged replaces the held list reference before
 * asking the list view to redraw.
 */
package plb.qdlcz.com.qmplb.gym.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.gym.bean.GymBean;

public class GoldGymAdapter extends BaseAdapter {
    private Context context;
    private List<GymBean> mList;

    public GoldGymAdapter(Context context, List<GymBean> list) {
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

    public void dataChanged(List<GymBean> beanList){
        mList = beanList;
        // This makes the list view call getCount and getView again, now reading the new list.
        notifyDataSetChanged();
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Inflate and look up child views only when no recycled row is offered; otherwise reuse
        // the holder stored in the tag.
        if(convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.gold_gym_item,null);
            viewHolder = new ViewHolder();
            viewHolder.gymPic = (SimpleDraweeView) convertView.findViewById(R.id.gymPic);
            viewHolder.GymName = (TextView) convertView.findViewById(R.id.gymName);
            viewHolder.GymPrice = (TextView) convertView.findViewById(R.id.gymPrice);
            viewHolder.GymDistance = (TextView) convertView.findViewById(R.id.gymDistance);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.gymPic.setImageURI(mList.get(position).getBusiness_logo());
        viewHolder.GymName.setText(mList.get(position).business_name);
        viewHolder.GymPrice.setText(mList.get(position).business_price);
        // The distance is prefixed with the label 距离 and shown as given, so a distance of 500 is
        // displayed as 距离500.
        viewHolder.GymDistance.setText("距离"+mList.get(position).distance);

        return convertView;
    }
    class ViewHolder{
        private SimpleDraweeView gymPic;
        private TextView GymName;
        private TextView GymPrice;
        private TextView GymDistance;
    }

}
