/*
 * Edits one profile field chosen by the caller. onCreate reads the server key (type_eng), the
 * label and the current text from the Intent and prefills the input; the button runs check, which
 * applies per-field limits and, if all pass, posts user_id plus that one key to the update
 * endpoint. On code 0 it sets result 1 and closes, which is the signal SelfMessageActivity waits
 * for before reloading the profile.
 */
package plb.qdlcz.com.qmplb.basic;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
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
import plb.qdlcz.com.qmplb.tools.Tools;

public class SelfMessageEditActivity extends Activity{

    private LinearLayout BackLayout;
    private TextView HeaderTitle;

    private TextView mMessageType;
    private EditText mContent;
    private Button mModifyBtn;

    /**
     * Server-side field name taken from the Intent; it selects the validation rules in check and
     * becomes the form key in updateUserMsg.
     */
    private String type_eng;
    private String type;


    private UserBean userBean;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR ;
            decorView.setSystemUiVisibility(option);
        }
        setContentView(R.layout.self_message_edit_layout);
        bindView();
        Intent intent = getIntent();
        type_eng = intent.getStringExtra("type_eng");
        type = intent.getStringExtra("type");
        String content = intent.getStringExtra("content");
        mMessageType.setText(type);
        mContent.setText(content);
        // Places the cursor after the prefilled text.
        mContent.setSelection(content.length());
        // Supplies the user_id sent with the update.
        userBean = new UserBean(this);
    }

//    绑定控件
    private void bindView(){
        BackLayout = (LinearLayout)findViewById(R.id.backLayout);
        HeaderTitle = (TextView)findViewById(R.id.header_title);
        BackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        HeaderTitle.setText("修改信息");
        mMessageType = (TextView)findViewById(R.id.messageType);
        mContent = (EditText)findViewById(R.id.content);
        mModifyBtn = (Button)findViewById(R.id.modifyBtn);
        mModifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check();
            }
        });
    }

//    验证输入内容
    private void check(){
        // Rules run in a fixed order and the first failure shows a toast and stops: empty text, a
        // nickname over 8 characters, an ID card not exactly 18 characters, a phone rejected by
        // Tools.isMobileNO, then WeChat or Alipay over 20 characters. For example, a 9-character
        // nickname stops at the second rule. The text is not trimmed here, so spaces count toward
        // these lengths.
        String content = mContent.getText().toString();
        if("".equals(content)){
            ToastUtil.showToast(this,"更新内容不能为空");
        }else if("nick_name".equals(type_eng) && content.length() > 8){
            ToastUtil.showToast(this,"昵称不能超过8个字");
        }else{
            if("identity_card".equals(type_eng)){
                // Switches the keyboard to digits for further typing; the text already entered is
                // checked by its length alone.
                mContent.setInputType(InputType.TYPE_CLASS_NUMBER);
                if(content.length() != 18){
                    ToastUtil.showToast(this,"请输入18位身份证号码");
                    return;
                }
            }
            if("user_phone".equals(type_eng)){
                mContent.setInputType(InputType.TYPE_CLASS_NUMBER);
                if(!Tools.isMobileNO(content)){
                    ToastUtil.showToast(this,"请输入正确的手机号");
                    return;
                }
            }
            if("wechat_num".equals(type_eng) && content.length() > 20){
                ToastUtil.showToast(this,"微信号不能超过20位");
            }else if("alipay_num".equals(type_eng) && content.length() > 20){
                ToastUtil.showToast(this,"支付宝号不能超过20位");
            }else{
                // Reached only when every rule for this type_eng has passed; any other key only
                // has to be non-empty.
                updateUserMsg(userBean.getUser_id()+"",type_eng,content);
            }
        }
    }

    private void updateUserMsg(final String user_id, final String type, final String content){
        RequestQueue mRequestQueue = MyApplication.getHttpQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, NetAdressCenter.adress + "user/updateUserMsg",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String msg = jsonObject.optString("msg");
                            int code = jsonObject.optInt("code");
                            // Code 0 counts as saved: result 1 tells the caller to refetch, and
                            // finishing returns to it. Any other code shows the server's msg and
                            // keeps the screen open for another try.
                            if (code == 0) {
                                ToastUtil.showToast(SelfMessageEditActivity.this, "修改成功");
                                setResult(1);
                                finish();
                            } else {
                                ToastUtil.showToast(SelfMessageEditActivity.this, msg);
                            }
                        }catch(JSONException e){
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure only shows a toast; the screen stays open with the typed text.
                ToastUtil.showToast(SelfMessageEditActivity.this, "网络异常");
            }
        }){
            @Override
            protected Map<String, String> getParams()throws AuthFailureError {
                Map<String,String> map = new HashMap<>();
                map.put("user_id",user_id);
                map.put(type,content);
                return map;
            }
        };
        mRequestQueue.add(stringRequest);
    }

}
