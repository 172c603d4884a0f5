/*
 * Shows the signed-in user's orders as a paged list with pull-to-refresh and load-more. Every load
 * goes through getOrderList. The "reflash" mode starts a new list and resets curPage to 1. Each
 * non-empty page is then appended, and curPage moves to the next page. The adapter is created once
 * and later only gets the new list. Tapping an order that has not been reviewed opens
 * GymCommentActivity with its order and business ids, and onResume reloads page 1 whenever the
 * screen returns.
 */
package plb.qdlcz.com.qmplb.gym.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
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
import plb.qdlcz.com.qmplb.gym.adapter.GymOrderAdapter;
import plb.qdlcz.com.qmplb.gym.bean.GymOrderBean;
import plb.qdlcz.com.qmplb.login.bean.UserBean;
import plb.qdlcz.com.qmplb.net.NetAdressCenter;
import plb.qdlcz.com.qmplb.net.VolleyErrorParse;
import plb.qdlcz.com.qmplb.net.VolleyJsonListener;
import plb.qdlcz.com.qmplb.net.VolleyQuery;

public class GymOrderActivity extends Activity {
    private LinearLayout BackLayout;
    private TextView HeaderTitle;
    /**
     * mRefresh and materialRefreshLayout are found from the same R.id.refresh view, and only
     * materialRefreshLayout is used afterwards.
     */
    private MaterialRefreshLayout mRefresh;
    private ListView mList;
    private LinearLayout mEmptyView;
    private UserBean userBean;
    private List<GymOrderBean> gymOrderBeanList;
    private MaterialRefreshLayout materialRefreshLayout;
    /**
     * Next page number to ask for on load-more, for example 2 after page 1 has returned rows.
     */
    private int curPage=0;
    private GymOrderAdapter adapter;
    /**
     * Counts non-zero replies starting from 1, so finishLoadMoreIfEnd acts only on the first such
     * reply, when count reaches 2.
     */
    private int count=1;
    private boolean isEnd=false;
    /**
     * Load-more requests run only while this is false, and a pull-to-refresh sets it back to
     * false.
     */
    private boolean isLoadEnd=false;
    private int user_id=0;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.gym_order_layout);
        bindViews();
        setReflash();
        userBean=new UserBean(this);
         user_id=userBean.getUser_id();
        getOrderList(user_id,1,"reflash");


    }

    private void bindViews() {
        BackLayout = (LinearLayout) findViewById(R.id.backLayout);
        BackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GymOrderActivity.this.finish();
            }
        });
        HeaderTitle = (TextView) findViewById(R.id.header_title);
        HeaderTitle.setText("我的健身");
        mRefresh = (MaterialRefreshLayout) findViewById(R.id.refresh);
        mList = (ListView) findViewById(R.id.list);
        mEmptyView = (LinearLayout) findViewById(R.id.emptyView);
        // The empty view appears on its own whenever the adapter has no rows, for example after a
        // page-1 reply with a non-zero code.
        mList.setEmptyView(mEmptyView);
        mList.setDividerHeight(0);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only orders marked "N" can be reviewed. Others show a toast. The row is read
                // from the adapter, so a tap while a reload is pending reads the order it shows.
                GymOrderBean order=(GymOrderBean) parent.getItemAtPosition(position);
                if("N".equals(order.is_comment)){
                    Intent intent=new Intent(GymOrderActivity.this,GymCommentActivity.class);
                    intent.putExtra("order_id",order.order_id);
                    intent.putExtra("business_id",order.business_id);
                    startActivity(intent);
                }else{
                    ToastUtil.showToast(GymOrderActivity.this,"已经评价过了");
                }
            }
        });


    }
    private void showListView(List<GymOrderBean> gymOrderBeen) {
        // Later calls hand the new list to the existing adapter, which keeps the ListView bound to
        // a single adapter.
        if (adapter == null) {
            adapter = new GymOrderAdapter(GymOrderActivity.this, gymOrderBeen);
            mList.setAdapter(adapter);
        } else {
            adapter.dataChanged(gymOrderBeen);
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
                // The reload waits 2000 ms. finishRefresh then runs as soon as the request is
                // queued, not when the reply arrives.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isLoadEnd=false;
                        getOrderList(user_id,1,"reflash");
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
                        if (!isLoadEnd) {
                            // Asks for curPage, which the last successful page advanced. A page
                            // that comes back with no rows leaves curPage unchanged, so the next
                            // load-more asks for the same page again.
                            getOrderList(user_id, curPage, "more");
                        }
                            materialRefreshLayout.finishRefreshLoadMore();
                    }
                }, 500);
            }
        });
    }

    private void finishLoadMoreIfEnd() {
        if (isEnd && count == 2) {
            materialRefreshLayout.finishRefreshLoadMore();
        }
    }
    public void getOrderList(int user_id, int page_num, final String way) {
        // Any other value of way keeps the current list and page counter, so the results are
        // appended.
        if (way.equals("reflash")) {
            gymOrderBeanList = new ArrayList<GymOrderBean>();
            curPage = 1;
        }
        String url=NetAdressCenter.adress + "order/getOrderList?pageNumber=" + page_num + "&user_id=" + user_id;
        VolleyQuery volleyQuery = new VolleyQuery();
        volleyQuery.findObjectByVolley(url,"getOrderList", new VolleyJsonListener(this, VolleyJsonListener.jsonListener, VolleyJsonListener.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    String msg = result.getString("msg");
                    String data = result.getString("data");

                    int code = result.optInt("code");
                    // Code 0 with an empty array changes nothing: nothing is appended, curPage is
                    // unchanged and the list is not redrawn.
                    if (code == 0) {
                        List<GymOrderBean> tempGymOrderBeans = JSON.parseArray(data, GymOrderBean.class);
                        if (tempGymOrderBeans.size() > 0) {
                            gymOrderBeanList.addAll(tempGymOrderBeans);
                            curPage++;
                            showListView(gymOrderBeanList);

                        }
                    } else {
                        // A non-zero code is treated as the end of the data. On page 1 the list is
                        // cleared so the empty view shows, and on later pages the server's msg is
                        // shown instead.
                        isEnd=true;
                        count++;
                        finishLoadMoreIfEnd();
                        if(page_num==1){
                            gymOrderBeanList = new ArrayList<GymOrderBean>();
                            showListView(gymOrderBeanList);
                        }else{
                            ToastUtil.showToast(GymOrderActivity.this,msg);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Toast.makeText(GymOrderActivity.this, VolleyErrorParse.parseVolleyError(error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onResume() {

        super.onResume();
        // This runs after onCreate on first start as well, and again each time the screen returns,
        // for example after a review has been posted.
        getOrderList(user_id,1,"reflash");
    }
}
