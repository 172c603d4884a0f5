/*
 * Drives a grid of locally stored photos, given as path strings, followed by an add cell while the
 * list does not hold exactly five paths. Tapping the add cell calls the PhotoChoiceListener, and
 * tapping a photo calls the PhotoViewListenter with all paths and the tapped index. Tapping a
 * photo's delete button removes that path from the list and redraws. The list is the caller's own
 * instance, so deletions are seen by the caller, and paths it adds appear on the next redraw.
 */
package plb.qdlcz.com.qmplb.gym.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.List;

import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.basic.InterfaceCenter;
import plb.qdlcz.com.qmplb.tools.UniversalImageLoader;

public class PhotoGridAdapter extends BaseAdapter {
    private Context context;
    private List<String> mList;
    private UniversalImageLoader mImageLoader = new UniversalImageLoader();
    private InterfaceCenter.PhotoChoiceListener mChoiceListener;
    private InterfaceCenter.PhotoViewListenter mPhotoView;
    private Bitmap[] bitmaps;
    public PhotoGridAdapter(Context context, List<String> list) {
        this.context = context;
        mList = list;
        bitmaps = new Bitmap[list.size()];
    }
    @Override
    public int getCount() {
        // One extra cell is counted for the add button unless the list holds exactly five paths.
        // For example, 3 paths give 4 cells with the add cell at position 3, while 5 paths give 5
        // cells and no add cell.
        return mList.size()!= 5 ? mList.size() + 1 : 5;
    }
    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    private void dataChanged(){
        notifyDataSetChanged();
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder=null;
        if(convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_img_item,null);
            viewHolder = new ViewHolder();
            viewHolder.GrowupImg = (ImageView)convertView.findViewById(R.id.growupImg);
            viewHolder.GrowupPhotoDelete = (ImageView)convertView.findViewById(R.id.growupPhotoDelete);
            viewHolder.ChoiceImgLayout = (RelativeLayout)convertView.findViewById(R.id.choiceImgLayout);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.GrowupImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The add cell is the one just past the last path. With five paths no position reaches
        // mList.size(), so it never appears.
        if(position == mList.size()){
            viewHolder.ChoiceImgLayout.setVisibility(View.VISIBLE);
            viewHolder.GrowupImg.setImageResource(R.mipmap.icon_addpic_focused);
            viewHolder.GrowupPhotoDelete.setVisibility(View.GONE);
            viewHolder.GrowupImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mChoiceListener.PhotoChoice();
                }
            });
        }else{
            // A tap passes the viewer an array copy of the current paths together with the tapped
            // index. The delete button is shown again on a cell that last was the add cell.
            viewHolder.GrowupPhotoDelete.setVisibility(View.VISIBLE);
            mImageLoader.showImageByNative(mList.get(position),viewHolder.GrowupImg);
            viewHolder.GrowupImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPhotoView.PhotoView(listToArray(mList),position);
                }
            });
            viewHolder.GrowupPhotoDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("Delete","删除");
                    // Removes from the shared list by the position captured at bind time. The
                    // redraw that follows rebinds every cell, so later taps use the shifted
                    // positions.
                    mList.remove(position);
                    dataChanged();
                }
            });
        }
        return convertView;
    }
    class ViewHolder{
        private ImageView GrowupImg;
        private ImageView GrowupPhotoDelete;
        private RelativeLayout ChoiceImgLayout;
    }

    /**
     * Copies the paths in order into a new array, so the viewer can't change the list through it;
     * an empty list gives an empty array.
     */
    private String[] listToArray(List<String> mList){
        String [] array =new String[mList.size()];
        for(int i=0;i<mList.size();i++){
            array[i]=mList.get(i);
        }
        return array;
    }

    /**
     * Must be set before the add cell is tapped, since that cell's click handler calls this
     * listener directly; setPhotoViewListener likewise must come before a photo is tapped.
     */
    public void setPhotoChoiceListener(InterfaceCenter.PhotoChoiceListener iChoiceListener){
        mChoiceListener = iChoiceListener;
    }

    public void setPhotoViewListener(InterfaceCenter.PhotoViewListenter iPhotoView){
        mPhotoView = iPhotoView;
    }
}
