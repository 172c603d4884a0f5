/*
 * Shows a phone number passed in the launching Intent, sends an SMS code for it on request, then
 * submits the code to change the user's phone. onCreate fills mMessageType and mContent from the
 * extras, and bindView wires the back, code and submit controls. A tap on mYanzheng validates the
 * number and calls sendYanzhengCode. A success reply starts the waiting countdown, which isWaiting
 * and time1 coordinate with the click handler. The submit button runs check and then changePhone,
 * which sets result 1 and closes the screen once the server accepts the change.
 */
package plb.qdlcz.com.qmplb.basic;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import plb.qdlcz.com.qmplb.tools.Tools;

public class ChangePhoneActivity extends Activity {

    private LinearLayout BackLayout;
    private TextView HeaderTitle;
    private TextView mMessageType;
    private TextView mContent;
    private Button mModifyBtn;
    private EditText mYanzhengCode;
    private TextView mYanzheng;
    /**
     * Set to true only after the server confirms a code was sent, and cleared when the countdown
     * ends; while true, taps on mYanzheng show a wait toast instead of sending a request.
     */
    private boolean isWaiting = false;
    /**
     * Seconds left before another code can be requested; the click handler resets it to 90 before
     * each request, and waiting lowers it once per second.
     */
    int time1 = 90;
    private UserBean userBean;
    private String type_eng;
    private String type;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From KitKat on, the window draws under a translucent status bar and asks for dark
        // status-bar icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.change_phone_layout);
        bindView();

        // The content extra is the phone number that check and the code request later read back
        // out of mContent; type is shown only as a label.
        Intent intent = getIntent();
        type_eng = intent.getStringExtra("type_eng");
        type = intent.getStringExtra("type");
        String content = intent.getStringExtra("content");
        mMessageType.setText(type);
        mContent.setText(content);
        // Built after bindView, which is fine because the listeners read userBean only when
        // tapped, after onCreate has finished.
        userBean = new UserBean(this);
    }

    private void bindView() {
        BackLayout = (LinearLayout) findViewById(R.id.backLayout);
        HeaderTitle = (TextView) findViewById(R.id.header_title);
        BackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        HeaderTitle.setText("更换手机号");

        mMessageType = (TextView) findViewById(R.id.messageType);
        mContent = (TextView) findViewById(R.id.content);
        mModifyBtn = (Button) findViewById(R.id.modifyBtn);
        mModifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check();
            }
        });
        mYanzhengCode = (EditText) findViewById(R.id.yanzhengCode);
        mYanzheng = (TextView) findViewById(R.id.yanzheng);
        mYanzheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation reads the number back from mContent, so whatever the Intent put there
                // is what gets checked and sent.
                String content = mContent.getText().toString();
                if (!Tools.isMobileNO(content)) {
                    ToastUtil.showToast(ChangePhoneActivity.this, "请输入正确的手机号");
                } else {
                    // Only when no countdown is running is the counter reset and a new code
                    // requested.
                    if (!isWaiting) {
                        if (Tools.isMobileNO(content)) {
                            time1 = 90;
                            sendYanzhengCode(userBean.getUser_id(),content);
                        } else {
                            ToastUtil.showToast(ChangePhoneActivity.this, "请输入正确的手机号");
                        }
                    }else {
                        ToastUtil.showToast(ChangePhoneActivity.this, "请耐心等待");
                    }
                }
            }
        });


    }

    /**
     * Checks the number format first, then that the code is non-empty; the code is not trimmed, so
     * a code made only of spaces passes.
     */
    private void check() {
        String content = mContent.getText().toString();
        String code = mYanzhengCode.getText().toString();
        if (!Tools.isMobileNO(content)) {
            ToastUtil.showToast(ChangePhoneActivity.this, "请输入正确的手机号");
        } else if ("".equals(code)) {
            ToastUtil.showToast(ChangePhoneActivity.this, "请输入验证码");
        } else {
            changePhone(userBean.getUser_id(),content,code);
        }
    }

    /**
     * Created as an Activity field on the main thread, so runnables posted to it run there;
     * handleMessage adds nothing beyond super.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * One countdown tick per second. Starting at 90, the first run shows (89), and later runs
     * count down to (0). The next run then finds 0, clears isWaiting and shows the resend text,
     * about 91 seconds after the post.
     */
    Runnable waiting = new Runnable() {
        @Override
        public void run() {
            if (time1 > 0) {
                time1--;
                mYanzheng.setText("(" + time1 + ")");
                mYanzheng.postDelayed(waiting, 1000);
            } else if (time1 == 0) {
                isWaiting = false;
                // Leaves 180 behind, but the click handler resets time1 to 90 before every
                // request, so each countdown still starts at 90.
                time1 = 180;
                mYanzheng.setClickable(true);
                mYanzheng.setText("重新发送");
            }
        }
    };

    /**
     * Asks the server to send a verification code for the given user and new phone number; the
     * reply arrives on the main thread and only a code of 0 starts the countdown.
     */
    private void sendYanzhengCode(final int user_id,final String phone) {
        RequestQueue requestQueue = MyApplication.getHttpQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, NetAdressCenter.adress + "ChangePhone/checkPhone", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject result = new JSONObject(s);
                    // getString throws if msg is absent, which skips both the toast and the
                    // countdown even when code is 0; optInt yields 0 when code is absent, which
                    // counts as success.
                    String msg = result.getString("msg");
                    int code = result.optInt("code");
                    if (code == 0) {
                        ToastUtil.showToast(ChangePhoneActivity.this,"验证码发送成功");
                        // The first tick runs right away; later ticks are rescheduled through
                        // mYanzheng.postDelayed.
                        handler.post(waiting);
                        isWaiting = true;
                    } else {
                        ToastUtil.showToast(ChangePhoneActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showToast(ChangePhoneActivity.this, "网络异常");
            }
        }) {
            // Volley sends these as form fields in the POST body.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("userId", user_id + "");
                map.put("newphone", phone);
                return map;
            }
        };

        requestQueue.add(stringRequest);
    }

    /**
     * Submits the new number with its SMS code; the server decides whether the code matches.
     */
    private void changePhone(final int user_id,final String phone,final String smscode) {
        RequestQueue requestQueue = MyApplication.getHttpQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, NetAdressCenter.adress + "ChangePhone/changePhone", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject result = new JSONObject(s);
                    String msg = result.getString("msg");
                    int code = result.optInt("code");
                    if (code == 0) {
                        ToastUtil.showToast(ChangePhoneActivity.this,"手机号更换成功");
                        // A caller that started this screen for a result sees 1 only on success;
                        // leaving through BackLayout keeps the default result.
                        setResult(1);
                        finish();
                    } else {
                        ToastUtil.showToast(ChangePhoneActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showToast(ChangePhoneActivity.this, "网络异常");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("userId", user_id + "");
                map.put("newphone", phone);
                map.put("smscode", smscode);
                return map;
            }
        };

        requestQueue.add(stringRequest);
    }
}
