/*
 * Binds each CouponBean into three text views of a new or recycled row, reusing rows through a
 * holder in their tag; dataChanged swaps the list and redraws.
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
import plb.qdlcz.com.qmplb.gym.bean.CouponBean;

/**
 * Coupon rows: the amount off, the spend it needs, and the dates it is valid.
 */
public class CouponAdapter extends BaseAdapter {
    private Context context;
    private List<CouponBean> mList;

    public CouponAdapter(Context context, List<CouponBean> list) {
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
     * Replaces the list reference and notifies the view so every row is rebound.
     */
    public void dataChanged(List<CouponBean> beanList){
        mList = beanList;
        notifyDataSetChanged();
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // New rows are inflated and their three text views found once; recycled rows take the
        // holder from their tag.
        if(convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.coupon_item,null);
            viewHolder = new ViewHolder();
            viewHolder.reduceMoney = (TextView) convertView.findViewById(R.id.reduce_money);
            viewHolder.fullMoney = (TextView) convertView.findViewById(R.id.full_money);
            viewHolder.couponTime = (TextView) convertView.findViewById(R.id.coupon_time);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        CouponBean coupon = mList.get(position);
        // The amount follows a ￥ sign and is printed as Java turns the value into text.
        viewHolder.reduceMoney.setText("￥"+coupon.getReduce_money());
        // A positive threshold shows the 满…元可用 text with that amount inside; a threshold of 0, or
        // any negative value, shows 无门槛 instead.
        if(coupon.getFull_money() > 0){
            viewHolder.fullMoney.setText("满"+coupon.getFull_money()+"元可用");
        }else{
            viewHolder.fullMoney.setText("无门槛");
        }
        // Start and end are inserted as the getters return them, joined by 至, with no date
        // formatting.
        viewHolder.couponTime.setText("有效期："+coupon.getStart_time()+" 至 "+coupon.getEnd_time());
        return convertView;
    }
    class ViewHolder{
        private TextView reduceMoney;
        private TextView fullMoney;
        private TextView couponTime;
    }
}
