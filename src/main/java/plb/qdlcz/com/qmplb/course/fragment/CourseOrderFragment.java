/*
 * Shows the current user's course orders in a paged list with pull-to-refresh and pull-up
 * load-more, and opens an order's detail screen when a row is tapped. onCreateView inflates the
 * layout, wires the list and refresh listeners, then requests page 1. getCourseList builds the
 * query URL from the page number and user id and sends it through VolleyQuery. Its response
 * handler parses the returned JSON array and appends it to courseOrderItemList, which showListView
 * hands to a single adapter. curPage, isEnd and count are shared between the refresh callbacks and
 * the response handler to track paging.
 */
package plb.qdlcz.com.qmplb.course.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import plb.qdlcz.com.qmplb.course.activity.CourseOrderInfoActivity;
import plb.qdlcz.com.qmplb.course.adapter.CourseOrderItemAdapter;
import plb.qdlcz.com.qmplb.course.bean.CourseOrderItem;
import plb.qdlcz.com.qmplb.login.bean.UserBean;
import plb.qdlcz.com.qmplb.net.NetAdressCenter;
import plb.qdlcz.com.qmplb.net.VolleyErrorParse;
import plb.qdlcz.com.qmplb.net.VolleyJsonListener;
import plb.qdlcz.com.qmplb.net.VolleyQuery;

public class CourseOrderFragment extends Fragment {
    private View view;
    private ListView mList;
    private int curPage = 1;//请求的页码
    /**
     * Orders gathered across all loaded pages; replaced by a fresh list on each refresh, so a row
     * position indexes straight into it.
     */
    private List<CourseOrderItem> courseOrderItemList;
    private CourseOrderItemAdapter adapter;
    private static final String REFRESH = "REFRESH";
    private static final String MORE = "MORE";
    private MaterialRefreshLayout materialRefreshLayout;
    private UserBean userBean;
    private LinearLayout emptyView;//空列表
    /**
     * Starts at 1 and goes up on each empty page; finishLoadMoreIfEnded acts only at exactly 2.
     */
    private int count = 1;//底部已经加载了几次，如果加载2次listview还显示为空，就执行了emptyview
    /**
     * Set true once a page comes back empty.
     */
    private boolean isEnd = false;
    /**
     * Reset to false on pull-down refresh; while true, pull-up skips the request.
     */
    private boolean isLoadEnd = false;//是否可以加载了

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.course_order_fragment_layout, container,
                false);
        // bindView and setReflash both look up children of view, so the layout must be inflated
        // first.
        bindView();
        userBean = new UserBean(getActivity());
        setReflash();
        // The REFRESH path creates courseOrderItemList synchronously, so the click handler can
        // read it even before the response arrives.
        getCourseList(1, REFRESH);
        return view;
    }

    private void bindView() {
        View footerView = LayoutInflater.from(getActivity()).inflate(
                R.layout.footer_view, null);// 省去为ListView加组件
        mList = (ListView) view.findViewById(R.id.list);
        //防止listview出现线
        mList.setDividerHeight(0);
        // The footer adds one extra row at position equal to the list size, which the click
        // handler must step over.
        mList.addFooterView(footerView);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (position == courseOrderItemList.size()) {

                }

            }
        });
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点击底部视图时没有对应的订单
                if (position >= courseOrderItemList.size()) {
                    return;
                }
                // The detail screen receives the order id as an Integer extra under the key
                // "orderId".
                Integer orderId = courseOrderItemList.get(position).getOrderId();
                Intent intent = new Intent(getActivity(), CourseOrderInfoActivity.class);
                intent.putExtra("orderId", orderId);
                startActivity(intent);
            }
        });
        emptyView = (LinearLayout) view.findViewById(R.id.emptyView);
        // The list view shows emptyView in place of the rows while its adapter reports no items.
        mList.setEmptyView(emptyView);
    }

    /**
     * Creates the adapter on the first call only; later calls pass the list through dataChanged to
     * redraw.
     */
    private void showListView(List<CourseOrderItem> c_item_list) {
        if (adapter == null) {
            adapter = new CourseOrderItemAdapter(getActivity(), c_item_list);
            mList.setAdapter(adapter);
        } else {
            adapter.dataChanged(c_item_list);
        }

    }

    private void setReflash() {
        materialRefreshLayout = (MaterialRefreshLayout) view.findViewById(R.id.refresh);
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                materialRefreshLayout.setIsOverLay(false);//是否开启波浪覆盖效果
                materialRefreshLayout.setWaveShow(false);//是否显示波浪

                Log.i("刷新：", "----->下拉刷新");
                // The request starts 2000 ms after the pull; the null check then skips it if the
                // fragment has been detached meanwhile.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;
                        isLoadEnd = false;
                        getCourseList(1, REFRESH);
                        // The spinner stops as soon as the request is sent, not when its response
                        // arrives.
                        materialRefreshLayout.finishRefresh();
                    }
                }, 2000);
            }

            @Override
            public void onRefreshLoadMore(final MaterialRefreshLayout loadMoreLayout) {

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;
                        if (!isLoadEnd) {
                            // curPage already names the next page, since each non-empty response
                            // advances it; after page 1 returns rows, this asks for page 2.
                            getCourseList(curPage, MORE);
                        }
                        // This stops the load-more spinner on the field layout, not on the
                        // loadMoreLayout parameter.
                        materialRefreshLayout.finishRefreshLoadMore();//结束上拉刷新
                    }
                }, 500);
                Log.i("刷新：", "----->上拉刷新");
            }
        });
    }

    //判断条件，如果加载了2次都是空，就结束加载，不然count判断没意义
    private void finishLoadMoreIfEnded() {
        // With count starting at 1, the first empty page moves it to 2 and this fires; a second
        // empty page makes it 3 and it no longer does.
        if (isEnd && count == 2) {
            //停止加载
            materialRefreshLayout.finishRefreshLoadMore();
        }
    }

    /**
     * 查询该用户的订单
     *
     * @param page_num 请求的页码
     * @param way:刷新的方式，刷新还是更多
     */
    public void getCourseList(int page_num, final String way) {
        // A refresh discards loaded orders and restarts paging at page 1.
        if (way.equals(REFRESH)) {
            courseOrderItemList = new ArrayList<>();
            curPage = 1;
        }
        String adress = NetAdressCenter.adress;
        String pageParam = "pageNumber=" + page_num;
        String userParam = "&userId=" + userBean.getUser_id();
        // For page 2 the URL ends in "courseUser/getMyOrderList?pageNumber=2&userId=" followed by
        // the user id.
        VolleyQuery.findObjectByVolley(adress + "courseUser/getMyOrderList?" + pageParam + userParam,
                "getMyOrderList",
                new VolleyJsonListener(getActivity(),
                        VolleyJsonListener.jsonListener,
                        VolleyJsonListener.mErrorListener) {

                    @Override
                    public void onMySuccess(JSONObject result) {
                        // The response can arrive after the fragment is detached, when getActivity
                        // is null and nothing should be touched.
                        if (getActivity() == null) return;
                        try {
                            // getString throws if "msg" or "data" is missing; the catch below then
                            // leaves the list unchanged.
                            String msg = result.getString("msg");
                            String data = result.getString("data");
                            Log.i("课程数据",data);
                            //code为0代表请求成功
                            int code = result.optInt("code");
                            if (code == 0) {
                                List<CourseOrderItem> tempCourseOrderItemBean = JSON.parseArray(data,
                                        CourseOrderItem.class);
                                // A non-empty page is appended and curPage advanced; an empty page
                                // leaves curPage where it is.
                                if (tempCourseOrderItemBean.size() > 0) {
                                    courseOrderItemList.addAll(tempCourseOrderItemBean);
                                    ++curPage;
                                    showListView(courseOrderItemList);
                                } else {
                                    isEnd = true;//加载完全部
                                    count++;
                                    finishLoadMoreIfEnded();
                                    // An empty first page shows an empty list, so the empty view
                                    // appears instead of stale rows.
                                    if (page_num == 1) {
                                        courseOrderItemList = new ArrayList<>();
                                        showListView(courseOrderItemList);
                                    }
                                }
                            } else {
                                // Any non-zero code shows the server's msg text instead of
                                // updating the list.
                                ToastUtil.showToast(getActivity(), msg);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        if (getActivity() == null) return;
                        // Network or server failures only show a short toast with the parsed error
                        // text.
                        Toast.makeText(getActivity(),
                                VolleyErrorParse.parseVolleyError(error),
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
