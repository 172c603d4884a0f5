/*
 * Shows one membership card for sale together with its business: the card id comes from the
 * launching intent, and a single request returns both the card and the business. The handler fills
 * the card section, the two tip lists and the business header from that response. The rule and tip
 * texts arrive as '#'-separated strings, which are split into lists and fed to two TipAdapter
 * instances that are created once and then updated. The buy button routes to login or to the
 * purchase screen depending on the stored user, and passes the same card id on.
 */
package plb.qdlcz.com.qmplb.card.activity;

import android.app.Activity;
import android.content.Intent;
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
import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.scan.util.ToastUtil;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.card.adapter.TipAdapter;
import plb.qdlcz.com.qmplb.card.bean.VipCardBean;
import plb.qdlcz.com.qmplb.course.bean.BusinessInfoBean;
import plb.qdlcz.com.qmplb.login.LoginActivity;
import plb.qdlcz.com.qmplb.login.bean.UserBean;
import plb.qdlcz.com.qmplb.net.NetAdressCenter;
import plb.qdlcz.com.qmplb.net.VolleyErrorParse;
import plb.qdlcz.com.qmplb.net.VolleyJsonListener;
import plb.qdlcz.com.qmplb.net.VolleyQuery;
import plb.qdlcz.com.qmplb.tools.SleepListView;

public class VipCardInfoActivity extends Activity {
    private LinearLayout BackLayout;
    private TextView HeaderTitle;
    private TextView cardBusinessName;
    private SimpleDraweeView mBusinessImg;
    private TextView mBusinessName;
    private TextView mGymAdress;
    private TextView cardName;
    private TextView cardMoney;
    private TextView cardSale;
    private LinearLayout cardBgLayout;
    private TextView cardIntro;
    /**
     * One list shows usage rules and the other usage tips, each backed by its own adapter below.
     */
    private SleepListView useRuleListView;
    private SleepListView useTipListView;
    private TextView tvBuy;
    /**
     * Built from the split strings in setCardInfo; these are fixed-size lists over the split
     * arrays, so they can be replaced but not grown or shrunk.
     */
    private List<String> useRuleBeans;
    private List<String> userTipBeans;

    /**
     * Null until the first successful response; after that the adapter is only handed new data.
     */
    private TipAdapter useRuleAdapter;
    private TipAdapter userTipAdapter;

    private Integer cardId;

    /**
     * Loaded when the screen is created and loaded again on every buy click, so the login check
     * reflects the stored user at the moment of the click.
     */
    private UserBean userBean;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.vip_card_info_layout);

        userBean = new UserBean(VipCardInfoActivity.this);
        cardId = getIntent().getIntExtra("cardId",0);
        // Views are bound before the request goes out, so the handler always finds its target
        // fields set.
        bindViews();
        getCardInfo(cardId);
    }

    private void bindViews(){
        BackLayout = (LinearLayout) findViewById(R.id.backLayout);
        BackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        HeaderTitle = (TextView) findViewById(R.id.header_title);
        HeaderTitle.setText("会员卡详情");

        cardBusinessName = (TextView) findViewById(R.id.card_business_name);
        mBusinessImg = (SimpleDraweeView) findViewById(R.id.businessImg);
        mBusinessName = (TextView) findViewById(R.id.businessName);
        mGymAdress = (TextView) findViewById(R.id.gymAdress);

        cardName = (TextView) findViewById(R.id.card_name);
        cardMoney = (TextView) findViewById(R.id.card_money);
        cardSale = (TextView) findViewById(R.id.card_sale);
        cardBgLayout  = (LinearLayout) findViewById(R.id.card_bg_layout);
        cardIntro = (TextView) findViewById(R.id.card_intro);

        useRuleListView = (SleepListView) findViewById(R.id.use_rule_list);
        // A divider height of 0 draws the rows with no divider line between them.
        useRuleListView.setDividerHeight(0);
        useTipListView = (SleepListView) findViewById(R.id.use_tip_list);
        useTipListView.setDividerHeight(0);

        tvBuy = (TextView) findViewById(R.id.tv_buy);
        tvBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A user id of 0 is treated as not logged in, so login opens instead of the buy
                // screen. The user is read again here, so a guest who signed in meanwhile buys.
                userBean = new UserBean(VipCardInfoActivity.this);
                if (userBean.getUser_id() == 0) {
                    Intent intent = new Intent(VipCardInfoActivity.this, LoginActivity.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(VipCardInfoActivity.this, CardBuyActivity.class);
                    // The card id shown on this screen is handed on unchanged, so a screen opened
                    // without an id passes 0.
                    intent.putExtra("cardId", cardId);
                    startActivity(intent);
                }
            }
        });
    }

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
        cardIntro.setText(vipCardBean.getCardIntro());

        // Each '#' starts a new row, so "a#b#c" gives three rows. String.split drops trailing
        // empty pieces, so "a#b#" gives two rows, while an empty string gives one empty row.
        String useRule = vipCardBean.getUseRule();
        String[] useRules = useRule.split("#");
        useRuleBeans = Arrays.asList(useRules);
        setUseRuleListView(useRuleBeans);
        String useTip = vipCardBean.getUseTip();
        String[] useTips = useTip.split("#");
        userTipBeans = Arrays.asList(useTips);
        setUseTipListView(userTipBeans);
    }

    /**
     * The business name is written twice, once on the card and once in the business header; the
     * logo string is loaded through the Fresco view as an image URI.
     */
    private void setBusinessInfo(BusinessInfoBean businessInfo){
        cardBusinessName.setText(businessInfo.getBusinessName());
        mBusinessImg.setImageURI(businessInfo.getBusinessLogo());
        mBusinessName.setText(businessInfo.getBusinessName());
        mGymAdress.setText(businessInfo.getBusinessAdress());
    }

    /**
     * The first call creates the adapter and attaches it; later calls pass the new list to the
     * existing adapter's dataChanged instead of attaching a new adapter.
     */
    private void setUseRuleListView(List<String> datas){
        if (null == useRuleAdapter) {
            useRuleAdapter = new TipAdapter(this, datas);
            useRuleListView.setAdapter(useRuleAdapter);
        } else {
            useRuleAdapter.dataChanged(datas);
        }
    }

    /**
     * Same create-once, update-after pattern as setUseRuleListView, applied to the tip list.
     */
    private void setUseTipListView(List<String> datas){
        if (null == userTipAdapter) {
            userTipAdapter = new TipAdapter(this, datas);
            useTipListView.setAdapter(userTipAdapter);
        } else {
            userTipAdapter.dataChanged(datas);
        }
    }

    /**
     * Fetches the card and its business in one response, keyed by the card id from the intent.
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
                    // As on the other card screens, an absent code reads as 0 through optInt and
                    // counts as success.
                    int code = result.optInt("code");
                    if (code==0) {
                        String cardInfo = result.getJSONObject("data").getJSONObject("cardInfo").toString();
                        VipCardBean vipCardBean = JSON.parseObject(cardInfo,VipCardBean.class);
                        // The card section is filled before businessInfo is read, so a response
                        // without businessInfo still shows the card and lists; the resulting
                        // JSONException is only printed, and the business header keeps its layout
                        // defaults.
                        setCardInfo(vipCardBean);
                        String businessInfo = result.getJSONObject("data").getJSONObject("businessInfo").toString();
                        BusinessInfoBean businessInfoBean = JSON.parseObject(businessInfo,BusinessInfoBean.class);
                        setBusinessInfo(businessInfoBean);
                    } else {
                        ToastUtil.showToast(VipCardInfoActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onMyError(VolleyError error) {
                // Transport failures are turned into user text by VolleyErrorParse and shown as a
                // short toast.
                Toast.makeText(VipCardInfoActivity.this,VolleyErrorParse.parseVolleyError(error), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
