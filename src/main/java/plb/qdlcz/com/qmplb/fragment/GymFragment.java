/*
 * Shows a paged list of gyms, filtered by area and sorted by price, based on the device's
 * location. Creating the view binds the widgets, wires pull-to-refresh and load-more, and starts a
 * single AMap location request. The first good fix stores the city and coordinates in DataOnly and
 * asks the server for that city's areas. The area reply fills two dropdowns and runs the first gym
 * query. Later dropdown picks and refreshes query again from page 0, while load-more asks for page
 * curPage. Replies build up in gymBeanList, which the adapter shows and which item clicks read to
 * open a gym's detail screen.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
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
import plb.qdlcz.com.qmplb.basic.DataOnly;
import plb.qdlcz.com.qmplb.gym.activity.GymInfoAcitivty;
import plb.qdlcz.com.qmplb.gym.adapter.GymAdapter;
import plb.qdlcz.com.qmplb.gym.bean.AreaBean;
import plb.qdlcz.com.qmplb.gym.bean.GymBean;
import plb.qdlcz.com.qmplb.net.NetAdressCenter;
import plb.qdlcz.com.qmplb.net.VolleyJsonListener;
import plb.qdlcz.com.qmplb.net.VolleyQuery;
import plb.qdlcz.com.qmplb.tools.dropdown.DropBean;
import plb.qdlcz.com.qmplb.tools.dropdown.DropdownButton;

/**
 * Holds list, paging and filter state shared by the dropdown listeners, the refresh callbacks and
 * the Volley replies, all of which run on the main thread.
 */
public class GymFragment extends Fragment {
    private View view;
    private TextView HeadeTitle;
    private ListView mListView;
    private LinearLayout EmptyView;
    private GymAdapter adapter;
    /**
     * Counts the non-empty pages added since the last "reflash" query: selectGym resets it to 0
     * and adds 1 per non-empty reply, so after two pages load-more asks for page 2.
     */
    private int curPage = 0;
    private ListView mList;
    private MaterialRefreshLayout materialRefreshLayout;
    /**
     * Replaced with a new empty list by each "reflash" query and appended to by replies; the click
     * listener indexes into it, so it has to match what the adapter shows.
     */
    private List<GymBean> gymBeanList;
    /**
     * Starts at 1 so the first non-zero reply brings it to 2, the value finishLoadMoreIfEnded() waits for.
     */
    private int count = 1;
    /**
     * Set to true by any reply with a non-zero code.
     */
    private boolean isEnd = false;
    /**
     * Gates load-more: refresh sets it to false, and load-more skips the query while it is true.
     */
    private boolean isLoadEnd = false;

    private DropdownButton dropdownButton1;
    private DropdownButton dropdownButton2;

    //定位客户端
    private AMapLocationClient locationClient = null;
    //定位参数
    private AMapLocationClientOption locationOption = getDefaultOption();
    /**
     * Set on the first good fix, so later fixes (for example after onResume restarts location)
     * update only the city and don't store new coordinates or request the areas again.
     */
    private boolean isShow = false;
    /**
     * Selected indexes into item1_data and item2_data; both start at 0, so the first query sends
     * "all" and "uncheck".
     */
    private int p1 = 0;
    private int p2 = 0;
    private List<DropBean> item1_data;
    private List<DropBean> item2_data;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       view=inflater.inflate(R.layout.gym_fragment_layout,container,false);
        // Must run before location starts, because the location reply leads to initSpinerData,
        // which uses the dropdown buttons found here.
        bindView();
        setReflash();
        initLocation();
        startLocation();
        return view;
    }

    private void bindView() {
        HeadeTitle = (TextView) view.findViewById(R.id.header_title);
        HeadeTitle.setText("健身房");
        EmptyView = (LinearLayout) view.findViewById(R.id.emptyView);
        View footerView= LayoutInflater.from(getActivity()).inflate(R.layout.footer_view,null);
        mList = (ListView)view.findViewById(R.id.list);
        // The footer is added before any adapter is set, which older Android versions require; it
        // sits at the position just after the last gym.
        mList.addFooterView(footerView);
        mList.setDividerHeight(0);
        mList.setEmptyView(EmptyView);

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With n gyms, positions 0 to n-1 are gyms and position n is the footer; for
                // example, 5 gyms put the footer at position 5, and a click there is ignored.
                if (gymBeanList.size()>0){
                    //跳过底部的footer
                    if (position==gymBeanList.size()){
                        return;
                    }else {
                        Intent intent=new Intent(getActivity(),GymInfoAcitivty.class);
                        intent.putExtra("business_id",gymBeanList.get(position).getBusiness_id());
                        startActivity(intent);
                    }
                }
            }
        });

        dropdownButton1 = (DropdownButton) view.findViewById(R.id.item1);
        dropdownButton2 = (DropdownButton) view.findViewById(R.id.item2);


    }

    /**
     * The first dropdown gets three fixed choices followed by one entry per area, and each area
     * name serves as both label and query type. The second dropdown holds the price order. Each
     * selection stores its index and queries again from page 0 with both current choices. The
     * method ends by running that query once with the stored indexes.
     */
    private void initSpinerData(List<AreaBean> areaBeanList) {

        item1_data = new ArrayList<>();
        item2_data = new ArrayList<>();

        item1_data.add(new DropBean("全部", "all"));
        item1_data.add(new DropBean("附近", "near"));
        item1_data.add(new DropBean("最新", "latest"));
        for (AreaBean areaBean : areaBeanList) {
            item1_data.add(new DropBean(areaBean.getArea(), areaBean.getArea()));
        }
        dropdownButton1.setData(item1_data);
        dropdownButton1.setOnDropItemSelectListener(new DropdownButton.OnDropItemSelectListener() {
            @Override
            public void onDropItemSelect(int Postion) {
                p1 = Postion;
                Log.i("定位信息:", DataOnly.city);
                // Any change of area choice discards the loaded pages and starts again at page 0,
                // keeping the current price order p2.
                selectGym(DataOnly.city, DataOnly.longti, DataOnly.latti, item1_data.get(p1).getType(), item2_data.get(p2).getType(), 0, "reflash");

            }
        });

        item2_data.add(new DropBean("价格", "uncheck"));
        item2_data.add(new DropBean("由低到高", "ltoh"));
        item2_data.add(new DropBean("由高到低", "htol"));
        dropdownButton2.setData(item2_data);
        dropdownButton2.setOnDropItemSelectListener(new DropdownButton.OnDropItemSelectListener() {
            @Override
            public void onDropItemSelect(int Postion) {
                p2 = Postion;
                selectGym(DataOnly.city, DataOnly.longti, DataOnly.latti, item1_data.get(p1).getType(), item2_data.get(p2).getType(), 0, "reflash");
            }
        });

        selectGym(DataOnly.city, DataOnly.longti, DataOnly.latti, item1_data.get(p1).getType(), item2_data.get(p2).getType(), 0, "reflash");
    }

    /**
     * Creates the adapter on first use and afterwards passes it the list through dataChanged, so
     * setAdapter runs only once.
     */
    private void showListView(List<GymBean> gymBeanList) {

        if (adapter==null){
            adapter=new GymAdapter(getActivity(),gymBeanList);
            mList.setAdapter(adapter);
        }else {
            adapter.dataChanged(gymBeanList);
        }


    }

    private void setReflash() {
        materialRefreshLayout = (MaterialRefreshLayout)view.findViewById(R.id.refresh);
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                materialRefreshLayout.setIsOverLay(false);
                materialRefreshLayout.setWaveShow(false);
                // Queries again after 2000 ms; item1_data stays null until the area reply arrives,
                // so before then a refresh only closes the indicator.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isLoadEnd = false;
                        if (item1_data != null) selectGym(DataOnly.city, DataOnly.longti, DataOnly.latti, item1_data.get(p1).getType(), item2_data.get(p2).getType(), 0, "reflash");
                        materialRefreshLayout.finishRefresh();
                    }
                }, 2000);
            }
            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout loadMoreLayout) {
                // After 500 ms, passes curPage with "more", so the reply is appended instead of
                // replacing the list.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isLoadEnd && item1_data != null) {
                            selectGym(DataOnly.city, DataOnly.longti, DataOnly.latti, item1_data.get(p1).getType(), item2_data.get(p2).getType(), curPage, "more");
                        }
                        // Closes the load-more indicator whether or not a query was sent.
                        materialRefreshLayout.finishRefreshLoadMore();
                    }
                }, 500);
            }
        });
    }
    /**
     * Closes load-more only when isEnd is set and count is exactly 2, which with count starting at
     * 1 happens on the first non-zero reply alone.
     */
    private void finishLoadMoreIfEnded() {
        if (isEnd&&count==2) {
            materialRefreshLayout.finishRefreshLoadMore();
        }
    }

    /**
     * //===========================定位==============================================
     */
    private void initLocation() {
        //初始化client
        locationClient = new AMapLocationClient(getActivity());
        //设置定位参数
        locationClient.setLocationOption(getDefaultOption());
        // 设置定位监听
        locationClient.setLocationListener(locationListener);
    }
    /**
     * Ignores null fixes and fixes with a non-zero error code; a good fix stops location after it
     * is handled.
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation loc) {
            if (null != loc && loc.getErrorCode() == 0) {

                //位置信息
                String city = loc.getCity();
                // An empty city keeps the previous DataOnly.city. "Mountain View" is replaced with
                // "青岛市", and any other name is stored as it is.
                if (!"".equals(city)) {
                    if ("Mountain View".equals(city)){
                        DataOnly.city="青岛市";
                    }else {
                        DataOnly.city = city;
                    }
                }
                // Only the first good fix stores coordinates and requests the areas, so the
                // dropdowns are filled once per fragment instance.
                if (!isShow) {
                    DataOnly.longti = loc.getLongitude();
                    DataOnly.latti = loc.getLatitude();
                    isShow = true;


                    getCityArea(DataOnly.city);
                }
                stopLocation();
            }
        }
    };
    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption() {
        // Asks for one high-accuracy, GPS-first fix with a 30000 ms network timeout and the
        // address included.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度
        mOption.setGpsFirst(true);//设置gps优先
        mOption.setHttpTimeOut(30000);//设置网络请求超时时间
        mOption.setInterval(2000);//设置定位间隔
        mOption.setNeedAddress(true);//设置返回逆地理地址信息
        mOption.setOnceLocation(true);//设置单次定位
        mOption.setOnceLocationLatest(true);//设置等待wifi刷新
        // This setter is static, so the protocol applies to the whole process, not just to
        // mOption.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//设置网络请求的协议
        return mOption;
    }
    /**
     * 开始定位
     */
    private void startLocation() {
        // 设置定位参数
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();
    }
    /**
     * 停止定位
     */
    private void stopLocation() {
        // 停止定位
        locationClient.stopLocation();
    }

    /**
     * //===========================区域==============================================
     */
    public void getBasicArea(String city){
        // Shows the current city in a toast and in the header, then requests the areas by GET with
        // the city in the query string.
        ToastUtil.showToast(getActivity(), "" + DataOnly.city);
        HeadeTitle.setText(DataOnly.city);
        String url = NetAdressCenter.adress + "basic/getAreas?city=" + city;
        // A reply with code 0 and a non-empty area list fills the dropdowns as in getCityArea;
        // other codes show the server's msg.
        new VolleyQuery().findObjectByVolley(url, "getBasicArea", new VolleyJsonListener(getActivity(), VolleyJsonListener.jsonListener, VolleyJsonListener.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    // getString throws if "msg" or "data" is missing, which ends in the catch with
                    // no toast; optInt gives 0 when "code" is missing, and that counts as success.
                    String msg = result.getString("msg");
                    String data = result.getString("data");
                    int code = result.optInt("code");
                    //请求成功
                    if (code == 0) {
                        List<AreaBean> areaBeen = JSON.parseArray(data, AreaBean.class);
                        if (areaBeen.size()>0){
                            initSpinerData(areaBeen);
                        }


                    }
                    //请求失败
                    else {
                        ToastUtil.showToast(getActivity(), msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                ToastUtil.showToast(getActivity(), "获取区域失败");
            }
        });
    }

    /**
     * Sends the city as a POST form field through getParams. An empty area list leaves the
     * dropdowns unset, so no gym query runs.
     */
    private void getCityArea(final String city) {
        RequestQueue requestQueue = MyApplication.getHttpQueue();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, NetAdressCenter.adress + "basic/getCityAreas", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject result=new JSONObject(response);
                    String msg = result.getString("msg");
                    String data = result.getString("data");
                    int code = result.optInt("code");
                    //请求成功
                    if (code == 0) {
                        List<AreaBean> areaBeen = JSON.parseArray(data, AreaBean.class);
                        if (areaBeen.size()>0){
                            initSpinerData(areaBeen);
                        }
                    }
                    //请求失败
                    else {
                        // A non-zero code shows the server's msg, and the dropdowns stay empty.
                        ToastUtil.showToast(getActivity(), msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                ToastUtil.showToast(getActivity(), "获取区域失败");
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap();
                map.put("city", city);
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }


    /**
     * //===========================查询==============================================
     */

    private void selectGym(final String city, final Double longti, final Double latti, final String type, final String price, final int page_num, final String way) {
        // A "reflash" query starts a new list at page 0 and cancels pending requests tagged
        // "selectGym", so an earlier reply can't append to the new list.
        if (way.equals("reflash")) {
            gymBeanList = new ArrayList<>();
            curPage = 0;
            MyApplication.getHttpQueue().cancelAll("selectGym");
        }
        RequestQueue requestQueue = MyApplication.getHttpQueue();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, NetAdressCenter.adress + "gym/selectGym", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("返回：", response);
                try {
                    JSONObject result=new JSONObject(response);
                    String msg = result.getString("msg");
                    String data = result.getString("data");
                    int code = result.optInt("code");
                    //请求成功
                    if (code == 0) {
                        List<GymBean> tempList = JSON.parseArray(data, GymBean.class);
                        // For example, page 0 returning 10 gyms gives a list of 10 and sets
                        // curPage to 1, so the next load-more sends page_num 1. An empty later
                        // page changes nothing, and an empty page 0 shows the empty list.
                        if (tempList.size() > 0) {
                            gymBeanList.addAll(tempList);
                            curPage++;
                            showListView(gymBeanList);
                        } else if (page_num == 0) {
                            showListView(gymBeanList);
                        }
                    }
                    //请求失败
                    else {
                        // Any non-zero code sets isEnd and bumps count. Since count starts at 1,
                        // finishLoadMoreIfEnded() sees exactly 2 only on the first such reply.
                        isEnd = true;
                        count++;
                        finishLoadMoreIfEnded();
                        // On page 0 the list is cleared and shown empty; on later pages the loaded
                        // gyms stay and only the server's msg is shown.
                        if (page_num == 0) {
                            gymBeanList = new ArrayList<>();
                           showListView(gymBeanList);
                        }else {
                            ToastUtil.showToast(getActivity(), msg);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only printed; the list and paging state stay as they were.
                error.printStackTrace();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap();
                map.put("city", city);
                // A null coordinate is sent as the text "null", because String.valueOf(Object)
                // renders null that way.
                map.put("longti", "" + String.valueOf(longti));
                map.put("latti", "" + String.valueOf(latti));
                map.put("type", type);
                map.put("price", price);
                map.put("page_num", "" + page_num);
                return map;
            }
        };
        // The tag lets the next "reflash" query cancel this request.
        stringRequest.setTag("selectGym");
        requestQueue.add(stringRequest);
    }
    @Override
    public void onResume() {
        // Every resume stops the client running so far, then creates and starts a new one.
        super.onResume();
        // Stops the client created so far before replacing it, so only the new client keeps
        // running.
        stopLocation();
        initLocation();
        startLocation();
    }
}
