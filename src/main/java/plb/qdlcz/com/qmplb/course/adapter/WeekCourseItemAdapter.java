/*
 * Shows one row per WeekCourseItemBean with image, name, time, coach and price, reusing recycled
 * rows through a holder kept in each row's tag; dataChanged swaps the list and redraws.
 */
package plb.qdlcz.com.qmplb.course.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.course.bean.WeekCourseItemBean;

/**
 * Rows of one day's courses on a gym's page.
 */
public class WeekCourseItemAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference and read on every getCount and getView call.
     */
    private List<WeekCourseItemBean> mList;

    public WeekCourseItemAdapter(Context context, List<WeekCourseItemBean> list) {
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
     * Replaces the whole list and asks the view to rebind every visible row.
     */
    public void dataChanged(List<WeekCourseItemBean> beanList){
        mList = beanList;
        notifyDataSetChanged();
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Views are looked up once per inflated row; a recycled row reuses the holder saved in its
        // tag.
        if(convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.week_course_item,null);
            viewHolder = new ViewHolder();
            viewHolder.courseImg = (SimpleDraweeView) convertView.findViewById(R.id.course_img);
            viewHolder.courseName = (TextView) convertView.findViewById(R.id.course_name);
            viewHolder.courseTime = (TextView) convertView.findViewById(R.id.course_time);
            viewHolder.coachName = (TextView) convertView.findViewById(R.id.coach_name);
            viewHolder.coursePrice = (TextView) convertView.findViewById(R.id.course_price);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every row binds all five views, so a recycled row never keeps text or an image from its
        // last item.
        WeekCourseItemBean course = mList.get(position);
        // Fresco loads the image from the URI string.
        viewHolder.courseImg.setImageURI(course.getCourseMainImg());
        viewHolder.courseName.setText(course.getCourseName());
        viewHolder.courseTime.setText(course.getCourseTime());
        // The coach name follows a fixed 教练： label, so a null name shows as 教练：null.
        viewHolder.coachName.setText("教练："+course.getCoachName());
        // Comparing the Double with 0 unboxes it, so the price must not be null; 0.0 shows 免费,
        // while 30.0 shows ￥30.0 through Double's default text.
        if(course.getCoursePrice() == 0){
            viewHolder.coursePrice.setText("免费");
        }else{
            viewHolder.coursePrice.setText("￥"+course.getCoursePrice());
        }
        return convertView;
    }
    class ViewHolder{
        private SimpleDraweeView courseImg;
        private TextView courseName;
        private TextView courseTime;
        private TextView coachName;
        private TextView coursePrice;
    }
}
