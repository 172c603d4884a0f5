/*
 * Encodes a Bitmap to bytes and tries to keep the result under 32 KB by falling back to JPEG at
 * lower and lower quality.
 */
package plb.qdlcz.com.qmplb.tools;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Util {

    // 微信分享缩略图不能超过32KB
    private static final int MAX_THUMB_SIZE = 32 * 1024;

    /**
     * Bitmap转成字节数组, 先按PNG压缩, 超过32KB时改用JPEG并逐步降低质量
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        int quality = 90;
        // PNG ignores the quality value. If the PNG is too big, JPEG tries 90, 80 and so on down
        // to 10, stopping at the first fit, so there are nine tries at most and the last can still
        // exceed the limit.
        while (output.size() > MAX_THUMB_SIZE && quality > 0) {
            output.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
            quality -= 10;
        }
        if (needRecycle) {
            // With needRecycle set, the bitmap is freed after encoding and must not be drawn
            // again.
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
