/*
 * Collects a gym's entry application: four text fields, four venue photos, a business licence
 * photo and an optional code read from a TextView. Tapping an image slot opens a Matisse picker
 * tagged with that slot's request code, and onActivityResult stores the chosen path in the
 * matching mPaths field and shows a preview. Tapping upload runs check, which validates the form,
 * shows a progress dialog and starts a thread that uploads the five files. add then posts the
 * returned image strings with the form fields through the shared Volley queue. The dialog field is
 * shared by these steps and is dismissed on upload failure, on any server reply and on a network
 * error.
 */
package plb.qdlcz.com.qmplb.business;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import plb.qdlcz.com.qmplb.login.bean.UserBean;
import plb.qdlcz.com.qmplb.net.NetAdressCenter;
import plb.qdlcz.com.qmplb.tools.UniversalImageLoader;
import plb.qdlcz.com.qmplb.tools.UpLoadPictureUtil;

public class BusinessMessageActivity extends Activity implements View.OnClickListener {

    private LinearLayout BackLayout;
    private TextView headerTitle;
    private EditText mBusiness_name, mAdress, mContent_num, mContact_num;
    private ImageView mImg1, mImg2, mImg3, mImg4, mImg5;
    private Button mUpload;
    private TextView Code;
    private UniversalImageLoader imageLoader;
    /**
     * Codes 23 to 27 map one to one onto mImg1 to mImg5, and onActivityResult uses them to decide
     * which mPaths field a picked image fills.
     */
    private static final int REQUEST_CODE_CHOOSE_1 = 23;//操作请求码
    private static final int REQUEST_CODE_CHOOSE_2 = 24;//操作请求码
    private static final int REQUEST_CODE_CHOOSE_3 = 25;//操作请求码
    private static final int REQUEST_CODE_CHOOSE_4 = 26;//操作请求码
    private static final int REQUEST_CODE_CHOOSE_5 = 27;//操作请求码
    /**
     * Created in check and later dismissed from the upload-failure path or from either Volley
     * callback.
     */
    private SweetAlertDialog dialog;

    private UserBean userBean;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On KitKat and newer, makes the status bar translucent, asks for dark status bar icons
        // and pans the window instead of resizing it when the keyboard opens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            // Translucent status bar
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View decor = this.getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        setContentView(R.layout.business_message);

        // bindView must run before initListener, because initListener attaches listeners to the
        // views that bindView looks up.
        bindView();
        initListener();
        imageLoader=new UniversalImageLoader();
        userBean=new UserBean(this);
    }

    /**
     * Opens a single-image picker that also allows taking a photo, with captures stored through
     * the given file provider authority. The request code comes back in onActivityResult to
     * identify the slot.
     */
    public void choseImge(int requestcode) {
        Matisse.from(this)

                .choose(MimeType.ofImage(), false)
                .countable(true)
                .capture(true)
                .captureStrategy(
                        new CaptureStrategy(true,"plb.qdlcz.com.qmplb.fileprovider"))
                .maxSelectable(1)
                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .forResult(requestcode);
    }

    /**
     * Looks up every view used later. The back row simply finishes the activity, dropping any
     * unsent input.
     */
    private void bindView() {
        BackLayout = (LinearLayout) findViewById(R.id.backLayout);
        headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setText("入驻申请");
        BackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mBusiness_name = (EditText) findViewById(R.id.business_name);
        mAdress = (EditText) findViewById(R.id.adress);
        mContent_num = (EditText) findViewById(R.id.content_num);
        mContact_num = (EditText) findViewById(R.id.contact_num);

        mImg1 = (ImageView) findViewById(R.id.img1);
        mImg2 = (ImageView) findViewById(R.id.img2);
        mImg3 = (ImageView) findViewById(R.id.img3);
        mImg4 = (ImageView) findViewById(R.id.img4);
        mImg5 = (ImageView) findViewById(R.id.img5);

        mUpload = (Button) findViewById(R.id.upload);
        Code = (TextView) findViewById(R.id.code);
    }


    private void initListener() {
        mImg1.setOnClickListener(this);
        mImg2.setOnClickListener(this);
        mImg3.setOnClickListener(this);
        mImg4.setOnClickListener(this);
        mImg5.setOnClickListener(this);
        mUpload.setOnClickListener(this);

    }


    /**
     * Only the first failing rule shows its toast. For example, a filled name with an empty
     * address shows only the address prompt, and nothing is sent. Slots one to four are checked
     * together before the licence slot.
     */
    private void check() {
        final String name = mBusiness_name.getText().toString().trim();
        final String adress = mAdress.getText().toString().trim();
        final String contain = mContent_num.getText().toString().trim();
        final String contact = mContact_num.getText().toString().trim();
        // The code may be empty. add sends the "code" parameter only when it is not empty.
        final String code=Code.getText().toString().trim();
        if ("".equals(name)) {
            ToastUtil.showToast(this, "请输入健身房名称");
        } else if ("".equals(adress)) {
            ToastUtil.showToast(this, "请输入健身房地址");
        } else if ("".equals(contain)) {
            ToastUtil.showToast(this, "请输入容纳人数");
        } else if ("".equals(contact)) {
            ToastUtil.showToast(this, "请输入联系方式");
        } else if (mPaths1 == null || mPaths2==null||mPaths3==null||mPaths4==null) {
            ToastUtil.showToast(this, "请完善健身房照片");
        } else if(mPaths5==null) {
            ToastUtil.showToast(this, "请上传营业执照");
        }else {
            // The order matters: add reads indexes 0 to 3 as venue photos and index 4 as the
            // licence, so the licence must stay last.
            final List<String> fileList=new ArrayList<>();
            fileList.add(mPaths1.get(0));
            fileList.add(mPaths2.get(0));
            fileList.add(mPaths3.get(0));
            fileList.add(mPaths4.get(0));
            fileList.add(mPaths5.get(0));
            dialog= new SweetAlertDialog(this,SweetAlertDialog.PROGRESS_TYPE);
            dialog.setContentText("");
            dialog.setTitleText("正在提交请稍等...");
            dialog.setContentText("图片上传需要一些时间");
            dialog.show();
            // upLoadPictures hands back its list directly, so the whole upload runs here rather
            // than on the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    uploadFile(name,adress,contain,contact,fileList,code);
                }
            }).start();
        }

    }

    /**
     * The upload counts as successful only when every file yields a string. For example, sending
     * five files and getting four back shows the retry toast instead of posting the form.
     */
    private void uploadFile(String business_name,String business_adress,String business_contain,String business_contact,List<String> fileList,String code){
            if(fileList.size()>0) {
                List<String> imglist = UpLoadPictureUtil.upLoadPictures(fileList, this, "apply");
                if(imglist.size()==fileList.size()){
                    add(userBean.getUser_id()+"",business_name, business_adress, business_contain, business_contact, imglist,code);
                }else {
                    // This runs on the upload thread, so the dialog and the toast go to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            ToastUtil.showToast(BusinessMessageActivity.this,"图片上传失败,请重试");
                        }
                    });
                }
            }
    }

    /**
     * Posts the application to the apply/add endpoint. A reply whose code is 0 shows a success
     * toast and closes the screen. Any other code shows the server's msg text. A reply that is not
     * valid JSON only prints a stack trace, after the dialog has already been dismissed.
     */
    private void add(final String user_id,
                     final String business_name,
                     final String business_adress,
                     final String business_contain,
                     final String business_contact,
                     final List<String> imglist,
                     final String code){
        RequestQueue requestQueue = MyApplication.getHttpQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, NetAdressCenter.adress+"apply/add", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.dismiss();
                try {
                    JSONObject result=new JSONObject(response);
                    // optString gives "" when "msg" is absent, so such a reply is still handled by
                    // its code.
                    String msg=result.optString("msg");
                    // optInt yields 0 when "code" is absent or not numeric, so such a reply takes
                    // the success branch.
                    int code=result.optInt("code");
                    if(code==0){
                        ToastUtil.showToast(BusinessMessageActivity.this,"提交成功");
                        finish();
                    }else{
                        ToastUtil.showToast(BusinessMessageActivity.this,msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Any Volley failure, such as no connection or an error status, ends here with a
                // generic network toast.
                dialog.dismiss();
                ToastUtil.showToast(BusinessMessageActivity.this,"网络异常");
            }
        })

        {
            // Volley calls this when it builds the form-encoded body. The captured lists and
            // strings are final, so they hold the values from the moment add was called.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("userId", user_id);
                map.put("business_name", business_name);
                map.put("business_adress", business_adress);
                map.put("business_contain", business_contain);
                map.put("business_contact",business_contact);
                map.put("img1", imglist.get(0));
                map.put("img2", imglist.get(1));
                map.put("img3", imglist.get(2));
                map.put("img4", imglist.get(3));
                map.put("business_license", imglist.get(4));
                if(!"".equals(code)){
                    map.put("code",code);
                }
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Each field stays null until its slot's first successful pick and is replaced on each later
     * pick. Only element 0 is used, because the picker allows one selection.
     */
    List<String> mPaths1;
    List<String> mPaths2;
    List<String> mPaths3;
    List<String> mPaths4;
    List<String> mPaths5;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick fails the RESULT_OK test and keeps the slot's earlier selection. The
        // preview is drawn only when at least one path came back.
        if (requestCode == REQUEST_CODE_CHOOSE_1 && resultCode == RESULT_OK) {
            mPaths1 = Matisse.obtainPathResult(data);
            if(mPaths1.size()!=0){
            imageLoader.showImageByNative(mPaths1.get(0),mImg1);}
        }else if(requestCode == REQUEST_CODE_CHOOSE_2 && resultCode == RESULT_OK){
            mPaths2 = Matisse.obtainPathResult(data);
            if(mPaths2.size()!=0){
                imageLoader.showImageByNative(mPaths2.get(0),mImg2);}
        }else if(requestCode == REQUEST_CODE_CHOOSE_3 && resultCode == RESULT_OK){
            mPaths3 = Matisse.obtainPathResult(data);
            if(mPaths3.size()!=0){
                imageLoader.showImageByNative(mPaths3.get(0),mImg3);}
        }else if(requestCode == REQUEST_CODE_CHOOSE_4 && resultCode == RESULT_OK){
            mPaths4 = Matisse.obtainPathResult(data);
            if(mPaths4.size()!=0){
                imageLoader.showImageByNative(mPaths4.get(0),mImg4);}
        }else if(requestCode == REQUEST_CODE_CHOOSE_5 && resultCode == RESULT_OK){
            mPaths5 = Matisse.obtainPathResult(data);
            if(mPaths5.size()!=0){
                imageLoader.showImageByNative(mPaths5.get(0),mImg5);}
        }
    }

    @Override
    public void onClick(View v) {
        // Each image id opens the picker with its own request code. The upload button runs check.
        switch (v.getId()) {
            case R.id.img1:
                choseImge(REQUEST_CODE_CHOOSE_1);

                break;
            case R.id.img2:
                choseImge(REQUEST_CODE_CHOOSE_2);

                break;
            case R.id.img3:
                choseImge(REQUEST_CODE_CHOOSE_3);

                break;
            case R.id.img4:
                choseImge(REQUEST_CODE_CHOOSE_4);

                break;
            case R.id.img5:
                choseImge(REQUEST_CODE_CHOOSE_5);
                break;
            case R.id.upload:
                check();
                break;
            default:
                break;
        }
    }
}
