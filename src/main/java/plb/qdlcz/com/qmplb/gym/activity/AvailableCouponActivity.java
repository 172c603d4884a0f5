/*
 * Lists the coupons usable for one order and returns the user's choice to the calling activity.
 * onCreate binds the views first and then requests the coupons for the order_id extra, which is 0
 * when the extra is absent. On a code of 0 the data array is parsed into CouponBean objects and
 * shown through CouponAdapter; any other code toasts the server msg. Tapping a row, or the control
 * that skips using a coupon, sets result code 1 with a position extra and finishes. The result
 * carries only a row index, not the coupon itself.
 */
package plb.qdlcz.com.qmplb.gym.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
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

public class AvailableCouponActivity extends Activity {
    private LinearLayout BackLayout;
    private TextView HeaderTitle;
    private ListView listView;
    private List<CouponBean> couponBeanList;
    private CouponAdapter adapter;
    private TextView UnUseCoupon;
    private UserBean userBean;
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
        int order_id = getIntent().getIntExtra("order_id",0);
        // Logs the order id that is about to be queried.
        Log.i("order_id------",order_id+"");
        getAvailableCoupon(order_id);
    }

    private void bindView() {
        listView = (ListView)findViewById(R.id.coupon_list);
        listView.setDividerHeight(0);
        EmptyView = (LinearLayout)findViewById(R.id.emptyView);
        listView.setEmptyView(EmptyView);
        BackLayout = (LinearLayout)findViewById(R.id.backLayout);
        HeaderTitle = (TextView)findViewById(R.id.header_title);
        BackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        HeaderTitle.setText("红包");
        UnUseCoupon = (TextView)findViewById(R.id.unUseCoupon);
        UnUseCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent  = new Intent();
                // -1 means that no coupon is chosen, which keeps it apart from every real row
                // index, all of which are 0 or higher.
                intent.putExtra("position",-1);
                // Both ways out use result code 1, so the caller can tell them apart only by the
                // position value.
                setResult(1,intent);
                finish();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent  = new Intent();
                // Row index in the list as shown; it follows couponBeanList order because the
                // adapter is built from that list.
                intent.putExtra("position",position);
                setResult(1,intent);
                finish();
            }
        });
    }

    private void showListView(List<CouponBean> couponBeanList){
        // The first reply creates the adapter; any later one goes through dataChanged on the same
        // adapter.
        if(adapter==null){
            adapter = new CouponAdapter(this,couponBeanList);
            listView.setAdapter(adapter);
        }else{
            adapter.dataChanged(couponBeanList);
        }
    }
    public void  getAvailableCoupon(int order_id){
        // The order id goes in the query string rather than in a POST body as in the other
        // screens.
        String url = NetAdressCenter.adress+"coupon/getAvailableCoupon?order_id="+order_id;
        Log.i("available_url----",url);
        VolleyQuery query = new VolleyQuery();
        // findObjectByVolley passes the parsed JSON reply to onMySuccess, or the Volley error to
        // onMyError.
        query.findObjectByVolley(url, "getAvailableCoupon", new VolleyJsonListener(this, VolleyJsonListener.jsonListener, VolleyJsonListener.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject response) {
                try {

                    // msg and data are read before code is checked, so a reply missing either
                    // field throws JSONException and is only logged, with no toast even on a
                    // failed code.
                    String msg = response.getString("msg");
                    String data = response.getString("data");
                    // optInt returns 0 when code is absent, so such a reply is treated as success.
                    int code = response.optInt("code");
                    if (code == 0) {
                        couponBeanList = JSON.parseArray(data,CouponBean.class);
                        showListView(couponBeanList);
                    } else {
                        ToastUtil.showToast(AvailableCouponActivity.this,msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                // VolleyErrorParse turns the error into the text shown in the short toast.
                Toast.makeText(AvailableCouponActivity.this, VolleyErrorParse.parseVolleyError(error), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
