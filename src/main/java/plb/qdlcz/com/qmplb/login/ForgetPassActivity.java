/*
 * Resets a password in two POSTs. Tapping the code view, when no countdown is running and
 * Tools.isMobileNO accepts the phone, sends the phone to user/forgetPwd. On code 0, the returned
 * data becomes user_id and the waiting runnable runs a countdown that blocks resending. The next
 * button runs check, which validates the fields in a fixed order and, once user_id is non-zero,
 * sends user_id, the SMS code and the MD5.encrypt result to user/settingNewPwd, closing the screen
 * on success.
 */
package plb.qdlcz.com.qmplb.login;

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
import android.widget.ImageView;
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
import plb.qdlcz.com.qmplb.net.NetAdressCenter;
import plb.qdlcz.com.qmplb.tools.MD5;
import plb.qdlcz.com.qmplb.tools.Tools;

public class ForgetPassActivity extends Activity implements View.OnClickListener{
    private LinearLayout mBackLayout;
    private ImageView mReButton;
    private TextView mHeader_title;
    private EditText mPhone;
    private EditText mYanzhengCode;
    private TextView mYanzheng;
    private EditText mPwd;
    private EditText mPwd_sure;
    private Button mNextStep;

    /**
     * Becomes true only after a code request succeeds, and false again when the countdown ends;
     * while it is true, the code view just shows a wait message.
     */
    private boolean isWaiting = false;
    /**
     * Seconds left in the countdown. The click handler sets it to 90 before every request, so the
     * 180 written when a countdown ends is replaced before the next one starts.
     */
    int time1 = 90;

    /**
     * Id taken from the forgetPwd reply; while it is 0, check refuses to submit. It, not the
     * phone, identifies the account in the reset request.
     */
    int user_id = 0;

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * Each run lowers time1, shows it in parentheses and reposts itself one second later. Starting
     * from 90, the first run shows (89), and the run after the one showing (0) takes the else
     * branch, so about 90 seconds pass before resending is allowed.
     */
    Runnable waiting = new Runnable() {
        @Override
        public void run() {
            if(time1 > 0){
                time1--;
                mYanzheng.setText("(" + time1 +")");
                // This repost is what makes the countdown loop; without it the label stops at (89)
                // and isWaiting stays true.
                mYanzheng.postDelayed(waiting,1000);

            }else if(time1 == 0){
                isWaiting = false;
                time1 = 180;
                mYanzheng.setClickable(true);
                mYanzheng.setText("重新发送");
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.forget_pass_layout);
        bindViews();
        initListener();
    }

    private void bindViews() {
        mBackLayout = (LinearLayout) findViewById(R.id.backLayout);
        mReButton = (ImageView) findViewById(R.id.reButton);
        mHeader_title = (TextView) findViewById(R.id.header_title);
        mPhone = (EditText) findViewById(R.id.phone);
        mYanzhengCode = (EditText) findViewById(R.id.yanzhengCode);
        mYanzheng = (TextView) findViewById(R.id.yanzheng);
        mPwd = (EditText) findViewById(R.id.pwd);
        mPwd_sure = (EditText) findViewById(R.id.pwd_sure);
        mNextStep = (Button) findViewById(R.id.nextStep);
    }

    private void initListener() {
        mBackLayout.setOnClickListener(this);
        mYanzheng.setOnClickListener(this);
        mNextStep.setOnClickListener(this);
    }

    /**
     * Fields are trimmed, so input of only spaces counts as empty, and only the first failing rule
     * is shown as a toast. The phone is only checked for being non-empty; the reset request does
     * not send it.
     */
    private void check(){
        String phone = mPhone.getText().toString().trim();
        String code = mYanzhengCode.getText().toString().trim();
        String pass = mPwd.getText().toString().trim();
        String pass_sure = mPwd_sure.getText().toString().trim();
        if("".equals(phone)){
            ToastUtil.showToast(this,"请输入手机号");
        }else if("".equals(code)){
            ToastUtil.showToast(this,"请输入验证码");
        }else if(user_id == 0){
            ToastUtil.showToast(this,"请先获取验证码");
        }else if("".equals(pass)){
            ToastUtil.showToast(this,"请输入密码");
        }else if(pass.length() < 6){
            ToastUtil.showToast(this,"密码至少6位");
        }else if("".equals(pass_sure)){
            ToastUtil.showToast(this,"请再次输入密码");
        }else if(!pass.equals(pass_sure)) {
            ToastUtil.showToast(this, "两次输入密码不一致");
        }else {
            String pass_encry = MD5.encrypt(pass);
            settingNewPwd(code,pass_encry);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backLayout:
                finish();
                break;
            case R.id.yanzheng:
                /* 验证 */
                String phone = mPhone.getText().toString();
                // While a countdown runs, a tap only shows a toast and sends nothing.
                if(!isWaiting){
                    if(Tools.isMobileNO(phone)){
                        time1 = 90;
                        sendYanzhengCode(phone);
                    }else {
                        ToastUtil.showToast(this, "请输入正确的手机号");
                    }

                }else {
                    ToastUtil.showToast(this, "请耐心等待");
                }
                break;
            case R.id.nextStep:
                check();
                break;
        }
    }

    /**
     * 发送验证码
     * @param user_phone
     */
    private void sendYanzhengCode(final String user_phone){
        //****网络请求
        RequestQueue requestQueue = MyApplication.getHttpQueue();
        // Volley calls these listeners on the main thread, so they can update views directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, NetAdressCenter.adress + "user/forgetPwd",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject result = new JSONObject(response);
                            // getString throws if msg is missing, which jumps to the catch before
                            // code is read, so even a success reply then gives no toast and starts
                            // no countdown.
                            String msg = result.getString("msg");
                            // optInt yields 0 for an absent or non-numeric value; a missing data
                            // leaves user_id at 0, and check will still ask for a code.
                            int data = result.optInt("data");
                            int code = result.optInt("code");
                            if(code == 0){
                                //成功
                                ToastUtil.showToast(ForgetPassActivity.this,"验证码发送成功");
                                // The posted runnable cannot run until this main-thread callback
                                // returns, so isWaiting is already true on its first tick.
                                user_id = data;
                                handler.post(waiting);
                                isWaiting = true;
                            }else {
                                ToastUtil.showToast(ForgetPassActivity.this,msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any request failure shows the same toast and leaves isWaiting false, so
                        // the user can tap again.
                        ToastUtil.showToast(ForgetPassActivity.this,"网络异常");
                    }
                }){
            @Override
            protected Map<String, String> getParams(){
                Map<String,String> map=new HashMap<String,String>();
                map.put("userPhone",user_phone);
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * 重置密码
     * @param smsNum
     * @param userPwd
     */
    private void settingNewPwd(final String smsNum ,final String userPwd){
        //****网络请求
        RequestQueue requestQueue = MyApplication.getHttpQueue();
        // Called only from check after every local rule passes; user_id is sent as decimal text,
        // for example 1234 becomes "1234".
        StringRequest stringRequest = new StringRequest(Request.Method.POST, NetAdressCenter.adress + "user/settingNewPwd",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject result = new JSONObject(response);
                            String msg = result.getString("msg");
                            int code = result.optInt("code");
                            if(code == 0){
                                //成功
                                ToastUtil.showToast(ForgetPassActivity.this,"密码修改成功");
                                finish();
                            }else {
                                // On a non-zero code, the server's msg is shown and the fields
                                // stay filled for another try.
                                ToastUtil.showToast(ForgetPassActivity.this,msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showToast(ForgetPassActivity.this,"网络异常");
                    }
                }){
            @Override
            protected Map<String, String> getParams(){
                Map<String,String> map=new HashMap<String,String>();
                map.put("userId",  user_id + "");
                map.put("smsCode",smsNum);
                map.put("newPwd",userPwd);
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result delivered with resultCode 1 closes this screen as well; other codes are
        // ignored.
        if(resultCode == 1){
            finish();
        }
    }
}
