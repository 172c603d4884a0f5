/*
 * Business application screen: it asks the server whether the logged-in user has already applied
 * and restyles the apply button to match. The check runs in onCreate and again in every onResume,
 * so on first launch it is sent twice, and returning from BusinessMessageActivity refreshes the
 * button. Until a response arrives, the button opens BusinessMessageActivity. A successful
 * response either keeps that route with outline styling or swaps the click for a no-resubmit toast
 * and a status label.
 */
package plb.qdlcz.com.qmplb.business;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.netease.scan.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.login.bean.UserBean;
import plb.qdlcz.com.qmplb.net.NetAdressCenter;
import plb.qdlcz.com.qmplb.net.VolleyErrorParse;
import plb.qdlcz.com.qmplb.net.VolleyJsonListener;
import plb.qdlcz.com.qmplb.net.VolleyQuery;

public class BusinessApplyActivity extends Activity{
    private LinearLayout BackLayout;
    private TextView ApplyBtn;
    private UserBean userBean;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.business_apply);
        bindView();
        // Created after bindView but before the first checkApply, which needs its user id;
        // onResume reads it too, and onCreate always runs before onResume.
        userBean = new UserBean(this);
        //判断是否已经提交过
        checkApply(userBean.getUser_id());

    }

    private void bindView() {
        ApplyBtn = (TextView)findViewById(R.id.applyBtn);

        BackLayout = (LinearLayout)findViewById(R.id.backLayout);
        BackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Default route before the server answers; checkApply may replace this listener.
        ApplyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BusinessApplyActivity.this, BusinessMessageActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * 判断是否已经提交过
     * @param user_id
     *
     */

    public void checkApply(int user_id){
        // The user id goes straight into the query string, so id 42 gives
        // apply/checkApply?user_id=42 on the base address.
        String url = NetAdressCenter.adress+"apply/checkApply?user_id="+user_id;
        VolleyQuery query = new VolleyQuery();
        query.findObjectByVolley(url, "checkApply", new VolleyJsonListener(this, VolleyJsonListener.jsonListener, VolleyJsonListener.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    String msg = result.getString("msg");
                    String data = result.getString("data");
                    // optInt returns 0 for a missing code, so that case counts as success; any
                    // non-zero code shows the server's msg instead.
                    int code = result.optInt("code");
                    if (code == 0){
                        //返回信息成功
                        JSONObject datas = new JSONObject(data);
                        String is_apply = datas.getString("is_apply");
                        String state = datas.getString("state");
                        //没有申请过
                        if ("N".equals(is_apply)){
                            ApplyBtn.setBackgroundResource(R.drawable.apply_line);
                            ApplyBtn.setText("申请入驻");
                            ApplyBtn.setTextColor(Color.parseColor("#404040"));
                            ApplyBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(BusinessApplyActivity.this, BusinessMessageActivity.class);
                                    startActivity(intent);
                                }
                            });
                        }else if ("Y".equals(is_apply)){
                            ApplyBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ToastUtil.showToast(BusinessApplyActivity.this,"无需重复提交");
                                }
                            });
                            ApplyBtn.setTextColor(Color.parseColor("#ffffff"));
                            ApplyBtn.setBackgroundResource(R.drawable.button_shape);
                            //已经申请过,1：审核中，2通过，3已拒绝
                            if ("1".equals(state)){
                                ApplyBtn.setText("审核中...");
                            }
                            if ("2".equals(state)){
                                ApplyBtn.setText("已通过...");
                            }
                            if ("3".equals(state)){
                                ApplyBtn.setText("已拒绝...");
                            }
                        }
                    }else {
                        ToastUtil.showToast(BusinessApplyActivity.this,msg);
                    }

                } catch (JSONException e) {
                    // A missing msg, data, is_apply or state field lands here and leaves the
                    // button as it was.
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                // Network errors only raise a toast; the button keeps its current style and
                // listener.
                Toast.makeText(BusinessApplyActivity.this, VolleyErrorParse.parseVolleyError(error),Toast.LENGTH_SHORT).show();
            }
        });

    }
    @Override
    protected void onResume() {
        super.onResume();
        //判断是否已经提交过
        checkApply(userBean.getUser_id());
    }
}
