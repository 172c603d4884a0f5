/*
 * Shows the card that was just bought: the card id arrives as an intent extra, a single request
 * fetches the card, and its name, price, sale count and type-based background fill the views
 * looked up in init. The back text only finishes the activity.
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
import plb.qdlcz.com.qmplb.card.bean.VipCardBean;
import plb.qdlcz.com.qmplb.net.NetAdressCenter;
import plb.qdlcz.com.qmplb.net.VolleyErrorParse;
import plb.qdlcz.com.qmplb.net.VolleyJsonListener;
import plb.qdlcz.com.qmplb.net.VolleyQuery;

public class CardPaySuccessActivity extends Activity {
    private TextView tvBack;
    private TextView cardName;
    private TextView cardMoney;
    private TextView cardSale;
    private TextView cardIntro;
    private LinearLayout cardBgLayout;
    /**
     * Taken from the "cardId" extra; it is 0 when the extra is absent, and the request is still
     * sent.
     */
    private Integer cardId;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.card_pay_success_layout);
        // Views are bound before the request is sent, so the fields are already set whenever the
        // response handler writes to them.
        init();
        cardId = getIntent().getIntExtra("cardId", 0);
        getCardInfo(cardId);
    }

    private void init(){
        tvBack = (TextView) findViewById(R.id.tv_back);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        cardName = (TextView) findViewById(R.id.card_name);
        cardMoney = (TextView) findViewById(R.id.card_money);
        cardSale = (TextView) findViewById(R.id.card_sale);
        cardBgLayout = (LinearLayout) findViewById(R.id.card_bg_layout);
    }

    /**
     * The sale count follows a "sold:" label; the background uses the same four type codes as the
     * other card screens, and any other type leaves the layout's background.
     */
    private void setCardInfo(VipCardBean vipCardBean){
        cardName.setText(vipCardBean.getCardName());
        cardMoney.setText("￥" + vipCardBean.getCardPrice());
        cardSale.setText("已售:" + vipCardBean.getSaleNum());
        String cardType = vipCardBean.getCardType();
        if ("WEEK".equals(cardType)){
            cardBgLayout.setBackgroundResource(R.mipmap.card_week_bg);
        } else if ("MONTH".equals(cardType)){
            cardBgLayout.setBackgroundResource(R.mipmap.card_month_bg);
        } else if ("SEASON".equals(cardType)){
            cardBgLayout.setBackgroundResource(R.mipmap.card_season_bg);
        } else if ("YEAR".equals(cardType)){
            cardBgLayout.setBackgroundResource(R.mipmap.card_year_bg);
        }
    }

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
                    // An absent code reads as 0 through optInt and is treated as success; a
                    // missing msg, data or cardInfo throws and is only printed.
                    int code = result.optInt("code");
                    if (code==0) {
                        // Only cardInfo is used here; a businessInfo object in the same response
                        // is ignored.
                        String cardInfo = result.getJSONObject("data").getJSONObject("cardInfo").toString();
                        VipCardBean vipCardBean = JSON.parseObject(cardInfo,VipCardBean.class);
                        setCardInfo(vipCardBean);
                    } else {
                        ToastUtil.showToast(CardPaySuccessActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onMyError(VolleyError error) {
                // Transport failures are turned into user text by VolleyErrorParse and shown as a
                // short toast.
                Toast.makeText(CardPaySuccessActivity.this,VolleyErrorParse.parseVolleyError(error), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
