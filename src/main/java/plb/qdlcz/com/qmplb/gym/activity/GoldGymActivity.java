/*
 * Lists the businesses that gym/goldGym returns for a position. onCreate takes the longti and
 * latti strings from the Intent, binds the views, and goldGym POSTs them as form parameters
 * through the application's shared Volley queue. A code of 0 parses the data array into GymBean
 * objects for showListView, which creates GoldGymAdapter once and afterwards calls its
 * dataChanged. Any other code shows msg and pushes an empty list. Tapping a row opens
 * GymInfoAcitivty with that row's business_id, looked up in gymBeanList, so the field must stay in
 * step with the list the adapter shows.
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

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.netease.scan.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import plb.qdlcz.com.qmplb.MyApplication;
import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.gym.adapter.GoldGymAdapter;
import plb.qdlcz.com.qmplb.gym.bean.GymBean;
import plb.qdlcz.com.qmplb.net.NetAdressCenter;
import plb.qdlcz.com.qmplb.tools.ClearEditText;

public class GoldGymActivity extends Activity{
    private LinearLayout BackLayout;
    private TextView HeaderTitle;
    private ClearEditText mFilter_edit;
    private ListView mList;
    private GoldGymAdapter adapter;
    private List<GymBean> gymBeanList;
    /**
     * Coordinates are kept as the strings received from the Intent and are null if the extras are
     * missing.
     */
    private String longti,latti;
    private LinearLayout EmptyView;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.gym_gold_layout);
        Intent intent=getIntent();
        longti=intent.getStringExtra("longti");
        latti=intent.getStringExtra("latti");
        bindViews();
        // Views are bound before the request so the response callback can fill the list.
        goldGym(longti,latti);
    }

    //绑定控件并注册点击事件
    private void bindViews() {
        this.BackLayout = (LinearLayout)this.findViewById(R.id.backLayout);
        BackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        this.HeaderTitle = (TextView)this.findViewById(R.id.header_title);
        HeaderTitle.setText("金牌商家");
        mList= (ListView) findViewById(R.id.mList);
        EmptyView= (LinearLayout) findViewById(R.id.emptyView);
        mList.setEmptyView(EmptyView);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(GoldGymActivity.this,GymInfoAcitivty.class);
                // position indexes gymBeanList directly; this matches the adapter rows because
                // every showListView call in goldGym is given this same field.
                intent.putExtra("business_id",gymBeanList.get(position).getBusiness_id());
                startActivity(intent);
            }
        });
    }
    private void showListView(List<GymBean> gymBeanList){
        // The first call creates and attaches the adapter; later calls reuse it and only hand it
        // the new list.
        if(adapter==null){
            adapter=new GoldGymAdapter(GoldGymActivity.this,gymBeanList);
            mList.setAdapter(adapter);
        }else{
            adapter.dataChanged(gymBeanList);
        }
    }
    private void goldGym(final String longti, final String latti){
        // The field is reset to an empty list before the request is queued and is replaced again
        // when the response arrives.
        gymBeanList=new ArrayList<>();
        RequestQueue queue=MyApplication.getHttpQueue();
        // A POST whose form body comes from getParams below; Volley delivers both listeners on the
        // main thread, so they can update views directly.
        StringRequest request=new StringRequest(StringRequest.Method.POST, NetAdressCenter.adress + "gym/goldGym", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject result=new JSONObject(response);
                    String msg=result.getString("msg");
                    String data=result.getString("data");
                    int code=result.optInt("code");
                    if(code==0){
                        gymBeanList= JSON.parseArray(data,GymBean.class);
                        // When the first successful response has an empty array, no adapter is
                        // ever set, so the ListView's emptyView is what the user sees.
                        if(gymBeanList.size()>0){
                            showListView(gymBeanList);
                        }
                    }else{
                        ToastUtil.showToast(GoldGymActivity.this,msg);
                        // On a non-zero code an empty list is pushed, so rows from an earlier load
                        // are cleared and the empty view appears.
                        gymBeanList=new ArrayList<>();
                        showListView(gymBeanList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are logged, and the user sees a fixed network-error toast; nothing is
                // retried.
                Log.i("error------",error.toString());
                ToastUtil.showToast(GoldGymActivity.this,"网络异常");
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams while building the request body; it reads the final
                // copies of the coordinates captured when goldGym was called.
                Map<String,String>map=new HashMap<>();
                map.put("longti",longti);
                map.put("latti",latti);
                return map;
            }
        };
        // Adding to the queue sends the request asynchronously, so goldGym returns before any
        // response is handled.
        queue.add(request);
    }
}
