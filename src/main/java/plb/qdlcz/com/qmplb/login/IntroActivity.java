package plb.qdlcz.com.qmplb.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.WindowManager;

import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.tools.FrescoImagLoader;

public class IntroActivity extends Activity{

    private Banner banner;
    private List<String> imgList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.intro_layout);
        banner = (Banner) findViewById(R.id.intro);
        imgList = new ArrayList<String>();
        // Each entry is the prefix followed by the integer resource id, so the loader receives a
        // string URI rather than a drawable.
        imgList.add("res://mipmap/" + R.mipmap.intro_one);
        imgList.add("res://mipmap/" + R.mipmap.intro_two);
        imgList.add("res://mipmap/" + R.mipmap.intro_three);
        setBanner(imgList);
    }

    private void setBanner(List<String> imgList){
        banner.setBannerStyle(6)
                .setImageLoader(new FrescoImagLoader())
                .setImages(imgList)
                .isAutoPlay(false)
                .setIndicatorGravity(6)
                .start();
        setClick();
    }

    private void setClick() {
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int i) {
                // Taps at other indices do nothing; calling finish after startActivity takes the
                // intro off the back stack, so Back does not return to it.
                if(i == 2){
                    Intent intent = new Intent(IntroActivity.this,LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }
}
