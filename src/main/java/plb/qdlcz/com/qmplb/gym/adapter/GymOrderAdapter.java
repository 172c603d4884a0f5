/*
 * Binds GymOrderBean entries to rows of the gym_order_item layout showing the order date, gym
 * name, duration, a price line and the order money. The price line depends on order_type. Two
 * views, one for a pending comment and one for a finished comment, are toggled from is_comment.
 * Holders are cached in each row's tag, and dataChanged swaps the list reference before a redraw.
 */
package plb.qdlcz.com.qmplb.gym.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.gym.bean.GymOrderBean;

public class GymOrderAdapter extends BaseAdapter {
    private Context context;
    private List<GymOrderBean> mList;
    public GymOrderAdapter(Context context, List<GymOrderBean> list) {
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

    public void dataChanged(List<GymOrderBean> beanList){
        mList = beanList;
        notifyDataSetChanged();
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if(convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.gym_order_item,null);
            viewHolder = new ViewHolder();
            viewHolder.mOrderDate = (TextView) convertView.findViewById(R.id.orderDate);
            viewHolder.mGymName = (TextView) convertView.findViewById(R.id.gymName);
            viewHolder.mDuration = (TextView) convertView.findViewById(R.id.duration);
            viewHolder.mSinglePrice = (TextView) convertView.findViewById(R.id.singlePrice);
            viewHolder.mMoney = (TextView) convertView.findViewById(R.id.money);
            viewHolder.mComment = (TextView) convertView.findViewById(R.id.comment);
            viewHolder.mComented = (TextView) convertView.findViewById(R.id.commented);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.mDuration.setText(mList.get(position).duration);
        viewHolder.mGymName.setText(mList.get(position).business_name);
        viewHolder.mMoney.setText(mList.get(position).order_money);
        int  order_type = mList.get(position).order_type;
        // Type 1 shows the first-time privilege label 首次特权 and type 2 the sharing privilege label
        // 分享特权 in place of a price; any other type falls through to the hourly price.
        if(order_type==1){
            viewHolder.mSinglePrice.setText("首次特权");
        }
        else if(order_type==2){
            viewHolder.mSinglePrice.setText("分享特权");
        }
        else{
            // A price of "30" is shown as "30元/小时". A null price sets an empty string so that a
            // recycled row doesn't keep the previous order's price.
            if(mList.get(position).order_single_price != null){
                viewHolder.mSinglePrice.setText(mList.get(position).order_single_price+"元/小时");
            }else{
                viewHolder.mSinglePrice.setText("");
            }

        }
        String comment = mList.get(position).is_comment;
        // "N" shows the comment view and hides the commented one, and "Y" does the opposite. Any
        // other value, null included, leaves both as the recycled row last had them.
        if("N".equals(comment)){
            viewHolder.mComment.setVisibility(View.VISIBLE);
            viewHolder.mComented.setVisibility(View.GONE);
        }else if ("Y".equals(comment)){
            viewHolder.mComment.setVisibility(View.GONE);
            viewHolder.mComented.setVisibility(View.VISIBLE);
        }
        viewHolder.mOrderDate.setText(mList.get(position).order_date);
        return convertView;
    }
    class ViewHolder{
        private TextView mOrderDate;
        private TextView mGymName;
        private TextView mDuration;
        private TextView mSinglePrice;
        private TextView mMoney;
        private TextView mComment;
        private TextView mComented;
    }
}
