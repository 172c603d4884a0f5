/*
 * Binds a list of CoachBean entries to rows of the coach_item layout for an Android list view,
 * with a view holder cached in each row's tag so recycled rows skip the findViewById lookups. The
 * list is held by reference, and dataChanged replaces it wholesale and then asks the list view to
 * redraw. Taps on a row's favor area are not handled here. They are forwarded by row index to the
 * listener given to setInterface, which the caller must register before the first tap.
 */
package plb.qdlcz.com.qmplb.gym.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.gym.bean.CoachBean;

public class CoachAdapter extends BaseAdapter {
    private Context context;
    private List<CoachBean> mList;
    /**
     * Receives favor taps; stays null until setInterface is called, and getView's click handler
     * calls it without checking.
     */
    private coachDoFavorListener coachDoFavorListener;

    public CoachAdapter(Context context, List<CoachBean> list) {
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
        // Row ids are plain positions, so an id names a different coach once the list is replaced
        // or reordered.
        return position;
    }

    /**
     * Stores the new list reference without copying it, so later changes the caller makes to
     * beanList show up on the next redraw.
     */
    public void dataChanged(List<CoachBean> beanList){
        mList = beanList;
        notifyDataSetChanged();
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A null convertView means no row can be recycled, so the layout is inflated and its child
        // views are looked up once and kept in the tag for later binds.
        if(convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.coach_item,null);
            viewHolder = new ViewHolder();
            viewHolder.coachLogo = (SimpleDraweeView) convertView.findViewById(R.id.coachLogo);
            viewHolder.coachName = (TextView) convertView.findViewById(R.id.coachName);
            viewHolder.coachSign = (TextView) convertView.findViewById(R.id.coachSign);
            viewHolder.favorNum = (TextView) convertView.findViewById(R.id.favor_num);
            viewHolder.favorLayout = (LinearLayout) convertView.findViewById(R.id.favorLayout);
            viewHolder.IsFavor = (ImageView)convertView.findViewById(R.id.isFavor);
            viewHolder.coachIntro = (TextView) convertView.findViewById(R.id.coachIntro);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.coachLogo.setImageURI(mList.get(position).getCoach_logo());
        viewHolder.coachName.setText(mList.get(position).getCoach_name());
        viewHolder.coachSign.setText(mList.get(position).getCoach_sign());
        viewHolder.favorNum.setText(mList.get(position).getFavor_num());
        viewHolder.coachIntro.setText(mList.get(position).getCoach_intro());
        //is_favor 当前教练是否被当前用户赞过。0：否。 1：是
        int is_favor = mList.get(position).getIs_favor();
        // A value of 0 shows the gray icon and any positive value the red one; a negative value
        // sets neither, so a recycled row keeps whichever icon it showed before.
        if(is_favor == 0){
            viewHolder.IsFavor.setImageResource(R.mipmap.coach_favor_gray);
        }else if(is_favor >0){
            viewHolder.IsFavor.setImageResource(R.mipmap.coach_favor_red);
        }
        // The listener is set again on every bind so the captured position matches the coach now
        // shown, not the one the recycled view held last.
        viewHolder.favorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coachDoFavorListener.doFavor(position);
            }
        });

        return convertView;
    }
    class ViewHolder{
        private SimpleDraweeView coachLogo;
        private TextView coachName;
        private TextView coachSign;
        private TextView favorNum;
        private LinearLayout favorLayout;
        private ImageView IsFavor;
        private TextView coachIntro;
    }
    public interface coachDoFavorListener{
        void doFavor(int position);
    }

    public  void  setInterface(coachDoFavorListener cListener)
    {
        coachDoFavorListener = cListener;
    }
}
