/*
 * Handles results that the WeChat SDK sends back to the app, turning a share result into a
 * thank-you dialog and a login result into a backend login. onCreate builds the API handle and
 * hands it the launching intent, so the SDK calls onResp with the parsed response. For a login,
 * onResp passes the authorization code to wechatCheck. The backend's reply then decides between
 * opening the phone-binding screen and saving the returned user info. Failures are shown as
 * toasts, and a separate coupon-claim POST goes through the app's shared Volley queue.
 */
package plb.qdlcz.com.qmplb.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.netease.scan.util.ToastUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import plb.qdlcz.com.qmplb.MyApplication;
import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.basic.DataOnly;
import plb.qdlcz.com.qmplb.login.WechatBindPhoneActivity;
import plb.qdlcz.com.qmplb.login.bean.UserBean;
import plb.qdlcz.com.qmplb.login.bean.UserTemp;
import plb.qdlcz.com.qmplb.net.NetAdressCenter;
import plb.qdlcz.com.qmplb.net.VolleyErrorParse;
import plb.qdlcz.com.qmplb.net.VolleyJsonListener;
import plb.qdlcz.com.qmplb.net.VolleyQuery;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
    /**
     * Built in onCreate and needed before handleIntent can parse the incoming intent.
     */
    private IWXAPI iwxapi;
    private String openid;
    private String unionid;
    private UserBean userBean;
    /**
     * Only set on the share path; its confirm button closes the activity.
     */
    private SweetAlertDialog sDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The screen only hosts the callback, so it shows the bare wx_empty layout full-screen
        // with no action bar.
        setContentView(R.layout.wx_empty);
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // Passing this as the handler is what routes the parsed result into onResp.
        iwxapi.handleIntent(getIntent(), this);
        userBean=new UserBean(this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Denial, cancellation and any unlisted error code all just close the activity; only
        // ERR_OK leads to further work.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                //用户拒绝授权
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK:
                // 用户同意授权
                if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                    sDialog = new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE);
                    sDialog.setTitleText("全民健身,感谢有你!");
                    sDialog.setContentText(DataOnly.share_tip);
                    // Cleared after reading so a later share does not show this share's tip.
                    DataOnly.share_tip = null;
                    sDialog.setConfirmText("确定");
                    sDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            finish();
                        }
                    });
                    sDialog.show();

                } else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {

                    // The COMMAND_SENDAUTH check means the response is a SendAuth.Resp, whose code
                    // is the one-time value the backend exchanges.
                    String code = ((SendAuth.Resp) baseResp).code;
                    wechatCheck(code);
                }
                break;
            default:
                finish();
                break;
        }
    }

    public void wechatCheck(String code) {
        String url = NetAdressCenter.adress + "third/wechat?code=" + code;
        VolleyQuery query = new VolleyQuery();
        // Logs only the endpoint, not the URL that carries the code.
        Log.i("wechatCheck-", NetAdressCenter.adress + "third/wechat");
        query.findObjectByVolley(url, "wechatCheck", new VolleyJsonListener(this, VolleyJsonListener.jsonListener, VolleyJsonListener.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    // getString throws if msg is absent; the catch below only prints the trace, so
                    // nothing is shown and the activity stays open.
                    String msg = result.getString("msg");
                    // optInt yields 0 when code is missing, so a reply without a code field is
                    // handled as success.
                    int code = result.optInt("code");
                    if (code == 0) {
                        JSONObject data = result.getJSONObject("data");
                        String is_bind_phone = data.optString("is_bind_phone");//是否手机注册过：Y-是"N"-否
                        String is_new = data.optString("is_new");//是否新用户 Y-是"N"-否
                        String is_can_login = data.optString("is_can_login");//是否可登陆 Y-是"N"-否
                        String wxopen_id = data.optString("wxopen_id");//微信openid
                        // "N" opens phone binding with the WeChat openid and type "wechat"; "Y"
                        // logs the user in. Any other value only reaches the log line and leaves
                        // the activity open.
                        if ("N".equals(is_can_login)){
                            //跳转绑定手机页面

                            Intent intent=new Intent(WXEntryActivity.this,WechatBindPhoneActivity.class);
                            intent.putExtra("open_id",wxopen_id);
                            intent.putExtra("type","wechat");
                            startActivity(intent);
                            finish();

                        }else if ("Y".equals(is_can_login)){
                            //用户登陆,保存user_info信息;
                            String user_info = data.getString("user_info");
                            // user_info arrives as a JSON string and is mapped by fastjson onto
                            // UserTemp before UserBean stores it.
                            UserTemp userTemp = JSON.parseObject(user_info, UserTemp.class);
                            UserBean.SaveUserInfo(WXEntryActivity.this,userTemp);
                            finish();
                        }

                        Log.i("checkresult:", result.toString());
                    } else {
                        // A non-zero code shows the server's msg but does not finish the activity.
                        ToastUtil.showToast(WXEntryActivity.this, msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                // Network or HTTP failures are turned into readable text by VolleyErrorParse; the
                // activity stays open.
                Toast.makeText(WXEntryActivity.this, VolleyErrorParse.parseVolleyError(error), Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Claims a coupon for a user by form POST; on code 0 the toast shows the data field, otherwise
     * the msg field.
     */
    private void receiverCoupon(final int coupon_id,final int user_id){
        // Each call goes through the app's one request queue.
        RequestQueue requestQueue = MyApplication.getHttpQueue();
        StringRequest stringRequest=new StringRequest(Request.Method.POST, NetAdressCenter.adress + "coupon/receiverCoupon", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject result=new JSONObject(response);
                    String msg = result.getString("msg");
                    int code = result.optInt("code");
                    String data = result.optString("data");
                    if (code==0){
                        //成功领取,提示结果;
                        ToastUtil.showToast(WXEntryActivity.this,data);
                    }else{
                        ToastUtil.showToast(WXEntryActivity.this,msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                    // Every Volley failure gets the same fixed network-error text, unlike
                    // wechatCheck's parsed message.
                    ToastUtil.showToast(WXEntryActivity.this,"网络异常");
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                // Volley sends these as form fields; the ints are turned into strings by
                // concatenating them with an empty string, e.g. user_id 42 becomes "42".
                Map<String,String> map=new HashMap<>();
                map.put("user_id",""+user_id);
                map.put("coupon_id",""+coupon_id);
                return map;
            }
        };

        requestQueue.add(stringRequest);

    }
    @Override
    protected void onPause() {
          // Passing 0 for both animations removes the transition when this screen is left, so the
          // brief callback screen does not visibly animate.
          overridePendingTransition(0,0);
        super.onPause();
    }

}
