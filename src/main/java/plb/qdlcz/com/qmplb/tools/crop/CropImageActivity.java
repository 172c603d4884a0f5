/*
 * onCreate decodes and crops once, keeps the result in cropBitmap and shows it. A click on the
 * confirm view writes that same bitmap out through saveCrop, while the back layout just finishes.
 * A picture that fails to decode ends the activity with a toast before anything can be confirmed.
 */
package plb.qdlcz.com.qmplb.tools.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.scan.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import plb.qdlcz.com.qmplb.R;

/**
 * Cuts the picture at extra "filePath" to its centred square and shows it. Confirming saves it as
 * a JPEG in the cache dir and returns RESULT_OK with the saved path under "filePath"; going back
 * returns RESULT_CANCELED with no data.
 */
public class CropImageActivity extends Activity {
    // The square is decoded at a power-of-two scale that keeps its side near this many pixels.
    private static final int MAX_SIDE = 800;
    private LinearLayout BackLayout;
    private TextView HeaderTitle;
    private ImageView mCropImage;
    private TextView mConfirm;
    /**
     * Set once in onCreate and read by saveCrop; when decoding fails the activity finishes, so
     * confirm never sees it null.
     */
    private Bitmap cropBitmap;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status flag exists from KitKat on; the light-status-bar flag asks for
        // dark status-bar icons over the light header.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.crop_image_layout);
        bindView();
        // The path comes from the filePath extra of the launching intent.
        cropBitmap = cropSquare(getIntent().getStringExtra("filePath"));
        if (cropBitmap == null) {
            ToastUtil.showToast(this, "图片读取失败");
            finish();
            return;
        }
        mCropImage.setImageBitmap(cropBitmap);
    }

    private void bindView() {
        BackLayout = (LinearLayout) findViewById(R.id.backLayout);
        BackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        HeaderTitle = (TextView) findViewById(R.id.header_title);
        HeaderTitle.setText("裁剪图片");
        mCropImage = (ImageView) findViewById(R.id.cropImage);
        mConfirm = (TextView) findViewById(R.id.cropConfirm);
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCrop();
            }
        });
    }

    private Bitmap cropSquare(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        BitmapFactory.decodeFile(filePath, options);
        int side = Math.min(options.outWidth, options.outHeight);
        int inSampleSize = 1;
        // Halves while the shorter side would stay at or above 800. A 4000x3000 picture has a side
        // of 3000 and goes to 2 (1500 left). It stops before reaching 750 and decodes at
        // 2000x1500.
        while (side / (inSampleSize * 2) >= MAX_SIDE) {
            inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        if (bitmap == null) {
            return null;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // Takes the centred square of the decoded bitmap: for 2000x1500 the square is 1500 wide
        // and starts at x 250, y 0.
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
    }

    private void saveCrop() {
        // The timestamp gives each saved crop its own name in the cache dir.
        File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Saved as JPEG at quality 90; the resulting path goes back under the same filePath
            // key the picture came in on.
            cropBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            // On a write failure the activity stays open, so the user can try again or go back.
            ToastUtil.showToast(this, "图片保存失败");
            return;
        }
        Intent data = new Intent();
        data.putExtra("filePath", file.getAbsolutePath());
        setResult(RESULT_OK, data);
        finish();
    }
}
