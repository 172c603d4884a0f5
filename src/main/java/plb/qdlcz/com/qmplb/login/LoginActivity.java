/*
 * Runs the sign-in screen. It skips straight to MainFragmentActivity when a user id is already
 * stored, or when a returning user with granted permissions opens it with no type extra. Otherwise
 * it offers password, WeChat and Alipay sign-in, plus register, reset, skip and privacy links.
 * Password sign-in posts the trimmed name and an MD5 hash to user/login. Alipay sign-in is a
 * chain: getAlipayAuth fetches an auth string, alipayLogin runs the SDK on a worker thread,
 * mHandler checks the result on the UI thread, and alipayCheck trades the auth code for either a
 * saved session or the phone-binding screen. Both success paths save a UserTemp through UserBean,
 * start the main screen, set result 101 and finish.
 */
package plb.qdlcz.com.qmplb.login;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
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
import com.alipay.sdk.app.AuthTask;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.netease.scan.util.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import plb.qdlcz.com.qmplb.MyApplication;
import plb.qdlcz.com.qmplb.MainFragmentActivity;
import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.discover.activity.AgentWebviewActivity;
import plb.qdlcz.com.qmplb.login.bean.FirstBean;
import plb.qdlcz.com.qmplb.login.bean.UserBean;
import plb.qdlcz.com.qmplb.login.bean.UserTemp;
import plb.qdlcz.com.qmplb.net.NetAdressCenter;
import plb.qdlcz.com.qmplb.net.VolleyErrorParse;
import plb.qdlcz.com.qmplb.net.VolleyJsonListener;
import plb.qdlcz.com.qmplb.net.VolleyQuery;
import plb.qdlcz.com.qmplb.tools.AuthResult;
import plb.qdlcz.com.qmplb.tools.MD5;

public class LoginActivity extends Activity implements View.OnClickListener {
    private ImageView WechatLogin;
    private ImageView AlipayLogin;
    private TextView Register;
    private TextView Jump;
    private EditText UserName;
    private EditText UserPass;
    private Button UserLogin;
    private LinearLayout mForgetPassLayout;
    private UserBean userBean;
    private FirstBean firstBean;
    private TextView tvPrivateTip;

    //微信
    public IWXAPI iwxapi;

    /**
     * Page shown in AgentWebviewActivity when the privacy tip is tapped, passed as the url extra
     * together with a header title.
     */
    private String PRIVATE_URL = "https://www.app-site.example/h5/privacy.html";

    //支付宝
    private static final int SDK_AUTH_FLAG = 2;

    /**
     * Created on the UI thread with the no-argument constructor, so it is bound to the main
     * looper. alipayLogin's worker thread sends the SDK result here under what == SDK_AUTH_FLAG,
     * so toasts and the follow-up request run on the UI thread. Any other what value is ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();
                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        ToastUtil.showToast(LoginActivity.this, "授权成功");

                        // Only on success is the auth code forwarded to alipayCheck for the server
                        // exchange; on failure the Alipay flow stops with a toast.
                        String authcode = authResult.getAuthCode();
                        Log.i("auth_code",authcode);
                        alipayCheck(authcode);
                    } else {
                        // 其他状态值则为授权失败
                        ToastUtil.showToast(LoginActivity.this, "授权失败" );
                        Log.i("授权失败：",authResult.toString());
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Passed to requestPermissions so that the permission result can be matched to this request.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 1002;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_TRANSLUCENT_STATUS exists from API 19, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.login_layout);
        bindView();
        // type defaults to 0 when the extra is absent. Any other value keeps a returning user on
        // the form, e.g. type 1 with is_first N and permission Y still shows the login screen.
        int type = getIntent().getIntExtra("type", 0);
        userBean = new UserBean(this);
        // A nonzero stored user id counts as an existing session, so the form is bypassed.
        if (userBean.getUser_id() != 0) {
            Intent intent4 = new Intent(LoginActivity.this, MainFragmentActivity.class);
            startActivity(intent4);
            finish();
        } else {
            firstBean = new FirstBean(this);
            String is_first = firstBean.getIs_first();
            String is_permission = firstBean.getIs_get_permission();
            Log.i("is_first", is_first + "   is_permission:" + is_permission+ "  type" + type);
            if ("N".equals(is_first) && "Y".equals(is_permission) && type == 0) {
                Intent intent2 = new Intent(LoginActivity.this, MainFragmentActivity.class);
                startActivity(intent2);
                finish();
            }
            // Runs on every start that has no stored user, after is_first was already read above,
            // so this launch still acts on the earlier value.
            FirstBean.updateFirstBean(this);
        }
        // Runs in every branch, even after finish() above, because finish() only schedules the
        // close.
        initListener();
        requestPermission();
    }

    private void bindView() {
        UserName = (EditText) findViewById(R.id.userName);
        UserPass = (EditText) findViewById(R.id.userPass);
        UserLogin = (Button) findViewById(R.id.userLogin);
        Register = (TextView) findViewById(R.id.register);
        WechatLogin = (ImageView) findViewById(R.id.wechatLogin);
        AlipayLogin = (ImageView) findViewById(R.id.aliayLogin);
        mForgetPassLayout = (LinearLayout) findViewById(R.id.forgetPassLayout);
        Jump = (TextView) findViewById(R.id.jump);
        tvPrivateTip = (TextView) findViewById(R.id.tv_private_tip);
    }

    /**
     * Each of the seven clickable views routes to onClick. bindView must run first, or these calls
     * would be made on null views.
     */
    private void initListener() {
        UserLogin.setOnClickListener(this);
        Register.setOnClickListener(this);
        WechatLogin.setOnClickListener(this);
        AlipayLogin.setOnClickListener(this);
        mForgetPassLayout.setOnClickListener(this);
        Jump.setOnClickListener(this);
        tvPrivateTip.setOnClickListener(this);
    }

    /*
    监测用户输入信息
     */
    private void check() {
        // Both fields are trimmed, so input of only spaces counts as empty. The name is checked
        // before the password, so only one toast appears.
        String user_name = UserName.getText().toString().trim();
        String user_pass = UserPass.getText().toString().trim();
        if ("".equals(user_name)) {
            ToastUtil.showToast(this, "请输入用户名");
        } else if ("".equals(user_pass)) {
            ToastUtil.showToast(this, "请输入密码");
        } else {
            // The password is hashed with MD5 before it leaves the device; the server receives the
            // hash as user_pwd.
            loginServer( user_name, MD5.encrypt(user_pass));
        }
    }

    private void loginServer(final String user_phone, final String user_pass) {
        // Uses the app-wide Volley queue, and Volley delivers both listeners below on the main
        // thread.
        RequestQueue requestQueue = MyApplication.getHttpQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                NetAdressCenter.adress + "user/login", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // getString throws JSONException if msg is missing, or data on success; the
                    // catch only logs it, so the user sees nothing.
                    JSONObject result = new JSONObject(response);
                    String msg = result.getString("msg");
                    int code = result.optInt("code");
                    // code 0 means success: the data string is parsed by fastjson into UserTemp
                    // and stored through UserBean before the main screen starts. Any other code
                    // shows the server's msg.
                    if (code == 0) {
                        ToastUtil.showToast(LoginActivity.this, "登录成功" );
                        String data = result.getString("data");
                        UserTemp userTemp = JSON.parseObject(data, UserTemp.class);
                        UserBean.SaveUserInfo(LoginActivity.this, userTemp);
                        Intent intent = new Intent(LoginActivity.this, MainFragmentActivity.class);
                        startActivity(intent);
                        // The same 101 is also set by the skip link and by onResume, so a caller
                        // can't tell those paths apart by the result code.
                        setResult(101);//登录成功
                        finish();
                    } else {
                        ToastUtil.showToast(LoginActivity.this,  msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley failure, whether a timeout, no connection or an HTTP error status,
                // shows this same toast.
                ToastUtil.showToast(LoginActivity.this, "网络异常");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("user_name", user_phone);
                map.put("user_pwd", user_pass);
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    //获取支付宝授权信息
    public void getAlipayAuth(){
        // First step of Alipay sign-in: on code 0 the server's data string is the auth info that
        // alipayLogin hands to the SDK; otherwise the server msg is shown.
        String url = NetAdressCenter.adress + "third/alipayAuth";
        Log.i("alipayAuth-",url);
       VolleyQuery.findObjectByVolley(url,"alipayAuth",
               new VolleyJsonListener(this, VolleyJsonListener.jsonListener, VolleyJsonListener.mErrorListener){
                   @Override
                   public void onMySuccess(JSONObject result) {
                       try {
                           String msg = result.getString("msg");
                           int code = result.optInt("code");
                           if (code == 0) {
                               String auth = result.getString("data");
                               alipayLogin(auth);
                           } else {
                               ToastUtil.showToast(LoginActivity.this, msg);
                           }
                       } catch (JSONException e) {
                           e.printStackTrace();
                       }
                   }

                   @Override
                   public void onMyError(VolleyError error) {
                       Toast.makeText(LoginActivity.this, VolleyErrorParse.parseVolleyError(error), Toast.LENGTH_SHORT).show();
                   }
               });

    }

    //支付宝认证
    public void alipayCheck(String code){
        // Third step: the auth code from the SDK goes to the server as a query parameter. The int
        // code declared inside onMySuccess shadows this parameter.
        String url = NetAdressCenter.adress + "third/alipay?auth_code="+code;
        Log.i("alipayCheck-",url);
        VolleyQuery.findObjectByVolley(url,"alipayCheck",
                new VolleyJsonListener(this, VolleyJsonListener.jsonListener, VolleyJsonListener.mErrorListener){
                    @Override
                    public void onMySuccess(JSONObject result) {
                        try {
                            String msg = result.getString("msg");
                            int code = result.optInt("code");
                            if (code == 0) {
                                // getJSONObject requires data to be an object, or JSONException is
                                // caught and only logged. The optString calls return an empty
                                // string for absent keys.
                                JSONObject data = result.getJSONObject("data");
                                Log.i("支付宝授权数据",result.getString("data")
                                );
                                String is_bind_phone = data.optString("is_bind_phone");
                                String is_new = data.optString("is_new");
                                String is_can_login = data.optString("is_can_login");
                                String alipy_openid = data.optString("alipay_openid");
                                Log.i("openid--------",alipy_openid);

                                // If is_can_login is N, the user goes to WechatBindPhoneActivity
                                // with the Alipay open id and type alipay, and this screen stays
                                // open beneath it. If it is Y, user_info is saved and the app
                                // opens. Any other value, including a missing key, does nothing.
                                if("N".equals(is_can_login)){
                                    Intent intent = new Intent(LoginActivity.this,WechatBindPhoneActivity.class);
                                    Log.i("支付宝授权数据--> 传值openid",alipy_openid);
                                    intent.putExtra("open_id",alipy_openid);
                                    intent.putExtra("type","alipay");
                                    startActivity(intent);
                                }else if("Y".equals(is_can_login)){
                                    String user_info = data.getString("user_info");
                                    UserTemp userTemp = JSON.parseObject(user_info, UserTemp.class);
                                    UserBean.SaveUserInfo(LoginActivity.this, userTemp);
                                    Intent intent = new Intent(LoginActivity.this, MainFragmentActivity.class);
                                    startActivity(intent);
                                    setResult(101);//登录成功
                                    finish();
                                }
                            } else {
                                ToastUtil.showToast(LoginActivity.this, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        Toast.makeText(LoginActivity.this, VolleyErrorParse.parseVolleyError(error), Toast.LENGTH_SHORT).show();
                    }
                });

    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; every id handled here was registered in initListener.
        switch (v.getId()) {
            case R.id.userLogin:
                check();
                break;
            case R.id.register:
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.wechatLogin:
                wxLogin();
                break;
            case R.id.aliayLogin:
                getAlipayAuth();
                break;
            case R.id.forgetPassLayout:
                Intent intent1 = new Intent(LoginActivity.this, ForgetPassActivity.class);
                startActivity(intent1);
                break;
            // The skip link enters the main screen without saving a user, yet still sets result
            // 101 as a successful login does.
            case R.id.jump:
                Intent intent5 = new Intent(LoginActivity.this, MainFragmentActivity.class);
                startActivity(intent5);
                setResult(101);
                finish();
                break;
            case R.id.tv_private_tip:
                Intent intent6 = new Intent(this, AgentWebviewActivity.class);
                intent6.putExtra("url",PRIVATE_URL);
                intent6.putExtra("header", "隐私政策");
                startActivity(intent6);
                break;
            default:
                break;
        }
    }

    //微信登录
    public void wxLogin(){
        //APP_ID替换为你的应用从官方网站申请到的合法appID
        String APP_ID = "YOUR_WECHAT_APP_ID";
        // A new API object is created and registered on each tap, then kept in the public iwxapi
        // field.
        iwxapi = WXAPIFactory.createWXAPI(this, APP_ID, true);
        // 将应用的appId注册到微信
        iwxapi.registerApp(APP_ID);
        // Without the WeChat app installed, nothing is sent and only a toast appears.
        if (!iwxapi.isWXAppInstalled()) {
            ToastUtil.showToast(this, "未安装微信客户端");
        } else {
            final SendAuth.Req req = new SendAuth.Req();
            // snsapi_userinfo asks for access to the user's profile; state is echoed back in the
            // WeChat response.
            req.scope = "snsapi_userinfo";
            req.state = "none";
            iwxapi.sendReq(req);
        }
    }

    //支付宝认证
    public void alipayLogin(final String autoInfo){
        //异步进行支付宝登录
        Runnable authRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造AuthTask 对象
                AuthTask authTask = new AuthTask(LoginActivity.this);
                // 调用授权接口，获取授权结果
                Map<String, String> result = authTask.authV2(autoInfo, true);
                // authV2 blocks until the user finishes the Alipay step; the second argument true
                // lets the SDK show its loading UI. The result Map is sent tagged with
                // SDK_AUTH_FLAG, the only case mHandler acts on.
                Message msg = new Message();
                msg.what = SDK_AUTH_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // A fresh thread is started on each call, so the blocking SDK call never runs on the UI
        // thread.
        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Rechecks the stored user id each time the screen comes back to the front. A sign-in
        // finished on another screen therefore closes this one with result 101. On first start
        // this repeats the onCreate check.
        userBean = new UserBean(this);
        if (userBean.getUser_id() != 0) {
            Intent intent = new Intent(LoginActivity.this, MainFragmentActivity.class);
            startActivity(intent);
            setResult(101);//登录成功
            finish();
        }
    }

    /**
     * If any of the six permissions is missing, all six are requested in one call.
     * FirstBean.updatePermissionBean is called only when all six are already granted. The grant
     * result arrives later, under PERMISSIONS_REQUEST_CODE.
     */
    private void requestPermission() {
        //定义一个我们需要的权限的集合
        String[] permissions = new String[]{
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        };
        // 判断有没有权限
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE) ==
                PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED&&
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED&&
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED&&
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED&&
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA) ==
                        PackageManager.PERMISSION_GRANTED) {
            // 已有全部权限则记录下来
            FirstBean.updatePermissionBean(this);
        } else {
            //申请一个(或多个)权限，并提供用于回调返回的获取码（用户定义）
            ActivityCompat.requestPermissions(this, permissions,
                    PERMISSIONS_REQUEST_CODE);
        }
    }

}
