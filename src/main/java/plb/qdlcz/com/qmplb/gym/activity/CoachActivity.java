/*
 * Shows a paged, pull-to-refresh list of coaches and lets a logged-in user like a coach.
 * getAllCoachList fetches one page by number. A "reflash" call first replaces coachBeanList and
 * resets curPage to 1, while a "more" call appends to the list, and each non-empty page moves
 * curPage forward. The adapter calls back into doFavor: with no user it opens LoginActivity for a
 * result, otherwise it posts favorCoach and, on success, reloads from page 1. A login result of
 * 101 is passed on to this screen's caller and closes the screen.
 */
package plb.qdlcz.com.qmplb.gym.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.netease.scan.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import plb.qdlcz.com.qmplb.MyApplication;
import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.gym.adapter.CoachAdapter;
import plb.qdlcz.com.qmplb.gym.bean.CoachBean;
import plb.qdlcz.com.qmplb.login.LoginActivity;
import plb.qdlcz.com.qmplb.login.bean.UserBean;
import plb.qdlcz.com.qmplb.net.NetAdressCenter;
import plb.qdlcz.com.qmplb.net.VolleyErrorParse;
import plb.qdlcz.com.qmplb.net.VolleyJsonListener;
import plb.qdlcz.com.qmplb.net.VolleyQuery;

public class CoachActivity extends Activity implements CoachAdapter.coachDoFavorListener {
    private LinearLayout BackLayout;
    private TextView HeaderTitle;
    private ListView mList;
    private MaterialRefreshLayout mRefresh;
    /**
     * Same view as mRefresh (both come from R.id.refresh); the refresh callbacks and
     * finishLoadMoreIfEnd use this field.
     */
    private MaterialRefreshLayout materialRefreshLayout;
    private LinearLayout EmptyView;
    private CoachAdapter adapter;
    /**
     * Next page for load-more. It is 0 until the first refresh sets it to 1, then rises by one per
     * non-empty page: after pages 1 and 2 load it is 3.
     */
    private int curPage = 0;
    /**
     * Starts at 1 and rises with each non-zero reply code; finishLoadMoreIfEnd acts only while it
     * equals 2.
     */
    private int count = 1;
    private boolean isEnd = false;
    /**
     * Checked before load-more; a pull-to-refresh resets it to false.
     */
    private boolean isLoadEnd = false;
    private List<CoachBean> coachBeanList;
    private String longti;
    private String latti;
    private UserBean userBean;
    /**
     * 0 means no user is logged in; the list request still sends it as user_id=0.
     */
    private int user_id = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.coach_layout);
        bindView();
        userBean = new UserBean(this);
        // Read once here and not re-read while the screen stays open.
        user_id = userBean.getUser_id();
        setReflash();
        // The first load uses "reflash" so that coachBeanList exists before any page is appended.
        getAllCoachList(1, "reflash");
    }

    private void bindView() {
        BackLayout = (LinearLayout) findViewById(R.id.backLayout);
        BackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        HeaderTitle = (TextView) findViewById(R.id.header_title);
        HeaderTitle.setText("权威教练");
        mList = (ListView) findViewById(R.id.list);
        EmptyView = (LinearLayout) findViewById(R.id.emptyView);
        mList.setEmptyView(EmptyView);
        mRefresh = (MaterialRefreshLayout) findViewById(R.id.refresh);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CoachActivity.this, CoachInfoActivity.class);
                // The row is read from the adapter, so a tap while a reload is pending opens the
                // coach the row shows.
                intent.putExtra("coach_id", ((CoachBean) parent.getItemAtPosition(position)).getCoach_id());
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });
        mList.setDividerHeight(0);
    }

    private void showListView(List<CoachBean> coachBeanList) {
        if (adapter == null) {
            adapter = new CoachAdapter(this, coachBeanList);
            adapter.setInterface(this);
            mList.setAdapter(adapter);
        } else {
            adapter.dataChanged(coachBeanList);
        }
    }

    private void setReflash() {
        materialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                materialRefreshLayout.setIsOverLay(false);
                materialRefreshLayout.setWaveShow(false);
                Handler handler = new Handler();
                // Waits 2000 ms and then reloads page 1. finishRefresh runs right after the
                // request is queued, not when the reply arrives.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isLoadEnd = false;
                        getAllCoachList(1, "reflash");
                        materialRefreshLayout.finishRefresh();
                    }
                }, 2000);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout loadMoreLayout) {
                Handler handler = new Handler();
                // Waits 500 ms and then requests curPage, which already points one past the last
                // page that loaded.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isLoadEnd) {
                            getAllCoachList(curPage, "more");
                        }
                        materialRefreshLayout.finishRefreshLoadMore();
                    }
                }, 500);
            }
        });
    }

    /**
     * 获取权威教练列表
     */
    public void getAllCoachList(int page_num, final String way) {
        // Runs before the request is sent, so the old rows are dropped from coachBeanList even if
        // the request then fails; the adapter keeps showing them until a non-empty page arrives.
        if (way.equals("reflash")) {
            coachBeanList = new ArrayList<>();
            curPage = 1;
        }
        String url = NetAdressCenter.adress + "coach/getAllCoachList2?pageNumber=" + page_num + "&user_id=" + user_id;
        VolleyQuery query = new VolleyQuery();
        query.findObjectByVolley(url, "getArticalList2", new VolleyJsonListener(this, VolleyJsonListener.jsonListener, VolleyJsonListener.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject response) {
                try {
                    String msg = response.getString("msg");
                    String data = response.getString("data");
                    Log.i("artical_data", data);
                    int code = response.optInt("code");
                    if (code == 0) {
                        List<CoachBean> coachBeens = JSON.parseArray(data, CoachBean.class);
                        // An empty page adds nothing and leaves curPage unchanged, so the next
                        // load-more asks for the same page again.
                        if (coachBeens.size() > 0) {
                            coachBeanList.addAll(coachBeens);
                            curPage++;
                            showListView(coachBeanList);
                        }
                    } else {
                        // A non-zero code is taken as the end of the data.
                        isEnd = true;
                        count++;
                        finishLoadMoreIfEnd();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Toast.makeText(CoachActivity.this, VolleyErrorParse.parseVolleyError(error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void doCoachFavor(final int coach_id, final int user_id) {
        RequestQueue requestQueue = MyApplication.getHttpQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, NetAdressCenter.adress + "coach/favorCoach", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    String msg = result.getString("msg");
                    int code = result.optInt("code");
                    if (code == 0) {
                        ToastUtil.showToast(CoachActivity.this, "点赞成功");
                        // Reloads from page 1 so that the liked coach's row is fetched again.
                        getAllCoachList(1, "reflash");
                    } else {
                        ToastUtil.showToast(CoachActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showToast(CoachActivity.this, "网络异常");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                // Both ids are sent as form fields of the POST body.
                map.put("coach_id", "" + coach_id);
                map.put("user_id", "" + user_id);
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is both the request code used to start LoginActivity and the result code expected
        // back; on a match this screen passes 101 to its own caller and closes.
        if (requestCode == 101 && resultCode == 101) {
            setResult(101);
            finish();
        }
    }

    private void finishLoadMoreIfEnd() {
        // With count starting at 1, this holds only on the first non-zero reply: first reply gives
        // count 2 and finishes load-more, a second gives 3 and is skipped.
        if (isEnd && count == 2) {
            materialRefreshLayout.finishRefreshLoadMore();
        }
    }

    @Override
    public void doFavor(int position) {
        // No logged-in user, so the login screen opens for a result instead of sending the like.
        if (user_id == 0) {
            Intent intent = new Intent(CoachActivity.this, LoginActivity.class);
            intent.putExtra("type", 1);
            startActivityForResult(intent, 101);
        } else {
            // The coach comes from the adapter at the tapped position, so it matches the row the
            // adapter shows.
            doCoachFavor(((CoachBean) adapter.getItem(position)).coach_id, user_id);
        }
    }
}
