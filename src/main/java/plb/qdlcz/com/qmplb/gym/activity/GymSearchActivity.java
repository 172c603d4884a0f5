/*
 * Lets the user search gyms by name as they type and open a chosen gym. Each change to a non-empty
 * search box posts the text to the server's gym/searchGym endpoint, along with the longitude and
 * latitude strings that came with the launching intent. A code-0 reply's data array is parsed into
 * GymBean objects and handed to one GymAdapter, which is created on first use and then given each
 * new list. Clearing the box shows an empty list at once, and tapping a row opens GymInfoAcitivty
 * with that gym's business_id.
 */
package plb.qdlcz.com.qmplb.gym.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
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
import plb.qdlcz.com.qmplb.gym.adapter.GymAdapter;
import plb.qdlcz.com.qmplb.gym.bean.GymBean;
import plb.qdlcz.com.qmplb.net.NetAdressCenter;
import plb.qdlcz.com.qmplb.tools.ClearEditText;

public class GymSearchActivity extends Activity {
    private LinearLayout mBackLayout;
    /**
     * Attached to the list with setEmptyView, so the ListView shows this layout when its adapter
     * has no rows.
     */
    private LinearLayout EmptyView;
    private ImageView mReButton;
    private ClearEditText mFilter_edit;
    private ListView mList;


    /**
     * Replaced with a new list on each search and each reply, never appended to.
     */
    private List<GymBean> gymBeanList;
    private GymAdapter adapter;
    /**
     * Set once in onCreate from the intent extras and sent as-is with every search; getStringExtra
     * gives null when an extra is absent.
     */
    private String latti;
    private String longti;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status-bar flags are applied only from KitKat on; the layout is set after them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }


        setContentView(R.layout.gym_search_layout);

        // The coordinates are read only here, so every search in this screen reuses the values
        // this intent carried.
        Intent intent = getIntent();
        longti = intent.getStringExtra("longti");
        latti = intent.getStringExtra("latti");
        // Views are looked up after setContentView, because findViewById needs the inflated
        // layout.
        bindViews();


    }

    private void bindViews() {
        mBackLayout = (LinearLayout) findViewById(R.id.backLayout);

        mReButton = (ImageView) findViewById(R.id.reButton);
        mList = (ListView) findViewById(R.id.mList);
        EmptyView = (LinearLayout) findViewById(R.id.emptyView);
        mList.setEmptyView(EmptyView);
        mFilter_edit = (ClearEditText) findViewById(R.id.filter_edit);


        // 根据输入框输入值的改变来过滤搜索
        mFilter_edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke with non-empty text sends its own request; typing "abc" sends
                // "a", "ab" and "abc", and the reply check in onResponse keeps only the one
                // matching the box.
                if (!s.toString().equals("")) {

                    Log.i("位置----", longti + "   " + latti);

                    searchGym(s.toString(), longti, latti);
                } else {
                    // No request is sent for empty text; the list is emptied at once, and any
                    // reply still pending is later dropped because its text differs from "".
                    gymBeanList = new ArrayList<>();
                    showListView(gymBeanList);
                }

            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }


            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(GymSearchActivity.this, GymInfoAcitivty.class);
                // The row is read from the adapter, so a tap while a search is pending opens the
                // gym the row shows.
                intent.putExtra("business_id", ((GymBean) parent.getItemAtPosition(position)).getBusiness_id());
                startActivity(intent);
            }
        });

    }

    /**
     * 显示ListView
     */
    private void showListView(List<GymBean> gymBeanList) {
        // The adapter is built on the first call, whether from a reply or a clear; later calls
        // only pass the new list to dataChanged.
        if (adapter == null) {
            adapter = new GymAdapter(GymSearchActivity.this, gymBeanList);
            mList.setAdapter(adapter);
        } else {
            adapter.dataChanged(gymBeanList);
        }
    }

    private void searchGym(final String s, final String longti, final String latti) {
        // The field is reset when the request is queued, but nothing on screen changes until a
        // reply arrives.
        gymBeanList = new ArrayList<>();
        // Every search goes through the app's one request queue.
        RequestQueue requestQueue = MyApplication.getHttpQueue();
        // POSTs to the server base address plus gym/searchGym, with the form fields that getParams
        // below builds.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, NetAdressCenter.adress + "gym/searchGym",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply for text the box no longer holds is dropped, so it cannot
                        // overwrite newer results or refill a cleared list.
                        if (!s.equals(mFilter_edit.getText().toString())) {
                            return;
                        }
                        try {
                            JSONObject result = new JSONObject(response);
                            String msg = result.getString("msg");
                            // getString throws JSONException when "msg" or "data" is missing; the
                            // catch below then leaves the shown list as it was.
                            String data = result.getString("data");
                            // optInt gives 0 when "code" is absent, so such a reply counts as a
                            // success.
                            int code = result.optInt("code");

                            if (code == 0) {
                                gymBeanList = JSON.parseArray(data, GymBean.class);
                                // An empty result array empties the list, so the empty view shows.
                                showListView(gymBeanList);

                            } else {
                                // Any non-zero code shows the server's message and empties the
                                // list.
                                ToastUtil.showToast(GymSearchActivity.this, msg);
                                gymBeanList = new ArrayList<>();
                                showListView(gymBeanList);
                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON is only logged, and the previous
                            // results stay on screen.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                // On a network failure the error is logged and a toast shown; the list keeps
                // whatever it showed before.
                Log.i("error------", error.toString());
                ToastUtil.showToast(GymSearchActivity.this, "网络异常");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The search text goes out as business_name, with longti and latti as received
                // from the intent.
                Map<String, String> map = new HashMap<>();
                map.put("business_name", s);
                map.put("longti", longti);
                map.put("latti", latti);
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }
}
