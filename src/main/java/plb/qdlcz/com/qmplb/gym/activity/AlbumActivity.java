/*
 * Shows a grid of photos for one business and opens a full-screen viewer when a photo is tapped.
 * onCreate reads the business_id extra, queues a POST to the getBusinessAlbum endpoint and then
 * binds the views. Volley delivers the reply on the main thread after onCreate has returned, so
 * the grid already exists when the reply arrives. A code of 0 makes setBusinessAlbum parse the
 * data field into Album objects, store them in albumList and pass them to the grid adapter. Any
 * other code shows the server's msg as a toast.
 */
package plb.qdlcz.com.qmplb.gym.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.netease.scan.util.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import plb.qdlcz.com.qmplb.MyApplication;
import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.gym.adapter.AlbumAdapter;
import plb.qdlcz.com.qmplb.gym.bean.Album;
import plb.qdlcz.com.qmplb.net.NetAdressCenter;
import plb.qdlcz.com.qmplb.tools.PhotoView;

public class AlbumActivity extends Activity{
    private LinearLayout BackLayout;
    private AlbumAdapter albumAdapter;
    private GridView mGymPhotoGridShow;
    private LinearLayout EmptyView;
    /**
     * Set only by setBusinessAlbum; the item-click handler reads it to build the URL array for the
     * viewer.
     */
    private List<Album> albumList;
    private TextView HeaderTitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the status bar translucent and asks for dark status icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.album_layout);
        // A missing extra gives 0, and that value is still sent to the server as businessId "0".
        int business_id = getIntent().getIntExtra("business_id",0);
        getBusinessAlbum(business_id);
        bindView();
    }

    private void bindView() {
        BackLayout = (LinearLayout)findViewById(R.id.backLayout);
        HeaderTitle = (TextView)findViewById(R.id.header_title);
        HeaderTitle.setText("场地设施");
        BackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mGymPhotoGridShow = (GridView)findViewById(R.id.gymPhotoGridShow);
        EmptyView = (LinearLayout)findViewById(R.id.emptyView);
        // The empty view stays visible until the adapter holds items, which covers both the
        // pending request and a failed one.
        mGymPhotoGridShow.setEmptyView(EmptyView);
        mGymPhotoGridShow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every URL is copied in list order, so Cur matches the tapped cell: tapping the
                // third of five cells passes a five-URL array with Cur 2.
                String[] imageArray = new String[albumList.size()];
                for(int i=0;i<imageArray.length;i++){
                    imageArray[i]=albumList.get(i).getAlbum_url();
                }
                Intent intent = new Intent(AlbumActivity.this, PhotoView.class);
                intent.putExtra("ImageArray", imageArray);
                intent.putExtra("Cur", position);
                startActivity(intent);
            }
        });
    }

    private void showAlbumGridView(List<Album> albumList) {
            // The first reply creates the adapter; later replies reuse it through dataChanged
            // rather than setting a new adapter on the grid.
            if (albumAdapter == null) {
                albumAdapter = new AlbumAdapter(this, albumList);
                mGymPhotoGridShow.setAdapter(albumAdapter);
            } else {
                albumAdapter.dataChanged(albumList);
            }
    }
    private void setBusinessAlbum(String data){
        // data is a JSON array string, and each element becomes one Album.
        albumList = JSON.parseArray(data,Album.class);
        showAlbumGridView(albumList);
    }
    private void getBusinessAlbum(final int business_id){
        RequestQueue requestQueue = MyApplication.getHttpQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, NetAdressCenter.adress + "businessMsg/getBusinessAlbum", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    // getString throws JSONException when msg is missing, and the catch below only
                    // logs it, so the user sees nothing; optInt returns 0 when code is absent,
                    // which counts as success.
                    String msg = result.getString("msg");
                    int code  = result.optInt("code");
                    if(code==0){
                        String data = result.getString("data");
                        setBusinessAlbum(data);
                    }else{
                        ToastUtil.showToast(AlbumActivity.this,msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Connection and HTTP failures show a fixed toast text instead of the server's
                // message.
                ToastUtil.showToast(AlbumActivity.this,"网络异常");
            }
        }){
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> map = new HashMap<String,String>();
                map.put("businessId",""+business_id);
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }
}
