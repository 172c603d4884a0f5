/*
 * Decodes a local image file into an ImageView at reduced size. A bounds-only pass reads the
 * dimensions, then a second decode uses the chosen sample size.
 */
package plb.qdlcz.com.qmplb.tools;

import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * 显示本地图片
 */
public class UniversalImageLoader {

    // 解码后的边长不小于这个值, 按2的幂缩小, 避免大图占用过多内存
    private static final int TARGET_SIZE = 400;

    public void showImageByNative(String localPath, ImageView imageView) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(localPath, options);
        int sampleSize = 1;
        // Doubles while both sides would stay at least 400 after halving. A 3000x2000 file goes to
        // 2, then to 4, and stops there because the next width would be 375, so it decodes at
        // 750x500.
        while (options.outWidth / (sampleSize * 2) >= TARGET_SIZE
                && options.outHeight / (sampleSize * 2) >= TARGET_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        imageView.setImageBitmap(BitmapFactory.decodeFile(localPath, options));
    }
}
