/*
 * Links a WeChat or Alipay login, identified by the open_id and type extras, to a phone number
 * verified by SMS. The send label checks the phone and calls the send method for the matching
 * type. A reply with code 0 starts the same countdown as the registration screen, with isWaiting
 * blocking repeat sends. The next button runs check, which calls the matching check method; on
 * code 0 the reply's data field is parsed into a UserTemp, handed to UserBean.SaveUserInfo, and
 * the screen closes. A type other than wechat or alipay makes both buttons do nothing past their
 * field checks.
 */
package plb.qdlcz.com.qmplb.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.netease.scan.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.login.bean.UserBean;
import plb.qdlcz.com.qmplb.login.bean.UserTemp;
import plb.qdlcz.com.qmplb.net.NetAdressCenter;
import plb.qdlcz.com.qmplb.net.VolleyErrorParse;
import plb.qdlcz.com.qmplb.net.VolleyJsonListener;
import plb.qdlcz.com.qmplb.net.VolleyQuery;
import plb.qdlcz.com.qmplb.tools.Tools;

/**
 * 三方登录绑定手机号或注册用户
 * type == wechat || alipay
 */

public class WechatBindPhoneActivity extends Activity {

    private LinearLayout mBackLayout;
    private ImageView mReButton;
    private TextView mHeader_title;
    private EditText mPhone;
    private EditText mYanzhengCode;
    private TextView mYanzheng;
    private Button mNextStep;

    /**
     * Third-party account id from the open_id extra; it is sent as wx_openid or as alipay_openid
     * depending on type.
     */
    private String open_id;
    /**
     * "wechat" or "alipay" selects which pair of endpoints is called. The constant-first equals
     * means a null type simply matches neither.
     */
    private String type;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.wechat_bind_layout);

        Intent intent = getIntent();
        open_id = intent.getStringExtra("open_id");
        type = intent.getStringExtra("type");
        Log.i("支付宝授权数据--> 得值openid",open_id);
        bindViews();

    }

    /**
     * Attaches listeners inline as each view is found, so every click is wired by the time
     * onCreate returns; the back layout just finishes.
     */
    private void bindViews() {

        mBackLayout = (LinearLayout) findViewById(R.id.backLayout);
        mBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mReButton = (ImageView) findViewById(R.id.reButton);
        mHeader_title = (TextView) findViewById(R.id.header_title);

        mPhone = (EditText) findViewById(R.id.phone);
        mYanzhengCode = (EditText) findViewById(R.id.yanzhengCode);
        mYanzheng = (TextView) findViewById(R.id.yanzheng);

        mNextStep = (Button) findViewById(R.id.nextStep);

        mYanzheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = mPhone.getText().toString();
                // isWaiting is set only by a successful send response and cleared only by the
                // countdown, so a tap during the countdown shows the wait toast.
                if (!isWaiting){
                    if (Tools.isMobileNO(phone)){
                        // Reset before sending so that the countdown started by the response runs
                        // from 90.
                        time1 = 90;
                        if("wechat".equals(type))
                            wechatSendSMS(open_id, phone);
                        else if("alipay".equals(type))
                            alipaySendSMS(open_id, phone);
                    }else{
                        ToastUtil.showToast(WechatBindPhoneActivity.this, "请输入正确的手机号");
                    }
                }else{
                    ToastUtil.showToast(WechatBindPhoneActivity.this, "请耐心等待");
                }
            }
        });
        mNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check();
            }
        });
    }


    /**
     * These are declared below their first use in bindViews, which Java allows. They are
     * initialised when the activity object is constructed, before onCreate runs.
     */
    private boolean isWaiting=false;
    int time1 = 90;
    /**
     * Posts the first countdown tick onto the main thread; it adds no message handling of its own.
     */
    Handler handler =  new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * Only checks that both fields are non-empty; the phone format is checked on the send path.
     */
    private void check(){
        String phone = mPhone.getText().toString().trim();
        String code = mYanzhengCode.getText().toString().trim();


        if ("".equals(phone)){
            ToastUtil.showToast(this, "请输入手机号");
        }else if("".equals(code)){
            ToastUtil.showToast(this, "请输入验证码");
        }else {
            if("wechat".equals(type)){
                wechatCheckSMS(open_id, phone, code);
            }else if("alipay".equals(type)){//支付宝授权
                alipayCheckSMS(open_id, phone, code);
            }
        }

    }

    /**
     * Same countdown as RegisterActivity: from 90 it shows (89) through (0), one second apart,
     * rescheduling itself on the send label. It then clears isWaiting and sets the resend text;
     * the 180 it stores is overwritten by the 90 set on the next send tap.
     */
    Runnable waiting = new Runnable() {
        @Override
        public void run() {
            // 设置时间数字
            if(time1>0){
                time1--;
                mYanzheng.setText("("+time1+")");
                mYanzheng.postDelayed(waiting, 1000);
            }else if(time1==0){
                isWaiting = false;
                time1 = 180;
                mYanzheng.setClickable(true);
                mYanzheng.setText("重新发送");
            }

        }
    };


    /**
     * Builds the query by concatenating the phone as typed. On success the toast shows the
     * server's data field rather than msg.
     */
    public void wechatSendSMS(final String wx_openid, final String phone) {
        String url = NetAdressCenter.adress + "third/wechatSendSMS?wx_openid=" + wx_openid
                +"&phone="+phone;
        Log.i("wechatSendSMS-", url);
        VolleyQuery.findObjectByVolley(url, "wechatSendSMS", new VolleyJsonListener(this,
                VolleyJsonListener.jsonListener, VolleyJsonListener.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    String msg = result.getString("msg");
                    // data is read with getString before code is checked, so a reply without data
                    // ends in the catch even when code is 0, and the countdown never starts.
                    String data = result.getString("data");
                    int code = result.optInt("code");
                    if (code==0){
                        ToastUtil.showToast(WechatBindPhoneActivity.this, data);
                        handler.post(waiting);
                        isWaiting = true;
                    } else{
                        ToastUtil.showToast(WechatBindPhoneActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Toast.makeText(WechatBindPhoneActivity.this, VolleyErrorParse.parseVolleyError(error),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Phone and code pass through Uri.encode so that characters such as & or spaces cannot split
     * the query. On code 0 the reply's data string becomes the user record.
     */
    public void wechatCheckSMS(final String wx_openid, final String phone, final String code) {
        String url = NetAdressCenter.adress + "third/wechatCheckSMS?wx_openid=" + wx_openid
                +"&phone="+Uri.encode(phone)+"&code="+Uri.encode(code);
        // the verification code is left out of the log
        Log.i("wechatCheckSMS-", NetAdressCenter.adress + "third/wechatCheckSMS?wx_openid=" + wx_openid
                +"&phone="+phone);
        VolleyQuery.findObjectByVolley(url, "wechatCheckSMS", new VolleyJsonListener(this,
                VolleyJsonListener.jsonListener, VolleyJsonListener.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    String msg = result.getString("msg");
                    int code = result.optInt("code");
                    if (code==0){
                        ToastUtil.showToast(WechatBindPhoneActivity.this, msg);
                        // data is read only in the success branch, so a failure reply without it
                        // still shows msg.
                        String data = result.getString("data");
                        // fastjson maps the data JSON string onto UserTemp, which is then passed
                        // to UserBean.SaveUserInfo before the screen closes.
                        UserTemp userTemp = JSON.parseObject(data, UserTemp.class);
                        UserBean.SaveUserInfo(WechatBindPhoneActivity.this, userTemp);
                        // Finishing returns to whichever screen started this one; no result code
                        // is set.
                        WechatBindPhoneActivity.this.finish();
                    } else{
                        ToastUtil.showToast(WechatBindPhoneActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Toast.makeText(WechatBindPhoneActivity.this, VolleyErrorParse.parseVolleyError(error),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }




    /**
     * Mirrors wechatSendSMS for Alipay; only the path and the alipay_openid parameter name differ.
     */
    public void alipaySendSMS(final String openid, final String phone) {
        String url = NetAdressCenter.adress + "third/alipaySendSMS?alipay_openid=" + openid
                +"&phone="+phone;
        Log.i("alipaySendSMS-", url);
        VolleyQuery.findObjectByVolley(url, "alipaySendSMS", new VolleyJsonListener(this,
                VolleyJsonListener.jsonListener, VolleyJsonListener.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    String msg = result.getString("msg");
                    String data = result.getString("data");
                    int code = result.optInt("code");
                    if (code==0){
                        ToastUtil.showToast(WechatBindPhoneActivity.this, data);
                        handler.post(waiting);
                        isWaiting = true;
                    } else{
                        ToastUtil.showToast(WechatBindPhoneActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Toast.makeText(WechatBindPhoneActivity.this, VolleyErrorParse.parseVolleyError(error),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Mirrors wechatCheckSMS for Alipay, with the alipay_openid parameter. It uses the string
     * wechatCheckSMS for its log tag and as the second argument to findObjectByVolley.
     */
    public void alipayCheckSMS(final String openid, final String phone, final String code) {
        String url = NetAdressCenter.adress + "third/alipayCheckSMS?alipay_openid=" + openid
                +"&phone="+Uri.encode(phone)+"&code="+Uri.encode(code);
        // the verification code is left out of the log
        Log.i("wechatCheckSMS-", NetAdressCenter.adress + "third/alipayCheckSMS?alipay_openid=" + openid
                +"&phone="+phone);
        VolleyQuery.findObjectByVolley(url, "wechatCheckSMS", new VolleyJsonListener(this,
                VolleyJsonListener.jsonListener, VolleyJsonListener.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    String msg = result.getString("msg");
                    int code = result.optInt("code");
                    // On code 0 the Alipay path hands the user record on the same way as the
                    // WeChat path and closes the screen.
                    if (code==0){
                        ToastUtil.showToast(WechatBindPhoneActivity.this, msg);
                        String data = result.getString("data");
                        UserTemp userTemp = JSON.parseObject(data, UserTemp.class);
                        UserBean.SaveUserInfo(WechatBindPhoneActivity.this, userTemp);
                        WechatBindPhoneActivity.this.finish();
                    } else{
                        ToastUtil.showToast(WechatBindPhoneActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Toast.makeText(WechatBindPhoneActivity.this, VolleyErrorParse.parseVolleyError(error),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }
}
