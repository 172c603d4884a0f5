/*
 * Lets the user add one week, month or quarter fitness plan, chosen by the "type_eng" intent
 * extra. onCreate starts the matching period fetch. Its success callback stores the period list,
 * sets num to the server's current period and shows that period's start and end dates. It then
 * makes the period label open a picker dialog that changes num and the dates. Tapping the add
 * button checks the duration and POSTs the user id, type, dates, duration and num, and a success
 * response closes the screen.
 */
package plb.qdlcz.com.qmplb.gym.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.netease.scan.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import plb.qdlcz.com.qmplb.MyApplication;
import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.gym.bean.MonthInfoBean;
import plb.qdlcz.com.qmplb.gym.bean.SessionInfoBean;
import plb.qdlcz.com.qmplb.gym.bean.WeekInfoBean;
import plb.qdlcz.com.qmplb.login.bean.UserBean;
import plb.qdlcz.com.qmplb.net.NetAdressCenter;
import plb.qdlcz.com.qmplb.net.VolleyErrorParse;
import plb.qdlcz.com.qmplb.net.VolleyJsonListener;
import plb.qdlcz.com.qmplb.net.VolleyQuery;

public class GymPlanAddActivity extends Activity {

    private LinearLayout BackLayout;
    private TextView HeaderTitle;

    private TextView mPlan_type;
    private TextView mPlan_num;
    private TextView mStartTime;
    private TextView mEndTime;
    private EditText mDuration;
    private Button mAddPlan;

    /**
     * Holds the raw "type_eng" extra, which picks the fetch in onCreate and is sent unchanged as
     * plan_type in addPlan.
     */
    private String type_eng;  //week month session
    /**
     * Set from the server's cur_year on each successful period fetch.
     */
    private int year = 0;
    /**
     * Stays 0 until a fetch succeeds, and check sends it as text, so tapping add before the
     * response arrives posts num "0".
     */
    private int num = 0;   //如果是周传第几周 月就是第几月 季度就第几季度(1,2,3,4)
    private UserBean userBean;

    /**
     * Only the list for the current type is filled, and the other two stay null. The picker
     * dialogs index these fields directly, so each must hold the same list the dialog labels were
     * built from.
     */
    private List<WeekInfoBean> mWeekInfoBeans;
    private List<MonthInfoBean> mMonthInfoBeans;
    private List<SessionInfoBean> mSessionInfoBeans;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.gym_plan_add);
        bindViews();

        // Any other value, including a missing extra, starts no fetch and leaves the title and
        // period views as the layout sets them, with num at 0.
        type_eng = getIntent().getStringExtra("type_eng");
        if ("week".equals(type_eng)) {    // week month session
            getWeekInfo();
            HeaderTitle.setText("添加周计划");
        } else if ("month".equals(type_eng)) {
            getMonthInfo();
            HeaderTitle.setText("添加月计划");
        } else if ("session".equals(type_eng)) {
            getSessionInfo();
            HeaderTitle.setText("添加季度计划");
        }
        // Read only when the add button is tapped, through check, so creating it after the fetch
        // is queued is enough.
        userBean = new UserBean(this);
        mAddPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check();
            }
        });
    }


    /**
     * Runs before any fetch is started, because the fetch callbacks write into these views.
     */
    private void bindViews() {
        BackLayout = (LinearLayout) findViewById(R.id.backLayout);
        HeaderTitle = (TextView) findViewById(R.id.header_title);

        BackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mPlan_type = (TextView) findViewById(R.id.plan_type);
        mPlan_num = (TextView) findViewById(R.id.plan_num);
        mStartTime = (TextView) findViewById(R.id.startTime);
        mEndTime = (TextView) findViewById(R.id.endTime);
        mStartTime = (TextView) findViewById(R.id.startTime);
        mDuration = (EditText) findViewById(R.id.duration);
        mAddPlan = (Button) findViewById(R.id.addPlan);
    }

    /**
     * Only the duration is required. The start and end texts are sent as they stand, so they hold
     * whatever the last fetch or picker choice wrote, or the layout text if neither has run. For
     * example, a duration of "45" with num 3 posts num "3".
     */
    private void check() {

        String startDate = mStartTime.getText().toString().trim();
        String endDate = mEndTime.getText().toString().trim();
        String duration = mDuration.getText().toString().trim();
        if ("".equals(duration)) {
            ToastUtil.showToast(this, "请输入健身时长");
        } else {
            addPlan(userBean.getUser_id(), type_eng, startDate, endDate, duration, "" + num);
        }
    }

    /**
     * Builds one label per list entry, in list order, and copies the dates of the entry whose week
     * number equals cur_week. If no entry matches, the date views keep their earlier text. The
     * click listener captures the labels array, so label i always stands for list position i.
     */
    private void setWeekInfo(List<WeekInfoBean> weekInfoBeanList, int cur_week) {
        num = cur_week;
        mPlan_num.setText("第" + cur_week + "周");
        mPlan_type.setText("周次");
        final String[] items = new String[weekInfoBeanList.size()];


        for (int i = 0; i < weekInfoBeanList.size(); i++) {
            items[i] = "第" + weekInfoBeanList.get(i).getWeek_num() + "周";
            if (cur_week == weekInfoBeanList.get(i).getWeek_num()) {
                mStartTime.setText(weekInfoBeanList.get(i).getStart_date());
                mEndTime.setText(weekInfoBeanList.get(i).getEnd_date());
            }
        }

        mPlan_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWeekListDialog(items);
            }
        });
    }


    /**
     * which is the tapped position in items. getWeekInfo passes mWeekInfoBeans itself into
     * setWeekInfo, so the same position in mWeekInfoBeans is the bean behind that label. A choice
     * overwrites num and both dates, and check will post them.
     */
    private void showWeekListDialog(final String[] items) {
        final AlertDialog.Builder listDialog = new AlertDialog.Builder(this);
        listDialog.setTitle("请选择周次");
        listDialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                num = mWeekInfoBeans.get(which).getWeek_num();
                mPlan_num.setText(items[which]);
                mStartTime.setText(mWeekInfoBeans.get(which).getStart_date());
                mEndTime.setText(mWeekInfoBeans.get(which).getEnd_date());

            }
        });
        listDialog.show();
    }


    /**
     * Same flow as setWeekInfo, but for months. Each label is the month number with the month
     * suffix, and the entry whose month equals cur_month supplies the dates.
     */
    private void setMonthInfo(List<MonthInfoBean> monthInfoBeans, int cur_month) {
        num = cur_month;
        mPlan_num.setText(cur_month + "月");
        mPlan_type.setText("月份");
        final String[] items = new String[monthInfoBeans.size()];


        for (int i = 0; i < monthInfoBeans.size(); i++) {
            items[i] = monthInfoBeans.get(i).getMonth() + "月";
            if (cur_month == monthInfoBeans.get(i).getMonth()) {
                mStartTime.setText(monthInfoBeans.get(i).getStart_date());
                mEndTime.setText(monthInfoBeans.get(i).getEnd_date());
            }
        }
        mPlan_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMonthListDialog(items);
            }
        });
    }

    /**
     * Same as the week picker, but reads mMonthInfoBeans at the tapped position, which lines up
     * with items because getMonthInfo passes that field to setMonthInfo.
     */
    private void showMonthListDialog(final String[] items) {
        final AlertDialog.Builder listDialog = new AlertDialog.Builder(this);
        listDialog.setTitle("请选择月份");
        listDialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                num = mMonthInfoBeans.get(which).getMonth();
                mPlan_num.setText(items[which]);
                mStartTime.setText(mMonthInfoBeans.get(which).getStart_date());
                mEndTime.setText(mMonthInfoBeans.get(which).getEnd_date());

            }
        });
        listDialog.show();
    }


    /**
     * Same flow as setWeekInfo, but for quarters. Labels come from getSession, and the entry equal
     * to cur_session supplies the dates.
     */
    private void setSessionInfo(List<SessionInfoBean> sessionInfoBeen, int cur_session) {
        num = cur_session;
        mPlan_num.setText("第" + cur_session + "季度");
        mPlan_type.setText("季度");
        final String[] items = new String[sessionInfoBeen.size()];


        for (int i = 0; i < sessionInfoBeen.size(); i++) {
            items[i] = "第" + sessionInfoBeen.get(i).getSession() + "季度";
            if (cur_session == sessionInfoBeen.get(i).getSession()) {
                mStartTime.setText(sessionInfoBeen.get(i).getStart_date());
                mEndTime.setText(sessionInfoBeen.get(i).getEnd_date());
            }
        }
        mPlan_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSessionListDialog(items);
            }
        });
    }

    /**
     * Same as the week picker, but reads mSessionInfoBeans at the tapped position.
     */
    private void showSessionListDialog(final String[] items) {
        final AlertDialog.Builder listDialog = new AlertDialog.Builder(this);
        listDialog.setTitle("请选择季度");
        listDialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                num = mSessionInfoBeans.get(which).getSession();
                mPlan_num.setText(items[which]);
                mStartTime.setText(mSessionInfoBeans.get(which).getStart_date());
                mEndTime.setText(mSessionInfoBeans.get(which).getEnd_date());

            }
        });
        listDialog.show();
    }

    /**
     * 获取周信息
     */
    public void getWeekInfo() {
        // Set to an empty list before the request so the field is not null while the response is
        // pending. The success path replaces it with the parsed list.
        mWeekInfoBeans = new ArrayList<>();
        String url = NetAdressCenter.adress + "plan/getWeekInfo";
        VolleyQuery volleyQuery = new VolleyQuery();
        Log.i("getWeekInfo-", url);
        // The response is expected to carry msg and data as strings and an int code, and code 0
        // means success.
        volleyQuery.findObjectByVolley(url, "getWeekInfo", new VolleyJsonListener(this, VolleyJsonListener.jsonListener, VolleyJsonListener.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    // getString throws JSONException when msg or data is absent. Such a response
                    // is only printed to the log, and the period views stay unfilled.
                    String msg = result.getString("msg");
                    String data = result.getString("data");

                    // optInt returns 0 when code is missing, so such a response takes the success
                    // branch.
                    int code = result.optInt("code");
                    if (code == 0) {
                        // data is itself JSON text: an object holding week_list (a JSON array that
                        // fastjson turns into WeekInfoBean entries), cur_week and cur_year.
                        JSONObject object = new JSONObject(data);
                        String week_list = object.getString("week_list");
                        mWeekInfoBeans = JSON.parseArray(week_list, WeekInfoBean.class);
                        int cur_week = object.getInt("cur_week");
                        year = object.getInt("cur_year");
                        // Passing the field itself keeps the picker's label positions aligned with
                        // mWeekInfoBeans.
                        setWeekInfo(mWeekInfoBeans, cur_week);
                    } else {
                        ToastUtil.showToast(GymPlanAddActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                // A transport or HTTP failure shows the parsed error text, and the period views
                // stay unfilled.
                Toast.makeText(GymPlanAddActivity.this, VolleyErrorParse.parseVolleyError(error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 获取月份信息
     */
    public void getMonthInfo() {
        // Same request and response handling as getWeekInfo. Here data holds month_list and
        // cur_month.
        mMonthInfoBeans = new ArrayList<>();
        String url = NetAdressCenter.adress + "plan/getMonthInfo";
        VolleyQuery volleyQuery = new VolleyQuery();
        Log.i("getMonthInfo-", url);
        volleyQuery.findObjectByVolley(url, "getMonthInfo", new VolleyJsonListener(this, VolleyJsonListener.jsonListener, VolleyJsonListener.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    String msg = result.getString("msg");
                    String data = result.getString("data");

                    int code = result.optInt("code");
                    if (code == 0) {
                        JSONObject object = new JSONObject(data);
                        String month_list = object.getString("month_list");
                        mMonthInfoBeans = JSON.parseArray(month_list, MonthInfoBean.class);
                        int cur_month = object.getInt("cur_month");
                        year = object.getInt("cur_year");
                        setMonthInfo(mMonthInfoBeans, cur_month);
                    } else {
                        ToastUtil.showToast(GymPlanAddActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Toast.makeText(GymPlanAddActivity.this, VolleyErrorParse.parseVolleyError(error), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * 获取季度信息
     */
    public void getSessionInfo() {
        // Same request and response handling as getWeekInfo. Here data holds session_list and
        // cur_session.
        mSessionInfoBeans = new ArrayList<>();
        String url = NetAdressCenter.adress + "plan/getSessionInfo";
        VolleyQuery volleyQuery = new VolleyQuery();
        Log.i("getMonthInfo-", url);
        volleyQuery.findObjectByVolley(url, "getSessionInfo", new VolleyJsonListener(this, VolleyJsonListener.jsonListener, VolleyJsonListener.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    String msg = result.getString("msg");
                    String data = result.getString("data");

                    int code = result.optInt("code");
                    if (code == 0) {
                        JSONObject object = new JSONObject(data);
                        String session_list = object.getString("session_list");
                        mSessionInfoBeans = JSON.parseArray(session_list, SessionInfoBean.class);
                        int cur_session = object.getInt("cur_session");
                        year = object.getInt("cur_year");
                        setSessionInfo(mSessionInfoBeans, cur_session);
                    } else {
                        ToastUtil.showToast(GymPlanAddActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Toast.makeText(GymPlanAddActivity.this, VolleyErrorParse.parseVolleyError(error), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * 添加计划
     *
     * @param user_id
     * @param plan_type 计划类型
     * @param start_date
     * @param end_date
     * @param duration
     */
    private void addPlan(final int user_id, final String plan_type, final String start_date, final String end_date, final String duration, final String num) {
        // Each call goes through the app's one request queue.
        RequestQueue requestQueue = MyApplication.getHttpQueue();
        // Volley sends the map from getParams as the form body of this POST.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, NetAdressCenter.adress + "plan/addPlan",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject result = new JSONObject(response);
                            String msg = result.getString("msg");
                            int code = result.optInt("code");
                            // On code 0 the screen finishes and returns to the caller.
                            // GymPlanDetailActivity reloads its list in onResume, so the new plan
                            // appears there.
                            if (code == 0) {
                                ToastUtil.showToast(GymPlanAddActivity.this, "添加计划成功");
                                finish();
                            } else {
                                ToastUtil.showToast(GymPlanAddActivity.this, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any request failure shows one fixed network message, unlike the fetches,
                        // which show the parsed VolleyError text.
                        ToastUtil.showToast(GymPlanAddActivity.this, "网络异常");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Every value is sent as text. user_id is turned into text by concatenation, so 12
                // becomes "12".
                Map<String, String> map = new HashMap<>();
                map.put("user_id", "" + user_id);
                map.put("plan_type", plan_type);
                map.put("start_date", start_date);
                map.put("end_date", end_date);
                map.put("duration", duration);
                map.put("num", num);
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }
}
