/*
 * Shows a running gym order and lets the user end it. onCreate reads order_id from the launching
 * Intent, loads the order from the server, shows the first four characters of its random_code and
 * starts a timer that updates every second from start_time. The finish button first asks the
 * server whether the order may end, and showDialog picks a dialog from that answer. The order then
 * ends by one of three routes: a user POST, a static QR code, or a dynamic QR code sent with a
 * time and a sign. Each success opens GymPayActivity with the same order_id and closes this
 * screen.
 */
package plb.qdlcz.com.qmplb.gym.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.netease.scan.IScanModuleCallBack;
import com.netease.scan.QrScan;
import com.netease.scan.ui.CaptureActivity;
import com.netease.scan.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import plb.qdlcz.com.qmplb.MyApplication;
import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.login.bean.UserBean;
import plb.qdlcz.com.qmplb.net.NetAdressCenter;
import plb.qdlcz.com.qmplb.net.VolleyErrorParse;
import plb.qdlcz.com.qmplb.net.VolleyJsonListener;
import plb.qdlcz.com.qmplb.net.VolleyQuery;
import plb.qdlcz.com.qmplb.tools.DateUtil;
import plb.qdlcz.com.qmplb.tools.MD5;

/**
 * One onClick handles the back layout, the continue button and the finish button, dispatching on
 * view id.
 */
public class GymCodeActivity extends Activity implements View.OnClickListener {

    private LinearLayout BackLayout;
    private TextView HeaderTitle;
    /**
     * Stays -1 when the Intent has no order_id extra; that -1 is then sent unchanged in every
     * request.
     */
    private int order_id = -1;
    /**
     * Read once from UserBean in onCreate and used by isCanFinish and finishOrderByUser.
     */
    private int user_id;
    private TextView mCode_1;
    private TextView mCode_2;
    private TextView mCode_3;
    private TextView mCode_4;
    private TextView mDataCount;
    private Button mContinueBtn;
    private Button mFinishBtn;
    /**
     * Taken from the scanner callback's context so the same capture screen can be restarted after
     * an empty result or finished otherwise.
     */
    private CaptureActivity mCaptureContext;
    private UserBean userBean;
    /**
     * Holds the dialog most recently built by showDialog; the warning dialog's listeners dismiss
     * through this field rather than through their argument.
     */
    private SweetAlertDialog sDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.gym_code_layout);
        order_id = getIntent().getIntExtra("order_id", -1);
        userBean = new UserBean(this);
        user_id = userBean.getUser_id();
        // bindViews must run first: initListener attaches listeners to the views it finds, and
        // getOrderById's callback writes into the code and timer views.
        bindViews();
        initListener();
        getOrderById(order_id);
    }

    private void bindViews() {
        mDataCount = (TextView) findViewById(R.id.dataCount);

        mCode_1 = (TextView) findViewById(R.id.code_1);
        mCode_2 = (TextView) findViewById(R.id.code_2);
        mCode_3 = (TextView) findViewById(R.id.code_3);
        mCode_4 = (TextView) findViewById(R.id.code_4);

        mContinueBtn = (Button) findViewById(R.id.continueBtn);
        mFinishBtn = (Button) findViewById(R.id.finishBtn);
        //调用头部组件
        BackLayout = (LinearLayout) findViewById(R.id.backLayout);
        HeaderTitle = (TextView) findViewById(R.id.header_title);
        HeaderTitle.setText("健身中");
    }

    private void initListener() {
        mContinueBtn.setOnClickListener(this);
        mFinishBtn.setOnClickListener(this);
        BackLayout.setOnClickListener(this);
    }

    /**
     * Used only to post the first run of waiting; later runs are rescheduled on mDataCount itself.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Each run recomputes the elapsed text from startTime through DateUtil and reposts itself 1000
     * ms later. The ticking therefore continues until onDestroy removes the callback.
     */
    Runnable waiting = new Runnable() {

        @Override
        public void run() {

            String diff = DateUtil.getTimeDifference(startTime);
            mDataCount.setText(diff);
            mDataCount.postDelayed(waiting, 1000);

        }

    };
    /**
     * Set in getOrderById just before waiting is first posted, so the timer never runs without a
     * start time.
     */
    private String startTime;

    /**
     * Chooses a dialog from the server flags. If is_finish is "Y", a pay prompt is shown. If
     * is_finish is "N" and is_can is "Y", a confirm-end dialog with the server's reason is shown,
     * which calls finishOrderByUser. If both are "N", a warning offers to scan a code. Any other
     * combination shows nothing.
     */
    private void showDialog(String is_can, String is_finish, String reason) {
        if ("Y".equals(is_finish)) {
            sDialog = new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE);
            sDialog.setTitleText("支付提示");
            sDialog.setContentText("订单已结束，快速支付吧~");
            sDialog.setConfirmText("去支付");
            sDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    //跳转到支付页面
                    Intent intent = new Intent(GymCodeActivity.this, GymPayActivity.class);
                    intent.putExtra("order_id", order_id);
                    startActivity(intent);
                    // Closing here removes this screen from the back stack, so going back from
                    // payment does not return to the timer.
                    GymCodeActivity.this.finish();
                }
            });
            sDialog.show();
        } else if ("N".equals(is_finish)) {
            if ("Y".equals(is_can)) {
                sDialog = new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE);
                sDialog.setTitleText("结束提示");
                sDialog.setContentText(reason);
                sDialog.setCancelText("取消");
                sDialog.setConfirmText("结束");
                sDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // The dialog is not dismissed here; on success finishOrderByUser closes
                        // the whole activity.
                        finishOrderByUser(user_id, order_id);
                    }
                });
                sDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                });
                sDialog.show();
            } else if ("N".equals(is_can)) {
                sDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
                sDialog.setTitleText("未满3小时");
                sDialog.setContentText("请等待商家结束订单或扫码结束");
                sDialog.setConfirmText("扫码结束");
                sDialog.setCancelText("取消");
                sDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // The dialog is dismissed before the scanner opens so it is not still
                        // showing when scanning returns.
                        sDialog.dismiss();
                        scanCode();

                    }
                });
                sDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sDialog.dismiss();
                    }
                });
                sDialog.show();
            }
        }
    }

    private void scanCode() {
        // Sorts decoded results by length. A 32-character result is rejected as a regular code. A
        // 73-character result is a static code. A result of 92 or more characters is a dynamic
        // code. Any other length is invalid.
        QrScan.getInstance().launchScan(this,
                new IScanModuleCallBack() {
                    @Override
                    public void OnReceiveDecodeResult(Context context, final String result) {
                        mCaptureContext = (CaptureActivity) context;
                        // An empty decode keeps the user on the capture screen by restarting the
                        // scan instead of closing it.
                        if(result.equals("")){
                            Toast.makeText(GymCodeActivity.this, "扫码失败", Toast.LENGTH_SHORT).show();
                            QrScan.getInstance().restartScan(mCaptureContext);
                        }else{
                            // Every non-empty result closes the scanner before it is checked, so
                            // an invalid code needs a new scan started from the dialog.
                            QrScan.getInstance().finishScan(mCaptureContext);
                            if (result.length() == 32) {
                                ToastUtil.showToast(GymCodeActivity.this, "常规二维码不能自主结束");
                            } else if (result.length() == 73) {
                                String header = result.substring(0, 35);
                                if ("https://www.gymcodes.example/qrcode".equals(header)) {
                                    String code = result.substring(41, result.length());
                                    finishOrderByStaticCode(code);
                                } else {
                                    ToastUtil.showToast(getApplicationContext(), "无效的二维码");
                                }
                            } else if (result.length() >= 92) {
                                Log.i("result----", result + "length:" + result.length());
                                String header = result.substring(0, 35);
                                Log.i("header---", header);

                                if ("https://www.gymcodes.example/qrcode".equals(header)) {
                                    Log.i("header---left---", result.substring(35, result.length()));
                                    String code = result.substring(41, 73);
                                    String time = result.substring(79, result.length());
                                    Log.i("header---code---", code);
                                    Log.i("header---time---", time);
                                    // The sign is built on the device by applying MD5.encrypt
                                    // twice to code followed by time. It is sent with both values
                                    // so the server can compare.
                                    String sign = MD5.encrypt(MD5.encrypt(code + time + ""));
                                    Log.i("header---sign--", sign);
                                    finishOrderByQrCode(code, time, sign);
                                } else {
                                    ToastUtil.showToast(getApplicationContext(), "无效的二维码");
                                }

                            } else {
                                ToastUtil.showToast(getApplicationContext(), "无效的二维码");
                            }
                        }


                    }
                }
        );
    }

    @Override
    public void onClick(View v) {
        // Continue and back both just close this screen without sending any request.
        switch (v.getId()) {
            case R.id.backLayout:
                this.finish();
                break;
            case R.id.continueBtn:
                this.finish();
                break;
            case R.id.finishBtn:
                // The finish button never ends the order directly; the server's isCanFinish answer
                // decides which dialog the user sees.
                isCanFinish(user_id, order_id);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the running time ticking once the screen is gone.
        mDataCount.removeCallbacks(waiting);
    }

    // 查询订单信息
    public void getOrderById(int order_id) {
        String url = NetAdressCenter.adress + "order/getOrderById?order_id=" + order_id;
        VolleyQuery.findObjectByVolley(url, "getOrderById", new VolleyJsonListener(this, VolleyJsonListener.jsonListener, VolleyJsonListener.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    // getString throws JSONException if msg or data is missing. It is caught
                    // below, leaving the code boxes empty and the timer stopped.
                    String msg = result.getString("msg");
                    String data = result.getString("data");
                    int code = result.optInt("code");

                    if (code == 0) {
                        // Here data arrives as a JSON string and is parsed a second time.
                        // isCanFinish instead reads data directly as an object.
                        JSONObject orderData = new JSONObject(data);
                        int order_id = orderData.getInt("order_id");
                        startTime = orderData.getString("start_time");
                        String random_code = orderData.getString("random_code");
                        // Only the first four characters are shown, one per box: "7X2Q9" shows 7,
                        // X, 2 and Q. random_code needs at least four characters for getChars.
                        char[] codes = new char[4];
                        random_code.getChars(0, 4, codes, 0);
                        mCode_1.setText(codes[0] + "");
                        mCode_2.setText(codes[1] + "");
                        mCode_3.setText(codes[2] + "");
                        mCode_4.setText(codes[3] + "");
                        handler.post(waiting);
                    } else {
                        ToastUtil.showToast(GymCodeActivity.this, msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Toast.makeText(GymCodeActivity.this, VolleyErrorParse.parseVolleyError(error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 结束订单 - 动态码
    public void finishOrderByQrCode(String code, String time, String sign) {
        String url = NetAdressCenter.adress + "order/finishOrderByQrCode?code=" + code + "&time=" + time + "&sign=" + sign + "&order_id=" + order_id;
        VolleyQuery.findObjectByVolley(url, "finishOrderByQrCode", new VolleyJsonListener(this, VolleyJsonListener.jsonListener, VolleyJsonListener.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    String msg = result.getString("msg");
                    String data = result.getString("data");
                    int code = result.optInt("code");

                    // Only code 0 counts as success; optInt yields 0 when code is absent, so a
                    // response without code also takes this path.
                    if (code == 0) {
                        //成功,跳转到支付页面
                        ToastUtil.showToast(GymCodeActivity.this, "订单结束成功");
                        Intent intent = new Intent(GymCodeActivity.this, GymPayActivity.class);
                        intent.putExtra("order_id", order_id);
                        startActivity(intent);
                        GymCodeActivity.this.finish();
                    } else {
                        ToastUtil.showToast(GymCodeActivity.this, msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Toast.makeText(GymCodeActivity.this, VolleyErrorParse.parseVolleyError(error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 结束订单 - 静态码
    public void finishOrderByStaticCode(String code) {
        String url = NetAdressCenter.adress + "order/finishOrderByStaticCode?code=" + code + "&order_id=" + order_id;
        VolleyQuery.findObjectByVolley(url, "finishOrderByStaticCode", new VolleyJsonListener(this, VolleyJsonListener.jsonListener, VolleyJsonListener.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    String msg = result.getString("msg");
                    String data = result.getString("data");
                    int code = result.optInt("code");

                    // As with the dynamic route, success sends the user to GymPayActivity with
                    // this screen's order_id and closes this screen.
                    if (code == 0) {
                        //成功,跳转到支付页面
                        ToastUtil.showToast(GymCodeActivity.this, "订单结束成功");
                        Intent intent = new Intent(GymCodeActivity.this, GymPayActivity.class);
                        intent.putExtra("order_id", order_id);
                        startActivity(intent);
                        GymCodeActivity.this.finish();
                    } else {
                        ToastUtil.showToast(GymCodeActivity.this, msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Toast.makeText(GymCodeActivity.this, VolleyErrorParse.parseVolleyError(error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 结束订单之前的判断
    public void isCanFinish(int user_id, int order_id) {
        String url = NetAdressCenter.adress + "order/isCanFinish?order_id=" + order_id + "&user_id=" + user_id;
        VolleyQuery.findObjectByVolley(url, "isCanFinish", new VolleyJsonListener(this, VolleyJsonListener.jsonListener, VolleyJsonListener.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    String msg = result.getString("msg");
                    int code = result.optInt("code");
                    if (code == 0) {
                        JSONObject data = result.getJSONObject("data");
                        String reason = data.getString("reason");
                        String is_can = data.getString("is_can");
                        String is_finish = data.getString("is_finish");
                        // The three strings go straight to showDialog, which compares them only
                        // against "Y" and "N".
                        showDialog(is_can, is_finish, reason);
                    } else {
                        ToastUtil.showToast(GymCodeActivity.this, msg);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Toast.makeText(GymCodeActivity.this, VolleyErrorParse.parseVolleyError(error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 满3个小时-用户结束订单
    private void finishOrderByUser(final int user_id, final int order_id) {
        RequestQueue requestQueue = MyApplication.getHttpQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, NetAdressCenter.adress + "order/finishOrderByUser",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        JSONObject Jresult;
                        try {
                            Jresult = new JSONObject(s);
                            String msg = Jresult.getString("msg");
                            int code = Jresult.optInt("code");
                            // As in the other finish routes, code 0 opens payment with the
                            // order_id passed in and closes this screen; the server's msg is shown
                            // in both branches.
                            if (code == 0) {
                                //成功,跳转到支付页面
                                ToastUtil.showToast(GymCodeActivity.this, msg);
                                Intent intent = new Intent(GymCodeActivity.this, GymPayActivity.class);
                                intent.putExtra("order_id", order_id);
                                startActivity(intent);
                                GymCodeActivity.this.finish();
                            } else {
                                ToastUtil.showToast(GymCodeActivity.this, msg);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showToast(GymCodeActivity.this, "网络异常");
                    }
                }) {
            // Builds the form body with both ids as decimal strings; a user_id of 12 and an
            // order_id of -1 become "12" and "-1".
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("user_id", user_id + "");
                map.put("order_id", order_id + "");
                return map;
            }
        };
        // Adding the request to the queue is what sends it; the response handlers run later with
        // the final user_id and order_id captured here.
        requestQueue.add(stringRequest);
    }
}
