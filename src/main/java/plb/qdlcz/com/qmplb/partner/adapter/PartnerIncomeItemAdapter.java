/*
 * Feeds a ListView with one row per SpreadUserBean. Rows are built with the view-holder pattern,
 * so each recycled row view keeps its four child views in its tag and is only rebound, not
 * searched again. Callers swap in a new list through dataChanged, which replaces the held list and
 * tells the attached list to redraw.
 */
package plb.qdlcz.com.qmplb.partner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.partner.bean.SpreadUserBean;

/**
 * Rows of the users a partner has brought in: photo, nickname, phone and sign-up time.
 */
public class PartnerIncomeItemAdapter extends BaseAdapter {
    private Context context;
    private List<SpreadUserBean> mList;

    public PartnerIncomeItemAdapter(Context context, List<SpreadUserBean> list) {
        this.context = context;
        mList = list;
    }
    @Override
    public int getCount() {
        // The count, the items and the ids all read the same mList, so they always agree after
        // dataChanged swaps it.
        return mList.size();
    }
    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across a data change.
        return position;
    }

    /**
     * The list is held by reference, so later edits the caller makes to it show up on the next
     * notifyDataSetChanged.
     */
    public void dataChanged(List<SpreadUserBean> beanList){
        mList = beanList;
        notifyDataSetChanged();
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A null convertView means no recycled row is available. Only then is the layout inflated
        // and the holder built; otherwise the holder comes back from the tag set below.
        if(convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.partner_income_item,null);
            viewHolder = new ViewHolder();
            viewHolder.userLogo = (SimpleDraweeView) convertView.findViewById(R.id.user_logo);
            viewHolder.nickName = (TextView) convertView.findViewById(R.id.nick_name);
            viewHolder.userPhone = (TextView) convertView.findViewById(R.id.user_phone);
            viewHolder.createdAt = (TextView) convertView.findViewById(R.id.created_at);
            // Storing the holder in the tag lets a recycled row skip the four findViewById
            // lookups.
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every field is rebound on each call, because a recycled row still shows the previous
        // user's values.
        SpreadUserBean user = mList.get(position);
        // The Fresco view loads the photo from the string address on its own, off the main thread.
        viewHolder.userLogo.setImageURI(user.getUserLogo());
        viewHolder.nickName.setText(user.getNickName());
        viewHolder.userPhone.setText(user.getUserPhone());
        viewHolder.createdAt.setText(user.getCreatedAt());
        return convertView;
    }
    class ViewHolder{
        private SimpleDraweeView userLogo;
        private TextView nickName;
        private TextView userPhone;
        private TextView createdAt;
    }
}
