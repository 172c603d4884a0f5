/*
 * Turns a list of course order records into list rows, one order per row. Each row shows the
 * course image, name, type, order time, total amount and tags. getView inflates
 * course_order_item_layout only when it has no recycled view and caches its child views in a
 * ViewHolder stored as the tag. dataChanged replaces the list and triggers a redraw.
 */
package plb.qdlcz.com.qmplb.course.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Arrays;
import java.util.List;

import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.course.bean.CourseOrderItem;
import plb.qdlcz.com.qmplb.tools.HorizontalListView;

public class CourseOrderItemAdapter extends BaseAdapter{

    /**
     * Held by reference and read on every getCount and getView call, so it must not be null.
     */
    private List<CourseOrderItem> mList;
    private Context context;

    public CourseOrderItemAdapter(Context context, List<CourseOrderItem> list){
        this.context = context;
        this.mList = list;
    }

    @Override public int getCount() {
        return mList.size();
    }

    @Override public Object getItem(int position) {
        return mList.get(position);
    }

    /**
     * Ids are positions, not order identifiers.
     */
    @Override public long getItemId(int position) {
        return position;
    }

    public void dataChanged(List<CourseOrderItem> beanList){
        //替换为新的list并刷新
        this.mList = beanList;
        notifyDataSetChanged();
    }

    @Override public View getView(int position, View convertView, ViewGroup arg2) {
        ViewHolder viewHolder;
        if (convertView == null) {
            //创建HolderView对象
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.course_order_item_layout, null);
            viewHolder.orderMoney = (TextView) convertView.findViewById(R.id.order_money);
            viewHolder.courseImg= (SimpleDraweeView) convertView.findViewById(R.id.course_img);
            viewHolder.courseName = (TextView) convertView.findViewById(R.id.course_name);
            viewHolder.courseType = (TextView) convertView.findViewById(R.id.course_type);
            viewHolder.orderTime = (TextView) convertView.findViewById(R.id.order_time);
            viewHolder.tagList = (HorizontalListView)convertView.findViewById(R.id.tag_list);
            // The cached holder lets recycled rows skip the view lookups.
            convertView.setTag(viewHolder);
        }else {
            //取出缓存对象HolderView
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.courseImg.setImageURI(mList.get(position).getCourseMainImg());
        viewHolder.courseName.setText(mList.get(position).getCourseName());
        // GROUP with coursePeople 4 gives "团课 | 4人". ONE and TWO get fixed labels, and any other
        // value leaves the recycled text in place.
        if("GROUP".equals(mList.get(position).getCourseType())){
            viewHolder.courseType.setText("团课 | "+mList.get(position).getCoursePeople()+"人");
        }else if("ONE".equals(mList.get(position).getCourseType())){
            viewHolder.courseType.setText("一对一");
        }else if("TWO".equals(mList.get(position).getCourseType())){
            viewHolder.courseType.setText("一对二");
        }
        // A null creation time hides the line. Otherwise the line is made visible again, since a
        // recycled row may have been hidden, and shown as "下单时间：" followed by the value.
        if(mList.get(position).getCreatedAt() == null){
            viewHolder.orderTime.setVisibility(View.GONE);
        }else{
            viewHolder.orderTime.setVisibility(View.VISIBLE);
            viewHolder.orderTime.setText("下单时间："+mList.get(position).getCreatedAt());
        }
        // An orderMoney of 99 shows "共计：￥99".
        viewHolder.orderMoney.setText("共计：￥"+mList.get(position).getOrderMoney());
        // Signs split on commas, so "a,b" makes two tags, each rendered by a new CourseTagAdapter
        // on every bind. With null signs the tag list keeps whatever adapter it already had.
        if(mList.get(position).getCourseSigns() != null){
            String[] signs = mList.get(position).getCourseSigns().split(",");
            List<String> signList = Arrays.asList(signs);
            CourseTagAdapter courseTagAdapter = new CourseTagAdapter(context,signList);
            viewHolder.tagList.setAdapter(courseTagAdapter);
        }

        return convertView;
    }

    class ViewHolder{
        private SimpleDraweeView courseImg;
        private TextView courseName;
        private TextView courseType;
        private TextView orderTime;
        private TextView orderMoney;
        private HorizontalListView tagList;

    }

}
