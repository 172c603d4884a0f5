/*
 * Turns a list of course beans into list rows, one course per row. getView inflates
 * course_item_layout only when it has no recycled view, and it caches the child views in a
 * ViewHolder stored as the view's tag. It then fills every field from the bean at that position,
 * including a nested horizontal tag list that gets its own CourseTagAdapter. dataChanged swaps in
 * a new list and tells the attached list to redraw.
 */
package plb.qdlcz.com.qmplb.course.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Arrays;
import java.util.List;

import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.course.bean.CourseItemBean;
import plb.qdlcz.com.qmplb.tools.HorizontalListView;

public class CourseItemAdapter extends BaseAdapter{

    /**
     * Held by reference, so getCount and getView read whatever the list holds at call time. It
     * must not be null, because getCount calls size on it.
     */
    private List<CourseItemBean> mList;
    private Context context;

    public CourseItemAdapter(Context context, List<CourseItemBean> list){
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
     * Row ids are just positions, so an id follows its slot and not the course in it.
     */
    @Override public long getItemId(int position) {
        return position;
    }

    public void dataChanged(List<CourseItemBean> beanList){
        //替换为新的list并刷新
        this.mList = beanList;
        // Makes the list view call getCount and getView again against the new list.
        notifyDataSetChanged();
    }

    @Override public View getView(int position, View convertView, ViewGroup arg2) {
        ViewHolder viewHolder;
        if (convertView == null) {
            //创建HolderView对象
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.course_item_layout, null);
            viewHolder.coachLogo= (SimpleDraweeView) convertView.findViewById(R.id.coach_logo);
            viewHolder.courseImg= (SimpleDraweeView) convertView.findViewById(R.id.course_img);
            viewHolder.coachName = (TextView) convertView.findViewById(R.id.coach_name);
            viewHolder.businessName = (TextView) convertView.findViewById(R.id.business_name);
            viewHolder.courseName = (TextView) convertView.findViewById(R.id.course_name);
            viewHolder.joinNum = (TextView) convertView.findViewById(R.id.join_num);
            viewHolder.courseType = (TextView) convertView.findViewById(R.id.course_type);
            viewHolder.courseOriginalPrice = (TextView) convertView.findViewById(R.id.course_original_price);
            viewHolder.coursePrice = (TextView) convertView.findViewById(R.id.course_price);
            viewHolder.distance = (TextView) convertView.findViewById(R.id.distance);
            viewHolder.courseTime = (TextView) convertView.findViewById(R.id.course_time);
            viewHolder.tagList = (HorizontalListView)convertView.findViewById(R.id.tag_list);
            // Storing the holder as the tag lets a recycled row skip the findViewById lookups in
            // the else branch.
            convertView.setTag(viewHolder);
        }else {
            //取出缓存对象HolderView
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.courseImg.setImageURI(mList.get(position).getCourseMainImg());
        viewHolder.coachName.setText(mList.get(position).getCoachName());
        viewHolder.coachLogo.setImageURI(mList.get(position).getCoachLogo());
        viewHolder.businessName.setText(mList.get(position).getBusinessName());
        // A null distance shows no distance, so a recycled row drops the earlier item's.
        if(mList.get(position).getDistance() != null){
            viewHolder.distance.setText(mList.get(position).getDistance());
        }else{
            viewHolder.distance.setText("");
        }
        viewHolder.courseName.setText(mList.get(position).getCourseName());
        // GROUP shows a head count, so a coursePeople of 8 gives "团课 | 8人". Any type other than
        // the three checked leaves the label's text as it was.
        if("GROUP".equals(mList.get(position).getCourseType())){
            viewHolder.courseType.setText("团课 | "+mList.get(position).getCoursePeople()+"人");
        }else if("ONE".equals(mList.get(position).getCourseType())){
            viewHolder.courseType.setText("一对一");
        }else if("TWO".equals(mList.get(position).getCourseType())){
            viewHolder.courseType.setText("一对二");
        }
        viewHolder.courseOriginalPrice.setText("￥"+mList.get(position).getCourseOriginalPrice());
        viewHolder.courseOriginalPrice.getPaint().setAntiAlias(true);
        // ORing the strike-through flag keeps the paint's other flags. Setting it again on a
        // recycled row changes nothing.
        viewHolder.courseOriginalPrice.getPaint().setFlags(viewHolder.courseOriginalPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //设置删除线；
        // A price equal to 0 shows "免费". Otherwise the price is shown after "￥" as Java
        // concatenation prints it, so 30 gives "￥30".
        if(mList.get(position).getCoursePrice() == 0){
            viewHolder.coursePrice.setText("免费");
        }else{
            viewHolder.coursePrice.setText("￥"+mList.get(position).getCoursePrice());
        }
        // The non-null branch sets VISIBLE again because a recycled row may have been hidden by an
        // earlier item with no time.
        if(mList.get(position).getCourseTime() == null){
            viewHolder.courseTime.setVisibility(View.GONE);
        }else{
            viewHolder.courseTime.setVisibility(View.VISIBLE);
            viewHolder.courseTime.setText(mList.get(position).getCourseTime());
        }
        // A joinNum of 12 gives "已报名12人".
        viewHolder.joinNum.setText("已报名"+mList.get(position).getJoinNum()+"人");
        // Tags are comma-separated, so "a,b" gives two tags. Java's split drops trailing empties,
        // so "a,b," also gives two, while an empty string gives one empty tag. A null value shows
        // no tags, so a recycled row drops the earlier item's.
        if(mList.get(position).getCourseSigns() != null){
            String[] signs = mList.get(position).getCourseSigns().split(",");
            List<String> signList = Arrays.asList(signs);
            // Each bind builds a new tag adapter for the row's tags.
            CourseTagAdapter courseTagAdapter = new CourseTagAdapter(context,signList);
            viewHolder.tagList.setAdapter(courseTagAdapter);
        }else{
            viewHolder.tagList.setAdapter(null);
        }

        return convertView;
    }

    class ViewHolder{
        private SimpleDraweeView coachLogo;
        private SimpleDraweeView courseImg;
        private TextView coachName;
        private TextView businessName;
        private TextView distance;
        private TextView courseName;
        private TextView joinNum;
        private TextView courseType;
        private TextView courseOriginalPrice;
        private TextView coursePrice;
        private TextView courseTime;
        private HorizontalListView tagList;

    }

}
