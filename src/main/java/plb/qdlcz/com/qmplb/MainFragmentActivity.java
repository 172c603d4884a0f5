/*
 * Main screen that hosts five fragments in a pager and runs the gym check-in flow from a scan
 * button. A scanned QR result is sorted by its length into one of three formats, checked and
 * turned into a gym lookup request; a successful lookup asks the user to confirm, and confirming
 * creates an order on the server and opens GymCodeActivity. On every resume, a logged-in user's
 * order state is fetched and the scan button is switched between three modes: a start state, a
 * prompt to pay an unpaid order, or an in-progress state with a bubble showing a live elapsed-time
 * counter. The user_id read in onCreate, the startTime used by the counter, and the two dialogs
 * are shared between these callbacks.
 */
package plb.qdlcz.com.qmplb;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.netease.scan.IScanModuleCallBack;
import com.netease.scan.QrScan;
import com.netease.scan.ui.CaptureActivity;
import com.netease.scan.util.ToastUtil;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import plb.qdlcz.com.qmplb.fragment.CourseFragment;
import plb.qdlcz.com.qmplb.fragment.GoneFragment;
import plb.qdlcz.com.qmplb.fragment.GymFragment;
import plb.qdlcz.com.qmplb.fragment.HomeFragment;
import plb.qdlcz.com.qmplb.fragment.MyFragment;
import plb.qdlcz.com.qmplb.gym.activity.GymCodeActivity;
import plb.qdlcz.com.qmplb.gym.activity.GymPayActivity;
import plb.qdlcz.com.qmplb.gym.bean.GymBean;
import plb.qdlcz.com.qmplb.login.LoginActivity;
import plb.qdlcz.com.qmplb.login.bean.FirstBean;
import plb.qdlcz.com.qmplb.login.bean.UserBean;
import plb.qdlcz.com.qmplb.net.NetAdressCenter;
import plb.qdlcz.com.qmplb.net.VolleyErrorParse;
import plb.qdlcz.com.qmplb.net.VolleyJsonListener;
import plb.qdlcz.com.qmplb.net.VolleyQuery;
import plb.qdlcz.com.qmplb.tools.BubbleLayout;
import plb.qdlcz.com.qmplb.tools.DateUtil;
import plb.qdlcz.com.qmplb.tools.MD5;
import plb.qdlcz.com.qmplb.tools.NoScrollViewPager;
import plb.qdlcz.com.qmplb.view.AlphaTabView;
import plb.qdlcz.com.qmplb.view.AlphaTabsIndicator;

/**
 * The activity is its own click listener only for the scan button; checkOrderShow may later
 * replace that listener with others.
 */
public class MainFragmentActivity extends FragmentActivity implements View.OnClickListener{
    /**
     * Non-swiping pager filled by MainAdapter in initData and bound to the bottom tab indicator.
     */
    public NoScrollViewPager viewPager;
    private AlphaTabView tabView1,tabView2,tabView3,tabView4,tabViewGone;
    private HomeFragment mHomeFragment = new HomeFragment();
    private GymFragment mGymFragment = new GymFragment();
    private CourseFragment mCourseFragment= new CourseFragment();
    private MyFragment mMyFragment = new MyFragment();
    private GoneFragment mGoneFragment = new GoneFragment();
    /**
     * Screen width in pixels, taken from the default display in initData.
     */
    protected int mWidth;
    private LayoutInflater inflater;
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = new AMapLocationClientOption();
    private BubbleLayout bubbleLayout;
    private ImageView scanImg;
    private boolean isShow = false;
    private boolean isWaiting = false;
    private TextView DCount;
   public PopupWindow tipWindow;
    private SweetAlertDialog sDialog,qrDialog;
    /**
     * The scanner activity handed to the decode callback, kept so the scan can be restarted or
     * finished on that same screen.
     */
    private CaptureActivity mCaptureContext;
    private UserBean userBean;
    /**
     * Assigned only in onCreate from UserBean; 0 is treated as "not logged in" by onResume and by
     * the confirm button in showQrCodeDialog.
     */
    private int user_id;
    /**
     * Matched in onRequestPermissionsResult to recognise the startup permission request.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 1002;
    /**
     * Start time of the running order, set from the checkOrder response and read once per second
     * by the waiting runnable.
     */
    private String startTime;//开始时间
    /**
     * Public flag set after the home fragment's tip has been shown once, so later focus changes
     * don't show it again.
     */
    public boolean tipIsShow = false;//首次进入此页面使用
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From API 19 the status bar is made translucent so the layout draws under it, and the
        // light-status-bar flag asks for dark status icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            Window window = this.getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.activity_main);
        // bindView must run before initListener, because initListener attaches the click listener
        // to the scanImg found here.
        bindView();
        inflater = LayoutInflater.from(this);
        initData();
        initListener();
        // Read only after the views are set up; no later code in this class refreshes user_id,
        // even after a login.
        userBean = new UserBean(this);
        user_id = userBean.getUser_id();
        Log.i("user_id----",user_id+"");
        //动态权限申请
        requestPermission();
    }

    private void bindView() {
        scanImg = (ImageView) findViewById(R.id.scan);
        bubbleLayout = (BubbleLayout) findViewById(R.id.bubble_top);
        // Kept hidden until checkOrder reports a running ("ing") order.
        bubbleLayout.setVisibility(View.GONE);
        DCount = (TextView) findViewById(R.id.dCount);

    }

    private void initListener() {
        scanImg.setOnClickListener(this);
    }


    private void initData() {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        mWidth = dm.widthPixels;
        viewPager = (NoScrollViewPager) findViewById(R.id.noscrollpager);
        viewPager.setAdapter(new MainAdapter(getSupportFragmentManager()));
        // With five pages, a limit of 4 on each side keeps every fragment alive instead of
        // destroying it when it goes off screen.
        viewPager.setOffscreenPageLimit(4);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        final AlphaTabsIndicator alphaIndicator = (AlphaTabsIndicator) findViewById(R.id.alphaIndicator);
        // The indicator follows the pager, so tab taps and page changes stay in sync.
        alphaIndicator.setViewPager(viewPager);

        tabView1 = (AlphaTabView) findViewById(R.id.AlphaView1);
        tabView2 = (AlphaTabView) findViewById(R.id.AlphaView2);
        tabView3 = (AlphaTabView) findViewById(R.id.AlphaView3);
        tabView4 = (AlphaTabView) findViewById(R.id.AlphaView4);
        tabViewGone = (AlphaTabView) findViewById(R.id.AlphaViewGone);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scan:
                // Starts scanning at once if the camera is already allowed; otherwise it asks with
                // request code 100, and the listener starts the scan when the grant arrives.
                if(AndPermission.hasPermission(this,Manifest.permission.CAMERA)){
                    scanCode();
                }else{
                    AndPermission.with(this)
                            .requestCode(100)
                            .permission(Manifest.permission.CAMERA)
                            .callback(listener)
                            .send();
                }
                break;
        }
    }

    private void scanCode() {
        QrScan.getInstance().launchScan(this,
                new IScanModuleCallBack() {

                    @Override
                    public void OnReceiveDecodeResult(Context context, String result) {
                        mCaptureContext = (CaptureActivity) context;
                        // An empty decode result keeps the scanner open and restarts it instead of
                        // closing it.
                        if (result.equals("")) {
                            Toast.makeText(MainFragmentActivity.this, "扫码失败", Toast.LENGTH_SHORT).show();
                            QrScan.getInstance().restartScan(mCaptureContext);
                        } else {
                            // The scanner is closed before any network call, so the lookup results
                            // and dialogs appear on this activity.
                            QrScan.getInstance().finishScan(mCaptureContext);//扫完码后关闭扫码页面
                            // Formats are told apart only by length: 32 is a bare code, 73 is the
                            // prefixed static code, 92 or more is the dynamic code; any other
                            // length such as 50 or 80 is rejected.
                            if (result.length() == 32) {
                                dealNormalStaticCode(result);//正常情况下的静态二维码
                            } else if(result.length()==73){
                                dealNewStaticCode(result);//新的静态二维码
                            } else if(result.length()>=92){
                                dealDynamicsCode(result);//动态二维码
                            } else {
                                ToastUtil.showToast(getApplicationContext(), "无效的二维码");
                            }
                        }
                    }
                }
        );
    }

    //处理动态二维码
    private void dealDynamicsCode(String result) {
        Log.i("result----",result+"length:"+result.length());
        //二维码中取出code和time，sign由code+time经两次MD5得到
        String header = result.substring(0,35);
        Log.i("header---",header);
        if("https://www.qrgymhub.example/qrcode".equals(header)){
            String left = result.substring(35,result.length());
            Log.i("header---left---",left);
            // Characters 35 to 40 are skipped as a separator, and the 32-character code sits at
            // indices 41 to 72.
            String code = result.substring(41,73);
            // A second 6-character separator (indices 73 to 78) is skipped; the time runs to the
            // end, so a 92-character result gives a 13-character time.
            String time = result.substring(79,result.length());
            Log.i("header---code---",code);
            Log.i("header---time---",time);
            String newSign = code+time;
            String mdEncode = MD5.encrypt(newSign);
            // The sign is MD5 applied twice to code followed by time, and it is sent with them to
            // getGymByNewQRCode.
            String sign = MD5.encrypt(mdEncode);
            Log.i("header---sign--",sign);
            getGymByNewQRCode(code,time,sign);
        } else {
            ToastUtil.showToast(getApplicationContext(),"无效的二维码");
        }

    }

    //处理正常的静态二维码
    private void dealNormalStaticCode(String result) {
        getGymByQRCode(result);
    }

    //处理新的静态二维码(固定前缀加?code=，其后为code)
    private void dealNewStaticCode(String result) {
        Log.i("result------------",result);
        String header = result.substring(0,35);
        Log.i("header-----------",header);
        if (header.equals("https://www.qrgymhub.example/qrcode")){
            // For a 73-character result this leaves 73 - 41 = 32 characters, the same length as a
            // bare static code, so it goes through the same lookup path.
            String code = result.substring(41,result.length());
            dealNormalStaticCode(code);
        }else {
            //不合法的二维码
            Log.i("error_result----",result);
            ToastUtil.showToast(getApplicationContext(),"无效的二维码");
        }
    }

    //type: unpay：订单未支付    ing：订单已支付   normal：用户无支付订单
    private void checkOrderShow(String type,final int order_id,String start_time){
        // "unpay" puts the button back in its start look and hides the timer bubble before it
        // prompts for payment.
        if("unpay".equals(type)){
            scanImg.setImageResource(R.mipmap.scan_start);
            bubbleLayout.setVisibility(View.GONE);
            // A new warning dialog is built only when none exists or the last one is no longer
            // showing, so repeated checks on resume don't stack dialogs.
            if(sDialog==null){
                sDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
                sDialog.setTitleText("您有订单未支付");
                sDialog.setContentText("只有支付后才可进行接下的操作哦");
                sDialog.setConfirmText("去支付");
                sDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                            Intent intent = new Intent(MainFragmentActivity.this, GymPayActivity.class);
                            // The order id from checkOrder is passed to the payment screen.
                            intent.putExtra("order_id",order_id);
                            startActivity(intent);
                    }
                });
                sDialog.show();
            }else{
                if(!sDialog.isShowing()){
                    sDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
                    sDialog.setTitleText("您有订单未支付");
                    sDialog.setContentText("只有支付后才可进行接下的操作哦");
                    sDialog.setConfirmText("去支付");
                    sDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                Intent intent = new Intent(MainFragmentActivity.this, GymPayActivity.class);
                                intent.putExtra("order_id",order_id);
                                startActivity(intent);
                        }
                    });
                    sDialog.show();
                }
            }
        }else if("ing".equals(type)){
            // "ing" means a running order: finish icon, visible bubble, and any pending
            // unpaid-order prompt is closed.
            scanImg.setImageResource(R.mipmap.scan_finish);
            bubbleLayout.setVisibility(View.VISIBLE);
            if(sDialog!=null){
                sDialog.dismiss();
            }
            // Replaces the scan listener, so while an order runs the button opens the order's code
            // screen instead of scanning.
            scanImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainFragmentActivity.this, GymCodeActivity.class);
                    intent.putExtra("order_id",order_id);
                    startActivity(intent);
                }
            });
            startTime = start_time;
            // Cancels any tick already queued on DCount before posting the runnable again, so
            // repeated "ing" results keep one one-second loop instead of adding more.
            DCount.removeCallbacks(waiting);
            handler.post(waiting);
        }else if("normal".equals(type)){
            // "normal" (no pending order) resets the icon and hides the bubble and dialog.
            scanImg.setImageResource(R.mipmap.scan_start);
            bubbleLayout.setVisibility(View.GONE);
            if(sDialog!=null){
                sDialog.dismiss();
            }
            // Restores the scan behaviour by passing clicks to the activity's own onClick, undoing
            // the listener set for "ing".
            scanImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                      MainFragmentActivity.this.onClick(v);
                }
            });
        }
    }

    /**
     * Plain main-thread handler; its only use here is posting the first tick of the waiting
     * runnable.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Timer tick: it formats the time since startTime through DateUtil into DCount and reposts
     * itself on DCount every 1000 ms until removed.
     */
    Runnable waiting = new Runnable() {
        @Override
        public void run() {
            String diff = DateUtil.getTimeDifference(startTime);
            DCount.setText(diff);
            DCount.postDelayed(waiting, 1000);
        }
    };

    /**
     * Fixed list of the five fragment instances created as fields; pages are looked up by index
     * and never rebuilt.
     */
    private class MainAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments = new ArrayList<>();

        public MainAdapter(FragmentManager fm) {
            super(fm);
            // Page order is home, gym, gone, course, my (indices 0 to 4), which the tab views in
            // the layout must follow.
            fragments.add(mHomeFragment);
            fragments.add(mGymFragment);
            fragments.add(mGoneFragment);
            fragments.add(mCourseFragment);
            fragments.add(mMyFragment);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
    /**
     * Builds a fresh tip popup, shows it centred in the window that scanImg belongs to, and dims
     * the activity window until it is dismissed.
     */
    private void showTipWindow(){
        initShareTipPopwindow();
        tipWindow.showAtLocation(scanImg, Gravity.CENTER, 0, 0);
        //设置popupWindow可获取焦点
        tipWindow.setFocusable(true);
        //设置popupWindow可点击。
        tipWindow.setTouchable(true);
        tipWindow.setOutsideTouchable(false);
        //半透明背景
        ColorDrawable dw1 = new ColorDrawable(0xb0000000);
        tipWindow.setBackgroundDrawable(dw1);
        // Makes the activity window half transparent; the dismiss listener puts it back to fully
        // opaque.
        backgroundAlpaha(MainFragmentActivity.this,0.5f);
        tipWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpaha(MainFragmentActivity.this,1f);
            }
        });

    }

    //share_tip提示pop
    private View view;
    public void initShareTipPopwindow(){
        // Inflated again on each call, so each call replaces tipWindow with a new full-screen
        // popup.
        view = LayoutInflater.from(this).inflate(R.layout.share_tip_pop, null);
        //设置popupWindow布局
        tipWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ImageView closeImg = (ImageView) view.findViewById(R.id.close_img);
        // The close image is the dismiss control inside the popup, since outside touches are
        // turned off below.
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipWindow.dismiss();
            }
        });
        //设置popupWindow可获取焦点
        tipWindow.setFocusable(true);
        //设置popupWindow可点击。
        tipWindow.setTouchable(true);
        tipWindow.setOutsideTouchable(false);
        //半透明背景
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        tipWindow.setBackgroundDrawable(dw);
        // Restores full window alpha however the popup is closed.
        tipWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpaha(MainFragmentActivity.this,1f);
            }
        });
    }

    //设置窗口透明度
    public void backgroundAlpaha(Activity context, float bgAlpha){
        // Changes the whole activity window's alpha through its layout params and adds
        // FLAG_DIM_BEHIND; 1f restores it.
        WindowManager.LayoutParams lp =context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first Back press finishes the activity directly; repeated key events from holding the
        // key fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * 动态申请权限
     */
    private void requestPermission() {
        // All five permissions must already be granted for the FirstBean path; if any one is
        // missing, all five are requested together.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED)
        {

            // FirstBean is updated only on this already-granted path; the result callback below
            // only shows toasts.
            new FirstBean(this);
            FirstBean.updatePermissionBean(this);


        } else {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE: {
                // An empty result array means the request was interrupted, which is treated the
                // same as a denial.
                if (grantResults.length == 0) {
                    ToastUtil.showToast(this, "无法获取跑两步所需的权限, 请到系统设置开启");
                } else {
                    // One denied permission is enough for the toast; the break stops it from
                    // showing once per denial.
                    for (int i : grantResults) {
                        if (i == PackageManager.PERMISSION_DENIED) {
                            ToastUtil.showToast(this, "无法获取跑两步所需的权限, 请到系统设置开启");
                            break;
                        }
                    }
                }
            }
        }
    }
    /**
     * AndPermission callback for the camera request; request code 100 matches the one used in
     * onClick, and a failure does nothing.
     */
    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantedPermissions) {
            // 权限申请成功回调。
            if (requestCode == 100) {
                scanCode();
            } else if (requestCode == 101) {
                Toast.makeText(MainFragmentActivity.this, "您拒绝了相机权限，无法扫码", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {

        }
    };

    /**
     * Builds a new confirm dialog for each successful lookup and keeps it in qrDialog so
     * createOrder can close it after the order exists.
     */
    private void showQrCodeDialog(String business_name,final int business_id){
        Log.i("business_name1111111111",business_name);
            qrDialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE);
            qrDialog.setTitleText(business_name);
            qrDialog.setContentText("确定要开始健身吗？");
            qrDialog.setCancelText("取消");
            qrDialog.setConfirmText("确定");
            qrDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                   // Without a login the user is sent to LoginActivity with type 1 and request
                   // code 101, which onActivityResult checks for.
                   if(user_id==0){
                      ToastUtil.showToast(MainFragmentActivity.this,"登录后才可开启健身");
                      Intent intent = new Intent(MainFragmentActivity.this, LoginActivity.class);
                      intent.putExtra("type",1);
                      startActivityForResult(intent,101);
                   } else {
                       createOrder(user_id,business_id);
                   }
                }
            });
            qrDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                }
            });
            qrDialog.show();
    }

    public void checkOrder(){
        // GET query with the user_id read in onCreate; the outcome is reported through the
        // response "msg" field.
        String url = NetAdressCenter.adress + "order/checkOrder?user_id="+user_id;
        VolleyQuery mVolleyQuery = new VolleyQuery();
        mVolleyQuery.findObjectByVolley(url, "checkOrder", new VolleyJsonListener(this, VolleyJsonListener.jsonListener, VolleyJsonListener.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    String msg = result.getString("msg");
                    String data = result.getString("data");
                    int code = result.optInt("code");
                    // Only code 0 is handled; any other code is ignored without a message.
                    if (code == 0) {
                        // "normal" carries no order, so data is not parsed and 0 and an empty
                        // start time are passed.
                        if("normal".equals(msg)){
                            checkOrderShow(msg,0,"");
                        } else {
                            // For other states, data is a JSON object string holding order_id and
                            // start_time; a missing key throws JSONException and is only printed.
                            JSONObject subData = new JSONObject(data);
                            int order_id = subData.getInt("order_id");
                            String start_time = subData.getString("start_time");
                            checkOrderShow(msg,order_id,start_time);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Toast.makeText(MainFragmentActivity.this, VolleyErrorParse.parseVolleyError(error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    //根据扫描的二维码返回商户信息
    public void getGymByQRCode(String qr_code){
        // The scanned code is appended to the URL as it is, without encoding.
        String url = NetAdressCenter.adress + "gym/getGymByQRCode?qr_code="+qr_code;
        VolleyQuery mVolleyQuery = new VolleyQuery();
        mVolleyQuery.findObjectByVolley(url, "getGymByQRCode", new VolleyJsonListener(this, VolleyJsonListener.jsonListener, VolleyJsonListener.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    String msg = result.getString("msg");
                    String data = result.getString("data");
                    int code = result.optInt("code");
                    if (code == 0) {
                        // fastjson maps the data string into GymBean, whose name and id feed the
                        // confirm dialog.
                        GymBean gymBean = JSON.parseObject(data,GymBean.class);
                        showQrCodeDialog(gymBean.getBusiness_name(),gymBean.getBusiness_id());
                    } else {
                        ToastUtil.showToast(MainFragmentActivity.this,msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Toast.makeText(MainFragmentActivity.this, VolleyErrorParse.parseVolleyError(error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    //根据新的二维码返回商户信息
    public void getGymByNewQRCode(String code,String time,String sign){
        // Code, time and sign from dealDynamicsCode are sent as query parameters; the server's
        // reply is handled the same way as for static codes.
        String url = NetAdressCenter.adress + "gym/getGymByNewQRCode?code="+code+"&time="+time+"&sign="+sign;
        VolleyQuery mVolleyQuery = new VolleyQuery();
        mVolleyQuery.findObjectByVolley(url, "getGymByNewQRCode", new VolleyJsonListener(this, VolleyJsonListener.jsonListener, VolleyJsonListener.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    String msg = result.getString("msg");
                    String data = result.getString("data");
                    int code = result.optInt("code");
                    if (code == 0) {
                        GymBean gymBean = JSON.parseObject(data,GymBean.class);
                        showQrCodeDialog(gymBean.getBusiness_name(),gymBean.getBusiness_id());
                    } else {
                        ToastUtil.showToast(MainFragmentActivity.this,msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Toast.makeText(MainFragmentActivity.this, VolleyErrorParse.parseVolleyError(error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * POSTs a form to order/createOrder; the parameters shadow the fields of the same names, and
     * getParams captures them.
     */
    private void createOrder(final int user_id,final int business_id){
        RequestQueue requestQueue = MyApplication.getHttpQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, NetAdressCenter.adress + "order/createOrder", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    String msg = result.getString("msg");
                    int code = result.optInt("code");
                    if (code == 0) {
                            // Data is parsed only on success; order_id opens the order's code
                            // screen.
                            String data = result.getString("data");
                            JSONObject subData = new JSONObject(data);
                            int order_id = subData.getInt("order_id");
                            Intent intent = new Intent(MainFragmentActivity.this, GymCodeActivity.class);
                            intent.putExtra("order_id",order_id);
                            startActivity(intent);
                            // Closes the confirm dialog only once the order exists; on a non-zero
                            // code the dialog stays open and the message is shown.
                            qrDialog.dismiss();
                    } else {
                        ToastUtil.showToast(MainFragmentActivity.this,msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showToast(MainFragmentActivity.this,"网络异常");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends this map form-encoded as the POST body, with both ids converted to
                // strings.
                Map<String, String> map = new HashMap<String, String>();
                map.put("user_id",user_id+"");
                map.put("business_id",business_id+"");
                return map;
            }
        };

        requestQueue.add(stringRequest);

    }
    String jingdu,weidu;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the result code must be 101 from the login flow, and then this
        // activity finishes.
        if(requestCode==101&&resultCode==101){
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, such as after the pay or code screens, so the
        // button state follows the server's order state.
        if(user_id!=0){
            checkOrder();//每次回到页面时判断当前用户是否有未结束的订单
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Waits for the first gain of window focus, when the window is on screen, and shows the
        // home fragment's tip only once per activity instance.
        if(hasFocus&&!tipIsShow){
            mHomeFragment.showTipWindow();
            tipIsShow = true;
        }
    }
}
