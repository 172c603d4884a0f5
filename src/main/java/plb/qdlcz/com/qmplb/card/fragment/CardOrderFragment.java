/*
 * Shows the card orders for the user id from UserBean as a paged list, with pull-to-refresh and
 * pull-up load-more. Creating the view wires the list, builds the user from the activity, installs
 * the refresh listener and requests page 1. Each request sends the page number and user id to the
 * order-list endpoint. A non-empty page is appended to cardOrderBeanList, curPage advances and the
 * adapter is created or refreshed, while an empty page sets the end flags. A refresh restarts from
 * page 1 with a new list, and tapping an order opens its detail screen with the order id.
 */
package plb.qdlcz.com.qmplb.card.fragment;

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
import plb.qdlcz.com.qmplb.card.activity.CardOrderInfoActivity;
import plb.qdlcz.com.qmplb.card.adapter.CardOrderItemAdapter;
import plb.qdlcz.com.qmplb.card.bean.CardOrderBean;
import plb.qdlcz.com.qmplb.login.bean.UserBean;
import plb.qdlcz.com.qmplb.net.NetAdressCenter;
import plb.qdlcz.com.qmplb.net.VolleyErrorParse;
import plb.qdlcz.com.qmplb.net.VolleyJsonListener;
import plb.qdlcz.com.qmplb.net.VolleyQuery;

public class CardOrderFragment extends Fragment {
	private View view;
	private UserBean userBean;
	private CardOrderItemAdapter adapter;
	private List<CardOrderBean> cardOrderBeanList;
	private MaterialRefreshLayout materialRefreshLayout;
	private ListView mList;
	private LinearLayout emptyView;
	/**
	 * The next page that load-more requests. A refresh resets it to 1, and it advances only when a
	 * page returns at least one order.
	 */
	private int curPage =1;
    private static final String REFRESH = "REFRESH";
	private static final String MORE = "MORE";
	/**
	 * Counts the empty pages seen, starting at 1. Together with isEnd, checkLoadEnd acts only when
	 * the count reaches 2, which is on the first empty page.
	 */
	private int count = 1;
	private boolean isEnd = false;
	private boolean isLoadEnd = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.card_order_fragment_layout, container, false);
		// bindView runs before the first request so that mList exists when the response calls
		// showListView.
		bindView();
		userBean = new UserBean(getActivity());
		setReflash();
		getCardOrderList(1, REFRESH);
		return view;
	}
	private void bindView(){
		View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_view, null);
		mList = (ListView)view.findViewById(R.id.list);
		mList.setDividerHeight(0);
		mList.addFooterView(footerView);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(position == cardOrderBeanList.size())
					return;
			}
		});
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the footer view sits after the last order
				if(position >= cardOrderBeanList.size())
					return;
				// No header is added, so positions before the footer map directly to list indexes.
				Integer orderId = cardOrderBeanList.get(position).getOrderId();
				Intent intent = new Intent(getActivity(), CardOrderInfoActivity.class);
				intent.putExtra("orderId", orderId);
				startActivity(intent);
			}
		});
		emptyView = (LinearLayout)view.findViewById(R.id.emptyView);
		// Shown in place of the list while the adapter is unset or holds no orders.
		mList.setEmptyView(emptyView);
	}
	private void showListView( List<CardOrderBean> cardOrderBeans){
		// The first successful page creates the adapter around cardOrderBeanList itself. Later
		// calls pass the list to dataChanged, so the adapter always reads the fragment's current
		// list object.
		if(adapter==null){
			adapter = new CardOrderItemAdapter(getActivity(), cardOrderBeans);
			mList.setAdapter(adapter);
		}else{
			adapter.dataChanged(cardOrderBeans);
		}
	}
	private void setReflash(){
		materialRefreshLayout = (MaterialRefreshLayout) view.findViewById(R.id.refresh);
		materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
			@Override
			public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
				materialRefreshLayout.setIsOverLay(false); //无叠加效果
				materialRefreshLayout.setWaveShow(false); //无水波效果
				Log.i("刷新：", "----->下拉刷新");
				// The reload is posted 2000 ms later on a Handler created here. finishRefresh runs
				// right after the request is sent, not when the response arrives.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The fragment may be detached during the delay, and the request builds
						// its listener from getActivity().
						if (getActivity() == null) return;
						isLoadEnd = false;
						getCardOrderList(1, REFRESH);
						materialRefreshLayout.finishRefresh();
					}
				}, 2000);
			}

			@Override
			public void onRefreshLoadMore(final MaterialRefreshLayout loadMoreLayout) {
				Handler handler = new Handler();
				// Load-more waits 500 ms, then requests curPage unless isLoadEnd is set. Either
				// way it closes the spinner through the fragment's own layout field.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (getActivity() == null) return;
						if(!isLoadEnd) {
							getCardOrderList(curPage, MORE);
						}
						materialRefreshLayout.finishRefreshLoadMore();
					}
				}, 500);
				Log.i("刷新：", "----->上拉刷新");
			}
		});
	}

	private void checkLoadEnd(){
		// Closes the load-more spinner when the first empty page arrives. Later empty pages push
		// count past 2 and do nothing here.
		if(isEnd&&count==2){
			materialRefreshLayout.finishRefreshLoadMore();
		}
	}
	public void getCardOrderList(final int page_num,String way){
		// A refresh starts a new list and rewinds curPage, so page-1 results replace the old
		// orders instead of being added to them. For example, after two pages of 10 orders each
		// (curPage 3), a refresh asks for page 1 and on success holds 10 orders with curPage 2.
		if(way.equals(REFRESH)){
			cardOrderBeanList = new ArrayList<CardOrderBean>();
			curPage = 1;
		}
		String adress = NetAdressCenter.adress;
		// Builds a query such as "pageNumber=2&userId=" followed by the user id.
		String pageParam ="pageNumber="+ page_num;
		String userParam = "&userId="+userBean.getUser_id();
		VolleyQuery.findObjectByVolley(adress + "card/getMyOrderList?" + pageParam+userParam, "getMyCardOrderList",
				new VolleyJsonListener(getActivity(), VolleyJsonListener.jsonListener, VolleyJsonListener.mErrorListener) {
					@Override
					public void onMySuccess(JSONObject result) {
						if (getActivity() == null) return;
						try {
							// getString throws JSONException when msg or data is missing, and the
							// catch below only logs it. optInt returns 0 for a missing code, so
							// such a response takes the success branch.
							String msg = result.getString("msg");
							String data = result.getString("data");
							Log.i("会员卡",data);
							int code = result.optInt("code");
							if (code == 0) {
								// data holds a JSON array of orders, which fastjson parses into
								// beans.
								List<CardOrderBean> tempCardOrderBeans = JSON.parseArray(data, CardOrderBean.class);
								if(tempCardOrderBeans.size()>0){
									// Adds the new orders to the list the adapter already holds,
									// then advances curPage. For example, a page-1 response with
									// 10 orders leaves 10 rows and curPage 2.
									cardOrderBeanList.addAll(tempCardOrderBeans);
									curPage += 1;
									showListView(cardOrderBeanList);
								}else{
									isEnd = true;
									count += 1;
									checkLoadEnd();
									// An empty first page installs a new empty list so the empty
									// view shows. An empty later page keeps the orders already
									// loaded.
									if (page_num == 1){
										cardOrderBeanList = new ArrayList<CardOrderBean>();
										showListView(cardOrderBeanList);
									}
								}
							}else{
								// A non-zero code shows the server's msg as a toast and leaves the
								// list as it was.
								ToastUtil.showToast(getActivity(),msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onMyError(VolleyError error) {
						if (getActivity() == null) return;
						// Network or HTTP failures show a parsed message and change no list or
						// paging state.
						Toast.makeText(getActivity(), VolleyErrorParse.parseVolleyError(error), Toast.LENGTH_SHORT).show();
					}
				});
	}
}
