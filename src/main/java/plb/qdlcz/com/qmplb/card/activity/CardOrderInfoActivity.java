/*
 * Shows the details of one membership-card order by chaining two requests: the order id comes from
 * the launching intent, the first request fetches the order, and the card id parsed from it drives
 * a second request for the card and its business. Each response handler reads the JSON envelope
 * fields msg, data and code, fills views when the code is 0, and otherwise shows the server
 * message as a toast. The order matters because the card id is known only once the order has been
 * parsed. Every view the handlers write to is looked up in bindViews.
 */
package plb.qdlcz.com.qmplb.card.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.netease.scan.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.card.bean.CardOrderBean;
import plb.qdlcz.com.qmplb.card.bean.VipCardBean;
import plb.qdlcz.com.qmplb.course.bean.BusinessInfoBean;
import plb.qdlcz.com.qmplb.net.NetAdressCenter;
import plb.qdlcz.com.qmplb.net.VolleyErrorParse;
import plb.qdlcz.com.qmplb.net.VolleyJsonListener;
import plb.qdlcz.com.qmplb.net.VolleyQuery;

/**
 * Holds only view references and the order id and caches no result, so each run of onCreate sends
 * both requests again.
 */
public class CardOrderInfoActivity extends Activity {
    private LinearLayout BackLayout;
    private TextView HeaderTitle;
    private TextView cardName;
    private TextView cardMoney;
    private LinearLayout cardBgLayout;
    private TextView businessName;
    private TextView orderOriginalPrice;
    private TextView reduceMoney;
    private TextView payWay;
    private TextView orderMoney;
    private TextView orderNum;
    private TextView placeTime;
    private TextView payTime;

    /**
     * Read from the "orderId" extra; when the extra is absent this is 0 and the request is still
     * sent, as orderId=0.
     */
    private Integer orderId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.card_order_info_layout);
        orderId = getIntent().getIntExtra("orderId", 0);
        // The request goes out before bindViews runs, and the handlers below write to the view
        // fields, so those fields must be set by the time a response is handled.
        getCardOrderInfo(orderId);
        bindViews();
    }

    private void bindViews() {
        BackLayout = (LinearLayout) findViewById(R.id.backLayout);
        BackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        HeaderTitle = (TextView) findViewById(R.id.header_title);
        HeaderTitle.setText("订单详情");

        cardName = (TextView) findViewById(R.id.card_name);
        cardMoney = (TextView) findViewById(R.id.card_money);
        cardBgLayout = (LinearLayout) findViewById(R.id.card_bg_layout);
        businessName = (TextView) findViewById(R.id.business_name);
        orderOriginalPrice = (TextView) findViewById(R.id.order_original_money);
        reduceMoney = (TextView) findViewById(R.id.reduce_money);
        payWay = (TextView) findViewById(R.id.pay_way);
        orderMoney = (TextView) findViewById(R.id.order_money);
        orderNum = (TextView) findViewById(R.id.order_num);
        placeTime = (TextView) findViewById(R.id.place_time);
        payTime = (TextView) findViewById(R.id.pay_time);
    }

    /**
     * Fills the price, payment and time rows from a parsed order; prices are the bean values with
     * a ￥ prefix and no formatting here.
     */
    private void setOrderInfo(CardOrderBean orderBean){
        orderOriginalPrice.setText("￥" + orderBean.getOriginMoney());
        orderMoney.setText("￥" + orderBean.getOrderMoney());
        reduceMoney.setText("￥" + orderBean.getReduceMoney());
        // Only the exact codes ALIPAY and WECHAT get a payment-channel label; any other value,
        // null included, is shown as the no-payment-needed text.
        if ("ALIPAY".equals(orderBean.getPayWay())){
            payWay.setText("支付宝");
        } else if ("WECHAT".equals(orderBean.getPayWay())){
            payWay.setText("微信");
        } else {
            payWay.setText("无需支付");
        }
        orderNum.setText(orderBean.getOrderNum());
        placeTime.setText(orderBean.getCreatedAt());
        // A null pay time gets the same no-payment-needed text as the pay-way fallback above.
        if (orderBean.getPayTime() == null){
            payTime.setText("无需支付");
        } else {
            payTime.setText(orderBean.getPayTime());
        }
    }
    /**
     * Shows the card name and price, plus the business name passed in from the card-info response.
     */
    private void setCardInfo(VipCardBean vipCardInfo, String businessNames){
        cardName.setText(vipCardInfo.getCardName());
        cardMoney.setText("￥" + vipCardInfo.getCardPrice());
        String cardType = vipCardInfo.getCardType();
        // The background is chosen by card type; an unknown or null type matches none of the four
        // branches and leaves the layout's own background.
        if ("WEEK".equals(cardType)){
            cardBgLayout.setBackgroundResource(R.mipmap.card_week_bg);
        } else if ("MONTH".equals(cardType)){
            cardBgLayout.setBackgroundResource(R.mipmap.card_month_bg);
        } else if ("SEASON".equals(cardType)){
            cardBgLayout.setBackgroundResource(R.mipmap.card_season_bg);
        } else if ("YEAR".equals(cardType)){
            cardBgLayout.setBackgroundResource(R.mipmap.card_year_bg);
        }
        businessName.setText(businessNames);
    }

    /**
     * Fetches one order by id; on success it fills the order rows first and then starts
     * getCardInfo, so the card section fills only after both responses have arrived.
     */
    public void getCardOrderInfo(int id){
        String path = NetAdressCenter.adress+"card/getCardOrderInfo"+ "?orderId=" + id;
        VolleyQuery volleyQuery = new VolleyQuery();
        volleyQuery.findObjectByVolley(path, "getCardOrderInfo", new VolleyJsonListener(this, VolleyJsonListener.jsonListener,
                VolleyJsonListener.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    // getString throws when msg or data is absent, which skips straight to the
                    // catch, while optInt turns an absent code into 0 and so counts it as success.
                    String msg = result.getString("msg");
                    String data = result.getString("data");
                    Log.i("data----",data);
                    int code = result.optInt("code");
                    if (code==0) {
                        // fastjson maps the data string onto CardOrderBean, and the card id read
                        // from it becomes the query of the second request.
                        CardOrderBean cardOrderBean = JSON.parseObject(data,CardOrderBean.class);
                        setOrderInfo(cardOrderBean);
                        getCardInfo(cardOrderBean.getCardId());
                    } else {
                        ToastUtil.showToast(CardOrderInfoActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onMyError(VolleyError error) {
                // Transport failures are turned into user text by VolleyErrorParse and shown as a
                // short toast.
                Toast.makeText(CardOrderInfoActivity.this,VolleyErrorParse.parseVolleyError(error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Second step of the chain, where data must hold both a cardInfo and a businessInfo object; if
     * either is missing, getJSONObject throws before setCardInfo runs, so none of the card section
     * is filled.
     */
    public void getCardInfo(int id){
        String path = NetAdressCenter.adress+"card/getCardInfo"+ "?cardId=" + id;
        VolleyQuery volleyQuery = new VolleyQuery();
        volleyQuery.findObjectByVolley(path, "getCardInfo", new VolleyJsonListener(this, VolleyJsonListener.jsonListener,
                VolleyJsonListener.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    String msg = result.getString("msg");
                    String data = result.getString("data");
                    Log.i("data----",data);
                    int code = result.optInt("code");
                    if (code==0) {
                        String cardInfo = result.getJSONObject("data").getJSONObject("cardInfo").toString();
                        VipCardBean vipCardBean = JSON.parseObject(cardInfo,VipCardBean.class);
                        String businessInfo = result.getJSONObject("data").getJSONObject("businessInfo").toString();
                        BusinessInfoBean businessInfoBean = JSON.parseObject(businessInfo,BusinessInfoBean.class);
                        setCardInfo(vipCardBean, businessInfoBean.getBusinessName());
                    } else {
                        ToastUtil.showToast(CardOrderInfoActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onMyError(VolleyError error) {
                Toast.makeText(CardOrderInfoActivity.this,VolleyErrorParse.parseVolleyError(error), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
