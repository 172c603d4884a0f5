/*
 * Shows the splash layout for three seconds, then opens LoginActivity for a returning user
 * (is_first equal to N) or IntroActivity otherwise. It finishes itself in both cases, so Back does
 * not return here.
 */
package plb.qdlcz.com.qmplb.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.WindowManager;

import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.login.bean.FirstBean;

public class NewSplashActivity extends Activity {
    private Handler handler;
    /**
     * Delay in milliseconds before the redirect; 3000 gives three seconds.
     */
    private final int SPLASH_DISPLAY_LENGHT = 3000; //启动页停留的时间
    private FirstBean firstBean;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){ //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.splash_layout);
        handler = new Handler();
        firstBean = new FirstBean(this);
        // Read once before the delay, so a change made during the wait is not seen. Any value
        // other than N, including null, leads to the intro.
        final String is_first = firstBean.getIs_first();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if ("N".equals(is_first)) {
                    Intent intent = new Intent(NewSplashActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(NewSplashActivity.this, IntroActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }, SPLASH_DISPLAY_LENGHT);
    }
}
