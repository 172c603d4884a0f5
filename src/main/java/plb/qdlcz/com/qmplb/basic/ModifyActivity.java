/*
 * Lets the logged-in user change their password. check validates the three password fields in a
 * fixed order and hashes the old and new values with MD5.encrypt. settingNewPwd posts them with
 * the user id to user/changePwd. When the server replies with code 0, a success toast shows and
 * the screen closes; otherwise the server's msg is shown.
 */
package plb.qdlcz.com.qmplb.basic;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.netease.scan.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import plb.qdlcz.com.qmplb.MyApplication;
import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.login.bean.UserBean;
import plb.qdlcz.com.qmplb.net.NetAdressCenter;
import plb.qdlcz.com.qmplb.tools.MD5;

public class ModifyActivity extends Activity{

    private LinearLayout BackLayout;
    private TextView HeaderTitle;
    private Button ModifyBtn;
    private EditText BeforePwd;
    private EditText NewPwd;
    private EditText ConfirmPwd;
    private UserBean userBean;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From KitKat on, the window draws under a translucent status bar and asks for dark
        // status-bar icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.modify_layout);
        bindView();
        // Created after bindView; getParams reads it only when the request is built, so it is
        // ready by then.
        userBean = new UserBean(this);
    }

    private void bindView() {
        BackLayout = (LinearLayout) findViewById(R.id.backLayout);
        BackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        HeaderTitle = (TextView) findViewById(R.id.header_title);
        HeaderTitle.setText("修改密码");

        ModifyBtn = (Button) findViewById(R.id.modifyBtn);
        ModifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check();
            }
        });
        BeforePwd = (EditText) findViewById(R.id.beforePwd);
        NewPwd = (EditText) findViewById(R.id.newPwd);
        ConfirmPwd = (EditText) findViewById(R.id.confirmPwd);


    }

    /**
     * Stops at the first failing rule, in this order: old password present, new password present,
     * new password at least 6 characters, confirmation present, confirmation equal to new. All
     * values are trimmed first.
     */
    private void check() {
        String before = BeforePwd.getText().toString().trim();
        String newPwd = NewPwd.getText().toString().trim();
        String confirmPwd = ConfirmPwd.getText().toString().trim();
        if("".equals(before)){
            ToastUtil.showToast(ModifyActivity.this,"请输入原密码");
        }else if("".equals(newPwd)){
            ToastUtil.showToast(ModifyActivity.this,"请输入新密码");
        }else if(newPwd.length()<6){
            ToastUtil.showToast(ModifyActivity.this,"密码至少6位");
        }else if("".equals(confirmPwd)){
            ToastUtil.showToast(ModifyActivity.this,"请再次输入密码");
        }else if(!newPwd.equals(confirmPwd)){
            ToastUtil.showToast(ModifyActivity.this,"两次输入密码不一致");
        }else {
            // The trimmed passwords are hashed before sending, so the request carries only the
            // digests and never the typed text.
            String before_secret = MD5.encrypt(before);
            String new_secret = MD5.encrypt(newPwd);
            settingNewPwd(before_secret,new_secret);
        }
    }

    private void settingNewPwd(final String oldPwd, final String userPwd) {
        RequestQueue requestQueue = MyApplication.getHttpQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, NetAdressCenter.adress + "user/changePwd", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject result = new JSONObject(s);
                    // optString returns an empty string when msg is missing, so a failure reply
                    // without msg shows an empty toast instead of throwing.
                    String msg = result.optString("msg");
                    // A missing code is read as 0 and treated as success.
                    int code = result.optInt("code");
                    if (code == 0) {
                        ToastUtil.showToast(ModifyActivity.this,"密码修改成功");
                        finish();
                    } else {
                        ToastUtil.showToast(ModifyActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showToast(ModifyActivity.this, "网络异常");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                // The user id is read from userBean each time the request body is built.
                map.put("userId", userBean.getUser_id() + "");
                map.put("oldPwd", oldPwd);
                map.put("newPwd", userPwd);
                return map;
            }
        };

        requestQueue.add(stringRequest);
    }
}
