/*
 * Binds CommentBean entries to rows of the comment_item layout: avatar, nickname, a star bar and a
 * text score, the content, and a creation time passed through FriendTime. When a comment carries
 * images, their comma-separated URLs are split into Album objects and shown in a nested grid
 * through a fresh AlbumAdapter built on every bind. Tapping a grid image hands the whole URL array
 * and the tapped index to the listener set through setInterface, which must be set before such a
 * tap. dataChanged swaps the list reference and triggers a redraw.
 */
package plb.qdlcz.com.qmplb.gym.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.gym.bean.Album;
import plb.qdlcz.com.qmplb.gym.bean.CommentBean;
import plb.qdlcz.com.qmplb.tools.FriendTime;
import plb.qdlcz.com.qmplb.tools.SleepGridView;
import plb.qdlcz.com.qmplb.tools.StarBar;

public class CommentAdapter extends BaseAdapter {
    /**
     * Holds only the adapter built for the row bound most recently; each row's grid keeps its own
     * instance through setAdapter.
     */
    private AlbumAdapter albumAdapter;
    private Context context;
    private List<CommentBean> mList;
    private photoViewListener photoViewListener;

    public CommentAdapter(Context context, List<CommentBean> list) {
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

    public void dataChanged(List<CommentBean> beanList){
        mList = beanList;
        notifyDataSetChanged();
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if(convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.comment_item,null);
            viewHolder = new ViewHolder();
            viewHolder.mUserLogo = (SimpleDraweeView) convertView.findViewById(R.id.userLogo);
            viewHolder.mUserName = (TextView) convertView.findViewById(R.id.userName);
            viewHolder.mCreatedAt = (TextView) convertView.findViewById(R.id.createdAt);
            viewHolder.mStarBar = (StarBar) convertView.findViewById(R.id.starBar);
            viewHolder.mScore = (TextView) convertView.findViewById(R.id.score);
            viewHolder.mContent = (TextView)convertView.findViewById(R.id.content);
            viewHolder.gridView = (SleepGridView)convertView.findViewById(R.id.gymPhotoGridShow);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.mUserLogo.setImageURI(mList.get(position).getUser_logo());
        viewHolder.mUserName.setText(mList.get(position).getNick_name());
        viewHolder.mContent.setText(mList.get(position).getContent());
        // The score is a string parsed as a float for the star bar, so a non-numeric score throws
        // NumberFormatException; the same string, e.g. "4.5", is shown beside it as "4.5分".
        viewHolder.mStarBar.setStarMark(Float.parseFloat(mList.get(position).getScore()));
        viewHolder.mScore.setText(mList.get(position).getScore()+"分");
        viewHolder.mCreatedAt.setText(FriendTime.friendly_time(mList.get(position).created_at));
        final String imgs = mList.get(position).getImg();
        // A null value or the marker "N" means no images; any other string is taken as a
        // comma-separated URL list, e.g. "a.jpg,b.jpg" gives two Album entries in that order.
        if(imgs != null && !"N".equals(imgs)){
            // Visibility is set in both branches because a recycled row may come from a comment
            // whose image state was different.
            viewHolder.gridView.setVisibility(View.VISIBLE);
            final String[] imgStrs = imgs.split(",");
            List<Album> albumList = new ArrayList<>();
            for (int i = 0 ; i < imgStrs.length;i++){
                Album album = new Album();
                album.album_url = imgStrs[i];
                albumList.add(album);
            }
            albumAdapter = new AlbumAdapter(context,albumList);
            viewHolder.gridView.setAdapter(albumAdapter);
            viewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    photoViewListener.photoJump(imgStrs,position);
                }
            });
        }else{
            viewHolder.gridView.setVisibility(View.GONE);
        }
        return convertView;
    }
    class ViewHolder{
        private SimpleDraweeView mUserLogo;
        private TextView mUserName;
        private StarBar mStarBar;
        private TextView mScore;
        private TextView mContent;
        private TextView mCreatedAt;
        private SleepGridView gridView;
    }
    public interface photoViewListener{
        void photoJump(String[] imgs ,int position);
    }

    public  void  setInterface(photoViewListener pListener)
    {
        photoViewListener = pListener;
    }
}
