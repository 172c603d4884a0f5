/*
 * Runs the payment screen for one gym order, whose id comes from the launching intent. On create
 * it loads the order's pay info, shows its duration, price and order-type tip, and preselects the
 * first coupon the server returns; receiver_id holds the chosen coupon, and -1 means none. The pay
 * button opens a bottom popup. Alipay or WeChat is ordered on the server with order_id and
 * receiver_id, then handed to that SDK. Alipay results come back from a worker thread through
 * mHandler, and success opens the success screen. A share popup sends a WeChat webpage message,
 * first calling shareRight or receiverCoupon depending on the share type that getShareTip stored
 * in DataOnly. Each onResume re-checks the user's order state and refreshes the share tip.
 */
package plb.qdlcz.com.qmplb.gym.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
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

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.netease.scan.util.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import plb.qdlcz.com.qmplb.MyApplication;
import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.basic.DataOnly;
import plb.qdlcz.com.qmplb.gym.alipay.PayResult;
import plb.qdlcz.com.qmplb.gym.bean.CouponBean;
import plb.qdlcz.com.qmplb.gym.bean.WechatModel;
import plb.qdlcz.com.qmplb.login.bean.UserBean;
import plb.qdlcz.com.qmplb.net.NetAdressCenter;
import plb.qdlcz.com.qmplb.net.VolleyErrorParse;
import plb.qdlcz.com.qmplb.net.VolleyJsonListener;
import plb.qdlcz.com.qmplb.net.VolleyQuery;
import plb.qdlcz.com.qmplb.tools.Util;

/**
 * One onClick handles back, pay and share by view id. The coupon row is also registered with this
 * listener, but onClick has no case for it, so taps on that row do nothing until setCouponInfo
 * installs a listener of its own.
 */
public class GymPayActivity extends Activity implements View.OnClickListener {
    private TextView mDuration, mIsFirstTip, mMoney;// 时长、优惠提示、价格
    /**
     * order_id is -1 when the intent lacks the extra. receiver_id is the selected coupon, with -1
     * meaning none, and is sent with every pay order. coupon_id comes from getShareTip and is used
     * by receiverCoupon. business_id comes from the order info and is forwarded to the success
     * screen and to DataOnly.
     */
    private int order_id = -1, receiver_id, user_id, coupon_id,business_id;
    /**
     * Tags the Message that payV2's worker thread posts, so mHandler can tell an Alipay result
     * apart from other messages.
     */
    private static final int SDK_PAY_FLAG = 1;
    private Button mPayBtn, mShareBtn;
    /**
     * Only used to read user_id once in onCreate; that value is then sent to checkOrder,
     * shareRight and receiverCoupon.
     */
    private UserBean userBean;
    private TextView HeadTitle;
    private LinearLayout CouponLayout,BackLayout;
    private TextView ReduceMoney, ShareTip;
    /**
     * Recreated and re-registered on every wechatPay and wechatShare call rather than kept from a
     * previous call.
     */
    public IWXAPI iwxapi;//微信支付
    /**
     * Stays null until the order info response is parsed. choiceCoupon indexes into it with the
     * position that AvailableCouponActivity returns, so that list and this one must keep the same
     * order.
     */
    private List<CouponBean> couponBeanList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Translucent status bar from KitKat on; the light-status-bar flag only has an effect on
        // API 23 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.gym_pay_layout);
        // If the extra is missing, -1 is still sent to every endpoint that takes order_id.
        order_id = getIntent().getIntExtra("order_id", -1);
        Log.i("order_id-----------", "" + order_id);
        // Views must be bound before initListener attaches handlers and before any network
        // callback writes text into them.
        bindViews();
        userBean = new UserBean(this);
        user_id = userBean.getUser_id();

        initListener();
        // Asynchronous: the duration, money, tip and coupon row are only filled in when the
        // response arrives on the main thread.
        getOrderById(order_id);

        // The toast in onRequestPermissionsResult ties these permissions to the Alipay SDK; the
        // screen keeps working whether or not they are granted.
        requestPermission();
    }

    /**
     * Looks up every view the activity touches later and sets the fixed header title.
     */
    private void bindViews() {
        mDuration = findViewById(R.id.duration);
        mIsFirstTip = findViewById(R.id.isFirstTip);
        mMoney = findViewById(R.id.money);
        mPayBtn = findViewById(R.id.payBtn);
        mShareBtn = findViewById(R.id.shareBtn);
        BackLayout = findViewById(R.id.backLayout);
        HeadTitle = findViewById(R.id.header_title);
        HeadTitle.setText("支付");
        CouponLayout = findViewById(R.id.couponLayout);
        ReduceMoney = findViewById(R.id.reduceMoney);
        ShareTip = findViewById(R.id.shareTip);
    }

    /**
     * Attaches this activity as the click listener for the back, pay, share and coupon views.
     */
    private void initListener() {
        mPayBtn.setOnClickListener(this);
        mShareBtn.setOnClickListener(this);
        BackLayout.setOnClickListener(this);
        CouponLayout.setOnClickListener(this);
    }

    /**
     * Picks the default coupon and sets the coupon row's behaviour. An empty list sets receiver_id
     * to -1, shows grey text, and makes a tap only toast. Otherwise the first entry is
     * preselected. For example, if the first coupon has reduce_money 5, the row reads "-5元" in
     * orange and receiver_id takes that coupon's receiver id; a tap then opens the chooser.
     */
    private void setCouponInfo(List<CouponBean> mCouponList) {
        if (mCouponList.size() == 0) {
            receiver_id = -1;
            ReduceMoney.setText("暂无可用");
            ReduceMoney.setTextColor(Color.parseColor("#808080"));
            CouponLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtil.showToast(GymPayActivity.this, "暂无可用红包");
                }
            });
        } else {
            // The first coupon is the default only because of the order the server returns the
            // list in.
            receiver_id = mCouponList.get(0).getReceiver_id();
            ReduceMoney.setText("-" + mCouponList.get(0).getReduce_money() + "元");
            ReduceMoney.setTextColor(Color.parseColor("#F5581B"));
            CouponLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(GymPayActivity.this,AvailableCouponActivity.class);
                    intent.putExtra("order_id",order_id);
                    // Request code 1 is the one onActivityResult checks before it applies the
                    // chosen position.
                    startActivityForResult(intent,1);
                }
            });
        }

    }
    //选择红包
    private void choiceCoupon(int position){
        if(position == -1){
            receiver_id = -1;
            ReduceMoney.setText("暂不使用");
            ReduceMoney.setTextColor(Color.parseColor("#808080"));
        }else if (position<couponBeanList.size()){
            ReduceMoney.setText("-" + couponBeanList.get(position).getReduce_money() + "元");
            ReduceMoney.setTextColor(Color.parseColor("#F5581B"));
            receiver_id = couponBeanList.get(position).getReceiver_id();
        }
    }

    /********************************* 根据OrderId获取Order详情 *****************************************************************/
    //获取order详情
    public void getOrderById(int order_id) {
        // order_id goes in the query string; the request is a GET through VolleyQuery.
        String url = NetAdressCenter.adress + "order/getOrderPayInfoById?order_id=" +order_id;
        System.out.println("url-----" + url);
        VolleyQuery volleyQuery = new VolleyQuery();
        // The response carries msg, code and data. data is a JSON string with a "coupon" array and
        // an "order" object.
        volleyQuery.findObjectByVolley(url, "getOrderPayInfoById",
                new VolleyJsonListener(this, VolleyJsonListener.jsonListener, VolleyJsonListener.mErrorListener) {
                    @Override
                    public void onMySuccess(JSONObject result) {
                        // If msg, data or coupon is missing, getString throws, and the
                        // JSONException is only logged, so the views keep their layout defaults.
                        try {
                            String msg = result.getString("msg");
                            String data = result.getString("data");
                            int code = result.optInt("code");
                            // Code 0 is success; any other code shows the server's msg and leaves
                            // the screen unfilled.
                            if (code == 0) {
                                JSONObject datas = new JSONObject(data);
                                String coupons = datas.getString("coupon");
                                JSONObject orderData = datas.optJSONObject("order");
                                Log.i("datas--",datas.toString());
                                String duration = orderData.optString("duration");
                                String moneys = orderData.optString("order_money");
                                // Kept in a field because both payment paths need it later: the
                                // Alipay success and setOrderPay put it in the success intent, and
                                // the WeChat row copies it to DataOnly.
                                business_id = orderData.getInt("businessId");
                                mDuration.setText(duration);
                                mMoney.setText(moneys);
                                int orderType = orderData.getInt("order_type");
                                System.out.println("url-----type" + orderType);
                                // Order types 1 and 2 show a first-time discount tip and 3 hides
                                // it. Any other value leaves the tip view as the layout defines
                                // it.
                                if (orderType == 1) {
                                    mIsFirstTip.setText("新用户首次享受1元健身优惠");
                                    mIsFirstTip.setVisibility(View.VISIBLE);

                                } else if (orderType == 2) {
                                    mIsFirstTip.setText("首次分享用户享受1元健身优惠");
                                    mIsFirstTip.setVisibility(View.VISIBLE);
                                } else if (orderType == 3) {
                                    mIsFirstTip.setVisibility(View.GONE);
                                }
                                // fastjson maps the coupon array string to beans. The list is kept
                                // for choiceCoupon, and setCouponInfo picks the default.
                                couponBeanList = JSON.parseArray(coupons, CouponBean.class);
                                setCouponInfo(couponBeanList);
                            } else {
                                ToastUtil.showToast(GymPayActivity.this, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        Toast.makeText(GymPayActivity.this, VolleyErrorParse.parseVolleyError(error), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Matched in onRequestPermissionsResult to recognise the answer to this request.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 1002;

    /**
     * requestPermission 申请运行时权限
     */
    private void requestPermission() {
        // Asks for both permissions together if either one is missing; if both are already
        // granted, no dialog appears.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_CODE);
        }
    }

    /**
     * onRequestPermissionsResult 权限申请回调
     *
     * @param requestCode  请求码
     * @param permissions  权限列表
     * @param grantResults 授权结果
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE: {
                // Android delivers an empty result array when the request is interrupted, and that
                // is treated the same as a denial.
                if (grantResults.length == 0) {
                    ToastUtil.showToast(this, "无法获取支付宝 SDK 所需的权限, 请到系统设置开启");
                } else {
                    // The break means at most one toast appears, however many permissions were
                    // denied.
                    for (int result : grantResults) {
                        if (result == PackageManager.PERMISSION_DENIED) {
                            ToastUtil.showToast(this, "无法获取支付宝 SDK 所需的权限, 请到系统设置开启");
                            break;
                        }
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * payV2 支付宝 V2 支付方法
     */
    public void payV2(String orderStr) {
        final String orderInfo = orderStr;

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(GymPayActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());
                // The raw result map rides in obj; mHandler casts it back and wraps it in
                // PayResult.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    //支付宝支付结果提示
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    // The status string alone decides the branch taken below; resultInfo is only
                    // parsed on success.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        try {
                            JSONObject datas = new JSONObject(resultInfo);
                            JSONObject data = datas.getJSONObject("alipay_trade_app_pay_response");
                            data.getString("trade_no");
                            ToastUtil.showToast(GymPayActivity.this,"订单支付成功");
                            Intent intent = new Intent(GymPayActivity.this,GymPaySucessActivity.class);
                            intent.putExtra("order_id",order_id);
                            intent.putExtra("business_id",business_id);
                            startActivity(intent);
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (TextUtils.equals(resultStatus, "8000") || TextUtils.equals(resultStatus, "6004")) {
                        ToastUtil.showToast(GymPayActivity.this, "支付结果确认中");
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        // The cancel status keeps the popup closed and the order unpaid, so the
                        // user can press pay again.
                        ToastUtil.showToast(GymPayActivity.this, "支付已取消");
                    } else {
                        // Every status not matched above falls into this generic failure toast.
                        ToastUtil.showToast(GymPayActivity.this, "支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 支付方式选择弹窗
     */
    public PopupWindow popupWindow;
    private View view;

    /**
     * Builds the payment method chooser. The Alipay row requests the order and then dismisses the
     * popup. The WeChat row dismisses first, copies order_id and business_id into DataOnly, and
     * then requests the WeChat order. Dismissing the popup by any route restores full window
     * opacity.
     */
    public void initPopwindow() {
        view = LayoutInflater.from(this).inflate(R.layout.take_photo_pop, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView closeImg = view.findViewById(R.id.closePoup);
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        LinearLayout AliLayout = view.findViewById(R.id.alipayLayout);
        AliLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the order_id field at tap time; receiver_id is read even later, when
                // Volley builds the request body.
                AliPayOrder(order_id);
                popupWindow.dismiss();
            }
        });
        LinearLayout WechatLayout = view.findViewById(R.id.wechatPayLayout);
        WechatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // DataOnly holds these as static fields, which outlive this activity instance
                // after WeChat takes over.
                DataOnly.order_id = order_id;
                DataOnly.business_id=business_id;
                WechatOrder(order_id);
            }
        });
        // Focusable and outside-touchable make back presses and taps outside close the popup. The
        // background drawable is set because older platforms only dismiss on outside touch when
        // the popup has one.
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        // 设置点击外面关闭popupwindow
        popupWindow.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                GymPayActivity.this.backgroundAlpaha(GymPayActivity.this, 1f);
            }
        });
    }

    /**
     * 分享方式选择弹窗
     */
    public void initSharePopwindow() {
        view = LayoutInflater.from(this).inflate(R.layout.share_pop, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView closeImg = view.findViewById(R.id.closePoup);
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        LinearLayout hylayout = view.findViewById(R.id.hyshareLayout);
        hylayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("share_type",""+DataOnly.share_type);
                // share_type is written only by getShareTip's response. Until that arrives, this
                // reads whatever value DataOnly already held.
                if(DataOnly.share_type == 1){
                    //分享给新朋友
                    shareRight(user_id);
                }else if(DataOnly.share_type == 2){
                    receiverCoupon(coupon_id,user_id);
                }
                // The server calls above run asynchronously and are not waited for; wechatShare
                // also dismisses the popup.
                wechatShare(mFriendScene);
            }
        });
        LinearLayout pyqlayout = view.findViewById(R.id.pyqshareLayout);
        pyqlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(DataOnly.share_type == 1){
                    //分享给新朋友
                    shareRight(user_id);
                }else if(DataOnly.share_type == 2){
                    receiverCoupon(coupon_id,user_id);
                }
                wechatShare(mCircleScene);
            }
        });
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        // 设置点击外面关闭popupwindow
        popupWindow.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                GymPayActivity.this.backgroundAlpaha(GymPayActivity.this, 1f);
            }
        });
    }

    /**
     * 设置窗口背景透明度
     *
     * @param context
     * @param bgAlpha
     */
    public void backgroundAlpaha(Activity context, float bgAlpha) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backLayout:
                finish();
                break;
            case R.id.payBtn:
                initPopwindow();
                // HeadTitle only supplies the window token; Gravity.BOTTOM with zero offsets
                // places the popup at the bottom edge of the screen.
                popupWindow.showAtLocation(HeadTitle, Gravity.BOTTOM, 0, 0);
                popupWindow.setFocusable(true);
                popupWindow.setTouchable(true);
                // 设置点击外面关闭popupwindow
                popupWindow.setOutsideTouchable(true);
                ColorDrawable dw = new ColorDrawable(0xb0000000);
                popupWindow.setBackgroundDrawable(dw);
                GymPayActivity.this.backgroundAlpaha(GymPayActivity.this, 0.5f);
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        GymPayActivity.this.backgroundAlpaha(GymPayActivity.this, 1f);
                    }
                });
                break;
            case R.id.shareBtn:
                initSharePopwindow();
                // Same sequence as the pay case, but with the share popup that initSharePopwindow
                // just built.
                popupWindow.showAtLocation(HeadTitle, Gravity.BOTTOM, 0, 0);
                popupWindow.setFocusable(true);
                popupWindow.setTouchable(true);
                // 设置点击外面关闭popupwindow
                popupWindow.setOutsideTouchable(true);
                ColorDrawable dw1 = new ColorDrawable(0xb0000000);
                popupWindow.setBackgroundDrawable(dw1);
                GymPayActivity.this.backgroundAlpaha(GymPayActivity.this, 0.5f);
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        GymPayActivity.this.backgroundAlpaha(GymPayActivity.this, 1f);
                    }
                });
                break;
        }
    }
    /**************************************************************
     *********************** 微信支付部分 *******************************
     ****************************************************************/
    //微信支付
    private void wechatPay(WechatModel wechatModel) {
        iwxapi = WXAPIFactory.createWXAPI(GymPayActivity.this, "YOUR_WECHAT_APP_ID", true);
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");

        PayReq req = new PayReq();
        req.appId = wechatModel.getAppid();
        req.partnerId = wechatModel.getPartnerid();
        req.prepayId = wechatModel.getPrepayid();
        req.packageValue = "Sign=WXPay";
        req.nonceStr = wechatModel.getNoncestr();
        req.timeStamp = wechatModel.getTimestamp();
        req.sign = wechatModel.getSign();
        iwxapi.sendReq(req);
    }

    /**
     * These scene constants route a share either to a chat with a friend or to the WeChat moments
     * timeline.
     */
    private int mFriendScene = SendMessageToWX.Req.WXSceneSession;//分享到朋友请求码
    private int mCircleScene = SendMessageToWX.Req.WXSceneTimeline;//分享到朋友圈的请求码

    /**
     * Edge length in pixels of the square thumbnail attached to shared messages.
     */
    private static final int THUMB_SIZE = 150;

    //微信分享
    private void wechatShare(final int scene) {
        iwxapi = WXAPIFactory.createWXAPI(GymPayActivity.this, "YOUR_WECHAT_APP_ID", true);
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
        final WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "https://www.baidu.com";
        final WXMediaMessage msg = new WXMediaMessage(webpage);

        msg.title = "跑两步";
        msg.description = "无需办卡，计时健身，赶快体验健身新方式吧~~~";
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.plb_logo);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);

        bmp.recycle();
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id makes each request distinct: "webpage" followed by the current time
        // in milliseconds.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = scene;
        iwxapi.sendReq(req);
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Prefixes the current millisecond time with type, or returns the time alone when type is
     * null.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /********************************* 下单接口 *****************************************************************/
    //支付宝下单
    private void AliPayOrder(final int order_id) {
        RequestQueue requestQueue = MyApplication.getHttpQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, NetAdressCenter.adress + "order/pay/alipay2",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject result = new JSONObject(response);
                            String msg = result.getString("msg");
                            int code = result.optInt("code");
                            if (code == 0) {
                                String data = result.getString("data");
                                payV2(data);
                            } else {
                                ToastUtil.showToast(GymPayActivity.this, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showToast(GymPayActivity.this, "网络异常");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("order_id", order_id + "");
                map.put("receiver_id",receiver_id+"");
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    //微信下单
    private void WechatOrder(final int order_id) {
        RequestQueue requestQueue = MyApplication.getHttpQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, NetAdressCenter.adress + "v1/weixin/apppay2.json",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject result = new JSONObject(response);
                            String msg = result.getString("msg");
                            int code = result.optInt("code");
                            if (code == 0) {
                                String data = result.getString("data");
                                WechatModel wechatModel = JSON.parseObject(data, WechatModel.class);
                                wechatPay(wechatModel);
                            } else {
                                ToastUtil.showToast(GymPayActivity.this, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showToast(GymPayActivity.this, "网络异常");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("order_id", order_id + "");
                map.put("receiver_id",receiver_id+"");
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    //设置订单已支付
    private void setOrderPay(final int order_id, final String pay_way, final String pay_way_num) {
        RequestQueue requestQueue = MyApplication.getHttpQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, NetAdressCenter.adress + "order/setOrderPay",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject result = new JSONObject(response);
                            String msg = result.getString("msg");
                            int code = result.optInt("code");
                            if (code == 0) {
                                ToastUtil.showToast(GymPayActivity.this, "订单支付成功");
                                Intent intent = new Intent(GymPayActivity.this,GymPaySucessActivity.class);
                                intent.putExtra("order_id",order_id);
                                intent.putExtra("business_id",business_id);
                                startActivity(intent);
                                finish();
                            } else {
                                ToastUtil.showToast(GymPayActivity.this, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showToast(GymPayActivity.this, "网络异常");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("order_id", order_id + "");
                map.put("pay_way", pay_way);
                map.put("pay_way_num", pay_way_num);
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    /********************************* 支付后分享 *****************************************************************/

    public void getShareTip(int order_id) {
        String url = NetAdressCenter.adress + "activity/getShareTip?order_id=" +order_id;
        Log.i("share_tip",url);
        VolleyQuery volleyQuery = new VolleyQuery();
        volleyQuery.findObjectByVolley(url, "getShareTip",
                new VolleyJsonListener(this, VolleyJsonListener.jsonListener, VolleyJsonListener.mErrorListener) {
                    @Override
                    public void onMySuccess(JSONObject result) {
                        try {
                            result.getString("msg");
                            String data = result.getString("data");
                            int code = result.optInt("code");
                            if (code == 0) {
                                JSONObject object = new JSONObject(data);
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
                        Toast.makeText(GymPayActivity.this, VolleyErrorParse.parseVolleyError(error), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /********************************* 支付异步回调 *****************************************************************/
    public void checkOrder() {
        String url = NetAdressCenter.adress + "order/checkOrder?user_id=" + user_id;
        VolleyQuery ianQuery = new VolleyQuery();
        ianQuery.findObjectByVolley(url, "checkOrderIsPay",
                new VolleyJsonListener(this, VolleyJsonListener.jsonListener, VolleyJsonListener.mErrorListener) {
                    @Override
                    public void onMySuccess(JSONObject result) {
                        try {
                            String msg = result.getString("msg");
                            result.getString("data");
                            int code = result.optInt("code");
                            if (code == 0) {
                                if ("normal".equals(msg)) {
                                    finish();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        Toast.makeText(GymPayActivity.this, VolleyErrorParse.parseVolleyError(error), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /********************************* 分享获取流量 *****************************************************************/
    //判断分享资格
    public void shareRight(int user_id) {
        String url = NetAdressCenter.adress + "activity/shareRight?user_id=" +user_id;
        VolleyQuery volleyQuery = new VolleyQuery();
        Log.i("shareRight-", url);
        volleyQuery.findObjectByVolley(url, "shareRight",
                new VolleyJsonListener(this, VolleyJsonListener.jsonListener, VolleyJsonListener.mErrorListener) {
                    @Override
                    public void onMySuccess(JSONObject result) {
                        try {
                            String msg = result.getString("msg");
                            int code = result.optInt("code");
                            String data = result.optString("data");
                            if (code == 0) {
                                DataOnly.share_tip = data;
                            } else {
                                DataOnly.share_tip = msg;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        Toast.makeText(GymPayActivity.this, VolleyErrorParse.parseVolleyError(error), Toast.LENGTH_SHORT).show();
                    }
                });
    }
    //领取红包
    private void receiverCoupon(final int coupon_id, final int user_id) {
        RequestQueue requestQueue = MyApplication.getHttpQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, NetAdressCenter.adress + "coupon/receiverCoupon",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject result = new JSONObject(response);
                            String msg = result.optString("msg");
                            int code = result.optInt("code");
                            result.optString("data");
                            if (code == 0) {
                                DataOnly.share_tip = msg;
                            } else {
                                DataOnly.share_tip = msg;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showToast(GymPayActivity.this, "网络异常");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("user_id", user_id + "");
                map.put("coupon_id", coupon_id + "");
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1 && resultCode == 1){
            int result = data.getIntExtra("position",0);
            choiceCoupon(result);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkOrder();
        getShareTip(order_id);
    }
}
