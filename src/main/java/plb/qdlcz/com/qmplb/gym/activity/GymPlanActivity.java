/*
 * Shows the user's week, month and session fitness plans and opens a detail screen for any of
 * them. onCreate binds the views and requests plan/getMyPlan for the stored user id, and onResume
 * requests it again. The cards therefore refresh whenever the screen comes back, for example after
 * a plan is edited. The response's data object holds week_plan, month_plan and session_plan.
 * setPlanType parses each one that is not "null" into a PlanBean with fastjson and shows its
 * duration and date range, or else the empty state. Tapping one of the three plan images starts
 * GymPlanDetailActivity with a Chinese label and an English type key.
 */
package plb.qdlcz.com.qmplb.gym.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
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
import plb.qdlcz.com.qmplb.gym.bean.PlanBean;
import plb.qdlcz.com.qmplb.login.bean.UserBean;
import plb.qdlcz.com.qmplb.net.NetAdressCenter;
import plb.qdlcz.com.qmplb.net.VolleyErrorParse;
import plb.qdlcz.com.qmplb.net.VolleyJsonListener;
import plb.qdlcz.com.qmplb.net.VolleyQuery;
import plb.qdlcz.com.qmplb.tools.XCRoundRectImageView;

public class GymPlanActivity extends Activity implements View.OnClickListener{
    private LinearLayout BackLayout;
    private TextView HeaderTitle;
    private ImageView WeekPlan;
    private ImageView MonthPlan;
    private ImageView SessionPlan;
    private TextView  weekUnplan;
    private TextView  mWeekNum;
    private TextView  mWeekPlanTime;
    private FrameLayout  mWeek_plan_layout;
    private XCRoundRectImageView  mWeek_plan;
    private TextView  mMonthNum;
    private TextView   mMonthUnPlan;
    private LinearLayout  mMonthPlanLayout;
    private TextView   mMonthPlanTime;
    private TextView  mSessionUnPlan;
    private LinearLayout mSessionPlanLayout;
    private TextView  mSessionNum;
    private TextView  mSessionTime;
    private TextView  mWeekPlanEmpth;
    private TextView  mMonthEmpty;
    private TextView  mSessionEmpty;
    private LinearLayout  mWeekPlanLayout;
    private UserBean userBean;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Makes the status bar translucent and asks for dark status-bar icons, to suit a light
            // header.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.gym_plan_activity);
        bindview();
        initListener();
        // The UserBean is created after the views are bound, so the user id is ready before the
        // first getMyPlan call.
        userBean = new UserBean(this);
        getMyPlan(userBean.getUser_id());
    }

    private void bindview() {
        BackLayout = (LinearLayout) findViewById(R.id.backLayout);
        HeaderTitle = (TextView) findViewById(R.id.header_title);
        HeaderTitle.setText("健身计划");
        BackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        BackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // WeekPlan and mWeek_plan both look up R.id.week_plan, so they refer to the same view,
        // cast once as ImageView and once as XCRoundRectImageView.
        WeekPlan = (ImageView) findViewById(R.id.week_plan);
        MonthPlan = (ImageView) findViewById(R.id.month_plan);
        SessionPlan = (ImageView) findViewById(R.id.session_plan);
        weekUnplan = (TextView) findViewById(R.id.weekUnplan);
        mWeekPlanLayout = (LinearLayout)findViewById(R.id.weekPlanLayout);
        mWeekNum = (TextView) findViewById(R.id.weekNum);
        mWeekPlanTime = (TextView) findViewById(R.id.weekPlanTime);
        mWeek_plan_layout = (FrameLayout) findViewById(R.id.week_plan_layout);
        mWeek_plan = (XCRoundRectImageView) findViewById(R.id.week_plan);
        mWeekPlanEmpth = (TextView) findViewById(R.id.weekPlanEmpth);
        mMonthNum = (TextView) findViewById(R.id.monthNum);
        mMonthUnPlan = (TextView) findViewById(R.id.monthUnPlan);
        mMonthPlanLayout = (LinearLayout)findViewById(R.id.monthPlanLayout);
        mMonthPlanTime = (TextView) findViewById(R.id.monthPlanTime);
        mMonthEmpty = (TextView) findViewById(R.id.monthEmpty);
        mSessionUnPlan = (TextView) findViewById(R.id.sessionUnPlan);
        mSessionPlanLayout = (LinearLayout)findViewById(R.id.sessionPlanLayout);
        mSessionNum = (TextView) findViewById(R.id.sessionNum);
        mSessionTime = (TextView) findViewById(R.id.sessionTime);
        mSessionEmpty = (TextView) findViewById(R.id.sessionEmpty);
    }

    private void initListener() {
        // The activity itself handles the clicks for the three plan images; onClick tells them
        // apart by view id.
        WeekPlan.setOnClickListener(this);
        MonthPlan.setOnClickListener(this);
        SessionPlan.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each case passes "type", the Chinese title for the detail screen, and "type_eng",
            // the key week, month or session.
            case R.id.week_plan:
                Intent intent = new Intent(this,GymPlanDetailActivity.class);
                intent.putExtra("type","周计划");
                intent.putExtra("type_eng","week");
                startActivity(intent);
                break;
            case R.id.month_plan:
                Intent intent1 = new Intent(this,GymPlanDetailActivity.class);
                intent1.putExtra("type","月计划");
                intent1.putExtra("type_eng","month");
                startActivity(intent1);
                break;
            case R.id.session_plan:
                Intent intent2 = new Intent(this,GymPlanDetailActivity.class);
                intent2.putExtra("type","季计划");
                intent2.putExtra("type_eng","session");
                startActivity(intent2);
                break;
            default:
                break;
        }
    }
    public void   setPlanType(String week,String month,String session){
        PlanBean planBean;
        // Android's optString returns the text "null" when the server sends JSON null for a plan,
        // so that literal marks a missing plan and switches the card to its empty state.
        if("null".equals(week)){
            weekUnplan.setVisibility(View.VISIBLE);
            mWeekPlanEmpth.setText("暂无计划");
            mWeekPlanTime.setVisibility(View.GONE);
            mWeekPlanLayout.setVisibility(View.GONE);
            mWeekPlanEmpth.setVisibility(View.VISIBLE);
        }else{
            mWeekPlanEmpth.setText("已有计划");
            // For a week plan with duration 3, start_date A and end_date B, mWeekNum shows "3" and
            // mWeekPlanTime shows "A至B".
            planBean = JSON.parseObject(week,PlanBean.class);
            mWeekNum.setText(""+planBean.getDuration());
            mWeekPlanTime.setText(planBean.getStart_date()+"至"+planBean.getEnd_date());
            weekUnplan.setVisibility(View.GONE);
            mWeekPlanTime.setVisibility(View.VISIBLE);
            mWeekPlanLayout.setVisibility(View.VISIBLE);
        }
        // The month and session blocks repeat the week logic with their own views. Each branch
        // sets visibility both ways, so a later call can switch a card between the empty and the
        // filled state.
        if("null".equals(month)){
            mMonthUnPlan.setVisibility(View.VISIBLE);
            mMonthEmpty.setText("暂无计划");
            mMonthEmpty.setVisibility(View.VISIBLE);
            mMonthPlanTime.setVisibility(View.GONE);
            mMonthPlanLayout.setVisibility(View.GONE);
        }else{
            mMonthEmpty.setText("已有计划");
            PlanBean planBean1 = JSON.parseObject(month,PlanBean.class);
            mMonthNum.setText(""+planBean1.getDuration());
            mMonthPlanTime.setText(planBean1.getStart_date()+"至"+planBean1.getEnd_date());
            mMonthUnPlan.setVisibility(View.GONE);
            mMonthPlanTime.setVisibility(View.VISIBLE);
            mMonthPlanLayout.setVisibility(View.VISIBLE);
        }

        if("null".equals(session)){
            mSessionUnPlan.setVisibility(View.VISIBLE);
            mSessionEmpty.setText("暂无计划");
            mSessionPlanLayout.setVisibility(View.GONE);
            mSessionEmpty.setVisibility(View.VISIBLE);
            mSessionTime.setVisibility(View.GONE);
        }else{
            mSessionEmpty.setText("已有计划");
            PlanBean planBean2 = JSON.parseObject(session,PlanBean.class);
            mSessionNum.setText(""+planBean2.getDuration());
            mSessionTime.setText(planBean2.getStart_date()+"至"+planBean2.getEnd_date());
            mSessionUnPlan.setVisibility(View.GONE);
            mSessionTime.setVisibility(View.VISIBLE);
            mSessionPlanLayout.setVisibility(View.VISIBLE);
        }


    }

    /**
     * 查询计划
     */
    public void getMyPlan(int user_id){
        // GET with user_id in the query. On code 0 the "data" string is parsed again and its three
        // plan fields go to setPlanType; any other code shows the server's msg as a toast.
        String url = NetAdressCenter.adress + "plan/getMyPlan?user_id="+user_id;
        VolleyQuery volleyQuery = new VolleyQuery();
        volleyQuery.findObjectByVolley(url,
                "getMyPlan",
                new VolleyJsonListener(this,VolleyJsonListener.jsonListener,
                        VolleyJsonListener.mErrorListener) {
                    @Override
                    public void onMySuccess(JSONObject result) {
                        try {
                            // getString throws if "msg" or "data" is absent; the exception is only
                            // logged, so the cards keep whatever state they had.
                            String msg = result.getString("msg");
                            String data = result.getString("data");
                            int code = result.optInt("code");
                            if(code == 0){
                                JSONObject object = new JSONObject(data);
                                String week = object.optString("week_plan");
                                String month = object.optString("month_plan");
                                String session = object.optString("session_plan");
                                setPlanType(week,month,session);
                            }else {
                                ToastUtil.showToast(GymPlanActivity.this, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        // Network or server failures show the message from VolleyErrorParse and
                        // leave the plan cards unchanged.
                        Toast.makeText(GymPlanActivity.this, VolleyErrorParse.parseVolleyError(error), Toast.LENGTH_SHORT).show();

                    }
                });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refetches so that a plan created or changed in GymPlanDetailActivity shows up when the
        // user comes back. On first launch this follows the request already sent from onCreate.
        getMyPlan(userBean.getUser_id());
    }
}
