/*
 * Reads an array of image addresses and a start index from the intent extras, then shows one
 * full-screen Fresco view per image in a ViewPager. Each page is built on demand by
 * PhotoPagerAdapter, which passes every entry through the overridable imageUri hook before loading
 * it, and any tap on a page finishes the activity.
 */
package plb.qdlcz.com.qmplb.tools;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import plb.qdlcz.com.qmplb.R;

/**
 * Full-screen pager of the image URLs in extra "ImageArray", opened at index "Cur". A tap closes it.
 */
public class PhotoView extends Activity {
    private ViewPager mViewPager;
    private String[] imageArray;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_view_layout);
        imageArray = getIntent().getStringArrayExtra("ImageArray");
        // The start index defaults to 0 when the extra is absent.
        int cur = getIntent().getIntExtra("Cur", 0);
        mViewPager = (ViewPager) findViewById(R.id.photoPager);
        mViewPager.setAdapter(new PhotoPagerAdapter());
        // The adapter must be set first, since setCurrentItem needs the page count to move to the
        // index.
        mViewPager.setCurrentItem(cur);
    }

    /**
     * The address an image is loaded from; PhotoViewNative turns file paths into file URIs here.
     */
    protected String imageUri(String image) {
        return image;
    }

    private class PhotoPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imageArray.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new view is made for each page the pager asks for. ViewPager keeps only a few
            // pages alive and releases the rest through destroyItem.
            SimpleDraweeView photo = new SimpleDraweeView(PhotoView.this);
            // FIT_CENTER shows the whole image, scaled down to fit, with no cropping.
            photo.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            photo.setImageURI(imageUri(imageArray[position]));
            photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(photo, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The view itself is returned as the page key, which is why isViewFromObject compares
            // identity.
            return photo;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
