/*
 * Runs the membership-card purchase screen: it loads one card's details, asks the server for the
 * user's best card coupon, and lets the user choose WeChat or Alipay before buying. Data flows
 * getCardInfo → setCardInfo → getAvailableCouponByType to fill the labels and set receiverId. A
 * pay tap then runs buyCard → wechatOrder or AliPayOrder → wechatPay or payV2. The fields PAY_WAY,
 * receiverId and cardId are shared by these callbacks, and the Alipay result comes back to the UI
 * thread through mHandler, which opens CardPaySuccessActivity on success.
 */
package plb.qdlcz.com.qmplb.card.activity;

import android.Manifest;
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
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import plb.qdlcz.com.qmplb.MyApplication;
import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.card.bean.CardOrderBean;
import plb.qdlcz.com.qmplb.card.bean.VipCardBean;
import plb.qdlcz.com.qmplb.gym.alipay.PayResult;
import plb.qdlcz.com.qmplb.gym.bean.CouponBean;
import plb.qdlcz.com.qmplb.gym.bean.WechatModel;
import plb.qdlcz.com.qmplb.login.bean.UserBean;
import plb.qdlcz.com.qmplb.net.NetAdressCenter;
import plb.qdlcz.com.qmplb.net.VolleyErrorParse;
import plb.qdlcz.com.qmplb.net.VolleyJsonListener;
import plb.qdlcz.com.qmplb.net.VolleyQuery;

/*
* 会员卡购买
* */
public class CardBuyActivity extends Activity {

    //    微信-支付宝支付
    public IWXAPI iwxapi;
    /**
     * Message "what" value that marks a finished Alipay call, so mHandler can tell it apart from
     * any other message it receives.
     */
    private static final int SDK_PAY_FLAG = 1;
    //    微信布局
    private LinearLayout wechatLayout;
    //    支付宝布局
    private LinearLayout alipayLayout;
    //    微信选择
    private ImageView imgWechatChoice;
    //    支付宝选择
    private ImageView imgAlipayChoice;
    //    返回布局
    private LinearLayout BackLayout;
    private TextView HeaderTitle;
    private TextView cardName;//会员卡名称
    private TextView cardMoney;//会员卡价格
    private TextView cardSale;//销售量
    private TextView cardIntro;//介绍
    private LinearLayout cardBgLayout;//会员卡背景
    private TextView tvDiscountMoney;//优惠金额
    private TextView tvPayMoney;//实付款
    private TextView tvReduceMoney;//优惠方案
    private TextView tvPay;//确认支付
    private CardView payChoiceLayout;
    private LinearLayout couponLayout;
    private Double orderMoney;
    private UserBean userBean;
    /**
     * Coupon receiver id sent to card/buyCard; it stays -1 until the coupon lookup returns a
     * non-null coupon, so a purchase made before that (or with no coupon) sends "-1".
     */
    private int receiverId = -1;
    private static final int PERMISSIONS_REQUEST_CODE = 1002;
    /**
     * Currently selected payment channel, "WECHAT" or "ALIPAY", written only by setPayWayChoice
     * and read when the buyCard response arrives, not when the pay button is tapped.
     */
    private String PAY_WAY = "WECHAT";
    /**
     * Card being bought, taken from the launching Intent (0 if the extra is absent); it is reused
     * in the buy request and passed on to the success screen.
     */
    private Integer cardId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 透明状态栏，并使用浅色状态栏样式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // The layout must be set before init() looks up views, and init() must run before
        // setPayWayChoice, which toggles the two choice images.
        setContentView(R.layout.card_buy_layout);
        userBean = new UserBean(this);
        cardId = getIntent().getIntExtra("cardId", 0);
        // Starting the card request before init() works because the Volley response is delivered
        // later on the main thread, after onCreate has returned and the views exist.
        getCardInfo(cardId);
        init();
        setPayWayChoice(PAY_WAY);
        requestPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The toast appears when the result array is empty (request interrupted) or when at least
        // one permission was refused; the inner break keeps it to a single toast even if both are
        // denied.
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE:
                if (grantResults.length == 0) {
                    ToastUtil.showToast(this, "无法获取支付宝 SDK 所需的权限, 请到系统设置开启");
                } else {
                    for (int result : grantResults) {
                        if (result == PackageManager.PERMISSION_DENIED) {
                            ToastUtil.showToast(this, "无法获取支付宝 SDK 所需的权限, 请到系统设置开启");
                            break;
                        }
                    }
                }
                break;
        }

    }

    //    请求权限
    private void requestPermission() {
        // Both permissions are requested together when either one is missing, and the outcome is
        // reported to onRequestPermissionsResult under PERMISSIONS_REQUEST_CODE.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    },
                    PERMISSIONS_REQUEST_CODE);
        }
    }

    //    调起微信支付
    private void wechatPay(WechatModel wechatModel) {
        // Builds a WeChat API handle and registers the app before sending. Each field of the
        // PayReq is copied from the prepay data returned by card/wxPay.
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
        PayReq payReq = new PayReq();
        payReq.appId = wechatModel.getAppid();
        payReq.partnerId = wechatModel.getPartnerid();
        payReq.prepayId = wechatModel.getPrepayid();
        // Fixed package value that WeChat app payment expects in place of a server-supplied one.
        payReq.packageValue = "Sign=WXPay";
        payReq.nonceStr = wechatModel.getNoncestr();
        payReq.timeStamp = wechatModel.getTimestamp();
        payReq.sign = wechatModel.getSign();
        // sendReq only hands the request to the WeChat app; nothing in this class reacts to the
        // WeChat payment outcome, unlike the Alipay path through mHandler.
        iwxapi.sendReq(payReq);
    }

    /**
     * 支付宝支付业务
     *
     * @param orderStr 调用后台获取到的签名后的支付参数
     */
    public void payV2(final String orderStr) {
        // orderStr is the signed order string returned by card/aliPay. PayTask.payV2 returns only
        // after the Alipay flow ends, so it runs on a new thread, and the result map is posted
        // back instead of touching views from that thread.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(CardBuyActivity.this);
                // The second argument, true, asks the SDK to show its loading indicator while it
                // starts the payment.
                Map<String, String> result = alipay.payV2(orderStr, true);
                Log.i("msp", result.toString());
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // Posts the result map to mHandler, which is bound to the main thread because it
                // was created during construction of the activity.
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Converts the Alipay result map into a user message. Only status "9000" leads on to the
     * success screen; "8000"/"6004" report the result as pending, "6001" as canceled, and any
     * other status as failed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
//                    接口调用的结果
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    //返回的信息
                    String resultInfo = payResult.getResult();
//                    获取支付的状态码
                    String resultStatus = payResult.getResultStatus();
                    // TextUtils.equals tolerates a null status, which then falls through to the
                    // generic failure toast.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        try {
                            JSONObject jsonObject = new JSONObject(resultInfo);
                            // On status "9000" the result text must contain
                            // alipay_trade_app_pay_response with trade_no; if either is missing
                            // the JSONException skips the toast, the navigation and finish(),
                            // leaving the user on this screen.
                            JSONObject object = jsonObject.getJSONObject("alipay_trade_app_pay_response");
//                            返回的支付宝交易号
                            String alipayorderId = object.getString("trade_no");
                            ToastUtil.showToast(CardBuyActivity.this, "订单支付成功");
                            Intent intent = new Intent(CardBuyActivity.this, CardPaySuccessActivity.class);
                            intent.putExtra("cardId", cardId);
                            startActivity(intent);
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (TextUtils.equals(resultStatus, "8000") || TextUtils.equals(resultStatus, "6004")) {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        ToastUtil.showToast(CardBuyActivity.this, "支付结果确认中");
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        ToastUtil.showToast(CardBuyActivity.this, "支付已取消");
                    } else {
                        ToastUtil.showToast(CardBuyActivity.this, "支付失败");
                    }
                    break;
                }
            }
        }
    };

    /**
     * Binds the views and the header, and wires the back button and the two payment rows. The pay
     * button is wired later in setCardInfo, once card data exists.
     */
    private void init() {
        BackLayout = (LinearLayout) findViewById(R.id.backLayout);
        BackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        HeaderTitle = (TextView) findViewById(R.id.header_title);
        HeaderTitle.setText("会员卡购买");
        cardName = (TextView) findViewById(R.id.card_name);
        cardMoney = (TextView) findViewById(R.id.card_money);
        cardSale = (TextView) findViewById(R.id.card_sale);
        cardBgLayout = (LinearLayout) findViewById(R.id.card_bg_layout);
        tvDiscountMoney = (TextView) findViewById(R.id.tv_discount_money);
        tvPayMoney = (TextView) findViewById(R.id.tv_pay_money);
        tvPay = (TextView) findViewById(R.id.tv_pay);
        payChoiceLayout = (CardView) findViewById(R.id.pay_choice_layout);
        couponLayout = (LinearLayout) findViewById(R.id.coupon_layout);
        wechatLayout = (LinearLayout) findViewById(R.id.wechat_layout);
        alipayLayout = (LinearLayout) findViewById(R.id.alipay_layout);
        imgWechatChoice = (ImageView) findViewById(R.id.img_wechat_choice);
        imgAlipayChoice = (ImageView) findViewById(R.id.img_alipay_choice);
        tvReduceMoney = (TextView) findViewById(R.id.reduceMoney);
        wechatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPayWayChoice("WECHAT");
            }
        });
        alipayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPayWayChoice("ALIPAY");
            }
        });
    }

    //    设置支付方式选择
    private void setPayWayChoice(String payWay) {
        // Any value other than "WECHAT", including null, selects Alipay, so the two choice images
        // are always in one of two states.
        if ("WECHAT".equals(payWay)) {
            imgAlipayChoice.setVisibility(View.GONE);
            imgWechatChoice.setVisibility(View.VISIBLE);
            PAY_WAY = "WECHAT";
        } else {
            imgWechatChoice.setVisibility(View.GONE);
            imgAlipayChoice.setVisibility(View.VISIBLE);
            PAY_WAY = "ALIPAY";
        }
    }

    //    设置会员卡信息
    private void setCardInfo(VipCardBean cardInfo) {
        cardName.setText(cardInfo.getCardName());
        cardMoney.setText("￥" + cardInfo.getCardPrice());
        cardSale.setText("已售:" + cardInfo.getSaleNum());
        String cardType = cardInfo.getCardType();
        // Picks the card background by type; a type outside WEEK/MONTH/SEASON/YEAR leaves the
        // layout's default background.
        if ("WEEK".equals(cardType)) {
            cardBgLayout.setBackgroundResource(R.mipmap.card_week_bg);
        } else if ("MONTH".equals(cardType)) {
            cardBgLayout.setBackgroundResource(R.mipmap.card_month_bg);
        } else if ("SEASON".equals(cardType)) {
            cardBgLayout.setBackgroundResource(R.mipmap.card_season_bg);
        } else if ("YEAR".equals(cardType)) {
            cardBgLayout.setBackgroundResource(R.mipmap.card_year_bg);
        }
        // Shows the full price first; a coupon found later by getAvailableCouponByType overwrites
        // this label with the reduced amount.
        tvPayMoney.setText(cardInfo.getCardPrice() + "元");
        // The pay button gets its click listener only here, so before card details load this class
        // gives it no action.
        tvPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current value of receiverId at tap time, so the coupon is used only
                // if its lookup finished before the tap.
                buyCard(receiverId);
            }
        });
        // The coupon lookup is chained after card details so the real card price can be sent as
        // orderMoney.
        getAvailableCouponByType(cardInfo.getCardPrice().doubleValue());
    }

    //    获取会员卡详情
    public void getCardInfo(int cardId) {
        // GETs card details for the given id. On code 0 it parses data.cardInfo into VipCardBean
        // and fills the screen; otherwise it toasts the server message.
        String url = NetAdressCenter.adress + "card/getCardInfo?cardId=" + cardId;
        VolleyQuery query = new VolleyQuery();
        query.findObjectByVolley(url, "getCardInfo", new VolleyJsonListener(
                this, VolleyJsonListener.jsonListener, VolleyJsonListener.mErrorListener) {

            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    String msg = result.getString("msg");
                    String data = result.getString("data");
                    Log.i("data----", data);
                    // A missing "msg" or "data" key throws before code is checked, so even an
                    // error reply without them shows nothing and only prints the stack trace.
                    int code = result.optInt("code");
                    if (code == 0) {
                        String cardInfoStr = result.getJSONObject("data").getJSONObject("cardInfo").toString();
                        VipCardBean cardBean = JSON.parseObject(cardInfoStr, VipCardBean.class);
                        setCardInfo(cardBean);
                    } else {
                        ToastUtil.showToast(CardBuyActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Toast.makeText(CardBuyActivity.this, VolleyErrorParse.parseVolleyError(error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    //    购买会员卡
    private void buyCard(final Integer receiverId) {
        // POSTs card/buyCard to create an order, then uses the returned orderId to request payment
        // parameters from the channel chosen in PAY_WAY. Server errors toast msg, and network
        // errors toast a generic message.
        RequestQueue requestQueue = MyApplication.getHttpQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, NetAdressCenter.adress + "card/buyCard",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
//                            返回的结果
                            JSONObject result = new JSONObject(response);
//                            返回的信息
                            String msg = result.getString("msg");
                            String data = result.getString("data");
                            int code = result.optInt("code");
                            if (code == 0) {
                                // data must be the order object; its orderId feeds either
                                // wechatOrder or AliPayOrder, and PAY_WAY is read here, so
                                // switching channel while the request is in flight changes which
                                // path runs.
                                CardOrderBean cardOrderBean = JSON.parseObject(data, CardOrderBean.class);
                                if ("WECHAT".equals(PAY_WAY)) {
                                    wechatOrder(cardOrderBean.getOrderId());
                                } else {
                                    AliPayOrder(cardOrderBean.getOrderId());
                                }
                            } else {
                                ToastUtil.showToast(CardBuyActivity.this, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("error------", error.toString());
                        ToastUtil.showToast(CardBuyActivity.this, "网络异常");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it sends the request, and sends the values as form
                // fields; cardId and userBean are read at that moment, while receiverId is the
                // value captured when buyCard was called.
                Map<String, String> map = new HashMap<>();
                map.put("cardId", "" + cardId);
//                用户Id
                map.put("userId", "" + userBean.getUser_id());
//                优惠券Id
                map.put("receiverId", "" + receiverId);
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    //    支付宝支付
    private void AliPayOrder(final int order_id) {
        // Exchanges the order id for a signed Alipay order string (the "data" field on code 0) and
        // passes it to payV2.
        RequestQueue requestQueue = MyApplication.getHttpQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, NetAdressCenter.adress + "card/aliPay",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
//                            返回的结果
                            JSONObject result = new JSONObject(response);
//                            返回的信息
                            String msg = result.getString("msg");
                            int code = result.optInt("code");
                            if (code == 0) {
//                                返回的数据域
                                String data = result.getString("data");
                                payV2(data);
                            } else {
                                ToastUtil.showToast(CardBuyActivity.this, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showToast(CardBuyActivity.this, "网络异常");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("orderId", order_id + "");
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    //预支付订单
    private void wechatOrder(final int order_id) {
        // Exchanges the order id for WeChat prepay parameters; on code 0, data is parsed into
        // WechatModel and handed to wechatPay.
        RequestQueue requestQueue = MyApplication.getHttpQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, NetAdressCenter.adress + "card/wxPay",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
//                            返回的结果
                            JSONObject result = new JSONObject(response);
//                            返回的信息
                            String msg = result.getString("msg");
                            int code = result.optInt("code");
                            if (code == 0) {
//                                返回的数据域
                                String data = result.getString("data");
                                WechatModel wechatModel = JSON.parseObject(data, WechatModel.class);
                                wechatPay(wechatModel);
                            } else {
                                ToastUtil.showToast(CardBuyActivity.this, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showToast(CardBuyActivity.this, "网络异常");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("orderId", order_id + "");
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    //    根据类型以及金额获取某人最优惠券
    public void getAvailableCouponByType(final Double orderMoney) {
        // Asks for the user's best CARD coupon usable on orderMoney; the amount is written into
        // the query with Double's toString, e.g. 100.0.
        String url = NetAdressCenter.adress + "coupon/getAvailableCouponByType?userId=" + userBean.getUser_id() +
                "&couponType=CARD&orderMoney=" + orderMoney;
        VolleyQuery query = new VolleyQuery();
        query.findObjectByVolley(url, "getAvailableCouponByType", new VolleyJsonListener(
                CardBuyActivity.this, VolleyJsonListener.jsonListener, VolleyJsonListener.mErrorListener) {

            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    String msg = result.getString("msg");
                    String data = result.getString("data");
                    Log.i("data----", data);
                    int code = result.optInt("code");
                    if (code == 0) {
                        CouponBean couponBean = JSON.parseObject(data, CouponBean.class);
                        // When no coupon object comes back, the labels keep the full price and
                        // receiverId stays -1.
                        if (couponBean!=null){
                            // Storing the receiver id here is what makes the next buyCard tap
                            // claim this coupon.
                            receiverId = couponBean.getReceiver_id();
                            tvReduceMoney.setText("满" + couponBean.getFull_money() + "元减" + couponBean.getReduce_money());
                            tvDiscountMoney.setText("优惠" + couponBean.getReduce_money());
                            // BigDecimal keeps the subtraction exact instead of using double
                            // arithmetic, e.g. a price of 100.0 with reduce_money 20.0 gives 80.0,
                            // shown as "80.0元".
                            tvPayMoney.setText(BigDecimal.valueOf(orderMoney).subtract(BigDecimal.valueOf(couponBean.getReduce_money())) + "元");
                        }

                    } else {
                        ToastUtil.showToast(CardBuyActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                // Network or parse failures of the coupon request only toast; the full price and
                // receiverId -1 stay in place, so buying still works without a coupon.
                Toast.makeText(CardBuyActivity.this, VolleyErrorParse.parseVolleyError(error), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
