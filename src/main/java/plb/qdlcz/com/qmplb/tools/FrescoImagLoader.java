/*
 * Connects the banner library to Fresco. The banner asks createImageView for each page view and
 * then passes every path to displayImage.
 */
package plb.qdlcz.com.qmplb.tools;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.youth.banner.loader.ImageLoader;

/**
 * Banner的图片加载器, 用Fresco显示网络图片和 res://mipmap/<资源id> 形式的本地资源
 */
public class FrescoImagLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // Fresco从res://的路径部分读取资源id, 如 "res://mipmap/" + R.mipmap.intro_one
        imageView.setImageURI(Uri.parse(String.valueOf(path)));
    }

    @Override
    public ImageView createImageView(Context context) {
        // The view must be a Fresco view, because setImageURI on a plain ImageView would not fetch
        // network images.
        return new SimpleDraweeView(context);
    }
}
