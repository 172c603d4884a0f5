/*
 * Lists the current user's coupons: onCreate binds the list views, builds a UserBean from this
 * context to get the user id, and getMyCoupon asks coupon/getMyCoupon for that user. When the
 * response code is 0, the data array is parsed with fastjson into CouponBean objects and handed to
 * showListView. showListView creates the CouponAdapter on first use and afterwards passes new
 * lists to its dataChanged. Until an adapter with rows is set, the ListView shows the emptyView
 * layout instead.
 */
package plb.qdlcz.com.qmplb.gym.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.netease.scan.util.ToastUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.gym.adapter.CouponAdapter;
import plb.qdlcz.com.qmplb.gym.bean.CouponBean;
import plb.qdlcz.com.qmplb.login.bean.UserBean;
import plb.qdlcz.com.qmplb.net.NetAdressCenter;
import plb.qdlcz.com.qmplb.net.VolleyErrorParse;
import plb.qdlcz.com.qmplb.net.VolleyJsonListener;
import plb.qdlcz.com.qmplb.net.VolleyQuery;

public class CouponActivity extends Activity{
    private LinearLayout BackLayout;
    private TextView HeaderTitle;
    private CouponAdapter adapter;
    private ListView listView;
    private UserBean userBean;
    /**
     * The last list parsed from the server; it is replaced as a whole on each successful response.
     */
    private List<CouponBean> couponBeanList;
    private TextView UnUseCoupon;
    private LinearLayout EmptyView;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.coupon_layout);
        bindView();
        // The user id comes from UserBean built on this context; it is read once, after the views
        // are bound, so the callback has views to fill.
        userBean=new UserBean(this);
        getMyCoupon(userBean.getUser_id());
    }
    private void bindView(){
        listView= (ListView) findViewById(R.id.coupon_list);
        // Zero divider height removes the lines between coupon rows.
        listView.setDividerHeight(0);
        EmptyView= (LinearLayout) findViewById(R.id.emptyView);
        // The ListView shows EmptyView while it has no adapter or an empty one, so it is visible
        // before the response and when no coupons come back.
        listView.setEmptyView(EmptyView);
        BackLayout= (LinearLayout) findViewById(R.id.backLayout);
        HeaderTitle= (TextView) findViewById(R.id.header_title);
        BackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        HeaderTitle.setText("红包");
        UnUseCoupon= (TextView) findViewById(R.id.unUseCoupon);
        // The unUseCoupon view from the layout is hidden on this screen.
        UnUseCoupon.setVisibility(View.GONE);
    }
    private void showListView(List<CouponBean>couponBeanList){
        // The first call creates and attaches the adapter; later calls keep that adapter and only
        // pass it the new list.
        if(adapter==null){
            adapter=new CouponAdapter(this,couponBeanList);
            listView.setAdapter(adapter);
        }else{
            adapter.dataChanged(couponBeanList);
        }

    }
    public void getMyCoupon(int user_id){
        // The user id goes into the query string; the URL is logged for inspection.
        String url= NetAdressCenter.adress+"coupon/getMyCoupon?user_id="+user_id;
        Log.i("coupon_url",url);
        VolleyQuery query=new VolleyQuery();
        query.findObjectByVolley(url, "getMyCoupon", new VolleyJsonListener(this,VolleyJsonListener.jsonListener,VolleyJsonListener.mErrorListener){
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    String msg=result.getString("msg");
                    // data is read as a raw string so fastjson can parse it directly as a JSON
                    // array.
                    String data=result.getString("data");
                    // optInt yields 0 when code is missing, which counts as success.
                    int code=result.optInt("code");
                    if(code==0){
                        couponBeanList= JSON.parseArray(data,CouponBean.class);
                        showListView(couponBeanList);
                    }else{
                        ToastUtil.showToast(CouponActivity.this,msg);
                    }
                } catch (JSONException e) {
                    // A missing msg or data key ends here, with only the stack trace printed and
                    // the list unchanged.
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                // Network failures are shown as a short toast with text from VolleyErrorParse.
                Toast.makeText(CouponActivity.this, VolleyErrorParse.parseVolleyError(error),Toast.LENGTH_SHORT).show();
            }
        });
    }
}
