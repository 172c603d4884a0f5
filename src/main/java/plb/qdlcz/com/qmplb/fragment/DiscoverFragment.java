/*
 * Shows a paged list of articles and opens a tapped article in AgentWebviewActivity. onCreateView
 * inflates the layout, wires up the list and the refresh control, then asks for page 1 through
 * getArticalList(1, "reflash"). Pull-to-refresh repeats that after a delay, while pull-up asks for
 * curPage with "more" and appends the reply. Replies with code 0 are parsed into DiscoverBean
 * rows, added to discoverBeanList and handed to the adapter through showListView. A non-zero code
 * is taken as the end of the data.
 */
package plb.qdlcz.com.qmplb.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import plb.qdlcz.com.qmplb.discover.activity.AgentWebviewActivity;
import plb.qdlcz.com.qmplb.discover.adapter.DiscoverAdapter;
import plb.qdlcz.com.qmplb.discover.bean.DiscoverBean;
import plb.qdlcz.com.qmplb.login.bean.UserBean;
import plb.qdlcz.com.qmplb.net.NetAdressCenter;
import plb.qdlcz.com.qmplb.net.VolleyErrorParse;
import plb.qdlcz.com.qmplb.net.VolleyJsonListener;
import plb.qdlcz.com.qmplb.net.VolleyQuery;

public class DiscoverFragment extends Fragment {

    private TextView HeadeTitle;
    private ListView mListView;
    private DiscoverAdapter adapter;//发现界面文章列表适配器
    private List<DiscoverBean> discoverBeanList; //发现界面文章列表数据
    private MaterialRefreshLayout materialRefreshLayout;//刷新控件
    private UserBean userBean;
    private View view;

    private ListView mList;
    /**
     * Next page to request. A refresh resets it to 1, and each non-empty reply raises it by one.
     */
    private int curPage = 1;
    /**
     * Grows by one on each non-zero reply. finishLoadMoreIfEnded acts only while it equals 2.
     */
    private int count = 1;
    /**
     * isLoadEnd is set by a non-zero reply past page 1, and while set, load-more skips its
     * request.
     */
    private boolean isEnd = false, isLoadEnd = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.discover_fragment_layout, container, false);
        bindView();
        setReflash();
        getArticalList(1, "reflash");
        // userBean is built after the first request is sent. The click handler reads it only when
        // a row is tapped.
        userBean = new UserBean(getActivity());
        return view;
    }

    private void bindView() {
        HeadeTitle = view.findViewById(R.id.header_title);
        HeadeTitle.setText("发现");

        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_view, null);
        mList = view.findViewById(R.id.list);
        mList.setDividerHeight(0);
        // The footer takes the position just after the last article, which equals
        // discoverBeanList.size().
        mList.addFooterView(footerView);


        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps act only when articles exist and the row is not the footer. With 3
                // articles, the footer is position 3.
                if(discoverBeanList.size() > 0 && position != discoverBeanList.size()) //最后一个是footerView
                {
                    Intent intent = new Intent(getActivity(), AgentWebviewActivity.class);
                    // The link is the article's own URL plus artical_id and the user_id from
                    // userBean as query parameters.
                    String url = discoverBeanList.get(position).getArtical_url() + "?artical_id=" + discoverBeanList.get(position).artical_id + "&user_id=" +userBean.getUser_id();
                    intent.putExtra("url",url);
                    intent.putExtra("header","文章详情");
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Builds the adapter on the first call, and afterwards passes each new list to dataChanged.
     */
    private void showListView(List<DiscoverBean> discoverBeans) {
        if (adapter == null) {
            adapter = new DiscoverAdapter(getActivity(), discoverBeans);
            mList.setAdapter(adapter);
        } else {
            adapter.dataChanged(discoverBeans);
        }
    }

    private void setReflash() {
        materialRefreshLayout = (MaterialRefreshLayout) view.findViewById(R.id.refresh);
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                //refreshing...
                materialRefreshLayout.setIsOverLay(false);
                materialRefreshLayout.setWaveShow(false);
                Log.i("刷新：", "----->下拉刷新");
                // The 2000 ms delay runs on the looper of the thread that created this Handler,
                // before page 1 is asked for again.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // Resets isLoadEnd, which the answer past the last page sets.
                        isLoadEnd = false;
                        getArticalList(1, "reflash");
                        materialRefreshLayout.finishRefresh();
                    }
                }, 2000);
            }

            @Override
            public void onRefreshLoadMore(final MaterialRefreshLayout loadMoreLayout) {
                //loadMore...
                Handler handler = new Handler();
                // After 500 ms the next page is requested unless isLoadEnd is set. The load-more
                // indicator closes either way.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (!isLoadEnd) {
                            getArticalList(curPage, "more");
                        }
                        materialRefreshLayout.finishRefreshLoadMore();
                    }
                }, 500);
                Log.i("刷新：", "----->上拉刷新");
            }
        });
    }

    /**
     * Only the first non-zero reply, which takes count from 1 to 2, closes the load-more indicator
     * here.
     */
    private void finishLoadMoreIfEnded() {
        if (isEnd && count == 2)
            materialRefreshLayout.finishRefreshLoadMore();
    }

    /**
     * 获取文章列表
     */
    public void getArticalList(int page_num, final String way) {

        // way is compared by value with "reflash". A match starts over with an empty list at page
        // 1, and anything else appends.
        if (way.equals("reflash")) {
            discoverBeanList = new ArrayList<>();
            curPage = 1;
        }

        String adress = NetAdressCenter.adress;
        // Only the page number is sent. For page 2 the URL ends in
        // artical/getArticalList?pageNumber=2.
        String url = adress + "artical/getArticalList?pageNumber=" + page_num;
        VolleyQuery spvq = new VolleyQuery();
        spvq.findObjectByVolley(url, "getArticalList",
                new VolleyJsonListener(getActivity(), VolleyJsonListener.jsonListener, VolleyJsonListener.mErrorListener) {
                    @Override
                    public void onMySuccess(JSONObject result) {
                        try {
                            // getString throws JSONException when msg or data is missing, and the
                            // reply is then dropped through the catch below.
                            String msg = result.getString("msg");
                            String data = result.getString("data");
                            Log.i("artical_data", data);
                            int code = result.optInt("code");
                            if (code == 0) {
                                List<DiscoverBean> tempDiscoverBeans = JSON.parseArray(data, DiscoverBean.class);
                                // An empty array with code 0 changes nothing: no rows are added
                                // and curPage stays put.
                                if (tempDiscoverBeans.size() > 0) {
                                    discoverBeanList.addAll(tempDiscoverBeans);
                                    curPage++;
                                    showListView(discoverBeanList);
                                }
                            } else {
                                // A non-zero code is what marks the end here: an empty first page
                                // clears the list, a later page shows msg as a toast and ends
                                // load-more until the next refresh.
                                isEnd = true;
                                count++;
                                finishLoadMoreIfEnded();
                                if (page_num == 1) //刷新
                                {
                                    discoverBeanList = new ArrayList<>();
                                    showListView(discoverBeanList);
                                } else {
                                    isLoadEnd = true;
                                    ToastUtil.showToast(getActivity(), msg);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        // Shows the Volley error as a toast, worded by VolleyErrorParse.
                        Toast.makeText(getActivity(), VolleyErrorParse.parseVolleyError(error), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
