/*
 * Sets up the static partner-programme introduction screen: it colours the status bar on newer
 * releases, inflates the layout, sets the header title and closes the screen on a tap of the back
 * area.
 */
package plb.qdlcz.com.qmplb.partner.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import plb.qdlcz.com.qmplb.R;

/**
 * Introduction to the partner programme, shown to a user who is not a partner yet.
 */
public class PartnerIntroActivity extends Activity {
    private LinearLayout BackLayout;
    private TextView HeaderTitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_TRANSLUCENT_STATUS exists from API 19. SYSTEM_UI_FLAG_LIGHT_STATUS_BAR only takes
        // effect from API 23, and older releases ignore the bit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // The layout must be inflated before the findViewById calls below, or they return null.
        setContentView(R.layout.partner_intro_layout);
        BackLayout = (LinearLayout) findViewById(R.id.backLayout);
        BackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing this activity returns to whichever screen started it.
                finish();
            }
        });
        HeaderTitle = (TextView) findViewById(R.id.header_title);
        HeaderTitle.setText("合伙人");
    }
}
