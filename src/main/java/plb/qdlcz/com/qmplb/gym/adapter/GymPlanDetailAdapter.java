/*
 * Binds GymPlanBean entries to rows of the gym_plan_detail_item layout, one row per fitness plan:
 * its duration, its date range, a completion status and the hours already trained. The status text
 * and its color depend on comparing today's date, taken from TimeCenter, with the plan's end date.
 * Holders are cached in the row tag, and dataChanged swaps the list reference before a redraw.
 */
package plb.qdlcz.com.qmplb.gym.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.List;

import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.gym.bean.GymPlanBean;
import plb.qdlcz.com.qmplb.tools.TimeCenter;
import plb.qdlcz.com.qmplb.tools.XCRoundRectImageView;

public class GymPlanDetailAdapter extends BaseAdapter {
    private Context context;
    private List<GymPlanBean> mList;
    public GymPlanDetailAdapter(Context context, List<GymPlanBean> list) {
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

    public void dataChanged(List<GymPlanBean> beanList){
        mList = beanList;
        notifyDataSetChanged();
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if(convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.gym_plan_detail_item,null);
            viewHolder = new ViewHolder();
            viewHolder.mPlanNum = (TextView) convertView.findViewById(R.id.planNum);
            viewHolder.mPlanTime = (TextView) convertView.findViewById(R.id.planTime);
            viewHolder.mWeek_plan_layout = (FrameLayout)convertView.findViewById(R.id.week_plan_layout);
            viewHolder.mPlanComplation = (TextView) convertView.findViewById(R.id.planComplation);
            viewHolder.mPlanFinshNum = (TextView) convertView.findViewById(R.id.planFinshNum);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Concatenating with an empty string makes the argument a String, so the text overload of
        // setText is used whatever type getDuration returns.
        viewHolder.mPlanNum.setText(""+mList.get(position).getDuration());
        viewHolder.mPlanTime.setText(mList.get(position).getStart_date()+"至"+mList.get(position).getEnd_date());
        // The pattern "0" keeps no decimals, so a completion of 0.456 becomes 45.6 after scaling
        // and is shown as "46".
        DecimalFormat df = new DecimalFormat("0");
        String comp = df.format((double)mList.get(position).getCompletion() * 100);
        String endData = mList.get(position).end_date;
        String nowData = TimeCenter.getCurrenceDate();
        // A result of 1 from compare_date gives a final status: a completion below 1 shows 未完成 in
        // #eeca0d, otherwise 已完成 in white. Any other result shows the running percentage, e.g.
        // 完成46%, in white.
        if(TimeCenter.compare_date(nowData,endData)==1){
            if(mList.get(position).getCompletion() < 1){
                viewHolder.mPlanComplation.setText("未完成");
                viewHolder.mPlanComplation.setTextColor(Color.parseColor("#eeca0d"));
            }else{
                viewHolder.mPlanComplation.setText("已完成");
                viewHolder.mPlanComplation.setTextColor(Color.parseColor("#ffffff"));
            }
        }else{
            viewHolder.mPlanComplation.setText("完成"+comp+"%");
            viewHolder.mPlanComplation.setTextColor(Color.parseColor("#ffffff"));
        }
        // The finished hours are wrapped as 已健身 + value + 小时, so 12 is displayed as 已健身12小时.
        viewHolder.mPlanFinshNum.setText("已健身"+mList.get(position).getDuration_finish()+"小时");

        return convertView;
    }
    class ViewHolder{
        private TextView mPlanNum;  //健身计划的期数
        private TextView mPlanTime; //健身计划起始时间
        private XCRoundRectImageView mWeek_plan;
        private FrameLayout mWeek_plan_layout;
        private TextView mPlanComplation; //健身计划完成百分比
        private TextView mPlanFinshNum; //已完成的小时数
    }
}
