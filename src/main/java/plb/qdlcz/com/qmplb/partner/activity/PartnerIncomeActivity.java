/*
 * Shows the agent's wallet total, the number of recruited users and a paged list of those users,
 * with pull-to-refresh and pull-up loading. onCreate fetches the wallet using the agent id from
 * the launching intent, while the user list and the spread code use the agent id stored in
 * UserBean. Paging state lives in curPage, the list, isEnd, count and isLoadEnd, which the refresh
 * callbacks and the list response handler read and update. Each request goes through VolleyQuery
 * under a fixed tag, so a repeat call cancels its pending predecessor.
 */
package plb.qdlcz.com.qmplb.partner.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.netease.scan.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.login.bean.UserBean;
import plb.qdlcz.com.qmplb.net.NetAdressCenter;
import plb.qdlcz.com.qmplb.net.VolleyErrorParse;
import plb.qdlcz.com.qmplb.net.VolleyJsonListener;
import plb.qdlcz.com.qmplb.net.VolleyQuery;
import plb.qdlcz.com.qmplb.partner.adapter.PartnerIncomeItemAdapter;
import plb.qdlcz.com.qmplb.partner.bean.AgentWalletBean;
import plb.qdlcz.com.qmplb.partner.bean.SpreadUserBean;
import plb.qdlcz.com.qmplb.tools.PhotoView;

public class PartnerIncomeActivity extends Activity {


    private LinearLayout BackLayout;
    private TextView HeaderTitle;
    private ListView mList;
    private PartnerIncomeItemAdapter adapter;
    private TextView tvSpread;

    private MaterialRefreshLayout materialRefreshLayout;
    private TextView spreadNum;
    private TextView totalIncome;
    private UserBean userBean;
    private List<SpreadUserBean> spreadUserBeanList;
    /**
     * Next page to request; a REFRESH load resets it to 1, and each non-empty page received
     * advances it by one.
     */
    private int curPage = 1;
    private static final String REFRESH = "REFRESH";
    private static final String MORE = "MORE";
    /**
     * Counts empty pages plus one; together with isEnd, it lets finishLoadMoreIfEnd act only on
     * the first empty page.
     */
    private int count = 1;
    private boolean isEnd = false;
    /**
     * Gates load-more: the delayed load-more task fetches only while this is false, and a
     * pull-to-refresh clears it.
     */
    private boolean isLoadEnd = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        setContentView(R.layout.partner_income_layout);
        Integer agentId = getIntent().getIntExtra("agentId", 0);
        bindViews();
        // Must exist before getSpreadUserList, which reads the stored agent id to build its URL.
        userBean = new UserBean(this);
        getAgentWallet(agentId);
        // Binds the refresh layout, which list responses later use when they call
        // finishLoadMoreIfEnd.
        setReflash();
        // The first load has to be REFRESH, since only that path creates spreadUserBeanList, which
        // the success handler appends to.
        getSpreadUserList(1, REFRESH);
    }

    private void bindViews() {
        BackLayout = (LinearLayout) findViewById(R.id.backLayout);
        BackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        HeaderTitle = (TextView) findViewById(R.id.header_title);
        HeaderTitle.setText("用户推广");
        totalIncome = (TextView) findViewById(R.id.total_income);
        spreadNum = (TextView) findViewById(R.id.spread_num);
        tvSpread = (TextView) findViewById(R.id.tv_spread);

        View view = LayoutInflater.from(this).inflate(R.layout.footer_view, null);
        mList = (ListView) findViewById(R.id.list);
        mList.setDividerHeight(0);
        // The footer is attached before any adapter is set, which ListView requires on releases
        // before API 19.
        mList.addFooterView(view);
        tvSpread.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the agent id at click time from the preferences loaded in onCreate, not
                // from the intent extra.
                getUserSpreadCode(userBean.getAgent_id());
            }
        });
    }

    /**
     * The first call creates the adapter with this list. Later calls hand the list to dataChanged,
     * which matters after a refresh has replaced the list object.
     */
    private void showListView(List<SpreadUserBean> spreadUserBeanList) {
        if (adapter == null) {
            adapter = new PartnerIncomeItemAdapter(this, spreadUserBeanList);
            mList.setAdapter(adapter);
        } else {
            adapter.dataChanged(spreadUserBeanList);

        }
    }

    private void setReflash() {
        materialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                //刷新时隐藏overlay
                materialRefreshLayout.setIsOverLay(false);
                //刷新时隐藏wave
                materialRefreshLayout.setWaveShow(false);
                //刷新数据

                Log.i("刷新：", "----->下拉刷新");
                // Waits 2 seconds, then reloads page 1. finishRefresh runs right after the request
                // is queued, not when its response arrives.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isLoadEnd = false;
                        // 重新加载列表
                        getSpreadUserList(1, REFRESH);
                        // 隐藏加载动画
                        materialRefreshLayout.finishRefresh();
                    }
                }, 2000);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout loadMoreLayout) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Requests curPage, the page after the last non-empty one; for example, 3
                        // after pages 1 and 2 each returned users.
                        if (!isLoadEnd) {
                            // 加载下一页
                            getSpreadUserList(curPage, MORE);
                        }
                        // 隐藏加载动画
                        materialRefreshLayout.finishRefreshLoadMore();
                    }
                }, 500);
                Log.i("刷新：", "----->上拉刷新");
            }
        });
    }

    /**
     * Trace: the first empty page takes count from 1 to 2 and sets isEnd, so load-more is
     * finished. Later empty pages push count past 2 and skip this. A refresh resets neither value.
     */
    private void finishLoadMoreIfEnd() {
        if (isEnd && count == 2) {
            materialRefreshLayout.finishRefreshLoadMore();
        }
    }

    public void getAgentWallet(int agentId) {

        String url = NetAdressCenter.adress + "agentManager/getAgentWallet?"
                + "agentId=" + agentId;

        VolleyQuery.findObjectByVolley(url, "getAgentWallet",
                new VolleyJsonListener(this, VolleyJsonListener.jsonListener,
                        VolleyJsonListener.mErrorListener) {

                    @Override
                    public void onMySuccess(JSONObject result) {
                        String msg;
                        try {
                            // getString throws when msg or data is absent, and the catch below
                            // turns that into a logged stack trace with no toast.
                            msg = result.getString("msg");// 错误信息

                            String data = result.getString("data");
                            Log.i("data----", data);
                            int code = result.optInt("code");
                            if (code == 0) {
                                AgentWalletBean walletBean = JSON.parseObject(data, AgentWalletBean.class);
                                if (walletBean != null) {
                                    // Shows the wallet amount prefixed with a currency sign.
                                    totalIncome.setText("￥" + walletBean.getAgentMoney());
                                }
                            } else {
                                ToastUtil.showToast(PartnerIncomeActivity.this, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        Toast.makeText(PartnerIncomeActivity.this,
                                VolleyErrorParse.parseVolleyError(error),
                                Toast.LENGTH_SHORT).show();
                    }
                });

    }

    public void getUserSpreadCode(int agentId) {

        String url = NetAdressCenter.adress + "agentManager/getUserSpreadCode?" + "agentId=" + agentId;

        VolleyQuery.findObjectByVolley(url, "getUserSpreadCode", new VolleyJsonListener(this, VolleyJsonListener.jsonListener, VolleyJsonListener.mErrorListener) {

            @Override
            public void onMySuccess(JSONObject result) {
                String msg;
                try {
                    msg = result.getString("msg");// 错误信息

                    String data = result.getString("data");
                    Log.i("data----", data);
                    int code = result.optInt("code");
                    if (code == 0) {
                        // The response data becomes the sole entry of ImageArray, with Cur set to
                        // 0, the index of that entry.
                        String[] ImgArray = {data};
                        Intent intent = new Intent(PartnerIncomeActivity.this, PhotoView.class);
                        intent.putExtra("ImageArray", ImgArray);
                        intent.putExtra("Cur", 0);
                        startActivity(intent);
                    } else {
                        ToastUtil.showToast(PartnerIncomeActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onMyError(VolleyError error) {
                Toast.makeText(PartnerIncomeActivity.this,
                        VolleyErrorParse.parseVolleyError(error),
                        Toast.LENGTH_SHORT).show();
            }
        });

    }

    public void getSpreadUserList(int page_num, String way) {


        // REFRESH swaps in a new list and resets curPage, so results are rebuilt from page 1; MORE
        // appends to the current list.
        if (way.equals(REFRESH)) {

            spreadUserBeanList = new ArrayList<>();
            curPage = 1;
        }

        String adress = NetAdressCenter.adress;
        // The URL uses page_num as passed; for example, a refresh sends pageNumber=1 whatever
        // curPage held.
        String pageParams = "pageNumber=" + page_num;
        String agentParam = "&agentId=" + userBean.getAgent_id();
        String url = adress + "agent/getMySpreadUser?" + pageParams + agentParam;

        // A new call cancels a pending one with this tag, so pulling to refresh during a load-more
        // drops the load-more result.
        VolleyQuery.findObjectByVolley(url, "getMySpreadUser", new VolleyJsonListener(this, VolleyJsonListener.jsonListener, VolleyJsonListener.mErrorListener) {

            @Override
            public void onMySuccess(JSONObject result) {
                String msg;
                try {
                    msg = result.getString("msg");// 错误信息

                    String data = result.getString("data");
                    int code = result.optInt("code");
                    if (code == 0) {
                        // getInt throws if total is missing, and the catch then skips the list
                        // update.
                        Integer total = result.getInt("total");
                        // The count shown is the response's total field, independent of how many
                        // rows are loaded.
                        spreadNum.setText("" + total);
                        List<SpreadUserBean> tempSpreadUserBean = JSON.parseArray(data, SpreadUserBean.class);
                        if (tempSpreadUserBean.size() > 0) {
                            // Appending and then advancing curPage means a response for page 2
                            // sets the next load-more to page 3.
                            spreadUserBeanList.addAll(tempSpreadUserBean);
                            curPage++;
                            showListView(spreadUserBeanList);

                        } else {
                            isEnd = true;
                            count++;
                            finishLoadMoreIfEnd();
                            // An empty first page replaces the shown rows with an empty list, so
                            // stale entries from before a refresh vanish.
                            if (page_num == 1) {
                                spreadUserBeanList = new ArrayList<>();
                                showListView(spreadUserBeanList);
                            }
                        }
                    } else {
                        // Any nonzero code only toasts msg and leaves the list and paging state as
                        // they were.
                        ToastUtil.showToast(PartnerIncomeActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onMyError(VolleyError error) {
                Toast.makeText(PartnerIncomeActivity.this, VolleyErrorParse.parseVolleyError(error), Toast.LENGTH_SHORT).show();
            }
        });

    }

}
