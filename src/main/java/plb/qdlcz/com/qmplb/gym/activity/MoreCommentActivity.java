/*
 * Shows one business's comments ten at a time, with pull-to-refresh and load-more from
 * MaterialRefreshLayout. The business id comes from the intent, and the first page is fetched in
 * onCreate. getBusinessComment in "reflash" mode starts a fresh list at page 1; each non-empty
 * reply appends its comments, advances curPage and redraws through one CommentAdapter. An empty
 * page sets the end flags and shows a toast. The activity registers itself with the adapter, so
 * photoJump can open PhotoView on a comment's images.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import plb.qdlcz.com.qmplb.gym.adapter.CommentAdapter;
import plb.qdlcz.com.qmplb.gym.bean.CommentBean;
import plb.qdlcz.com.qmplb.login.bean.UserBean;
import plb.qdlcz.com.qmplb.net.NetAdressCenter;
import plb.qdlcz.com.qmplb.tools.PhotoView;

public class MoreCommentActivity extends Activity implements CommentAdapter.photoViewListener {


    private LinearLayout BackLayout;
    private TextView HeaderTitle;



    private ListView mList;
    private MaterialRefreshLayout mRefresh;


    private List<CommentBean> commentList;
    private CommentAdapter commentAdapter;
    private MaterialRefreshLayout materialRefreshLayout;
    private LinearLayout mEmptyView;


    /**
     * Holds the next page to request; a refresh sets it to 1, and it goes up by one only when a
     * reply brings at least one comment.
     */
    private int curPage = 0;


    /**
     * Starts at 1 and goes up with each empty page, so finishLoadMoreIfEnd acts only on the first
     * empty page.
     */
    private int count = 1;
    /**
     * Set when a page comes back empty; nothing shown resets it, not even a refresh.
     */
    private boolean isEnd = false;
    private int business_id;
    private LinearLayout EmptyView;
    /**
     * Cleared on each refresh and checked before each load-more request.
     */
    private boolean isLoadEnd = false;
    private UserBean userBean;

    private int user_id = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.more_comment);
        Intent intent = getIntent();
        bindViews();

        // getIntExtra gives 0 when no business_id was passed, and 0 is then sent as businessId.
        business_id = intent.getIntExtra("business_id", 0);

        // The refresh listener is attached before the first fetch, which always runs in "reflash"
        // mode, so commentList exists before any "more" request can append to it.
        setReflash();
        getBusinessComment(1, "reflash", business_id);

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
        HeaderTitle.setText("商家评论");



        mList = (ListView) findViewById(R.id.list);
        mList.setDividerHeight(0);
        EmptyView = (LinearLayout) findViewById(R.id.emptyView);
        mList.setEmptyView(EmptyView);
    }


    private void showCommentListView(List<CommentBean> commentList) {
        // The adapter is created on the first successful page and gets this activity as its photo
        // listener; later pages go through dataChanged with the same growing list.
        if (commentAdapter == null) {
            commentAdapter = new CommentAdapter(this, commentList);
            commentAdapter.setInterface(this);
            mList.setAdapter(commentAdapter);
        } else {
            commentAdapter.dataChanged(commentList);
        }

    }


    private void setReflash() {// 刷新
        materialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                // 下拉刷新
                materialRefreshLayout.setIsOverLay(false);
                materialRefreshLayout.setWaveShow(false);
                // After a 2-second delay, page 1 is refetched in "reflash" mode, and the refresh
                // indicator is closed right after the request is queued, not when the reply
                // arrives.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        isLoadEnd = false;
                        getBusinessComment(1, "reflash", business_id);
                        materialRefreshLayout.finishRefresh();
                    }
                }, 2000);

            }

            @Override
            public void onRefreshLoadMore(final MaterialRefreshLayout loadMoreLayout) {
                // 加载更多
                Handler handler = new Handler();
                // Load-more waits 500 ms and then asks for curPage, read at that moment; after the
                // first page, for example, curPage is 2, so page 2 is requested.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isLoadEnd) {

                            getBusinessComment(curPage, "more", business_id);
                        }
                        // This closes the load-more indicator on the field's layout as soon as the
                        // request is queued.
                        materialRefreshLayout.finishRefreshLoadMore();
                    }
                }, 500);
            }
        });
    }


    /**
     * 判断是否加载更多完成
     */
    private void finishLoadMoreIfEnd() {
        // count starts at 1, so only the first empty page (count 2) calls finishRefreshLoadMore
        // here; later empty pages make it 3 or more and skip the call.
        if (isEnd && count == 2) {
            materialRefreshLayout.finishRefreshLoadMore();
        }
    }


    /**
     * 获取商家评论
     */
    private void getBusinessComment(final int page_num,
                                    final String way,
                                    final int business_id) {

        // "reflash" replaces the list and sets curPage to 1 before the request; any other mode
        // appends to the existing list.
        if (way.equals("reflash")) {
            commentList = new ArrayList<>();
            curPage = 1;
        }

        // Every page request goes through the app's one shared queue.
        RequestQueue requestQueue = MyApplication.getHttpQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, NetAdressCenter.adress + "businessMsg/getBusinessComment",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject result = new JSONObject(response);
                            String msg = result.getString("msg");
                            int code = result.optInt("code");

                            if (code == 0) {
                                String data = result.getString("data");
                                List<CommentBean> newcommentList = JSON.parseArray(data, CommentBean.class);
                                // A non-empty page is appended and curPage advances; e.g. after
                                // page 1 returns 10 comments, curPage becomes 2.
                                if (newcommentList.size() > 0) {
                                    commentList.addAll(newcommentList);
                                    curPage++;
                                    showCommentListView(commentList);
                                } else {
                                    isEnd = true;
                                    count++;
                                    finishLoadMoreIfEnd();
                                    ToastUtil.showToast(MoreCommentActivity.this, "没有更多了");
                                }

                            } else {
                                // A non-zero code only shows the server's message; the list and
                                // curPage stay the same.
                                ToastUtil.showToast(MoreCommentActivity.this, msg);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                ToastUtil.showToast(MoreCommentActivity.this, "网络异常");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                // The page size is fixed at 10, and the page number and business id are sent as
                // decimal strings.
                map.put("pageSize", "10");
                map.put("pageNum", page_num + "");
                map.put("businessId", business_id + "");
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Called by CommentAdapter through setInterface when a comment's image is tapped; the image
     * array and tapped index go to PhotoView under "ImageArray" and "Cur".
     */
    @Override
    public void photoJump(String[] imgArray, int position) {
        Intent intent = new Intent(this, PhotoView.class);
        intent.putExtra("ImageArray", imgArray);
        intent.putExtra("Cur", position);
        startActivity(intent);
    }
}
