/*
 * Settings screen: it shows the app's version, fetches support and franchise phone numbers from
 * the server into two text views, and routes taps to logout, the modify screen, a feedback-type
 * popup, the dialer and a privacy web page. onCreate binds every view first and only then starts
 * the contact request, because the request's success callback writes into the bound text views.
 * The feedback popup is rebuilt by initSharePopwindow on each tap. While it is open, the activity
 * window is dimmed through backgroundAlpaha, and full opacity comes back on dismiss.
 */
package plb.qdlcz.com.qmplb.basic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.discover.activity.AgentWebviewActivity;
import plb.qdlcz.com.qmplb.gym.activity.TousuActivity;
import plb.qdlcz.com.qmplb.login.LoginActivity;
import plb.qdlcz.com.qmplb.login.bean.UserBean;
import plb.qdlcz.com.qmplb.net.NetAdressCenter;
import plb.qdlcz.com.qmplb.net.VolleyErrorParse;
import plb.qdlcz.com.qmplb.net.VolleyJsonListener;
import plb.qdlcz.com.qmplb.net.VolleyQuery;

public class SettingActivity extends Activity{
    private LinearLayout BackLayout;
    private TextView HeaderTitle;
    private TextView versionCode;
    private LinearLayout LoginOutLayout;
    private LinearLayout ModifyLayout;
    private LinearLayout TosuLayout;

    private TextView contactKefu;
    private TextView contactJiameng;

    private LinearLayout privateLayout;
    /**
     * Address handed to AgentWebviewActivity as the "url" extra when the privacy row is tapped.
     */
    private String PRIVATE_URL = "https://www.runner-app.example/h5/privacy.html";

    /**
     * Holds the popup most recently built by initSharePopwindow; it is null until the feedback row
     * is first tapped, so anything touching it must run after that call.
     */
    public PopupWindow popupWindow;
    private View view;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status bar flag exists only from KITKAT on, so older devices keep the
        // default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.setting_layout);
        // Must precede getContactInfo, because the network callback sets text on contactKefu and
        // contactJiameng, which bindView assigns.
        bindView();
        getContactInfo();
    }

    private void bindView() {
        BackLayout = (LinearLayout)findViewById(R.id.backLayout);
        BackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        HeaderTitle = (TextView)findViewById(R.id.header_title);
        HeaderTitle.setText("设置");
        versionCode = (TextView)findViewById(R.id.version_code);
        // Shows getVersion's result: a versionName of 1.2.0 becomes v1.2.0, and a failed package
        // lookup gives an empty string.
        versionCode.setText(getVersion(this));

        LoginOutLayout = (LinearLayout)findViewById(R.id.loginOutLayout);
        LoginOutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //退出登录，清除用户缓存，跳转登录页
                UserBean.EmptyUser(SettingActivity.this);
                Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                // Result code 1 tells an activity that started this one for a result that the user
                // logged out; finishing keeps Back from returning to settings.
                setResult(1);
                finish();
            }
        });
        ModifyLayout = (LinearLayout)findViewById(R.id.modifyLayout);
        ModifyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, ModifyActivity.class);
                startActivity(intent);
            }
        });
        TosuLayout = (LinearLayout)findViewById(R.id.tousuLayout);
        TosuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh popup is built on every tap and must exist before showAtLocation, since
                // popupWindow starts out null.
                initSharePopwindow();
                // The header view only supplies the window to attach to; Gravity.BOTTOM with zero
                // offsets puts the popup at the bottom of the screen.
                popupWindow.showAtLocation(HeaderTitle, Gravity.BOTTOM, 0, 0);
                popupWindow.setFocusable(true);
                popupWindow.setTouchable(true);
                popupWindow.setOutsideTouchable(true);
                ColorDrawable dw1 = new ColorDrawable(0xb0000000);
                popupWindow.setBackgroundDrawable(dw1);
                // Halves the activity window's opacity while the popup is open; the dismiss
                // listener below puts it back to 1.0 and replaces the one set inside
                // initSharePopwindow.
                backgroundAlpaha(SettingActivity.this, 0.5f);
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        backgroundAlpaha(SettingActivity.this, 1.0f);
                    }
                });
            }
        });

        contactKefu = (TextView)findViewById(R.id.contactKefu);
        contactJiameng = (TextView)findViewById(R.id.contactJiameng);
        contactKefu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialed number is the one shown, which getContactInfo puts in this view.
                callPhone(contactKefu.getText().toString());
            }
        });
        contactJiameng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dials whatever text the franchise view holds, which stays the layout's own text
                // if the contact request did not succeed.
                callPhone(contactJiameng.getText().toString());
            }
        });

        privateLayout = (LinearLayout)findViewById(R.id.privateLayout);
        privateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this, AgentWebviewActivity.class);
                intent.putExtra("url", PRIVATE_URL);
                intent.putExtra("header", "隐私政策");
                startActivity(intent);
            }
        });
    }


        /**
     * 创建popuwindow
     */
    public void initSharePopwindow(){
        //通过layoutinflater 获取 view对象
        view = LayoutInflater.from(this).inflate(R.layout.tousu_pop,null);
        //生成一个popwindow
        popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        //关闭popwindow
        ImageView closeImg = (ImageView)view.findViewById(R.id.closePoup);
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        //建议反馈
        LinearLayout jianyiLayout = (LinearLayout)view.findViewById(R.id.jianyiLayout);
        jianyiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first fires the dismiss listener, so the window is back to full
                // opacity before TousuActivity starts.
                popupWindow.dismiss();
                Intent intent = new Intent(SettingActivity.this, TousuActivity.class);
                intent.putExtra("type_eng", "体验建议");
                intent.putExtra("type", 2);
                // No business or order is linked: both ids are 0 and the name and number strings
                // are empty; the three options differ only in type_eng and in type 2, 3 or 4.
                intent.putExtra("business_id", 0);
                intent.putExtra("order_id", 0);
                intent.putExtra("business_name", "");
                intent.putExtra("order_num", "");
                startActivity(intent);
            }
        });
        //操作问题反馈
        LinearLayout caozuoLayout = (LinearLayout)view.findViewById(R.id.caozuoLayout);
        caozuoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent intent = new Intent(SettingActivity.this, TousuActivity.class);
                intent.putExtra("type_eng", "操作问题");
                intent.putExtra("type", 3);
                intent.putExtra("business_id", 0);
                intent.putExtra("order_id", 0);
                intent.putExtra("business_name", "");
                intent.putExtra("order_num", "");
                startActivity(intent);
            }
        });
        //其他问题反馈
        LinearLayout qitaLayout = (LinearLayout)view.findViewById(R.id.qitaLayout);
        qitaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent intent = new Intent(SettingActivity.this, TousuActivity.class);
                intent.putExtra("type_eng", "其他问题");
                intent.putExtra("type", 4);
                intent.putExtra("business_id", 0);
                intent.putExtra("order_id", 0);
                intent.putExtra("business_name", "");
                intent.putExtra("order_num", "");
                startActivity(intent);
            }
        });
        // Focus and outside touch, together with the non-null background drawable set below, let a
        // tap outside the popup or the Back key close it.
        popupWindow.setFocusable(true);
        //设置允许在外点击消失
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpaha(SettingActivity.this,1.0f);
            }
        });
    }
    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */

    public void backgroundAlpaha(Activity context, float bgAlpha) {
        // Changes alpha on the whole activity window, not the popup: 0.5 while the feedback popup
        // is shown, 1.0 after it closes. FLAG_DIM_BEHIND is added on every call and never cleared
        // here.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }

    /**
     * 拨打电话
     * @param phoneNum
     */
    public void callPhone(String phoneNum){
        // ACTION_DIAL only opens the dialer with the number filled in, so the user still has to
        // press call and no call permission is used.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        //将号码转换为URI
        Uri data = Uri.parse("tel:" + phoneNum);
        //设置数据
        intent.setData(data);
        startActivity(intent);
    }
    /**
     * 获取当前版本号
     */
    public String getVersion(Context context){
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Prefixes v to the versionName, so 2.3 gives v2.3.
            return "v"+pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Reached only when the app's own package cannot be found; the version view then stays
            // blank.
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取客服联系信息
     */
    public void getContactInfo(){
        // The URL is built on the shared server base address, and the request carries the tag
        // getContactInfo.
        String url = NetAdressCenter.adress+"contact/getContactInfo";
        VolleyQuery query = new VolleyQuery();
        query.findObjectByVolley(url, "getContactInfo", new VolleyJsonListener(this, VolleyJsonListener.jsonListener, VolleyJsonListener.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    // getString throws JSONException when msg or data is absent; the catch below
                    // swallows it and the layout's default texts remain.
                    String msg = result.getString("msg");
                    String data = result.getString("data");
                    // optInt yields 0 when code is missing, so a response without code is treated
                    // as success; any other code updates nothing.
                    int code = result.optInt("code");
                    if (code == 0){
                        // data arrives as a JSON string that is parsed a second time. It must
                        // contain both kefu and jiameng, otherwise getString throws before either
                        // view is set.
                        JSONObject object = new JSONObject(data);
                        String kefu = object.getString("kefu");
                        String jiameng = object.getString("jiameng");
                        contactKefu.setText(kefu);
                        contactJiameng.setText(jiameng);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onMyError(VolleyError error) {
                // Network failures show a short toast with VolleyErrorParse's text, and the
                // numbers keep their earlier values.
                Toast.makeText(SettingActivity.this, VolleyErrorParse.parseVolleyError(error),Toast.LENGTH_SHORT).show();
            }
        });
    }


}
