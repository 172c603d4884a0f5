/*
 * A form that submits a complaint or suggestion about a business or order. The intent supplies the
 * report type, a header title, business and order details; the title is shown once the views are
 * bound. Submit runs check, which rejects blank text and text shorter than six characters, then
 * calls addReport. addReport posts the user id, order id, type and text to Report/addReport. On a
 * code-0 reply the screen shows a toast and closes; otherwise it stays open.
 */
package plb.qdlcz.com.qmplb.gym.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.netease.scan.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import plb.qdlcz.com.qmplb.MyApplication;
import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.login.bean.UserBean;
import plb.qdlcz.com.qmplb.net.NetAdressCenter;

public class TousuActivity extends Activity {
    private LinearLayout BackLayout;
    private TextView HeaderTitle;


    /**
     * Sent to the server as the report type; 0 when the intent has no "type" extra.
     */
    private int type;
    private String type_eng;
    private int business_id;
    private String business_name;
    private int order_id;
    private String order_num;
    /**
     * Created in onCreate and read on each submit for the user's id, name and nick name.
     */
    private UserBean userBean;

    private EditText Content;
    private Button Submit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.tousu_layout);
        Intent intent = getIntent();
        // Int extras fall back to 0 and string extras to null when the launching intent omits
        // them.
        type = intent.getIntExtra("type", 0);
        type_eng = intent.getStringExtra("type_eng");
        business_id = intent.getIntExtra("business_id", 0);
        business_name = intent.getStringExtra("business_name");
        order_id = intent.getIntExtra("order_id", 0);
        order_num = intent.getStringExtra("order_num");


        // The views must be bound before the title is set, because HeaderTitle is null until
        // bindview runs.
        bindview();
        HeaderTitle.setText(type_eng);


        userBean = new UserBean(this);


    }

    private void bindview() {
        BackLayout = (LinearLayout) findViewById(R.id.backLayout);
        HeaderTitle = (TextView) findViewById(R.id.header_title);

        BackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        Content = (EditText) findViewById(R.id.content);

        Submit = (Button) findViewById(R.id.submit);
        Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check();
            }
        });
    }

    /**
     * 检查
     */
    private void check() {
        // The text is trimmed first, so spaces alone count as empty and leading or trailing spaces
        // do not count toward the length.
        String content = Content.getText().toString().trim();
        if ("".equals(content)) {
            ToastUtil.showToast(this, "请填写投诉建议内容");
        } else if (content.length() < 6) {
            ToastUtil.showToast(this, "内容不能少于6个字");

        } else {
            // User details are read at submit time rather than in onCreate.
            addReport(business_id, userBean.getUser_id(), order_id,
                    business_name, userBean.getUser_name(),
                    userBean.getNick_name(), order_num, type, content);

        }


    }

    /**
     * 增加举报
     *
     * @param business_id   营业id
     * @param user_id       用户id
     * @param order_id      订单id
     * @param business_name 营业名字
     * @param userName      用户名字
     * @param nickName      用户昵称
     * @param orderNum      订单号
     * @param type          类型
     * @param text          投诉建议
     */
    private void addReport(final int business_id,
                           final int user_id,
                           final int order_id,
                           final String business_name,
                           final String userName,
                           final String nickName,
                           final String orderNum,
                           final int type,
                           final String text) {
        // Every tap that passes check posts a separate request through the app's one queue.
        RequestQueue requestQueue = MyApplication.getHttpQueue();
        // POSTs to the server base address plus Report/addReport, using the form fields from
        // getParams.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, NetAdressCenter.adress + "Report/addReport",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject result = new JSONObject(response);
                            String msg = result.getString("msg");
                            int code = result.optInt("code");

                            // optInt gives 0 when "code" is missing, so such a reply counts as a
                            // success; getString above throws if "msg" is absent.
                            if (code == 0) {

                                ToastUtil.showToast(TousuActivity.this, "提交成功");
                                // The screen closes only on success; on any other code, network
                                // error or bad JSON it stays open with the text kept for another
                                // try.
                                finish();
                            } else {
                                ToastUtil.showToast(TousuActivity.this, msg);

                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON is only logged: no toast is shown and
                            // the screen stays open.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                ToastUtil.showToast(TousuActivity.this, "网络异常");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The numbers go out as decimal strings; text is non-null here, since check only
                // calls addReport with non-blank content.
                Map<String, String> map = new HashMap<>();
                map.put("userId", user_id + "");
                map.put("orderId", order_id + "");
                map.put("type", type + "");
                map.put("text", text + "");

                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

}
