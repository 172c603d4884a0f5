/*
 * Binds each CoachBean's photo and name into a cell, reusing recycled cells through a holder kept
 * in the view's tag.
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
import plb.qdlcz.com.qmplb.gym.bean.CoachBean;

/**
 * Coach cells of a gym's horizontal coach row: photo and name.
 */
public class BusinessCoachAdapter extends BaseAdapter {
    private Context context;
    /**
     * Fixed at construction: no method here replaces the list, so showing other coaches needs a
     * new adapter or changes to this same list followed by notifyDataSetChanged.
     */
    private List<CoachBean> mList;

    public BusinessCoachAdapter(Context context, List<CoachBean> list) {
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
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Inflation and both lookups happen only for new cells; recycled ones fetch the holder
        // from their tag.
        if(convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.business_coach_item,null);
            viewHolder = new ViewHolder();
            viewHolder.coachLogo = (SimpleDraweeView) convertView.findViewById(R.id.coachLogo);
            viewHolder.coachName = (TextView) convertView.findViewById(R.id.coachName);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Both views are set for every cell, so a reused cell never shows a previous coach's photo
        // or name.
        viewHolder.coachLogo.setImageURI(mList.get(position).getCoach_logo());
        viewHolder.coachName.setText(mList.get(position).getCoach_name());
        return convertView;
    }
    class ViewHolder{
        private SimpleDraweeView coachLogo;
        private TextView coachName;
    }
}
