/*
 * Shows one coach's detail screen: onCreate reads coach_id and type from the launching Intent,
 * binds the views, then getCoachInfo requests coach/getCoachInfo from the server. When the
 * response code is 0, the response's data object is split into coach_info and business_info
 * strings. setCoachData and setBusinessInfo parse these with fastjson into CoachBean and GymBean
 * and write them into the views. setCoachData also feeds the comma-separated header images to the
 * banner and wires the contact button to the dialer through callPhone. The type field, read in
 * onCreate before the request, later decides in setBusinessInfo whether tapping the business name
 * opens GymInfoAcitivty.
 */
package plb.qdlcz.com.qmplb.gym.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.scan.util.ToastUtil;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.gym.bean.CoachBean;
import plb.qdlcz.com.qmplb.gym.bean.GymBean;
import plb.qdlcz.com.qmplb.net.NetAdressCenter;
import plb.qdlcz.com.qmplb.net.VolleyErrorParse;
import plb.qdlcz.com.qmplb.net.VolleyJsonListener;
import plb.qdlcz.com.qmplb.net.VolleyQuery;
import plb.qdlcz.com.qmplb.tools.FrescoImagLoader;

public class CoachInfoActivity extends Activity{
    private LinearLayout BackLayout;
    private TextView HeaderTitle;
    private Banner mBanner;
    private TextView mCoachName,mCoachSign,mCoachIntro,mCoachTel;
    private SimpleDraweeView mBusinessImg;
    private TextView mBusinessName,mGymAdress;
    /**
     * Filled from the parsed GymBean in setBusinessInfo and read later by the business-name click
     * listener, so it is 0 until the response has been handled.
     */
    private int business_id;
    private Button cotachCoach;
    /**
     * Launch mode from the Intent's type extra, 0 when absent; only a value of 1 makes the
     * business name open the gym screen.
     */
    private int type=0;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status bar and light status-bar flags are applied only on KITKAT and
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.coach_info_layout);
        Intent intent=getIntent();
        // A missing coach_id extra defaults to 0, and that value is still sent to the server
        // unchanged.
        int coach_id=intent.getIntExtra("coach_id",0);
        type=intent.getIntExtra("type",0);
        // Views must be bound before getCoachInfo runs, because its response callback writes
        // straight into these fields.
        bindViews();
        getCoachInfo(coach_id);
    }
    private void bindViews(){
        this.BackLayout= (LinearLayout) findViewById(R.id.backLayout);
        BackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        this.HeaderTitle= (TextView) findViewById(R.id.header_title);
        HeaderTitle.setText("教练详情");
        mBanner= (Banner) findViewById(R.id.banner);
        mCoachSign= (TextView) findViewById(R.id.coachSign);
        mCoachName= (TextView) findViewById(R.id.coachName);
        mCoachIntro= (TextView) findViewById(R.id.coachIntro);
        mCoachTel= (TextView) findViewById(R.id.coachTel);
        mBusinessImg= (SimpleDraweeView) findViewById(R.id.businessImg);
        mBusinessName= (TextView) findViewById(R.id.businessName);
        mGymAdress= (TextView) findViewById(R.id.gymAdress);
        cotachCoach= (Button) findViewById(R.id.contactCoach);
    }
    //打电话
    public void callPhone(String phoneNum ){
        // ACTION_DIAL opens the dialer with the number filled in instead of placing the call, so
        // the user still confirms the call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        startActivity(intent);
    }
    private void setBanner(List<String> imgList){
        //轮播图
        mBanner.setBannerStyle(1);
        // Image entries are address strings loaded through FrescoImagLoader; the banner moves
        // every 3000 ms with a zoom-out slide, and start() comes last so every setting is in place
        // first.
        mBanner.setImageLoader(new FrescoImagLoader());
        mBanner.setImages(imgList);
        mBanner.setDelayTime(3000);
        mBanner.setBannerAnimation(Transformer.ZoomOutSlide);
        mBanner.setIndicatorGravity(6);
        mBanner.start();
    }
    private void setCoachData(String coach_info){
        // phone is final so the button's listener below can capture it.
        final CoachBean coachBean=JSON.parseObject(coach_info,CoachBean.class);
        final String phone=coachBean.getCoach_tel();
        mCoachIntro.setText(coachBean.getCoach_intro());
        mCoachName.setText(coachBean.getCoach_name());
        mCoachSign.setText(coachBean.getCoach_sign());
        mCoachTel.setText(coachBean.getCoach_tel());
        // header_img holds image addresses joined by commas; for example "a.jpg,b.jpg" becomes two
        // banner pages, and a value without a comma gives one page.
        String imgs[]=coachBean.getHeader_img().split(",");
        List<String> banners=new ArrayList<>();
        for (int i=0;i<imgs.length;i++){
            banners.add(imgs[i]);
        }
        setBanner(banners);
        // The contact button does nothing until coach data has loaded, since its listener is
        // attached only here.
        cotachCoach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPhone(phone);
            }
        });
    }
    private void setBusinessInfo(String businessInfo){
        GymBean gymBean=JSON.parseObject(businessInfo,GymBean.class);
        mBusinessImg.setImageURI(gymBean.getBusiness_logo());
        mBusinessName.setText(gymBean.getBusiness_name());
        mGymAdress.setText(gymBean.getBusiness_adress());
            business_id=gymBean.getBusiness_id();
        // Only type 1 opens GymInfoAcitivty, passing the stored business_id and a type of 2; any
        // other type installs a listener with an empty body, so taps on the name do nothing.
        if(type==1){
            mBusinessName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(CoachInfoActivity.this,GymInfoAcitivty.class);
                    intent.putExtra("business_id",business_id);
                    intent.putExtra("type",2);
                    startActivity(intent);
                }
            });
        }else{
            mBusinessName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

        }

    }
    public void getCoachInfo(int coach_id){
        // The coach id is appended as a query parameter to the shared base address from
        // NetAdressCenter.
        String url=NetAdressCenter.adress+"coach/getCoachInfo?coach_id="+coach_id;
        VolleyQuery query=new VolleyQuery();
        query.findObjectByVolley(url, "getCoachInfo", new VolleyJsonListener(this,VolleyJsonListener.jsonListener,VolleyJsonListener.mErrorListener){
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    // getString throws JSONException when msg or data is missing; the catch below
                    // only prints the trace, so the screen stays unfilled.
                    String msg=result.getString("msg");
                    String data=result.getString("data");
                    Log.i("data----",data);
                    // optInt yields 0 when code is absent, which is handled the same as success.
                    int code=result.optInt("code");
                    if(code==0){
                        // data is read again as an object, and each nested value is passed on as a
                        // JSON string for fastjson to map.
                        String coach_info=result.getJSONObject("data").getString("coach_info");
                        setCoachData(coach_info);
                        String business_info=result.getJSONObject("data").getString("business_info");
                        setBusinessInfo(business_info);
                    }else{
                        // On a non-zero code the server's msg is shown and no view is filled.
                        ToastUtil.showToast(CoachInfoActivity.this,msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                // Volley failures are turned into readable text by VolleyErrorParse and shown
                // briefly.
                Toast.makeText(CoachInfoActivity.this, VolleyErrorParse.parseVolleyError(error),Toast.LENGTH_SHORT).show();
            }
        });
    }
}
