/*
 * Shows the screen after a gym payment, with a button to comment on the order and a WeChat share
 * popup. onCreate reads order_id, business_name and business_id from the launching Intent, then
 * asks the server for a share tip and a share URL; onResume asks for the tip again. The tip
 * response sets the static DataOnly.share_type and the coupon_id field. The share entries read
 * both to decide whether to call shareRight or receiverCoupon before sending a WeChat webpage
 * message built from url_adress. The requests finish asynchronously, so a share tapped before
 * getShareUrl answers still uses the initial url_adress.
 */
package plb.qdlcz.com.qmplb.gym.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.netease.scan.util.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import plb.qdlcz.com.qmplb.MyApplication;
import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.basic.DataOnly;
import plb.qdlcz.com.qmplb.login.bean.UserBean;
import plb.qdlcz.com.qmplb.net.NetAdressCenter;
import plb.qdlcz.com.qmplb.net.VolleyErrorParse;
import plb.qdlcz.com.qmplb.net.VolleyJsonListener;
import plb.qdlcz.com.qmplb.net.VolleyQuery;
import plb.qdlcz.com.qmplb.tools.RandomTips;
import plb.qdlcz.com.qmplb.tools.Util;

public class GymPaySucessActivity extends Activity{

    private Button  commentBtn;
    private Button  shareBtn;
    private TextView ShareTip;
    private TextView Tips;
    private ImageView CloseImg;
    private UserBean userBean;
    /**
     * Filled from the Intent in onCreate; getIntExtra gives 0 when the extra is missing, and 0 is
     * then sent to getShareTip and passed on to GymCommentActivity.
     */
    private int order_id = 0;
    private int business_id;
    private int user_id;
    /**
     * Set only when a getShareTip response has code 0; until then it stays 0, and that value is
     * what receiverCoupon posts.
     */
    private int coupon_id;
    private String business_name;
    private View view;
    public PopupWindow popupWindow;
    public IWXAPI iwxapi;
    /**
     * Side length in pixels of the square thumbnail attached to the WeChat message.
     */
    private static final int THUMB_SIZE = 150;
    /**
     * Passed as req.scene: WXSceneSession sends to a chat, and WXSceneTimeline (the next field)
     * posts to Moments.
     */
    private int mFriendScene = SendMessageToWX.Req.WXSceneSession;
    private int mCircleScene = SendMessageToWX.Req.WXSceneTimeline;
    private int receiver_id;
    /**
     * Initial share link, replaced when getShareUrl gets code 0; wechatShare reads whatever value
     * it holds at tap time.
     */
    private String url_adress = "https://www.app-download.example/h5/downLoad.html";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_TRANSLUCENT_STATUS exists from API 19, so it is only added on KitKat or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        }
        setContentView(R.layout.gym_pay_success_layout);
        Intent intent = getIntent();
        order_id = intent.getIntExtra("order_id",0);
        business_name = intent.getStringExtra("business_name");
        business_id = intent.getIntExtra("business_id",0);
        CloseImg = (ImageView) findViewById(R.id.closeImg);
        CloseImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // user_id is read once here and reused by shareRight and receiverCoupon, so a login change
        // while this screen is open is not picked up.
        userBean = new UserBean(this);
        user_id = userBean.getUser_id();
        bindView();
        // onResume calls getShareTip too, so the tip, share_type and coupon_id are refreshed each
        // time the screen returns to the foreground.
        getShareTip(order_id);
        getShareUrl();
    }

    private void bindView() {
        commentBtn = (Button) findViewById(R.id.commentBtn);
        commentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GymPaySucessActivity.this,GymCommentActivity.class);
                intent.putExtra("business_name",business_name);
                intent.putExtra("business_id",business_id);
                intent.putExtra("order_id",order_id);
                startActivity(intent);
            }
        });
        ShareTip = (TextView) findViewById(R.id.shareTip);
        shareBtn = (Button) findViewById(R.id.shareBtn);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap inflates a new popup and replaces the field, then shows it at the
                // bottom of the window that CloseImg belongs to.
                initSharePopwindow();
                popupWindow.showAtLocation(CloseImg, Gravity.BOTTOM, 0, 0);
                popupWindow.setFocusable(true);
                popupWindow.setTouchable(true);
                popupWindow.setOutsideTouchable(true);
                ColorDrawable dw1 = new ColorDrawable(0xb0000000);
                popupWindow.setBackgroundDrawable(dw1);
                // Dims the activity to half opacity while the popup is open; the dismiss listener
                // restores it to 1.
                backgroundAlpaha(GymPaySucessActivity.this,0.5f);
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        backgroundAlpaha(GymPaySucessActivity.this,1f);
                    }
                });
            }
        });
        Tips = (TextView) findViewById(R.id.tips);
        Tips.setText(RandomTips.getRandomTip());
    }

    public void initSharePopwindow() {
        view = LayoutInflater.from(this).inflate(R.layout.share_pop, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView colseImg = (ImageView) view.findViewById(R.id.closePoup);
        colseImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        LinearLayout hylayout = (LinearLayout) view.findViewById(R.id.hyshareLayout);
        hylayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // share_type comes from the last getShareTip response: 1 calls shareRight, 2 posts
                // receiverCoupon, and any other value skips both. The WeChat share is sent in
                // every case.
                Log.i("share_type",""+ DataOnly.share_type);
                if(DataOnly.share_type == 1){
                    shareRight(user_id);
                }else if(DataOnly.share_type == 2){
                    receiverCoupon(coupon_id,user_id);
                }
                wechatShare(mFriendScene);
            }
        });
        LinearLayout pyqlayout = (LinearLayout) view.findViewById(R.id.pyqshareLayout);
        pyqlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(DataOnly.share_type == 1){
                    shareRight(user_id);
                }else if(DataOnly.share_type == 2){
                    receiverCoupon(coupon_id,user_id);
                }
                wechatShare(mCircleScene);
            }
        });
        // With a background drawable set and outside touches allowed, a tap outside the popup
        // dismisses it and runs the alpha-restoring listener.
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpaha(GymPaySucessActivity.this,1f);
            }
        });
    }

    /**
    * 设置屏幕透明度
     * */
    public void backgroundAlpaha(Activity context, float bgAlpha) {
        // Changes the alpha attribute of the whole activity window. FLAG_DIM_BEHIND is added on
        // every call and never cleared.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }

    /**
     * 微信分享
     */
    private void wechatShare(int flag) {
        // A new IWXAPI is created and registered on every share, so no earlier registration is
        // relied on.
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID",true);
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url_adress;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "跑两步-共享健身";
        msg.description = "扫码计时，一元体验\n下载使用，全城共享";
        // The full logo is decoded, scaled to THUMB_SIZE by THUMB_SIZE and then recycled, because
        // only the scaled copy is used afterwards.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.plb_logo);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        bmp.recycle();
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Gives the request a transaction id of "webpage" followed by the current milliseconds, so
        // ids from separate taps differ.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = flag;
        iwxapi.sendReq(req);
        // Dismissing here fires the dismiss listener, which brings the window alpha back to 1
        // after the request is handed to WeChat.
        if(popupWindow != null){
            popupWindow.dismiss();
        }
    }
    private String buildTransaction(final String type) {
        // A null type gives the bare millisecond string; otherwise the type is the prefix.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public void getShareTip(int order_id){
        // GET request with order_id in the query. The response's "data" is a JSON string that is
        // parsed again into its own object.
        String url = NetAdressCenter.adress + "activity/getShareTip?order_id="+order_id;
        Log.i("share_tip",url);
        VolleyQuery volleyQuery = new VolleyQuery();
        volleyQuery.findObjectByVolley(url,
                "getShareTip",
                new VolleyJsonListener(this,VolleyJsonListener.jsonListener,
                        VolleyJsonListener.mErrorListener) {
                    @Override
                    public void onMySuccess(JSONObject result) {
                        try {
                            // getString throws if "msg" or "data" is missing; the catch only logs
                            // it, and nothing on screen changes.
                            String msg = result.getString("msg");
                            String data = result.getString("data");
                            int code = result.optInt("code");
                            if(code == 0){
                                JSONObject object = new JSONObject(data);
                                // The reads run in order: order_tip, then share_type (already
                                // stored statically), then coupon_id. If coupon_id is missing,
                                // share_type has already changed but ShareTip keeps its old text.
                                String share_tip = object.getString("order_tip");
                                DataOnly.share_type = object.getInt("share_type");
                                coupon_id = object.getInt("coupon_id");
                                ShareTip.setText(share_tip);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        // Any Volley failure is turned into a short toast by VolleyErrorParse, and
                        // the earlier tip and share type stay in place.
                        Toast.makeText(GymPaySucessActivity.this, VolleyErrorParse.parseVolleyError(error), Toast.LENGTH_SHORT).show();

                    }
                });
    }

    public void getShareUrl(){
        // On code 0 the URL from the server replaces url_adress; any other code or a parse error
        // keeps the current value.
        String url = NetAdressCenter.adress + "share/getShareUrl";
        VolleyQuery volleyQuery = new VolleyQuery();
        volleyQuery.findObjectByVolley(url,
                "getShareUrl",
                new VolleyJsonListener(this,VolleyJsonListener.jsonListener,
                        VolleyJsonListener.mErrorListener) {
                    @Override
                    public void onMySuccess(JSONObject result) {
                        try {
                            String msg = result.getString("msg");
                            String data = result.getString("data");
                            int code = result.optInt("code");
                            if(code == 0){
                                JSONObject object = new JSONObject(data);
                                url_adress = object.getString("url_adress");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        Toast.makeText(GymPaySucessActivity.this, VolleyErrorParse.parseVolleyError(error), Toast.LENGTH_SHORT).show();

                    }
                });
    }

    public void  shareRight(int user_id){
        // Called from a share tap when share_type is 1. The result text is stored in the static
        // DataOnly.share_tip, not shown on this screen.
        String url = NetAdressCenter.adress + "activity/shareRight?user_id="+user_id;
        VolleyQuery volleyQuery = new VolleyQuery();
        Log.i("shareRight-",url);
        volleyQuery.findObjectByVolley(url,
                "shareRight",
                new VolleyJsonListener(this,VolleyJsonListener.jsonListener,
                        VolleyJsonListener.mErrorListener) {
                    @Override
                    public void onMySuccess(JSONObject result) {
                        try {
                            // A missing "msg" throws and leaves share_tip unchanged. A missing
                            // "data" becomes an empty string, so code 0 with no data stores "".
                            String msg = result.getString("msg");
                            int code = result.optInt("code");
                            String data = result.optString("data");
                            if(code == 0){
                                DataOnly.share_tip = data;
                            }else {
                                DataOnly.share_tip = msg;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        Toast.makeText(GymPaySucessActivity.this, VolleyErrorParse.parseVolleyError(error), Toast.LENGTH_SHORT).show();

                    }
                });
    }
    /**
     * POSTs form fields through the application-wide request queue instead of VolleyQuery. Its
     * error path shows a fixed toast rather than the parsed Volley error.
     */
    private void  receiverCoupon(final int coupon_id, final int user_id){
        String url = NetAdressCenter.adress + "coupon/receiverCoupon";
        RequestQueue requestQueue = MyApplication.getHttpQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The opt getters do not throw on missing keys; only a body that is not valid
                    // JSON reaches the catch. Either code stores msg in DataOnly.share_tip.
                    JSONObject result = new JSONObject(response);
                    String msg = result.optString("msg");
                    int code = result.optInt("code");
                    String data = result.optString("data");
                    if(code == 0){
                        DataOnly.share_tip = msg;
                    }else {
                        DataOnly.share_tip = msg;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showToast(GymPaySucessActivity.this, "网络异常");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Both ids are sent as decimal strings, for example user_id 12 and coupon_id 0
                // become "12" and "0".
                Map<String, String> map = new HashMap<>();
                map.put("user_id", user_id+"");
                map.put("coupon_id", coupon_id+"");
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs again after returning from GymCommentActivity or from WeChat, so the shown tip and
        // the values used by the next share come from the latest response.
        getShareTip(order_id);
    }
}
