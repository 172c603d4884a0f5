package plb.qdlcz.com.qmplb.tools;

import android.net.Uri;

import java.io.File;

/**
 * The same pager as PhotoView, for the local file paths in extra "ImageArray".
 */
public class PhotoViewNative extends PhotoView {
    @Override
    protected String imageUri(String image) {
        return Uri.fromFile(new File(image)).toString();
    }
}
