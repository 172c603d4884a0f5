/*
 * Sets up a translucent status bar, wires the back area to finish, and loads the intent's page
 * into an in-app WebView with JavaScript and DOM storage on; the WebView is destroyed with the
 * activity.
 */
package plb.qdlcz.com.qmplb.discover.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import plb.qdlcz.com.qmplb.R;

/**
 * Shows the page at extra "url" under a header titled by extra "header".
 */
public class AgentWebviewActivity extends Activity {
    private LinearLayout BackLayout;
    private TextView HeaderTitle;
    private WebView mWebView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Translucent status needs KITKAT; the light-status-bar flag set here only takes effect
        // from API 23, and earlier versions ignore it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.agent_webview_layout);
        String url = getIntent().getStringExtra("url");
        String header = getIntent().getStringExtra("header");
        BackLayout = (LinearLayout) findViewById(R.id.backLayout);
        BackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        HeaderTitle = (TextView) findViewById(R.id.header_title);
        HeaderTitle.setText(header);
        mWebView = (WebView) findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Links open inside this page instead of an outside browser.
        mWebView.setWebViewClient(new WebViewClient());
        // The page loads as soon as the activity is created; nothing reloads it on later lifecycle
        // steps.
        mWebView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        // Destroying the WebView before the superclass call frees its resources as the activity
        // ends; no WebView method may be called after this.
        mWebView.destroy();
        super.onDestroy();
    }
}
