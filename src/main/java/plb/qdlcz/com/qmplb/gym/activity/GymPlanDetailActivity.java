/*
 * Shows the current user's fitness plans of one type in a list, with a random tip and an empty
 * view when there are no rows. The "type" extra becomes the header title and "type_eng" the
 * plan_type query value. Tapping the add icon forwards both extras to GymPlanAddActivity. The list
 * is fetched in onCreate and again in every onResume, so it is refreshed when the add screen
 * closes.
 */
package plb.qdlcz.com.qmplb.gym.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.netease.scan.util.ToastUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.gym.adapter.GymPlanDetailAdapter;
import plb.qdlcz.com.qmplb.gym.bean.GymPlanBean;
import plb.qdlcz.com.qmplb.login.bean.UserBean;
import plb.qdlcz.com.qmplb.net.NetAdressCenter;
import plb.qdlcz.com.qmplb.net.VolleyErrorParse;
import plb.qdlcz.com.qmplb.net.VolleyJsonListener;
import plb.qdlcz.com.qmplb.net.VolleyQuery;
import plb.qdlcz.com.qmplb.tools.RandomTips;

public class GymPlanDetailActivity extends Activity {

    private LinearLayout BackLayout;
    private TextView HeaderTitle;
    private ImageView AddBtn;
    private LinearLayout mEmptyView;
    private ListView mList;

    private GymPlanDetailAdapter adapter;
    private UserBean userBean;
    private String type;
    private String type_eng;
    private List<GymPlanBean> gymPlanBeanList;
    private TextView Tips;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.gym_plan_detail);

        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        type_eng = intent.getStringExtra("type_eng");
        // Runs after the extras are read because bindview puts type into the header.
        bindview();

        userBean = new UserBean(this);
        getPlanList(userBean.getUser_id(), type_eng);
    }

    private void bindview() {
        BackLayout = (LinearLayout) findViewById(R.id.backLayout);
        HeaderTitle = (TextView) findViewById(R.id.header_title);
        HeaderTitle.setText(type);

        AddBtn = (ImageView) findViewById(R.id.addBtn);

        AddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GymPlanDetailActivity.this, GymPlanAddActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("type_eng", type_eng);
                startActivity(intent);
            }
        });

        BackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mList = (ListView) findViewById(R.id.list);
        mEmptyView = (LinearLayout) findViewById(R.id.emptyView);
        // The ListView shows mEmptyView in place of rows whenever the adapter is empty, including
        // before the first response.
        mList.setEmptyView(mEmptyView);
        mList.setDividerHeight(0);

        Tips = (TextView) findViewById(R.id.tips);
        // Picked once per creation, so it does not change when the screen resumes.
        Tips.setText(RandomTips.getRandomTip());

    }

    /**
     * 显示列表
     * @param gymPlanBeanList
     */
    private void showListView(List<GymPlanBean> gymPlanBeanList){
        // The adapter is built on the first result and kept after that, so later fetches only swap
        // its data through dataChanged.
        if(adapter == null){
            adapter = new GymPlanDetailAdapter(this,gymPlanBeanList);
            mList.setAdapter(adapter);
        }else{
            adapter.dataChanged(gymPlanBeanList);
        }
    }

    /**
     * 获取列表
     * @param user_id
     * @param plan_type 计划类型
     */
    public void getPlanList(int user_id, String plan_type) {
        // user_id and plan_type travel as query parameters. For example, user 7 with week gives
        // "plan/getPlanList?user_id=7&plan_type=week".
        String url = NetAdressCenter.adress + "plan/getPlanList" + "?user_id=" + user_id + "&plan_type=" + plan_type;
        VolleyQuery volleyQuery = new VolleyQuery();
        Log.i("getPlanList-", url);
        volleyQuery.findObjectByVolley(url, "getPlanList", new VolleyJsonListener(this, VolleyJsonListener.jsonListener, VolleyJsonListener.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    String msg = result.getString("msg");
                    // getString throws JSONException when msg or data is missing, and the catch
                    // below only logs it, so the list keeps its previous rows.
                    String data = result.getString("data");
                    int code = result.optInt("code");
                    if (code == 0) {
                        // Here data is a JSON array of plans, parsed by fastjson straight into
                        // GymPlanBean entries.
                        List<GymPlanBean> gymPlanBeans = JSON.parseArray(data, GymPlanBean.class);
                        showListView(gymPlanBeans);
                    } else {
                        ToastUtil.showToast(GymPlanDetailActivity.this, msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Toast.makeText(GymPlanDetailActivity.this, VolleyErrorParse.parseVolleyError(error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also follows onCreate on first launch, so the first display sends two requests.
        // Both results go through showListView, and whichever arrives last is shown.
        getPlanList(userBean.getUser_id(), type_eng);
    }
}
