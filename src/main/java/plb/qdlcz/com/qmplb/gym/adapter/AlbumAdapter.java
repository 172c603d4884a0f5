/*
 * Fills a grid with one Fresco image per Album, taking each image's address from getAlbum_url, and
 * reuses recycled cells through a holder in their tag.
 */
package plb.qdlcz.com.qmplb.gym.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.gym.bean.Album;

/**
 * Grid cells showing each album_url image.
 */
public class AlbumAdapter extends BaseAdapter {
    private Context context;
    /**
     * Read directly by getCount and getView; it must be non-null whenever the grid asks for items.
     */
    private List<Album> mList;

    public AlbumAdapter(Context context, List<Album> list) {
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
     * Swaps the album list by reference and triggers a redraw of the grid.
     */
    public void dataChanged(List<Album> beanList){
        mList = beanList;
        notifyDataSetChanged();
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // The image view is found once, when a cell is inflated; recycled cells reuse it from the
        // tag and only get a new image URI.
        if(convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.album_item,null);
            viewHolder = new ViewHolder();
            viewHolder.albumImg = (SimpleDraweeView) convertView.findViewById(R.id.albumImg);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.albumImg.setImageURI(mList.get(position).getAlbum_url());
        return convertView;
    }
    class ViewHolder{
        private SimpleDraweeView albumImg;
    }
}
