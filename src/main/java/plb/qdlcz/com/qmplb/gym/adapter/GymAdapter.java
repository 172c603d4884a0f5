/*
 * Binds GymBean entries to the same gold_gym_item layout that GoldGymAdapter uses, adding a gold
 * marker image whose visibility follows the is_gold value. Rows reuse a view holder stored in each
 * view's tag, and dataChanged swaps the list reference before a redraw.
 */
package plb.qdlcz.com.qmplb.gym.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.gym.bean.GymBean;

public class GymAdapter extends BaseAdapter {
    private Context context;
    private List<GymBean> mList;
    public GymAdapter(Context context, List<GymBean> list) {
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
        notifyDataSetChanged();
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if(convertView==null){
            // Inflated from the same layout as GoldGymAdapter, so the gold_img view looked up
            // below must exist in gold_gym_item.
            convertView = LayoutInflater.from(context).inflate(R.layout.gold_gym_item,null);
            viewHolder = new ViewHolder();
            viewHolder.gymPic = (SimpleDraweeView) convertView.findViewById(R.id.gymPic);
            viewHolder.GymName = (TextView) convertView.findViewById(R.id.gymName);
            viewHolder.GymPrice = (TextView) convertView.findViewById(R.id.gymPrice);
            viewHolder.GymDistance = (TextView) convertView.findViewById(R.id.gymDistance);
            viewHolder.GoldImg = (ImageView)convertView.findViewById(R.id.gold_img);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.gymPic.setImageURI(mList.get(position).getBusiness_logo());
        viewHolder.GymName.setText(mList.get(position).business_name);
        viewHolder.GymPrice.setText(mList.get(position).business_price);
        viewHolder.GymDistance.setText("距离"+mList.get(position).distance);
        // A null is_gold and the marker "N" both hide the marker; any other value, including an
        // empty string, shows it. Every path sets visibility because a recycled row carries the
        // previous gym's state, and INVISIBLE rather than GONE keeps the marker's space in the
        // layout either way.
        if(mList.get(position).getIs_gold() == null){
            viewHolder.GoldImg.setVisibility(View.INVISIBLE);
        }else{
            if("N".equals(mList.get(position).getIs_gold())){
                viewHolder.GoldImg.setVisibility(View.INVISIBLE);
            }else{
                viewHolder.GoldImg.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }
    class ViewHolder{
        private SimpleDraweeView gymPic;
        private TextView GymName;
        private TextView GymPrice;
        private TextView GymDistance;
        private ImageView GoldImg;
    }
}
