/*
 * Shows one course, chosen by the courseId intent extra, and lets the user buy it with WeChat Pay
 * or Alipay. onCreate fetches the course. Its reply fills the views and then asks for the best
 * coupon, which sets receiverId and overwrites the shown amount. Tapping the pay button posts
 * buyCourse with that receiverId. An order that comes back in FINISH state opens
 * CoursePaySuccessActivity; otherwise PAY_WAY picks the wxPay or aliPay request to get signed
 * payment data. WeChat data is handed to the WeChat app, while the Alipay string is paid on a
 * worker thread whose result returns to the main thread through mHandler.
 */
package plb.qdlcz.com.qmplb.course.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.scan.util.ToastUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import plb.qdlcz.com.qmplb.MyApplication;
import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.course.adapter.CourseTagAdapter;
import plb.qdlcz.com.qmplb.course.bean.CourseItemBean;
import plb.qdlcz.com.qmplb.course.bean.CourseOrderBean;
import plb.qdlcz.com.qmplb.gym.alipay.PayResult;
import plb.qdlcz.com.qmplb.gym.bean.CouponBean;
import plb.qdlcz.com.qmplb.gym.bean.WechatModel;
import plb.qdlcz.com.qmplb.login.bean.UserBean;
import plb.qdlcz.com.qmplb.net.NetAdressCenter;
import plb.qdlcz.com.qmplb.net.VolleyErrorParse;
import plb.qdlcz.com.qmplb.net.VolleyJsonListener;
import plb.qdlcz.com.qmplb.net.VolleyQuery;
import plb.qdlcz.com.qmplb.tools.HorizontalListView;

/**
 * Keeps the page state shared by the network callbacks and click listeners: the chosen PAY_WAY,
 * the coupon's receiverId and the course id. Each request method reads these fields when it runs,
 * not when it was set up.
 */
public class CourseBuyActivity extends Activity {
    private LinearLayout BackLayout;
    private TextView HeaderTitle;
    private UserBean userBean;
    /**
     * Comes from the intent in onCreate, falling back to 0 when the extra is missing. It is sent
     * by buyCourse and passed on to the success screen by both success paths.
     */
    private Integer courseId;
    private SimpleDraweeView coachLogo,courseImg;
    private TextView coachName,businessName,courseName,joinNum,courseType,courseOriginalPrice,coursePrice,distance,courseTime;
    private HorizontalListView tagList;
    private ImageView imgWechatChoice,imgAlipayChoice;
    //默认微信支付
    private String PAY_WAY="WECHAT";
    private Double orderMoney;
    private LinearLayout couponLayout,wechatLayout,alipayLayout;
    private CardView payChoiceLayout;
    private TextView tvDiscountMoney,tvPayMoney,tvPay,tvReduceMoney;
    /**
     * Stays -1 until a coupon reply supplies one. buyCourse sends whatever value it holds at tap
     * time, so a tap before that reply sends "-1".
     */
    private int receiverId=-1;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            //沉浸式状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //状态栏使用深色图标
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.course_buy_layout);
        userBean=new UserBean(this);
        // getIntExtra returns 0 when the extra is absent, so the course request then asks for
        // courseId=0.
        courseId=getIntent().getIntExtra("courseId",0);
        getSingleCourseInfo(courseId);
        // init must run before setPayWayChoice, because that method toggles the check images that
        // init binds; called earlier, those fields would still be null.
        init();
        setPayWayChoice(PAY_WAY);
        // Asks for phone-state and storage permissions up front; the result handler's message ties
        // them to the Alipay SDK.
        requestPermission();
    }

    /**
     * Binds every view used later and wires the back button and the two payment rows. The pay
     * button gets its listener only in setCourseInfo, so tapping it does nothing until course data
     * has arrived.
     */
    private void init(){
        BackLayout=findViewById(R.id.backLayout);
        BackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        HeaderTitle=findViewById(R.id.header_title);
        HeaderTitle.setText("课程购买");

        coachLogo=findViewById(R.id.coach_logo);
        courseImg=findViewById(R.id.course_img);
        coachName=findViewById(R.id.coach_name);
        businessName=findViewById(R.id.business_name);
        courseName=findViewById(R.id.course_name);
        joinNum=findViewById(R.id.join_num);
        courseType=findViewById(R.id.course_type);
        courseOriginalPrice=findViewById(R.id.course_original_price);
        coursePrice=findViewById(R.id.course_price);
        distance=findViewById(R.id.distance);
        courseTime=findViewById(R.id.course_time);
        tagList=findViewById(R.id.tag_list);
        tvDiscountMoney=findViewById(R.id.tv_discount_money);
        tvPayMoney=findViewById(R.id.tv_pay_money);
        tvPay=findViewById(R.id.tv_pay);
        payChoiceLayout=findViewById(R.id.pay_choice_layout);
        couponLayout=findViewById(R.id.coupon_layout);
        wechatLayout=findViewById(R.id.wechat_layout);
        alipayLayout=findViewById(R.id.alipay_layout);
        imgWechatChoice=findViewById(R.id.img_wechat_choice);
        imgAlipayChoice=findViewById(R.id.img_alipay_choice);
        tvReduceMoney=findViewById(R.id.reduceMoney);
        wechatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPayWayChoice("WECHAT");
            }
        });
        alipayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPayWayChoice("ALIPAY");
            }
        });
    }

    /**
     * Any value other than WECHAT, including null, selects Alipay. PAY_WAY therefore only ever
     * holds one of the two strings, and exactly one check image is visible.
     */
    private void setPayWayChoice(String payWay){
        if ("WECHAT".equals(payWay)){
            imgAlipayChoice.setVisibility(View.GONE);
            imgWechatChoice.setVisibility(View.VISIBLE);
            PAY_WAY="WECHAT";
        }else {
            imgWechatChoice.setVisibility(View.GONE);
            imgAlipayChoice.setVisibility(View.VISIBLE);
            PAY_WAY="ALIPAY";
        }
    }

    /**
     * Fills the page from the fetched course and sets up the payment controls. A price of exactly
     * 0 relabels the button and hides the payment choice. The last call starts the coupon lookup
     * with the same price.
     */
    private void setCourseInfo(CourseItemBean courseItemBean){
        courseImg.setImageURI(courseItemBean.getCourseMainImg());
        coachName.setText(courseItemBean.getCoachName());
        coachLogo.setImageURI(courseItemBean.getCoachLogo());
        businessName.setText(courseItemBean.getBusinessName());
        // When the distance is null, the view keeps the text it already has.
        if (courseItemBean.getDistance()!=null){
            distance.setText(courseItemBean.getDistance());
        }
        courseName.setText(courseItemBean.getCourseName());
        // A course type other than GROUP, ONE or TWO leaves the view's existing text unchanged.
        if ("GROUP".equals(courseItemBean.getCourseType())){
            courseType.setText("团课 | "+courseItemBean.getCoursePeople()+"人");
        }
        else if ("ONE".equals(courseItemBean.getCourseType())){
            courseType.setText("一对一");
        }else if("TWO".equals(courseItemBean.getCourseType())){
            courseType.setText("一对二");
        }
        //添加删除线
        courseOriginalPrice.setText("￥"+courseItemBean.getCourseOriginalPrice());
        courseOriginalPrice.getPaint().setAntiAlias(true);
        // ORs in the strike-through flag so the paint's existing flags, including the
        // anti-aliasing set just above, are kept.
        courseOriginalPrice.getPaint().setFlags(courseOriginalPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        if (courseItemBean.getCoursePrice()==0D){
            //免费
            coursePrice.setText("免费");
        }else {
            coursePrice.setText("￥"+courseItemBean.getCoursePrice());
        }
        // The time row is hidden when there is no time and shown again otherwise, so the view's
        // state always follows the latest data.
        if (courseItemBean.getCourseTime()==null){
            courseTime.setVisibility(View.GONE);
        }else {
            courseTime.setVisibility(View.VISIBLE);
            courseTime.setText(courseItemBean.getCourseTime());
        }

        joinNum.setText("已报名"+courseItemBean.getJoinNum()+"人");

        if (courseItemBean.getCourseSigns()!=null){
            // A sign list such as "a,b" becomes two tags. When signs are null, no adapter is set
            // and the list stays empty.
            String[] signs=courseItemBean.getCourseSigns().split(",");
            List<String> signList= Arrays.asList(signs);
            CourseTagAdapter courseTagAdapter=new CourseTagAdapter(this,signList);
            tagList.setAdapter(courseTagAdapter);
        }

        // The Double is appended as is, so a price of 99.0 shows as "99.0元". A later coupon reply
        // may replace this text with the reduced amount.
        tvPayMoney.setText(courseItemBean.getCoursePrice()+"元");
        if (courseItemBean.getCoursePrice()==0D){
            //免费
            tvPay.setText("免费参加");
            payChoiceLayout.setVisibility(View.GONE);
        }else{
            tvPay.setText("支付");
            payChoiceLayout.setVisibility(View.VISIBLE);
        }

        // receiverId is read when the button is tapped, not when the listener is set, so a coupon
        // reply that arrives afterwards still takes effect.
        tvPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyCourse(receiverId);
            }
        });
        getAvailableCouponByType(courseItemBean.getCoursePrice());
    }

    public IWXAPI iwxapi; //微信支付相关api
    //微信支付
    private void wechatPay(WechatModel wechatModel){
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID",true); //初始化微信api
        iwxapi.registerApp("YOUR_WECHAT_APP_ID"); //注册appid  appid可以在开发平台获取
        PayReq request = new PayReq();
        request.appId = wechatModel.getAppid();
        request.partnerId = wechatModel.getPartnerid();
        request.prepayId = wechatModel.getPrepayid();
        // Fixed constant used for app payments instead of a value taken from the reply.
        request.packageValue = "Sign=WXPay";
        request.nonceStr= wechatModel.getNoncestr();
        request.timeStamp= wechatModel.getTimestamp();
        request.sign= wechatModel.getSign();
        iwxapi.sendReq(request);//发送调起微信的请求
    }

    //支付宝支付
    private static final int SDK_PAY_FLAG = 1;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        String tradeNo ;
                        try {
                            // The JSON must parse before the toast, navigation and finish run. If
                            // resultInfo is not JSON or lacks either key, the exception is only
                            // printed and the user stays on this page with no message.
                            tradeNo = new JSONObject(resultInfo).getJSONObject("alipay_trade_app_pay_response").getString("trade_no");
                            ToastUtil.showToast(CourseBuyActivity.this,"订单支付成功");
                            Intent intent=new Intent(CourseBuyActivity.this,CoursePaySuccessActivity.class);
                            intent.putExtra("courseId",courseId);
                            startActivity(intent);
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else if (TextUtils.equals(resultStatus, "8000") || TextUtils.equals(resultStatus, "6004")) {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        ToastUtil.showToast(CourseBuyActivity.this, "支付结果确认中");
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        ToastUtil.showToast(CourseBuyActivity.this,"支付已取消");
                    } else {
                        ToastUtil.showToast(CourseBuyActivity.this, "支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        };
    };

    private static final int PERMISSIONS_REQUEST_CODE = 1002;
    //需要申请的运行时权限
    private void requestPermission(){
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED
                ||ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE},PERMISSIONS_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE: {
                if (grantResults.length==0){
                    ToastUtil.showToast(this,"无法获取支付宝 SDK 所需的权限, 请到系统设置开启");
                }else {
                    for (int i:grantResults){
                        if (i== PackageManager.PERMISSION_DENIED){
                            ToastUtil.showToast(this,"无法获取支付宝 SDK 所需的权限, 请到系统设置开启");
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread. The result map
     * is posted to mHandler with what set to SDK_PAY_FLAG, and handleMessage reads it on the main
     * thread.
     */
    public void payV2(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(CourseBuyActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    //获取课程信息
    public void getSingleCourseInfo(int courseId){
        // courseId is appended as a query parameter, for example courseId=0 when the intent had no
        // extra.
        String url= NetAdressCenter.adress+"courseUser/getSingleCourseInfo"+"?courseId="+courseId;
        VolleyQuery volleyQuery=new VolleyQuery();
        volleyQuery.findObjectByVolley(url, "getSingleCourseInfo", new VolleyJsonListener(CourseBuyActivity.this, VolleyJsonListener.jsonListener, VolleyJsonListener.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                // On code 0 the data string is parsed into CourseItemBean, which drives the whole
                // page; any other code shows the server's msg. A missing msg or data key throws
                // JSONException, which is only printed.
                try {
                    String msg=result.getString("msg");
                    String data=result.getString("data");
                    Log.i("data----",data);
                    int code=result.optInt("code");
                    if(code==0){
                        // 请求成功
                        CourseItemBean courseItemBean=JSON.parseObject(data,CourseItemBean.class);
                        setCourseInfo(courseItemBean);
                        // This is set after setCourseInfo has already started the coupon lookup,
                        // which takes the price as its own argument.
                        orderMoney=courseItemBean.getCoursePrice();
                    }else{
                        // 请求数据异常
                        ToastUtil.showToast(CourseBuyActivity.this,msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onMyError(VolleyError error) {
                Toast.makeText(CourseBuyActivity.this, VolleyErrorParse.parseVolleyError(error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    //购买课程
    private void buyCourse(final Integer receiverId){
        // Posts courseId, userId and receiverId as form fields. On code 0 the returned order is
        // checked: FINISH opens the success screen and closes this one; any other state sends the
        // order id to the selected payment path.
        RequestQueue requestQueue = MyApplication.getHttpQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, NetAdressCenter.adress+"courseUser/buyCourse",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject result=new JSONObject(response);
                            String msg=result.getString("msg");
                            String data=result.getString("data");
                            int code=result.optInt("code");
                            if(code== 0){
                                // 请求成功
                                CourseOrderBean courseOrderBean=JSON.parseObject(data,CourseOrderBean.class);
                                // Checked before PAY_WAY, so a finished order never starts either
                                // payment SDK.
                                if ("FINISH".equals(courseOrderBean.getOrderState())){
                                    //支付成功
                                    Intent intent=new Intent(CourseBuyActivity.this,CoursePaySuccessActivity.class);
                                    intent.putExtra("courseId",courseId);
                                    startActivity(intent);
                                    finish();
                                }else if("WECHAT".equals(PAY_WAY)){
                                    //微信
                                    wechatOrder(courseOrderBean.getOrderId());
                                }else {
                                    //支付宝
                                    AliPayOrder(courseOrderBean.getOrderId());
                                }
                            }else{
                                // 请求数据异常
                                ToastUtil.showToast(CourseBuyActivity.this,msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("error------",error.toString());
                ToastUtil.showToast(CourseBuyActivity.this,"网络异常");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                // This uses the courseId field, not a parameter, so it always matches the course
                // shown on the page.
                map.put("courseId",""+ courseId);
                map.put("userId",""+ userBean.getUser_id());
                // With no coupon found, the field's default sends the text "-1".
                map.put("receiverId",""+String.valueOf(receiverId));
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    //支付宝支付
    private void AliPayOrder(final int order_id){
        // Asks the server for a signed Alipay order string for the given order id and passes it to
        // payV2 unchanged. A non-zero code shows msg, and no payment starts.
        RequestQueue requestQueue = MyApplication.getHttpQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,NetAdressCenter.adress+"courseUser/aliPay",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject result=new JSONObject(response);
                            String msg=result.getString("msg");
                            // data is read only after the code check, so an error reply without
                            // data still shows its msg.
                            int code=result.optInt("code");
                            if(code== 0){
                                // 请求成功
                                String data=result.getString("data");
                                payV2(data);
                            }else{
                                // 请求数据异常
                                ToastUtil.showToast(CourseBuyActivity.this,msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showToast(CourseBuyActivity.this,"网络异常");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("orderId",""+ order_id);
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    //微信支付
    private void wechatOrder(final int order_id){
        // Same exchange as AliPayOrder but against wxPay. On code 0 the data is parsed into
        // WechatModel, whose fields are copied into the WeChat request.
        RequestQueue requestQueue = MyApplication.getHttpQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,NetAdressCenter.adress+"courseUser/wxPay",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject result=new JSONObject(response);
                            String msg=result.getString("msg");
                            int code=result.optInt("code");
                            if(code== 0){
                                // 请求成功
                                String data=result.getString("data");
                                WechatModel wechatModel=JSON.parseObject(data,WechatModel.class);
                                wechatPay(wechatModel);
                            }else{
                                // 请求数据异常
                                ToastUtil.showToast(CourseBuyActivity.this,msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showToast(CourseBuyActivity.this,"网络异常");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("orderId",""+ order_id);
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }
    //获取优惠券
    public void getAvailableCouponByType(final Double orderMoney){
        // orderMoney is appended as the Double's text, for example orderMoney=99.0, together with
        // the user id and the COUPON type.
        String url= NetAdressCenter.adress+"coupon/getAvailableCouponByType?userId="+userBean.getUser_id()+"&couponType=COUPON"+"&orderMoney="+orderMoney;
        VolleyQuery volleyQuery=new VolleyQuery();
        volleyQuery.findObjectByVolley(url, "getAvailableCouponByType", new VolleyJsonListener(CourseBuyActivity.this, VolleyJsonListener.jsonListener, VolleyJsonListener.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                // The data is read as a single CouponBean. When it is present, it sets the
                // receiverId used by the next purchase and rewrites the three money labels. When
                // it parses to null, the labels and receiverId keep their earlier values.
                try {
                    String msg=result.getString("msg");
                    String data=result.getString("data");
                    Log.i("data----",data);
                    int code=result.optInt("code");
                    if(code==0){
                        // 请求成功
                        CouponBean couponBean=JSON.parseObject(data, CouponBean.class);
                        if (couponBean!=null){
                            // This replaces the -1 default, so a tap made after this reply sends
                            // the coupon's receiver id to buyCourse.
                            receiverId=couponBean.getReceiver_id();
                            // The threshold and reduction are shown as returned; only the pay
                            // amount below is computed on the device.
                            tvReduceMoney.setText("满"+couponBean.getFull_money()+"元减"+couponBean.getReduce_money());
                            tvDiscountMoney.setText("优惠"+couponBean.getReduce_money());
                            // The orderMoney here is the method parameter, which shadows the
                            // field. With a price of 99.0 and a reduction of 10.0, this shows
                            // "89.0元" and replaces the full price written by setCourseInfo().
                            // A coupon above the price leaves "0.0元", as the server charges.
                            tvPayMoney.setText(BigDecimal.valueOf(orderMoney).subtract(BigDecimal.valueOf(couponBean.getReduce_money())).max(BigDecimal.valueOf(0.0))+"元");
                        }
                    }else{
                        // 请求数据异常
                        ToastUtil.showToast(CourseBuyActivity.this,msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onMyError(VolleyError error) {
                Toast.makeText(CourseBuyActivity.this, VolleyErrorParse.parseVolleyError(error), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
