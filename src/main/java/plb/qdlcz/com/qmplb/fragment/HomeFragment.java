/*
 * Drives the home screen: onCreateView binds the tiles and list, asks for runtime permissions,
 * starts an AMap location client and requests banner images. The first successful fix after each
 * start, or after a tap on the location label, stores city and coordinates in DataOnly, shows the
 * city and posts the coordinates to load nearby gyms into the ListView. Tiles open other
 * activities or switch the host's ViewPager page. Sharing runs tip popup, then login or
 * getShareTip, then share popup, then server calls plus a WeChat message; coupon_id and
 * DataOnly.share_type carry state between these steps.
 */
package plb.qdlcz.com.qmplb.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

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
import com.netease.scan.util.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import plb.qdlcz.com.qmplb.MyApplication;
import plb.qdlcz.com.qmplb.MainFragmentActivity;
import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.basic.DataOnly;
import plb.qdlcz.com.qmplb.discover.activity.AgentWebviewActivity;
import plb.qdlcz.com.qmplb.gym.activity.CoachActivity;
import plb.qdlcz.com.qmplb.gym.activity.GoldGymActivity;
import plb.qdlcz.com.qmplb.gym.activity.GymInfoAcitivty;
import plb.qdlcz.com.qmplb.gym.activity.GymPlanActivity;
import plb.qdlcz.com.qmplb.gym.activity.GymSearchActivity;
import plb.qdlcz.com.qmplb.gym.adapter.GymAdapter;
import plb.qdlcz.com.qmplb.gym.bean.BannerBean;
import plb.qdlcz.com.qmplb.gym.bean.GymBean;
import plb.qdlcz.com.qmplb.login.LoginActivity;
import plb.qdlcz.com.qmplb.login.bean.UserBean;
import plb.qdlcz.com.qmplb.net.NetAdressCenter;
import plb.qdlcz.com.qmplb.net.VolleyErrorParse;
import plb.qdlcz.com.qmplb.net.VolleyJsonListener;
import plb.qdlcz.com.qmplb.net.VolleyQuery;
import plb.qdlcz.com.qmplb.partner.activity.PartnerIncomeActivity;
import plb.qdlcz.com.qmplb.partner.activity.PartnerIntroActivity;
import plb.qdlcz.com.qmplb.tools.FrescoImagLoader;
import plb.qdlcz.com.qmplb.tools.Util;

/**
 * 首页
 */

public class HomeFragment extends Fragment{
    /**
     * Rows come from gymBeanList through GymAdapter; the item click handler indexes gymBeanList by
     * position, so the list and the adapter rows must stay in step.
     */
    private ListView mList;
    private LinearLayout jiaolianLayout;
    private LinearLayout xuzhiLayout;
    private LinearLayout shangjiaLayout;
    private LinearLayout timeLayout;
    private LinearLayout courseLayout;
    private LinearLayout partnetLayout;
    private TextView WorkTextView;
    private ImageView shareTipImg;
    private Banner banner;
    //定位
    private TextView mLocation;
    String jingdu; //经度
    String weidu; //纬度
    private TextView Tips;
    public PopupWindow popupWindow;
    public PopupWindow tipWindow;
    /**
     * Set in onAttach; initShareTipPopwindow inflates its layout with it, while initSharePopwindow
     * uses getActivity() instead.
     */
    private Context mContext;
    /**
     * Read once in onCreateView from UserBean and sent with every server call here; the share tip
     * popup treats 0 as not logged in.
     */
    private int user_id;
    private ImageView searchImg;
    private LinearLayout EmptyView;
    //定位
    private AMapLocationClient locationClient = null;
    /**
     * Built when the fragment is constructed; startLocation applies this option, replacing the
     * fresh default that initLocation set, and both come from getDefaultOption so they carry the
     * same settings.
     */
    private AMapLocationClientOption locationOption = getDefaultOption();
    /**
     * latti and longti stay null until the first successful fix, and are then copied into DataOnly
     * as well.
     */
    private Double latti; //纬度
    private Double longti; //经度
    /**
     * Gate for the location listener: while false, the next successful fix updates the coordinates
     * and loads gyms, then sets it true. Only a tap on mLocation sets it back to false; onResume
     * does not, so later resumes update DataOnly.city but not the label or the gym list.
     */
    private boolean isShow = false;
    private LinearLayout planLayout, shareLayout;

    private UserBean userBean;

    //跳转H5页面
    private String url_adress = "https://www.app-host.example/h5/downLoad.html";
    //微信分享
    private static final int THUMB_SIZE = 150;
    public IWXAPI iwxapi;
    /**
     * Scene values for SendMessageToWX: mFriendScene sends to a chat and mCircleScene posts to the
     * timeline; each share row passes one of them to wechatShare.
     */
    private int mFriendScene = SendMessageToWX.Req.WXSceneSession;
    private int mCircleScene = SendMessageToWX.Req.WXSceneTimeline;
    //附近健身房数据
    private List<GymBean> gymBeanList;
    private GymAdapter adapter;
    private SweetAlertDialog sDialog;
    //banner
    private List<BannerBean> mBannerList;
    //获取图片URL
    private List<String> imgList;
    /**
     * Set by getShareTip from the server reply and sent by receiverCoupon when DataOnly.share_type
     * is 2.
     */
    private int coupon_id;
    /**
     * Request code sent with the five-permission request and matched in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 1002;
    /**
     * Root inflated in onCreateView and read by bindView; the popup builders later reassign it to
     * their own roots, so bindView must run before any popup is built.
     */
    private View view;

    /**
     * Keeps the attaching Context for later popup inflation.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * bindView must follow the inflate because it looks up every view inside view, and
     * initLocation must come before startLocation because it creates the client that startLocation
     * configures and starts.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.work_fragment_layout,container,false);
        bindView();
        mLocation.setFocusable(true);
        mLocation.setFocusableInTouchMode(true);
        mLocation.requestFocus();
        // Asks for the permissions without waiting for the answer; location starts right after.
        requestPermission();
        initLocation();
        startLocation();
        userBean = new UserBean(getActivity());
        user_id = userBean.getUser_id();
        //获取banner图片
        getBannerList();
        return view;
    }
    /**
     * Looks up the fragment's views and attaches click handlers. Tiles either open an activity or,
     * for the time and course tiles, move the host's viewPager, so the host must be a
     * MainFragmentActivity or the cast throws.
     */
    private void bindView(){
        banner = (Banner)view.findViewById(R.id.banner);
        Tips = (TextView)view.findViewById(R.id.tips);
        Tips.setVisibility(View.GONE);
        mList = (ListView)view.findViewById(R.id.mList);
        //取消分割线
        mList.setDividerHeight(0);
        // position indexes gymBeanList directly, and that row's business_id is handed to the gym
        // detail screen.
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //传数值到健身房详情
                Intent intent = new Intent(getActivity(), GymInfoAcitivty.class);
                intent.putExtra ("business_id", gymBeanList.get(position).getBusiness_id());
                startActivity(intent);
            }
        });
        mLocation = (TextView)view.findViewById(R.id.mLocation);

        // Tapping the location label forces a fresh fix: isShow is cleared so the next successful
        // result reloads gyms, and the old client is stopped before a new one replaces it.
        mLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShow = false;
                stopLocation();
                initLocation();
                startLocation();
            }
        });
        searchImg = (ImageView)view.findViewById(R.id.searchImg);
        searchImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GymSearchActivity.class);
                // String.valueOf of a null Double gives "null", so before the first fix the search
                // screen receives that text; the gold gym tile below does the same.
                intent.putExtra("longti",""+String.valueOf(longti));
                intent.putExtra ("latti", ""+String.valueOf(latti));
                startActivity(intent);
            }
        });
        EmptyView = (LinearLayout)view.findViewById(R.id.emptyView);
        mList.setEmptyView(EmptyView);
        jiaolianLayout = (LinearLayout)view.findViewById(R.id.jiaolianLayout);
        jiaolianLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CoachActivity.class);
                // Both this tile and login use request code 101; onActivityResult finishes the
                // host activity when either returns result code 101.
                startActivityForResult(intent,101);
            }
        });
        xuzhiLayout = (LinearLayout)view.findViewById(R.id.xuzhiLayout);
        //金牌健身房
        shangjiaLayout = (LinearLayout)view.findViewById(R.id.shangjiaLayout);
        shangjiaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GoldGymActivity.class);
                intent.putExtra("longti",""+String.valueOf(longti));
                intent.putExtra ("latti", ""+String.valueOf(latti));
                startActivity(intent);
            }
        });
        xuzhiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes a fixed page URL and a header string to the web view activity.
                Intent intent = new Intent(getActivity(), AgentWebviewActivity.class);
                String articalUrl = "https://www.app-host.example/h5/gymInfo.html";
                intent.putExtra("url", articalUrl);
                intent.putExtra("header", "健身须知");
                startActivity(intent);
            }
        });
        shareLayout = (LinearLayout) view.findViewById(R.id.share_layout);
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the share flow; see showTipWindow.
                showTipWindow();
            }
        });
        planLayout = (LinearLayout) view.findViewById(R.id.plan_layout);
        planLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent planIntent = new Intent(getActivity(),GymPlanActivity.class);
                startActivity(planIntent);
            }
        });
        timeLayout = (LinearLayout) view.findViewById(R.id.time_layout);
        timeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches the host's pager to page 1; the course tile below uses page 3.
                MainFragmentActivity activity = (MainFragmentActivity)getActivity();
                activity.viewPager.setCurrentItem(1);
            }
        });
        courseLayout = (LinearLayout) view.findViewById(R.id.course_layout);
        courseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainFragmentActivity activity = (MainFragmentActivity)getActivity();
                activity.viewPager.setCurrentItem(3);
            }
        });
        partnetLayout = (LinearLayout) view.findViewById(R.id.partner_layout);
        partnetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // UserBean is reloaded on each tap rather than reusing the one from onCreateView,
                // so a login or agent change since then is picked up.
                userBean = new UserBean(getActivity());
                if(userBean.getAgent_id() == 0){
                    //没有成为合伙人  进入合伙人介绍页面
                    Intent introIntent = new Intent(getActivity(),PartnerIntroActivity.class);
                    startActivity(introIntent);
                }else{
                    //进入合伙人收入界面
                    Intent incomeIntent = new Intent(getActivity(),PartnerIncomeActivity.class);
                    incomeIntent.putExtra("agentId",userBean.getAgent_id());
                    startActivity(incomeIntent);
                }
            }
        });
    }

    /**
     * Hands the image URL strings to the banner, loaded through FrescoImagLoader and advancing
     * every 3000 ms with the ZoomOutSlide transition; start() begins playback.
     */
    private void setBanner(final List<String> imgList){
        banner.setBannerStyle(1)
                .setImageLoader(new FrescoImagLoader())
                .setImages(imgList)
                .setDelayTime(3000)
                .setBannerAnimation(Transformer.ZoomOutSlide)
                .setIndicatorGravity(6)
                .start();
    }

    /**
     * The first non-empty result creates the adapter and attaches it to mList; later results go
     * through adapter.dataChanged so the ListView keeps the same adapter.
     */
    private void showListView(List<GymBean> gymBeanList){
        //ListView
        if(adapter == null){
            adapter = new GymAdapter(getActivity(),gymBeanList);
            mList.setAdapter(adapter);
        }else{
            adapter.dataChanged(gymBeanList);
        }
    }

    /**
     * 登录
     */
    private void login() {
        // Passes type 1 to the login screen; request code 101 ties its result to onActivityResult.
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("type", 1);
        startActivityForResult(intent, 101);
    }

    /**
     *  请求应用所需权限
     */
    private void requestPermission() {
        //动态获取写入、获取设备信息的权限
        //判断是否有权限
        int readstate = ContextCompat.checkSelfPermission (getActivity(),Manifest.permission.READ_PHONE_STATE);
        int writestate = ContextCompat.checkSelfPermission (getActivity(),Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int location1 = ContextCompat.checkSelfPermission (getActivity(),Manifest.permission.ACCESS_COARSE_LOCATION);
        int location2 = ContextCompat.checkSelfPermission (getActivity(),Manifest.permission.ACCESS_FINE_LOCATION);
        int readstate1 = ContextCompat.checkSelfPermission (getActivity(),Manifest.permission.READ_EXTERNAL_STORAGE);
        // If any one of the five permissions is missing, all five are requested together under
        // PERMISSIONS_REQUEST_CODE; when all are already granted nothing is asked.
        if (readstate != PackageManager.PERMISSION_GRANTED
                || writestate != PackageManager.PERMISSION_GRANTED
                ||location1 != PackageManager.PERMISSION_GRANTED
                ||location2 != PackageManager.PERMISSION_GRANTED
                ||readstate1 != PackageManager.PERMISSION_GRANTED
                ) {
            //弹框请求权限
            ActivityCompat.requestPermissions (getActivity(),
                    new String[]{Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                    },
                    PERMISSIONS_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,  String[] permissions,  int[] grantResults) {
        // An empty result array shows the missing-permission toast, exactly five entries show the
        // all-granted toast, and then any denied entry shows the missing-permission toast and
        // returns. With five entries and one denied, both toasts are shown in turn.
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE:
                if (grantResults.length == 0) {
                    ToastUtil.showToast (getActivity(), "无法获取跑两步所需的权限, 请到系统设置开启");
                } else if (grantResults.length == 5) {
                    ToastUtil.showToast (getActivity(), "Fragment已获取全部权限");
                }
                for (int i:grantResults) {
                    if (i == PackageManager.PERMISSION_DENIED) {
                        ToastUtil.showToast (getActivity(), "无法获取跑两步所需的权限, 请到系统设置开启");
                        return;
                    }
                }
                break;
        }
    }

    //定位
    private void initLocation(){
        // 初始化client
        locationClient = new AMapLocationClient(getActivity());
        // Each call builds a new client with a fresh default option and the shared listener; the
        // callers that restart location stop the previous client first.
        locationClient.setLocationOption(getDefaultOption());
        // 设置定位监听
        locationClient.setLocationListener(locationListener);
    }
    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption(){
        // Continuous high-accuracy mode with a 2-second interval keeps the client reporting until
        // it is stopped; the listener stops it after the first successful fix. setLocationProtocol
        // is static, so it applies to every client, not only to this option.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度
        mOption.setGpsFirst(true);//设置gps优先
        mOption.setHttpTimeOut(30000);//设置网络请求超时时间为30秒
        mOption.setInterval(2000);//设置定位间隔为2秒
        mOption.setNeedAddress(true);//设置返回逆地理地址信息
        mOption.setOnceLocation(false);//设置非单次定位
        mOption.setOnceLocationLatest(false);//设置不等待wifi刷新
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//设置网络请求的协议为HTTP
        return mOption;
    }

    /**
     * 定位监听
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation loc) {
            // Runs for every report, successful or not. Tips was set to GONE in bindView, so the
            // error text written to it stays hidden unless its visibility changes.
            System.out.println("定位信息：" + loc.getErrorCode() + "    " + loc.getErrorInfo());
            Tips.setText(loc.getErrorCode() + "    " + loc.getErrorInfo());
            // Error code 0 means success; any other code shows the failure text and leaves the
            // client running, so it retries at the set interval.
            if (null != loc && loc.getErrorCode() == 0) {
                String city = loc.getCity();
                // An empty city keeps the previous DataOnly.city; the name "Mountain View" is
                // stored as 青岛市 and any other name is stored as is.
                if(!"".equals(city)){
                    if("Mountain View".equals(city)){
                        DataOnly.city = "青岛市";
                    }else{
                        DataOnly.city = city;
                    }
                }
                if (!isShow) {
                    longti = loc.getLongitude();
                    latti = loc.getLatitude();
                    DataOnly.longti = longti;
                    DataOnly.latti = latti;
                    Log.i("location--longti--",""+String.valueOf(longti));
                    Log.i("location--latti--",""+String.valueOf(latti));
                    isShow = true;
                    Log.i("location--",DataOnly.city);
                    // The label shows the city only when a city name exists and both coordinates
                    // are non-zero; otherwise it shows the failure text, yet the gym request below
                    // still goes out with those coordinates.
                    if(!"".equals(DataOnly.city) && DataOnly.latti != 0 && DataOnly.longti != 0){
                        mLocation.setText(DataOnly.city);
                    }else{
                        //提示定位失败
                        mLocation.setText("定位失败");
                    }
                    getNearGym(user_id,longti,latti);
                }
                // Stopping after each successful fix gives one fix per start; onResume and the
                // label tap start the client again.
                locationClient.stopLocation();

            } else {
                mLocation.setText("定位失败");
            }
        }
    };

    /**
     * 开始定位
     */
    private void startLocation(){
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    // 停止定位
    private void stopLocation(){
        locationClient.stopLocation();
    }

    //获取附近健身房
    private void getNearGym(final int user_id, final Double longti, final Double latti) {
        gymBeanList = new ArrayList<>();
        RequestQueue requestQueue = MyApplication.getHttpQueue();
        // Posts user_id, longti and latti as form fields built in getParams; the reply is JSON
        // with code, msg and data, where code 0 means data holds a GymBean array.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, NetAdressCenter.adress + "gym/getNearGym",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject result = new JSONObject(response);
                            // getString throws JSONException when msg or data is absent, which
                            // lands in the catch and leaves the adapter unchanged.
                            String msg = result.getString("msg");
                            String data = result.getString("data");
                            int code = result.optInt("code");
                            if(code == 0){
                                //返回有效数据
                                gymBeanList = JSON.parseArray(data,GymBean.class);
                                // An empty array never reaches showListView, so the adapter keeps
                                // whatever rows it showed before.
                                if(gymBeanList.size() > 0){
                                    //显示listView
                                    showListView(gymBeanList);
                                }
                            }else{
                                ToastUtil.showToast(getActivity(),msg);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures are only logged; the user sees no message.
                        Log.i("error------", error.toString());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Every value is sent as text; a null coordinate becomes "null".
                Map map = new HashMap();
                map.put("user_id", "" + user_id);
                map.put("longti", "" + String.valueOf(longti));
                map.put("latti", "" + String.valueOf(latti));

                return map;
            }
        };
        requestQueue.add(stringRequest);
    }


    /**
     * Fetches banner entries through VolleyQuery under the tag getBannerList. On code 0 each
     * BannerBean's banner_img is collected in server order and handed to setBanner; other codes
     * toast msg, and request errors toast the parsed Volley error.
     */
    public  void getBannerList() {
        mBannerList = new ArrayList<>();
        String url = NetAdressCenter.adress+"banner/getBannerList";
        VolleyQuery queryTool = new VolleyQuery();
        queryTool.findObjectByVolley(url, "getBannerList", new VolleyJsonListener(getActivity(),
                VolleyJsonListener.jsonListener, VolleyJsonListener.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    String msg = result.getString("msg");
                    String data = result.getString("data");
                    int code = result.optInt("code");
                    if(code == 0){
                        //返回有效数据
                        mBannerList = JSON.parseArray(data,BannerBean.class);
                        imgList = new ArrayList<>();
                        for(BannerBean banner : mBannerList){
                            imgList.add(banner.getBanner_img());
                        }
                        setBanner(imgList);
                    }else{
                        ToastUtil.showToast(getActivity(),msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Toast.makeText(getActivity(), VolleyErrorParse
                        .parseVolleyError(error), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Posts user_id to the order check endpoint and toasts the server msg whatever the code; a
     * network error toasts a generic message.
     */
    private void checkOrder1(final int user_id) {
        RequestQueue requestQueue = MyApplication.getHttpQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, NetAdressCenter.adress + "order/checkOrder",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject result = new JSONObject(response);
                            String msg = result.getString("msg");
                            String data = result.getString("data");
                            int code = result.optInt("code");
                            if(code == 0){
                                //返回有效数据
                                ToastUtil.showToast(getActivity(),msg);
                            }else{
                                ToastUtil.showToast(getActivity(),msg);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("error------", error.toString());
                        ToastUtil.showToast(getActivity(),"网络异常");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map map = new HashMap();
                map.put("user_id", "" + user_id);


                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * 弹窗
     */
    public  void showTipWindow(){
        // Builds a fresh tip popup on each call, shows it centered with banner as the anchor, and
        // dims the host window to alpha 0.5; the dismiss listener brings alpha back to 1.
        initShareTipPopwindow();
        tipWindow.showAtLocation(banner, Gravity.CENTER, 0, 0);
        tipWindow.setFocusable(true);
        tipWindow.setTouchable(true);
        tipWindow.setOutsideTouchable(false);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        tipWindow.setBackgroundDrawable(dw);
        //设置屏幕透明度
        backgroundAlpaha(getActivity(), (float) 0.5);
        tipWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpaha(getActivity(), (float) 1);//0.0-1.0
            }
        });
    }

    /**
     * The popup fills the screen. For user_id 0 the image switches to the sign-up image and a tap
     * opens login; otherwise a tap dismisses the popup and requests the share tip, whose reply
     * opens the share popup.
     */
    public  void initShareTipPopwindow(){
        view = LayoutInflater.from(mContext).inflate (R.layout.share_tip_pop, null);
        tipWindow = new PopupWindow(view, GridLayout.LayoutParams.MATCH_PARENT, GridLayout.LayoutParams.MATCH_PARENT);
        ImageView closeImg = (ImageView) view.findViewById(R.id.close_img);
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipWindow.dismiss();
            }
        });
        shareTipImg = (ImageView) view.findViewById(R.id.share_tip_img);
        if(user_id == 0){
            //未登录 提示更换推广
            shareTipImg.setImageResource(R.mipmap.zhucejiangli);
        }
        shareTipImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(user_id == 0){
                    //跳转登陆界面 关闭弹窗
                    tipWindow.dismiss();
                    login();
                }else{
                    //判断类型
                    tipWindow.dismiss();
                    //获取提示文字
                    getShareTip(user_id);
                }
            }
        });
        tipWindow.setFocusable(true);
        tipWindow.setTouchable(true);
        tipWindow.setOutsideTouchable(false);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        tipWindow.setBackgroundDrawable(dw);
        tipWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpaha(getActivity(), (float) 1);//0.0-1.0
            }
        });
    }

    /**
     * Called only from getShareTip, after DataOnly.share_type and coupon_id are set. Both share
     * rows run the same steps and differ only in the WeChat scene passed at the end.
     */
    public void initSharePopwindow() {

        view = LayoutInflater.from(getActivity()).inflate(
                R.layout.share_pop, null); // 加载视图
        popupWindow = new PopupWindow(view,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
        );

        ImageView closeImg = (ImageView) view.findViewById(R.id.closePoup);
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        LinearLayout hylayout = (LinearLayout) view.findViewById(R.id.hyshareLayout);
        hylayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // share_type 1 asks the server for the share right, 2 claims coupon_id, and any
                // other value skips both; shareFinish and the WeChat request follow in every case.
                // The requests are asynchronous, so the WeChat message is sent without waiting for
                // their replies.
                Log.i("share_type",""+DataOnly.share_type);
                //判断分享类型
                if(DataOnly.share_type == 1){
                    //优惠券
                    shareRight (user_id);
                }else if(DataOnly.share_type == 2){
                    //免费券
                    receiverCoupon(coupon_id,user_id);
                }
                shareFinish (user_id);
                wechatShare(mFriendScene);
            }

        });
        LinearLayout pyqlayout = (LinearLayout) view.findViewById(R.id.pyqshareLayout);
        pyqlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断分享类型
                if(DataOnly.share_type == 1){
                    //优惠券
                    shareRight (user_id);
                }else if(DataOnly.share_type == 2){
                    //免费券
                    receiverCoupon(coupon_id,user_id);
                }
                shareFinish (user_id);
                wechatShare(mCircleScene);
            }
        });
        //强制获取焦点
        popupWindow.setFocusable(true);
        //设置响应监听  必须加不然外部监听无效
        popupWindow.setTouchable(true);
        //点击外部关闭
        popupWindow.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        //设置SelectPicPopupWindow弹出窗体的背景 不设置背景无法点击外部关闭
        popupWindow.setBackgroundDrawable(dw);
        //添加pop窗口关闭事件  防止出现返回不能关闭窗口状态
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpaha(getActivity(), (float) 1);//0.0-1.0
            }
        });

    }

    //屏幕灰色
    public void backgroundAlpaha(Activity context, float bgAlpha) {
        // Dims by lowering the alpha of the whole host window, which includes the fragment's own
        // views; FLAG_DIM_BEHIND is added on every call and is not cleared when alpha returns to
        // 1.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }

    /**
     * 微信分享
     *
     * @param flag
     */
    private void wechatShare(int flag) {
        // A new IWXAPI is created and registered on every share. The message is a webpage object
        // pointing at url_adress with a fixed title and description.
        iwxapi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", true);
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");  // 将 appId 设置到微信
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url_adress;   //  设置自己的跳转链接
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "跑两步-共享健身";  //  分享一个title标题
        msg.description = "扫码计时，一元体验\n下载使用，全城共享";  // 分享小标题
        // The logo is scaled to a THUMB_SIZE square, 150 by 150 pixels, and the full-size bitmap
        // is recycled right after scaling because only the thumbnail is sent.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.plb_logo);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        bmp.recycle();
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);  //  分享的图片
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = flag;   //flag ： 0为好友   1 为朋友圈
        iwxapi.sendReq(req);
        // Closes the share popup once the request has been handed to WeChat.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

    }

    /**
     * Appends the current millisecond count to the type, so "webpage" at 12345 ms becomes
     * "webpage12345"; a null type yields the digits alone.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Sends user_id in the query string. On code 0 the data text becomes DataOnly.share_tip,
     * otherwise msg does; a missing msg throws and nothing is stored.
     */
    public  void shareRight(int user_id){
        String url = NetAdressCenter.adress+"activity/shareRight?user_id="+user_id;
        VolleyQuery queryTool = new VolleyQuery();
        Log.i("shareRight-",url);
        queryTool.findObjectByVolley(url, "shareRight", new VolleyJsonListener(getActivity(),
                VolleyJsonListener.jsonListener, VolleyJsonListener.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    String msg = result.getString("msg");
                    int code = result.optInt("code");
                    String data = result.optString("data");
                    if(0 == code){
                        DataOnly.share_tip = data;
                    }else{
                        DataOnly.share_tip = msg;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Toast.makeText(getActivity(), VolleyErrorParse
                        .parseVolleyError(error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends user_id in the query string. On code 0, data is itself a JSON string holding
     * order_tip, share_type and coupon_id; getInt throws if either number is missing, so the catch
     * runs and no share popup opens.
     */
    public  void getShareTip(int user_id) {
        String url = NetAdressCenter.adress+"activity/getOutShareTip?user_id="+user_id;
        Log.i("share_tip",url);
        VolleyQuery queryTool = new VolleyQuery();
        queryTool.findObjectByVolley(url, "getShareTip", new VolleyJsonListener(getActivity(),
                VolleyJsonListener.jsonListener, VolleyJsonListener.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    String msg = result.getString("msg");
                    String data = result.getString("data");
                    int code = result.optInt("code");
                    if(code == 0){
                        //返回文字
                        JSONObject object = new JSONObject(data);
                        String order_tip = object.getString("order_tip"); //提示文字
                        DataOnly.share_type = object.getInt("share_type"); //分享类型
                        coupon_id = object.getInt("coupon_id"); //优惠券id
                        // The popup is built only now, so its share handlers see the share_type
                        // and coupon_id stored just above.
                        initSharePopwindow();
                        //设置popwindow显示位置
                        popupWindow.showAtLocation(banner, Gravity.BOTTOM, 0, 0);
                        //强制获取焦点
                        popupWindow.setFocusable(true);
                        //设置响应监听  必须加不然外部监听无效
                        popupWindow.setTouchable(true);
                        //点击外部关闭

                        popupWindow.setOutsideTouchable(true);
                        ColorDrawable dw = new ColorDrawable(0xb0000000);
                        //设置SelectPicPopupWindow弹出窗体的背景 不设置背景无法点击外部关闭
                        popupWindow.setBackgroundDrawable(dw);
                        // Dims after showing; the dismiss listener set below restores full alpha.
                        backgroundAlpaha(getActivity(), (float) 0.5);//0.0-1.0
                        //添加pop窗口关闭事件  防止出现返回不能关闭窗口状态
                        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                backgroundAlpaha(getActivity(), (float) 1);//0.0-1.0
                            }
                        });
                    }else{
                        ToastUtil.showShortToast(getActivity(),msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Toast.makeText(getActivity(), VolleyErrorParse
                        .parseVolleyError(error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 领取优惠券
     * @param coupon_id
     * @param user_id
     */
    private void receiverCoupon(final int coupon_id, final int user_id) {
        // Posts user_id and coupon_id as form fields. Success and failure both store the server
        // msg in DataOnly.share_tip; optString and optInt do not throw on missing keys, so a reply
        // without msg stores an empty string.
        RequestQueue requestQueue = MyApplication.getHttpQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, NetAdressCenter.adress + "coupon/receiverCoupon",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject result = new JSONObject(response);
                            String msg = result.optString("msg");
                            int code = result.optInt("code");
                            String data = result.optString("data");
                            if (0 == code) {
                                //领取成功
                                DataOnly.share_tip = msg;
                            } else {
                                //领取失败
                                DataOnly.share_tip = msg;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showToast(getActivity(), "网络异常");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("user_id", "" + user_id);
                map.put("coupon_id", "" + coupon_id);

                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Reports a finished share with user_id; the reply body is ignored and only a network error is
     * shown.
     */
    private void shareFinish(final int user_id) {
        RequestQueue requestQueue = MyApplication.getHttpQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, NetAdressCenter.adress + "activity/outShareSuccess",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showToast(getActivity(), "网络异常");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("user_id", "" + user_id);
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Request code 101 comes from the coach tile and from login; only when the returned result
     * code is also 101 is the host activity finished.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 101 && resultCode == 101){
            getActivity().finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        stopLocation();
        initLocation();
        startLocation();

    }
    @Override
    public void onStop() {
        super.onStop();
        stopLocation();
    }
}
