/*
 * Lets the user review a gym order with a star score, a text of at least six characters and
 * optional photos. onCreate reads order_id and business_id from the intent and starts two
 * requests: the business name, which fills the header label, and the order number. Both results
 * are used by the complaint button. Photos picked with Matisse replace photoPaths and the grid
 * through showGrid, and check reads that same list on submit. A submission without photos posts at
 * once with imgs "N". Otherwise a progress dialog opens, uploadFile runs on a worker thread, and
 * the uploaded paths are sent joined by commas.
 */
package plb.qdlcz.com.qmplb.gym.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.netease.scan.util.ToastUtil;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import plb.qdlcz.com.qmplb.MyApplication;
import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.basic.InterfaceCenter;
import plb.qdlcz.com.qmplb.gym.adapter.PhotoGridAdapter;
import plb.qdlcz.com.qmplb.login.bean.UserBean;
import plb.qdlcz.com.qmplb.net.NetAdressCenter;
import plb.qdlcz.com.qmplb.net.VolleyErrorParse;
import plb.qdlcz.com.qmplb.net.VolleyJsonListener;
import plb.qdlcz.com.qmplb.net.VolleyQuery;
import plb.qdlcz.com.qmplb.tools.PhotoViewNative;
import plb.qdlcz.com.qmplb.tools.SleepGridView;
import plb.qdlcz.com.qmplb.tools.TouchStarBar;
import plb.qdlcz.com.qmplb.tools.UpLoadPictureUtil;

/**
 * PhotoGridAdapter calls back into this activity through the two interfaces: PhotoChoice opens the
 * picker and PhotoView opens the full-screen viewer.
 */
public class GymCommentActivity extends Activity implements InterfaceCenter.PhotoChoiceListener, InterfaceCenter.PhotoViewListenter {
    private LinearLayout BackLayout;
    private TextView headerTitle;
    private TouchStarBar mGymStarBar;
    private SleepGridView mGymPhotoGridShow;
    private PhotoGridAdapter adapter;
    private EditText mComment;
    private Button mAddPlan;
    private List<String> photoPaths;
    private SweetAlertDialog dialog;
    private TextView mBusiness_name;
    /**
     * Both ids default to 0 when the starting intent lacks the extra, and that 0 is then sent in
     * every request.
     */
    private int order_id;
    private UserBean userBean;
    private int business_id;
    private String business_name;

    /**
     * Last list returned by the picker. It is only kept when non-empty, and it becomes photoPaths
     * through dealImgs.
     */
    List<String> mPaths;
    private TextView Tousu;
    private String order_num;
    /**
     * Request code that ties the Matisse result in onActivityResult to the call in
     * MatissechoicePhoto.
     */
    private static final int REQUEST_CODE_CHOOSE = 23;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.comment_layout);
        Intent intent=getIntent();
        order_id=intent.getIntExtra("order_id",0);
        business_id=intent.getIntExtra("business_id",0);
        // Views must be bound before showGrid sets the grid adapter and before either response
        // handler writes to mBusiness_name.
        bindViews();
        getGymMessage(business_id);
        getOrderById(order_id);
        // Starts with an empty selection, so submitting before picking anything takes the no-photo
        // branch of check.
        photoPaths=new ArrayList<String>();
        showGrid(photoPaths);
        userBean=new UserBean(this);
    }

    private void bindViews() {
        mBusiness_name=(TextView)findViewById(R.id.business_name);
        BackLayout = (LinearLayout) findViewById(R.id.backLayout);
        BackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GymCommentActivity.this.finish();
            }
        });

        headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setText("订单评价");
        mGymStarBar = (TouchStarBar) findViewById(R.id.gymStarBar);
        mGymStarBar.setIntegerMark(true);
        mGymPhotoGridShow = (SleepGridView) findViewById(R.id.gymPhotoGridShow);
        mComment = (EditText) findViewById(R.id.comment);
        mAddPlan = (Button) findViewById(R.id.addPlan);
        mAddPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check();
            }
        });

        // order_num and business_name stay null until getOrderById and getGymMessage have answered.
        Tousu = (TextView) findViewById(R.id.tousu);
        Tousu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GymCommentActivity.this, TousuActivity.class);
                intent.putExtra("type_eng", "商家投诉");
                intent.putExtra("type", 1);
                intent.putExtra("business_id", business_id);
                intent.putExtra("order_id", order_id);
                intent.putExtra("business_name", business_name);
                intent.putExtra("order_num", order_num);
                startActivity(intent);
            }
        });

    }

    private void check() {
        // The float mark is rounded to a whole score, for example 3.6 becomes 4 and 3.4 becomes 3.
        // A mark of exactly 0 counts as not rated.
        final Float stars = mGymStarBar.getStarMark();
        final String content = mComment.getText().toString();
        final int stars_int=Math.round(stars);
        if (stars == 0) {
            ToastUtil.showToast(GymCommentActivity.this, "请进行评分");
        } else if ("".equals(content)) {
            ToastUtil.showToast(GymCommentActivity.this, "评价不能为空");
        } else if (content.length() < 6) {
            ToastUtil.showToast(GymCommentActivity.this, "评价不能少于6个字");
        } else if (photoPaths.size() == 0) {
            sendComment(stars_int, content, "N");

        } else {
            // This dialog field is also read by sendComment's handlers, which dismiss it on any
            // reply. On the no-photo path the field may hold an older dialog or null, and the null
            // checks there cover that.
            dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            dialog.setContentText("");
            dialog.setTitleText("正在提交请稍等...");
            dialog.setContentText("图片上传需要一些时间");
            dialog.show();
            // The upload runs off the main thread because upLoadPictures returns its result
            // directly rather than through a callback.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    uploadFile(photoPaths, stars_int, content);
                }
            }).start();
        }
    }

    //结果获取后的处理
    public void dealImgs(List<String> paths) {
        // The selection replaces the previous one instead of adding to it, because showGrid swaps
        // photoPaths for this list.
        showGrid(paths);
    }

    //图片上传
    private void uploadFile(final List<String> fileList, final int stars, final String content) {
        // An empty list does nothing at all: no request is sent and the dialog stays open. check
        // only calls this with a non-empty list.
        if (fileList.size() > 0) {
            // 调用上传图片方法
            List<String> list = UpLoadPictureUtil.upLoadPictures(fileList,this,"comment");
            // Success counts only when every file returned a result. Two inputs with one result go
            // to the failure branch, which closes the dialog on the UI thread and asks the user to
            // retry.
            if (list.size() == fileList.size()) {
                String pic="";
                for(int i=0;i<list.size();i++){
                    // The results are joined with a trailing comma that the substring then
                    // removes. For example, "a" and "b" give "a,b," and then "a,b".
                    pic+=list.get(i)+",";
                }
                final String pictrue=pic.substring(0,pic.length()-1);

                sendComment(stars, content, pictrue);
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        ToastUtil.showToast(GymCommentActivity.this, "图片上传失败,请重试");
                    }
                });
            }

        }
    }


    private void showGrid(List<String> fileList) {
        // The passed list becomes the shared selection, and a new adapter is built each time
        // instead of updating the old one. The adapter is given this activity for its choose and
        // view callbacks.
        photoPaths=fileList;
        adapter=new PhotoGridAdapter(this,fileList);
        adapter.setPhotoChoiceListener(this);
        adapter.setPhotoViewListener(this);

        mGymPhotoGridShow.setAdapter(adapter);
    }

    /**
     * Posts the review. Server code 0 closes the screen; any other code shows the server's msg.
     * Unparsable replies are only logged. Any reply takes the upload's progress dialog away.
     */
    private void sendComment(final int score, final String content, final String imgs) {
        RequestQueue requestQueue = MyApplication.getHttpQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, NetAdressCenter.adress + "comment/sendComment",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject result = null;
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        try {
                            result = new JSONObject(response);
                            String msg = result.getString("msg");
                            // optInt yields 0 when "code" is absent, but the earlier
                            // getString("msg") throws first if "msg" is missing, so such a reply
                            // is only logged.
                            int code = result.optInt("code");
                            if (code == 0) {
                                ToastUtil.showToast(GymCommentActivity.this, "评论成功");
                                GymCommentActivity.this.finish();
                            } else {
                                ToastUtil.showToast(GymCommentActivity.this, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        ToastUtil.showToast(GymCommentActivity.this, "网络异常");
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                // The user id is read when Volley builds the request body, not when sendComment is
                // called. imgs is either "N" or the comma-joined upload results.
                map.put("user_id",""+userBean.getUser_id());
                map.put("business_id",""+business_id);
                map.put("order_id",""+order_id);
                map.put("score", score+"");
                map.put("content", content);
                map.put("imgs", imgs);
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Fills order_num, which the complaint button passes on. The field stays null if the request
     * fails or the code is non-zero.
     */
    public void getOrderById(int order_id) {
        String url=NetAdressCenter.adress+"order/getOrderPayInfoById?order_id="+order_id;
        System.out.println("url-----"+url);
        VolleyQuery volleyQuery = new VolleyQuery();
        volleyQuery.findObjectByVolley(url,"getOrderPayInfoByIdss", new VolleyJsonListener(this, VolleyJsonListener.jsonListener, VolleyJsonListener.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    String msg = result.getString("msg");
                    String data = result.getString("data");

                    int code = result.optInt("code");
                    if (code == 0) {
                        JSONObject datas=new JSONObject(data);

                        // "coupon" has to be present in data. Otherwise getString throws, and
                        // order_num is never read from the "order" object.
                        datas.getString("coupon");
                        JSONObject orderData=datas.optJSONObject("order");
                        order_num=orderData.optString("order_num");
                    } else {
                        ToastUtil.showToast(GymCommentActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onMyError(VolleyError error) {
                Toast.makeText(GymCommentActivity.this, VolleyErrorParse.parseVolleyError(error), Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * The request body uses the key "businessId", unlike the "business_id" key in sendComment. On
     * code 0 the name is stored for the complaint intent and shown in the header label.
     */
    public void getGymMessage(final int business_id) {
        RequestQueue requestQueue = MyApplication.getHttpQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, NetAdressCenter.adress + "businessMsg/getBusinessMsg",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject result = null;

                        try {
                            result = new JSONObject(response);
                            String msg = result.getString("msg");
                            int code = result.optInt("code");
                            if (code == 0) {
                                business_name = result.getJSONObject("data").getString("business_name");
                                mBusiness_name.setText(business_name);


                            } else {
                                ToastUtil.showToast(GymCommentActivity.this, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showToast(GymCommentActivity.this, "网络异常");
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("businessId",""+business_id);
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }


    @Override
    public void PhotoView(String[] photoArray, int cur) {
        Intent intent=new Intent(GymCommentActivity.this,PhotoViewNative.class);
        intent.putExtra("ImageArray",photoArray);
        intent.putExtra("Cur",cur);

        startActivity(intent);
    }

    @Override
    public void PhotoChoice() {
        MatissechoicePhoto();
    }

    @Override
    public void PhotoRemove(int position) {

    }

    public void MatissechoicePhoto() {
        // The picker allows up to 9 images and can also take a photo, saved through the given
        // file-provider authority. The result comes back in onActivityResult under
        // REQUEST_CODE_CHOOSE.
        Matisse.from(this)
                .choose(MimeType.ofImage(), false)//只选择图片
                .countable(true)//显示选择的照片数量
                .capture(true)  //是否显示拍照
                .captureStrategy(new CaptureStrategy(true, "plb.qdlcz.com.qmplb.fileprovider"))
                .maxSelectable(9)//设置选择照片的最大数量
                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)//设置屏幕方向
                .thumbnailScale(0.85f)  //设置缩略图的比率
                .forResult(REQUEST_CODE_CHOOSE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or an empty result leaves the current grid unchanged.
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {
            mPaths = Matisse.obtainPathResult(data);
            if (mPaths.size()!=0){
                dealImgs(mPaths);
            }
        }
    }

}
