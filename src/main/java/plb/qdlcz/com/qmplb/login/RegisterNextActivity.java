/*
 * Runs the second registration step, which collects a name and an 18-character ID card number for
 * the phone passed in by RegisterActivity. check validates the two fields and savePwd posts phone,
 * name and ID card to user/savePwd. On a reply with code 0 it sets result code 1 and finishes, and
 * RegisterActivity takes that as the signal to close as well.
 */
package plb.qdlcz.com.qmplb.login;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import plb.qdlcz.com.qmplb.net.NetAdressCenter;

public class RegisterNextActivity extends Activity implements View.OnClickListener{
    private LinearLayout mBackLayout;
    private ImageView mReButton;
    private TextView mHeader_title;
    private EditText mNick_name;
    private EditText mId_card;
    private Button mFinishBtn;


    /**
     * Replaced in onCreate by the phone extra; getStringExtra gives null when the extra is absent,
     * so the empty default does not survive in that case.
     */
    String phone = "";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.register_next_layout);
        phone = getIntent().getStringExtra("phone");
        bindViews();
        initListener();

    }
    private void bindViews() {
        mBackLayout = (LinearLayout) findViewById(R.id.backLayout);
        mReButton = (ImageView) findViewById(R.id.reButton);
        mHeader_title = (TextView) findViewById(R.id.header_title);


        mNick_name = (EditText) findViewById(R.id.nick_name);
        mId_card = (EditText) findViewById(R.id.id_card);
        mFinishBtn = (Button) findViewById(R.id.finishBtn);
    }

    /**
     * Only the finish button gets a listener here.
     */
    private void initListener(){
        mFinishBtn.setOnClickListener(this);
    }

    /**
     * Reports the first failing rule and sends nothing in that case. Example: a 15-character ID
     * number passes the empty check but fails the length check, so no request is made. The length
     * rule counts characters of the trimmed text only.
     */
    private void check(){
        String name = mNick_name.getText().toString().trim();
        String id_card = mId_card.getText().toString().trim();

        if ("".equals(name)){
            ToastUtil.showToast(this, "姓名不能为空");
        }else if("".equals(id_card)){
            ToastUtil.showToast(this, "身份证号不能为空");
        }else if(id_card.length()!=18){
            ToastUtil.showToast(this, "身份证需要18位");
        }else {
            // The request body holds only these three form parameters: the stored phone and the
            // two new fields.
            savePwd(phone, name, id_card);
        }

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.finishBtn:
                check();
                break;
        }

    }

    /**
     * Uses the same user/savePwd path as RegisterActivity but sends userName and identityCard
     * where that screen sends smsNum and userPwd.
     */
    private void savePwd(final String userPhone, final String userName, final String identityCard){
        RequestQueue requestQueue = MyApplication.getHttpQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                NetAdressCenter.adress + "user/savePwd",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject result = new JSONObject(response);
                            String msg = result.getString("msg");
                            // A missing code reads as 0 through optInt; a missing msg throws first
                            // and ends in the catch with no toast.
                            int code = result.optInt("code");
                            if(code==0){
                                ToastUtil.showToast(RegisterNextActivity.this, "注册完成");
                                // The result code has to be set before finish so that
                                // RegisterActivity's onActivityResult sees 1 and closes itself.
                                setResult(1);
                                finish();

                            }else{
                                ToastUtil.showToast(RegisterNextActivity.this, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any Volley failure gives the same network toast and leaves the form as
                        // it was for another try.
                        ToastUtil.showToast(RegisterNextActivity.this, "网络异常");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("userPhone",userPhone);
                map.put("userName",userName);
                map.put("identityCard",identityCard);
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }
}
