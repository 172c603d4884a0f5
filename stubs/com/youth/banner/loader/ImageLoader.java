// Stand-in for com.youth.banner.loader.ImageLoader of the youth banner library 1.x (not served here):
// makes each page's view and shows the page's image in it.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);

    public abstract ImageView createImageView(Context context);
}
