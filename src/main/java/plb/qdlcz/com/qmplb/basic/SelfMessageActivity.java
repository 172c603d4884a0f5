/*
 * Shows the signed-in user's profile and lets each field be changed. onCreate reads user_id from
 * UserBean and calls getUserInfo, whose Volley reply fills the TextViews and avatar, writing "未设置"
 * for several unset fields. Tapping a row either opens an edit screen for a result, posts the
 * gender straight away, or starts the avatar chain: Matisse picker, CropImageActivity, a
 * background upload, then updateUserInfo with the returned URL. Request codes keep these returns
 * apart in onActivityResult, and each successful change ends with getUserInfo redrawing the
 * screen. The progress dialog field is shared by the upload thread and the update callbacks.
 */
package plb.qdlcz.com.qmplb.basic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.drawee.view.SimpleDraweeView;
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
import plb.qdlcz.com.qmplb.login.bean.UserBean;
import plb.qdlcz.com.qmplb.login.bean.UserMessage;
import plb.qdlcz.com.qmplb.net.NetAdressCenter;
import plb.qdlcz.com.qmplb.net.VolleyErrorParse;
import plb.qdlcz.com.qmplb.net.VolleyJsonListener;
import plb.qdlcz.com.qmplb.net.VolleyQuery;
import plb.qdlcz.com.qmplb.tools.UpLoadPictureUtil;
import plb.qdlcz.com.qmplb.tools.crop.CropImageActivity;

/**
 * Implements OnClickListener itself so that one onClick switch, keyed by view id, serves all seven
 * profile rows registered in initListener; the back row has its own listener that just finishes.
 */
public class SelfMessageActivity extends Activity implements View.OnClickListener{

    private LinearLayout BackLayout;
    private TextView HeadTitle;

    private LinearLayout mLogoLayout;
    private LinearLayout mNameLayout;
    private LinearLayout mGenderLayout;
    private LinearLayout mIdCardLayout;
    private LinearLayout mPhoneLayout;
    private LinearLayout mWechatLayout;
    private LinearLayout mAlipayLayout;

    private SimpleDraweeView mUserLogo;
    private TextView mUserName;
    private TextView mUserGender;
    private TextView mUserIdentity;
    private TextView mUserPhone;
    private TextView mUserWechat;
    private TextView mUserAlipay;

    /**
     * Progress dialog for the avatar upload; it stays null until dealCropImg first runs, which is
     * why the update callbacks check it for null before dismissing.
     */
    private SweetAlertDialog dialog;
    /**
     * Request code for the Matisse picker; the crop screen uses 18 and the edit screens use 1, and
     * onActivityResult tells the three returns apart by these values.
     */
    private static final int REQUEST_CODE_CHOOSE = 20;//选择图片的请求码


    /**
     * Paths from the last picker result; only the first entry is sent on to cropping, since the
     * picker allows one selection.
     */
    List<String> mPaths1;


    /**
     * Built from this Activity in onCreate; its user_id is the only key sent with both the profile
     * fetch and every update.
     */
    private UserBean userBean;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 19 and above the status bar is made translucent and asked for dark icons, before
        // the layout is inflated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR ;
            decorView.setSystemUiVisibility(option);
        }
        // The order matters: bindView must find the views before initListener registers clicks on
        // them and before getUserInfo's reply writes into them.
        setContentView(R.layout.self_message_layout);
        userBean = new UserBean(this);
        bindView();
        initListener();
        getUserInfo(userBean.getUser_id());
    }

    //    绑定控件
    private void bindView(){
        // Each row layout is paired with the TextView or image that shows its value; onClick later
        // reads these value views to prefill the edit screens.
        mLogoLayout = (LinearLayout)findViewById(R.id.logoLayout);
        mUserLogo = (SimpleDraweeView)findViewById(R.id.userLogo);
        mNameLayout = (LinearLayout)findViewById(R.id.nameLayout);
        mUserName = (TextView)findViewById(R.id.userName);
        mGenderLayout = (LinearLayout)findViewById(R.id.genderLayout);
        mUserGender = (TextView)findViewById(R.id.userGender);
        mIdCardLayout = (LinearLayout)findViewById(R.id.idCardLayout);
        mUserIdentity = (TextView)findViewById(R.id.userIdentity);
        mPhoneLayout = (LinearLayout)findViewById(R.id.phoneLayout);
        mUserPhone = (TextView)findViewById(R.id.userPhone);
        mWechatLayout = (LinearLayout)findViewById(R.id.wechatLayout);
        mUserWechat = (TextView)findViewById(R.id.userWechat);
        mAlipayLayout = (LinearLayout)findViewById(R.id.alipayLayout);
        mUserAlipay = (TextView)findViewById(R.id.userAlipay);
        BackLayout = (LinearLayout)findViewById(R.id.backLayout);
        BackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        HeadTitle = (TextView)findViewById(R.id.header_title);
        HeadTitle.setText("个人信息");
    }

//    加载点击事件
    private void initListener(){
        // Registers this Activity for all seven rows, so every tap lands in the shared onClick
        // below.
        mLogoLayout.setOnClickListener(this);
        mNameLayout.setOnClickListener(this);
        mGenderLayout.setOnClickListener(this);
        mIdCardLayout.setOnClickListener(this);
        mPhoneLayout.setOnClickListener(this);
        mWechatLayout.setOnClickListener(this);
        mAlipayLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
          switch(v.getId()){
              case R.id.logoLayout:
                                  // Opens the picker for images only, one selection at most, with
                                  // a camera option whose files are shared through the named
                                  // FileProvider authority; the chosen path comes back in
                                  // onActivityResult under REQUEST_CODE_CHOOSE.
                                  Matisse.from(SelfMessageActivity.this)
                                  .choose(MimeType.ofImage(), false)
                                  .countable(true)
                                  .capture(true)
                                  .captureStrategy(new CaptureStrategy(true, "plb.qdlcz.com.qmplb.fileprovider"))
                                  .maxSelectable(1)
                                  .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                                  .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                                  .thumbnailScale(0.85f)
                                  .forResult(REQUEST_CODE_CHOOSE);


                  break;
              case R.id.nameLayout:
                  // Each text row opens the same edit screen, told which server key to write
                  // (type_eng), which label to show (type) and the current text, trimmed, to
                  // prefill; request code 1 lets onActivityResult reload the profile when the edit
                  // screen reports success.
                  Intent intent2 = new Intent(this,SelfMessageEditActivity.class);
                  intent2.putExtra("type_eng","nick_name");
                  intent2.putExtra("type" ,"姓名");
                  intent2.putExtra("content",mUserName.getText().toString().trim());
                  startActivityForResult(intent2,1);
                  break;
              case R.id.genderLayout:
                  showListDialog();
                  break;
              case R.id.idCardLayout:
                  Intent intent4 = new Intent(this,SelfMessageEditActivity.class);
                  intent4.putExtra("type_eng","identity_card");
                  intent4.putExtra("type" ,"身份证");
                  intent4.putExtra("content",mUserIdentity.getText().toString().trim());
                  startActivityForResult(intent4,1);
                  break;
              case R.id.phoneLayout:
                  // The phone row goes to ChangePhoneActivity instead, but passes the same three
                  // extras and the same request code 1.
                  Intent intent5 = new Intent(this,ChangePhoneActivity.class);
                  intent5.putExtra("type_eng","user_phone");
                  intent5.putExtra("type" ,"手机号");
                  intent5.putExtra("content",mUserPhone.getText().toString().trim());
                  startActivityForResult(intent5,1);
                  break;
              case R.id.wechatLayout:
                  Intent intent6 = new Intent(this,SelfMessageEditActivity.class);
                  intent6.putExtra("type_eng","wechat_num");
                  intent6.putExtra("type" ,"微信号");
                  intent6.putExtra("content",mUserWechat.getText().toString().trim());
                  startActivityForResult(intent6,1);
                  break;
              case R.id.alipayLayout:
                  Intent intent7 = new Intent(this,SelfMessageEditActivity.class);
                  intent7.putExtra("type_eng","alipay_num");
                  intent7.putExtra("type" ,"支付宝");
                  intent7.putExtra("content",mUserAlipay.getText().toString().trim());
                  startActivityForResult(intent7,1);
                  break;
          }
    }

//   修改性别
    final String[] items = {"男","女"};
    /**
     * Lists the two gender choices; tapping one posts it at once through updateUserInfo, with no
     * confirm step and no progress dialog, so index 1 sends gender=女.
     */
    private void showListDialog(){
        AlertDialog.Builder listDialog =
                new AlertDialog.Builder(this);
        listDialog.setTitle("性别");
        listDialog.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                  updateUserInfo("gender",items[which]);
            }
        });
        listDialog.show();
    }


//    上传头图
    private void uploadFile(List<String> fileList){
        // Runs on the thread started by dealCropImg, and an empty list does nothing. The profile
        // is updated only when every path got a URL back. For one cropped image that means one
        // URL, and it becomes user_logo. Otherwise the UI thread closes the progress dialog and
        // shows the failure.
        if (fileList.size() > 0) {
            // The "head_img" argument is passed through to the upload helper; the returned list is
            // compared by size with the input list to tell success from failure.
            List<String> list = UpLoadPictureUtil.upLoadPictures(fileList, SelfMessageActivity.this,"head_img");
            if (list.size() == fileList.size()) {
                String img_url = list.get(0);
                Log.i("img_url", img_url);
                updateUserInfo("user_logo",img_url);
            } else {
                // This branch runs on the upload thread, so dismissing the dialog and showing the
                // toast are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        ToastUtil.showToast(SelfMessageActivity.this, "图片上传失败,请重试");
                    }
                });
            }
        }
    }

    /**
     * Wraps the cropped file path in a one-item list and shows the progress dialog on the UI
     * thread, then hands the upload to a new thread so it runs off the UI thread.
     */
    private void dealCropImg(final String path){
        final List<String> fileList = new ArrayList<>();
        fileList.add(path);
        // This dialog is dismissed when the upload fails or updateUserInfo gets its answer.
        dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        dialog.setContentText("");
        dialog.setTitleText("正在提交请稍等...");
        dialog.setContentText("图片上传需要一些时间");
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                uploadFile(fileList);
            }
        }).start();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker returns are acted on only with RESULT_OK, and an empty path list starts nothing.
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {
             mPaths1 = Matisse.obtainPathResult(data);
             if(mPaths1.size() != 0){
                 // The chosen file goes to CropImageActivity, whose result comes back under
                 // request code 18.
                 Intent intent = new Intent(SelfMessageActivity.this,CropImageActivity.class);
                 intent.putExtra("filePath" ,mPaths1.get(0));
                 startActivityForResult(intent,18);
             }
        }else if(requestCode == 18){
            if(data != null){
                String path = data.getStringExtra("filePath");
                Log.i("crop_path", path);
                dealCropImg(path);
            }
        }else if(requestCode == 1 && resultCode == 1){
            getUserInfo(userBean.getUser_id());
        }
    }

    /**
     * Posts one field change: user_id plus a single key named by type. For example, type "gender"
     * with content "女" sends {user_id, gender=女}.
     */
    private void updateUserInfo(final String type, final String content){
        // Uses the app-wide Volley queue; the POST goes to the same update endpoint that
        // SelfMessageEditActivity uses.
        RequestQueue mRequestQueue = MyApplication.getHttpQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, NetAdressCenter.adress + "user/updateUserMsg",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                          try {
                              JSONObject jsonObject = new JSONObject(s);
                              String msg = jsonObject.optString("msg");
                              int code = jsonObject.optInt("code");
                              // The avatar progress dialog, if one was ever created, is closed
                              // whatever the code. code 0 means success and the profile is
                              // reloaded. Any other code shows the server's msg.
                              if (dialog != null) {
                                  dialog.dismiss();
                              }
                              if (code == 0) {
                                  ToastUtil.showToast(SelfMessageActivity.this, "更新成功");
                                  getUserInfo(userBean.getUser_id());
                              } else {
                                  ToastUtil.showToast(SelfMessageActivity.this, msg);
                              }
                          }catch(JSONException e){
                              e.printStackTrace();
                          }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network or HTTP failure also closes any progress dialog, so it does not stay
                // on screen after a failed avatar save.
                if (dialog != null) {
                    dialog.dismiss();
                }
                ToastUtil.showToast(SelfMessageActivity.this, "网络异常");
            }
        }){
            @Override
            protected Map<String, String> getParams()throws AuthFailureError {
                Map<String,String> map = new HashMap<>();
                // user_id is appended to an empty string to turn the int into text for the form
                // body.
                map.put("user_id",userBean.getUser_id()+"");
                map.put(type,content);
                return map;
            }
        };
        mRequestQueue.add(stringRequest);
    }

    /**
     * Fetches the profile with user_id in the query string through VolleyQuery, then maps the JSON
     * "data" string onto UserMessage with fastjson and writes each field to its view.
     */
    public void getUserInfo(final int user_id) {
        String url = NetAdressCenter.adress + "user/getUserInfo?user_id="+user_id;
        VolleyQuery volleyQuery = new VolleyQuery();
        volleyQuery.findObjectByVolley(url,"getUserInfo", new VolleyJsonListener(SelfMessageActivity.this,VolleyJsonListener.jsonListener,VolleyJsonListener.mErrorListener) {

            @Override
            public void onMySuccess(JSONObject jsonObject) {
                try {
                    // getString throws when msg or data is missing, and the catch below only
                    // prints the trace, leaving the views unchanged.
                    String msg = jsonObject.getString("msg");
                    String data = jsonObject.getString("data");
                    Log.i("data------", data);
                    int code = jsonObject.optInt("code");
                    if (code == 0) {
                        // This local shadows the userBean field; the field still holds the id used
                        // by later requests.
                        UserMessage userBean = JSON.parseObject(data, UserMessage.class);
                        // A null logo or phone leaves that view as it was, while a null name,
                        // gender, ID card, WeChat or Alipay value shows "未设置".
                        if (userBean.getUser_logo() != null) {
                            mUserLogo.setImageURI(userBean.getUser_logo());
                        }
                         if (userBean.getNick_name() != null) {
                            mUserName.setText(userBean.getNick_name());
                        } else {
                            mUserName.setText("未设置");
                        }
                        if (userBean.getGender() != null) {
                            mUserGender.setText(userBean.getGender());
                        } else {
                            mUserGender.setText("未设置");
                        }
                        if (userBean.getUser_phone() != null) {
                            mUserPhone.setText(userBean.getUser_phone());
                        }
                        if (userBean.getId_card() != null) {
                            mUserIdentity.setText(userBean.getId_card());
                        } else {
                            mUserIdentity.setText("未设置");
                        }
                        if (userBean.getWechat() != null) {
                            mUserWechat.setText(userBean.getWechat());
                        } else {
                            mUserWechat.setText("未设置");
                        }
                        if (userBean.getAlipay() != null) {
                            mUserAlipay.setText(userBean.getAlipay());
                        } else {
                            mUserAlipay.setText("未设置");
                        }
                    } else {
                        ToastUtil.showToast(SelfMessageActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onMyError(VolleyError volleyError) {
                // Transport errors are turned into text by VolleyErrorParse and shown as a short
                // toast.
                Toast.makeText(SelfMessageActivity.this, VolleyErrorParse.parseVolleyError(volleyError) ,Toast.LENGTH_SHORT).show();
            }
        });
    }
}
