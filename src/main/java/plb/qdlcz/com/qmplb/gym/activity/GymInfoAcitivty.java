/*
 * Shows the detail screen of the gym whose business_id arrives in the launching Intent. One GET
 * request returns a JSON object whose sections fill the header fields, the user's privilege line,
 * the album grid, comments, coaches, a seven-day course pager and member cards. From here the user
 * can dial a gym number, open map navigation from a popup, open the photo, album, comment, coach
 * and card screens, or scan a QR code. A scan looks up a gym, asks for confirmation, posts an
 * order and opens GymCodeActivity with the new order id. The phone list, coordinates and address
 * used by the dialog and popup are the ones written by setGymMessage.
 */
package plb.qdlcz.com.qmplb.gym.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.netease.scan.IScanModuleCallBack;
import com.netease.scan.QrScan;
import com.netease.scan.ui.CaptureActivity;
import com.netease.scan.util.ToastUtil;
import com.yanzhenjie.permission.AndPermission;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import plb.qdlcz.com.qmplb.MyApplication;
import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.card.activity.VipCardInfoActivity;
import plb.qdlcz.com.qmplb.card.adapter.VipCardAdapter;
import plb.qdlcz.com.qmplb.card.bean.VipCardBean;
import plb.qdlcz.com.qmplb.course.bean.WeekCourseItemBean;
import plb.qdlcz.com.qmplb.fragment.WeekCourseFragment;
import plb.qdlcz.com.qmplb.gym.adapter.AlbumAdapter;
import plb.qdlcz.com.qmplb.gym.adapter.BusinessCoachAdapter;
import plb.qdlcz.com.qmplb.gym.adapter.CommentAdapter;
import plb.qdlcz.com.qmplb.gym.bean.Album;
import plb.qdlcz.com.qmplb.gym.bean.CoachBean;
import plb.qdlcz.com.qmplb.gym.bean.CommentBean;
import plb.qdlcz.com.qmplb.gym.bean.GymBean;
import plb.qdlcz.com.qmplb.gym.bean.UserRightBean;
import plb.qdlcz.com.qmplb.login.bean.UserBean;
import plb.qdlcz.com.qmplb.net.NetAdressCenter;
import plb.qdlcz.com.qmplb.net.VolleyErrorParse;
import plb.qdlcz.com.qmplb.net.VolleyJsonListener;
import plb.qdlcz.com.qmplb.net.VolleyQuery;
import plb.qdlcz.com.qmplb.tools.DateUtil;
import plb.qdlcz.com.qmplb.tools.HorizontalListView;
import plb.qdlcz.com.qmplb.tools.MapUtil;
import plb.qdlcz.com.qmplb.tools.PhotoView;
import plb.qdlcz.com.qmplb.tools.SleepGridView;
import plb.qdlcz.com.qmplb.tools.SleepListView;
import plb.qdlcz.com.qmplb.tools.StarBar;

/**
 * Acts as the click listener for the back, scan, album-more and comment-more views, and as
 * CommentAdapter's photoViewListener so comment images open in PhotoView.
 */
public class GymInfoAcitivty  extends  FragmentActivity implements View.OnClickListener,CommentAdapter.photoViewListener {
  private LinearLayout BackLayout;
  private TextView HeaderTitle;
  private TextView mGymName;
  private TextView mGymSale;
  private StarBar mGymStarBar;
  private TextView mGymScore;
  private TextView mGymYingye;
  private TextView mGymPrice;
  private TextView mGymIntro;
  private TextView mGymActivity;
  private TextView mGymTopPrice;
  private TextView mGymShower;
  private TextView mGymHolder;
  private TextView AlbumMore;
  private TextView CommentMore;
  private Button mGymScanBtn;
  /**
   * Stays 0 until onCreate reads it from UserBean; it is sent with both the gym request and the
   * order request.
   */
  private int user_id=0;
  /**
   * Read from the "business_id" Intent extra, falling back to 0 when the extra is absent.
   */
  private int business_id;
  private  UserBean userBean;
  private SleepGridView mGymPhotoGridShow;
  private SleepListView mGymCommentList;
  private AlbumAdapter albumAdapter;
  private  CommentAdapter commentAdapter;
  private List<Album> albumList;
  private List<CommentBean> commentList;
  private TextView emptyAlbum;
  private TextView emptyComment;
  private ViewPager viewPager;
  private SleepListView vipCardListView;
  private TextView vipCardContent;
  private List<VipCardBean> vipCardBeans;
  private TextView gymAdress;
  private Button mContactGym;
  /**
   * Filled by splitting the gym's phone field on commas; it stays null until the gym message has
   * been applied.
   */
  private String[] business_tels;
  private View view;
  public  PopupWindow popupWindow ;
  private ImageView DaohangImg;
  /**
   * Default destination for navigation, replaced by setGymMessage: latx takes business_lat and
   * laty takes business_lng.
   */
  private double  latx=39.9037448095;
  private double  laty=116.3980007172;
  private String mAddress = "北京天安门";
  private HorizontalListView horizontalListView;
  private List<CoachBean> coachBeanList;
  private BusinessCoachAdapter coachAdapter;
  private TextView EmptyCoachView;
  /**
   * The scanner screen handed to the decode callback, kept so the scan can be restarted or
   * finished on it.
   */
  private CaptureActivity mCaptureContext;

  private    VipCardAdapter vipCardAdapter;
 /**
  * Kept as a field so the order response can dismiss the confirmation dialog after GymCodeActivity
  * is started.
  */
 private SweetAlertDialog qrDialog;
  private TabLayout tabLayout=null;
  public List<WeekCourseItemBean> weekCourseItemBeans ;
  /**
   * Seven slots, one per entry of the current-week list, shared with MyViewPagerAdapter, which
   * reports the array length as its page count.
   */
  private Fragment[] mFragmentArrays = new Fragment[7];
  private String[] mTabTitles = new String[7];
  private SweetAlertDialog sDialog;
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // From KitKat the status bar is made translucent so the layout draws beneath it, and the
    // light-status-bar flag asks for dark status icons.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
    setContentView(R.layout.gym_info_layout);
    // The user id must be known before getGymMessage, because it is part of that request's query
    // string.
    userBean=new UserBean(this);
    user_id=userBean.getUser_id();
    business_id=getIntent().getIntExtra("business_id",0);
    // Views are bound and listeners attached before the request starts, because the response
    // callbacks write straight into these views.
    bindViews();
    initListener();
    getGymMessage(user_id,business_id);
  }
  private void bindViews(){
    BackLayout= (LinearLayout) findViewById(R.id.backLayout);
    HeaderTitle= (TextView) findViewById(R.id.header_title);
    HeaderTitle.setText("健身房详情");
    mGymName= (TextView) findViewById(R.id.gymName);
    mGymSale= (TextView) findViewById(R.id.gymSale);
    mGymStarBar= (StarBar) findViewById(R.id.gymStarBar);
    mGymScore= (TextView) findViewById(R.id.gymScore);
    mGymYingye= (TextView) findViewById(R.id.gymYingye);
    mGymIntro= (TextView) findViewById(R.id.gymIntro);
    mGymPrice= (TextView) findViewById(R.id.gymPrice);
    mGymScanBtn= (Button) findViewById(R.id.gymScanBtn);
    mGymActivity= (TextView) findViewById(R.id.gymActivity);
    mGymTopPrice= (TextView) findViewById(R.id.gymTopPrice);
    mGymShower= (TextView) findViewById(R.id.gymShower);
    mGymHolder= (TextView) findViewById(R.id.gymHolder);	
    gymAdress = (TextView) findViewById(R.id.gymAdress);
    mContactGym = (Button) findViewById(R.id.contactGym);
    // Opens the list of gym phone numbers taken from the last gym message.
    mContactGym.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showListDialog();
      }
    });

    AlbumMore= (TextView) findViewById(R.id.albumMore);
    CommentMore= (TextView) findViewById(R.id.commentMore);
    horizontalListView= (HorizontalListView) findViewById(R.id.HorizontalListView);
    EmptyCoachView= (TextView) findViewById(R.id.emptyCoach);
    DaohangImg= (ImageView) findViewById(R.id.daohangImg);
    DaohangImg.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The popup is rebuilt on every tap, so each showing gets fresh listeners that read latx,
        // laty and mAddress when an option is tapped.
        initPopwindow();	
        // HeaderTitle only supplies a window token; Gravity.BOTTOM places the popup at the bottom
        // edge of the screen.
        popupWindow.showAtLocation(HeaderTitle, Gravity.BOTTOM, 0, 0);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        popupWindow.setBackgroundDrawable(dw);
        // Dims the activity window to half opacity while the popup is up; the dismiss listener
        // restores full opacity.
        backgroundAlpaha(GymInfoAcitivty.this, 0.5f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
          @Override
          public void onDismiss() {
            backgroundAlpaha(GymInfoAcitivty.this, 1f);
          }
        });
      }
    });
    mGymPhotoGridShow= (SleepGridView) findViewById(R.id.gymPhotoGridShow);
    emptyAlbum= (TextView) findViewById(R.id.emptyAlbum);
    mGymPhotoGridShow.setEmptyView(emptyAlbum);
    mGymPhotoGridShow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rebuilds the URL array from the albumList set by the last response, so a tap on item 3
        // opens PhotoView with every URL and "Cur" 3, starting on the tapped photo.
        String []  imageArray=new String[albumList.size()];
        for (int i=0;i<imageArray.length;i++){
          imageArray[i]=albumList.get(i).getAlbum_url();
        }
        Intent intent=new Intent(GymInfoAcitivty.this, PhotoView.class);
        intent.putExtra("ImageArray",imageArray);
        intent.putExtra("Cur",position);
        startActivity(intent);
      }
    });
    mGymCommentList= (SleepListView) findViewById(R.id.gymCommentList);
    // Zero divider height means the comment rows draw with no separator between them.
    mGymCommentList.setDividerHeight(0);
    emptyComment= (TextView) findViewById(R.id.emptyComment);
    mGymCommentList.setEmptyView(emptyComment);
    tabLayout= (TabLayout) findViewById(R.id.tablayout);
    viewPager= (ViewPager) findViewById(R.id.tab_viewpager);
    // A limit of 7 keeps all seven day pages alive instead of recreating them while swiping.
    viewPager.setOffscreenPageLimit(7);
    vipCardListView= (SleepListView) findViewById(R.id.vipCardList);
    vipCardListView.setDividerHeight(0);
    vipCardContent= (TextView) findViewById(R.id.vipCardListContent);
    vipCardListView.setEmptyView(vipCardContent);
    vipCardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent=new Intent(GymInfoAcitivty.this, VipCardInfoActivity.class);
        // Position i indexes vipCardBeans, the same list the card adapter was last given, so the
        // tapped row and its card id match.
        intent.putExtra("cardId",vipCardBeans.get(i).getCardId());
        startActivity(intent);
      }
    });

  }
  /**
   * Called from setCourseInfo each time course data arrives; it refills the title and fragment
   * arrays and installs a new pager adapter.
   */
  private void  initTabLayout(){
    List<String> weekList= DateUtil.getCurWeekList();
    for (int i=0;i<weekList.size();i++){
          // Each day string is both the tab title and the argument of its WeekCourseFragment.
          mTabTitles[i]=weekList.get(i);
          mFragmentArrays[i]= WeekCourseFragment.getInstance(weekList.get(i));
    }
    tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
    MyViewPagerAdapter pagerAdapter=new MyViewPagerAdapter(getSupportFragmentManager());

    viewPager.setAdapter(pagerAdapter);
    tabLayout.setupWithViewPager(viewPager);
    // Opens on the page index returned by DateUtil.getWeekOfDate; for example, an index of 2
    // selects the third tab.
    viewPager.setCurrentItem(DateUtil.getWeekOfDate());
  }
  private void initListener(){
    BackLayout.setOnClickListener(this);
    mGymScanBtn.setOnClickListener(this);
    AlbumMore.setOnClickListener(this);
    CommentMore.setOnClickListener(this);
  }
  @Override
  public void onClick(View v) {
    switch (v.getId()){
      case  R.id.backLayout:
        finish();
        break;
      case  R.id.gymScanBtn:
        // Scanning starts only when camera permission is already held; otherwise this branch just
        // sends the request with code 100 and does not scan.
        if (AndPermission.hasPermission(this, Manifest.permission.CAMERA)) {
          scanCode();
        } else{
          AndPermission.with(this)
                  .requestCode(100)
                  .permission(Manifest.permission.CAMERA
                  )
                  .send();
        }
        break;
      case R.id.albumMore:
        Intent intent=new Intent(GymInfoAcitivty.this, AlbumActivity.class);
        intent.putExtra("business_id",business_id);
        startActivity(intent);
        break;
      case  R.id.commentMore:
        Intent intent1=new Intent(GymInfoAcitivty.this, MoreCommentActivity.class);
        intent1.putExtra("business_id",business_id);
        startActivity(intent1);
        break;
    }
  }
  private void scanCode(){
    QrScan.getInstance().launchScan(GymInfoAcitivty.this, new IScanModuleCallBack() {
      @Override
      public void OnReceiveDecodeResult(Context context, String str) {
        mCaptureContext = (CaptureActivity) context;
        // An empty result means image recognition found no code, so the scanner is restarted and
        // stays open for another try.
        if (str.equals("")) {
          // 属于图片识别没有识别到二维码的情况
          Toast.makeText(GymInfoAcitivty.this, "扫码失败", Toast.LENGTH_SHORT).show();
          QrScan.getInstance().restartScan(mCaptureContext);
        } else {
          // The scanner is closed before the lookup, so the confirmation dialog appears over this
          // screen.
          QrScan.getInstance().finishScan(mCaptureContext);
          getGymByQRCode(str);

        }
      }
    });
  }
  /**
   * The business_id parameter shadows the field: the order is for the gym found by the scan, which
   * may differ from the gym on screen.
   */
  private void  showQrCodeDialog(String  business_name,final   int  business_id){
       qrDialog=new SweetAlertDialog(this,SweetAlertDialog.NORMAL_TYPE);
       qrDialog.setTitleText(business_name);
    qrDialog.setContentText("确定要开始健身吗？");
    qrDialog.setCancelText("取消");
    qrDialog.setConfirmText("确定");
    qrDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
      @Override
      public void onClick(SweetAlertDialog sweetAlertDialog) {
           // Confirming does not close the dialog; createOrder dismisses it only after a
           // successful order, and a failure toast leaves it open.
           createOrder(user_id ,business_id);
      }
    });
    qrDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
      @Override
      public void onClick(SweetAlertDialog sweetAlertDialog) {
        sweetAlertDialog.dismiss();
      }
    });
    qrDialog.show();
  }
  /**
   * The first call creates and attaches the adapter; later calls hand the new list to the existing
   * adapter through dataChanged.
   */
  private void showAlbumGridView( List<Album> albumList){
    if(albumAdapter==null){
      albumAdapter=new AlbumAdapter(this,albumList);
      mGymPhotoGridShow.setAdapter(albumAdapter);
    }else{
      albumAdapter.dataChanged(albumList);
    }
  }
  /**
   * Same create-once pattern as the album grid, plus registering this activity so comment photos
   * call photoJump.
   */
  private void  showCommentListView(List<CommentBean> commentList){
    if(commentAdapter==null){
      commentAdapter=new CommentAdapter(this,commentList);
      commentAdapter.setInterface(this);
      mGymCommentList.setAdapter(commentAdapter);
    }else{
      commentAdapter.dataChanged(commentList);
    }
  }
  /**
   * Same create-once pattern; the list passed in is also the one the item click listener reads
   * card ids from.
   */
  private  void   showVipCardListView(List<VipCardBean> vipCardBeans){
    if(vipCardAdapter==null){
      vipCardAdapter=new VipCardAdapter(this,vipCardBeans);
      vipCardListView.setAdapter(vipCardAdapter);
    }else{
      vipCardAdapter.dataChanged(vipCardBeans);
    }
  }
  private void   setGymMessage(String  data){
    // fastjson maps the business_message JSON onto GymBean fields.
    GymBean  gymBean= JSON.parseObject(data,GymBean.class);
    mGymName.setText(gymBean.getBusiness_name());
    String isShower=gymBean.getBusiness_shower();
    // Only "Y" and "N" set the shower text; any other value leaves the view's existing text
    // unchanged.
    if("Y".equals(isShower)){
      mGymShower.setText("可洗澡");
    }else if("N".equals(isShower)){
      mGymShower.setText("不可洗澡");
    }
    mGymPrice.setText(gymBean.getBusiness_price()+"元/小时");
    gymAdress.setText(gymBean.getBusiness_adress());
    mGymIntro.setText(gymBean.getBusiness_intro());
    mGymYingye.setText("营业时间:"+gymBean.getBusiness_hour());
    mGymSale.setText("已售:"+gymBean.getBusiness_sale());
    mGymHolder.setText("场馆可容纳"+gymBean.getBusiness_hold()+"人");

    // The star bar displays the score but is made non-clickable, so it is display only.
    mGymStarBar.setStarMark(gymBean.getBusiness_score());
    mGymStarBar.setClickable(false);
    mGymStarBar.setFilterTouchesWhenObscured(false);
    mGymScore.setText(gymBean.getBusiness_score()+"分");
    // A value such as "111,222" becomes two entries, and showListDialog shows them as two rows.
    business_tels = gymBean.getBusiness_tel().split(",");
    // Latitude and longitude arrive as strings and must be numeric; Double.parseDouble throws
    // NumberFormatException otherwise.
    latx = Double.parseDouble(gymBean.getBusiness_lat());
    laty =Double.parseDouble(gymBean.getBusiness_lng());
    mAddress = gymBean.getBusiness_adress();
  }
  private void showListDialog() {
    AlertDialog.Builder listDialog =
            new AlertDialog.Builder(this);
    listDialog.setTitle("联系商家");
    // The dialog rows are the business_tels entries, so the tapped index picks the matching
    // number.
    listDialog.setItems(business_tels, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        // which 下标从0开始, 0，1，2.....
        callPhone(business_tels[which]);

      }
    });
    listDialog.show();
  }
  /**
   * ACTION_DIAL only opens the dialer with the number filled in and places no call, so no call
   * permission is needed.
   */
  public  void callPhone(String  phoneNum){
    Intent intent=new Intent(Intent.ACTION_DIAL);
    Uri  data=Uri.parse("tel:"+phoneNum);
    intent.setData(data);
    startActivity(intent);
  }
  private void    setUserRight(String  data){
    UserRightBean userRightBean=JSON.parseObject(data,UserRightBean.class);
    int type =userRightBean.getType();
    // Types 1 and 2 each show a privilege message; any other type hides the view with GONE.
    if(type==1){
      mGymActivity.setText("您拥有一元健身特权(新用户)");
    }else if(type==2){
      mGymActivity.setText("您拥有一元健身特权(分享获得)");
    }else{
      mGymActivity.setVisibility(View.GONE);
    }
  }
  /**
   * The parsed list is kept in albumList because the grid click listener builds its URL array from
   * it.
   */
  private  void  setBusinessAlbum(String  data){
     albumList=JSON.parseArray(data,Album.class);
     showAlbumGridView(albumList);
  }
  private  void setComment(String  data){
    Log.i("comment_content:",data);
     commentList= JSON.parseArray(data,CommentBean.class);
     showCommentListView(commentList);
  }
  private   void  setVipCardInfo(String  data){
      vipCardBeans=JSON.parseArray(data,VipCardBean.class);
      showVipCardListView(vipCardBeans);
  }
  /**
   * A non-empty list gets a new adapter and click listener on every call; an empty list only shows
   * the empty-coach view.
   */
  private void   setCoach(String  data){
    coachBeanList= JSON.parseArray(data,CoachBean.class);
    if(coachBeanList.size()>0){
        coachAdapter=new BusinessCoachAdapter(this,coachBeanList);
      horizontalListView.setAdapter(coachAdapter);
      EmptyCoachView.setVisibility(View.GONE);
      horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent  intent=new Intent(GymInfoAcitivty.this,CoachInfoActivity.class);
            // Opens the coach screen with the tapped coach's id and a type extra of 2.
            intent.putExtra("coach_id",coachBeanList.get(position).getCoach_id());
            intent.putExtra("type",2);
            startActivity(intent);
        }
      });
    }else{
      EmptyCoachView.setVisibility(View.VISIBLE);
    }

  }
  private  void  setCourseInfo(String  data){
         // The list is stored in the public field before the pager is rebuilt; the fragments
         // themselves are created with only their day string.
         weekCourseItemBeans = JSON.parseArray(data, WeekCourseItemBean.class);
        initTabLayout();
  }
  public void initPopwindow() {

    // A new view and PopupWindow are made on each call, and the field then points at this newest
    // popup.
    view = LayoutInflater.from(this).inflate(R.layout.daohang_pop, null);
    popupWindow = new PopupWindow(view, ViewPager.LayoutParams.FILL_PARENT, ViewPager.LayoutParams.WRAP_CONTENT);
    ImageView closeImg = (ImageView) view.findViewById(R.id.closePoup);
    closeImg.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        popupWindow.dismiss();
      }
    });
    LinearLayout GaodeLayout = (LinearLayout) view.findViewById(R.id.gaodeLayout);
    GaodeLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Each option dismisses first, which runs the dismiss listener that restores full opacity,
        // then checks that its map app is installed.
        popupWindow.dismiss();
        if(MapUtil.isGdMapInstalled()){
          // Start coordinates are passed as zero with a null start name; the destination is latx,
          // laty and mAddress from the gym message.
          MapUtil.openGaoDeNavi(GymInfoAcitivty.this,0 ,0 , null, latx, laty, mAddress);
        }else {
          Toast.makeText(GymInfoAcitivty.this, "尚未安装高德地图", Toast.LENGTH_SHORT).show();
        }
      }
    });
    LinearLayout BaiduLayout = (LinearLayout) view.findViewById(R.id.baiduLayout);
    BaiduLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        popupWindow.dismiss();
        if(MapUtil.isBaiduMapInstalled()){
          MapUtil.openBaiDuNavi(GymInfoAcitivty.this,0 , 0, null, latx, laty, mAddress);
        }else{
          Toast.makeText(GymInfoAcitivty.this, "尚未安装百度地图", Toast.LENGTH_SHORT).show();
        }
      }
    });
    LinearLayout TencentLayout = (LinearLayout) view.findViewById(R.id.tecentLayout);
    TencentLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        popupWindow.dismiss();
        if(MapUtil.isTencentMapInstalled()){
          MapUtil.openTencentMap(GymInfoAcitivty.this,0, 0, null, latx, laty, mAddress);
        }else{
          Toast.makeText(GymInfoAcitivty.this, "尚未安装腾讯地图", Toast.LENGTH_SHORT).show();
        }
      }
    });
    popupWindow.setFocusable(true);
    popupWindow.setTouchable(true);
    popupWindow.setOutsideTouchable(true);
    ColorDrawable dw = new ColorDrawable(0xb0000000);
    popupWindow.setBackgroundDrawable(dw);
    // Dismissal by any route, whether the close icon, an outside tap or an option, brings the
    // window back to full opacity.
    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {
        backgroundAlpaha(GymInfoAcitivty.this, 1f);
      }
    });
  }
  /**
   * Changes the alpha of the whole activity window: 0.5 dims it behind the popup and 1 restores
   * it.
   */
  public void backgroundAlpaha(Activity context, float bgAlpha) {
    WindowManager.LayoutParams lp = context.getWindow().getAttributes();
    lp.alpha = bgAlpha; //0.0-1.0
    context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    context.getWindow().setAttributes(lp);
  }
  public void getGymMessage(int  user_id,int  business_id){
    // Both ids are ints, so plain concatenation yields a valid query such as
    // user_id=0&business_id=5.
    String  url = NetAdressCenter.adress + "gym/getGymMessage?user_id="+ user_id
            +"&business_id=" + business_id;
    Log.i("business_message",url);
    VolleyQuery volleyQuery=new VolleyQuery();
    volleyQuery.findObjectByVolley(url, "getGymMessage", new VolleyJsonListener(this, VolleyJsonListener.jsonListener, VolleyJsonListener.mErrorListener) {

      @Override
      public void onMySuccess(JSONObject result) {
        try {
          // getString throws JSONException when "msg" or "data" is missing, so nothing is shown
          // and the catch only prints the trace.
          String msg=result.getString("msg");
          String data=result.getString("data");
          // optInt yields 0 when "code" is absent, so a response without a code is treated as
          // success.
          int code=result.optInt("code");
          if(code==0){
                // "data" holds a nested object whose keys feed each section in turn; if a later
                // getString throws, the sections already applied stay on screen and the rest are
                // skipped.
                JSONObject object=new JSONObject(data);
                // optString returns an empty string for a missing business_message, whereas the
                // other sections use getString, which throws on a missing key.
                String message=object.optString("business_message");
                setGymMessage(message);
                String userRight= object.getString("user_right");
                setUserRight(userRight);
                String   album=object.getString("business_album");
                setBusinessAlbum(album);
                String  comment=object.getString("business_comment");
                setComment(comment);
                String  coach=object.getString("business_coach");
                setCoach(coach);
                String  course=object.getString("business_course");
                setCourseInfo(course);
                String   cardInfo=object.getString("business_card");
                setVipCardInfo(cardInfo);
             }else{
            ToastUtil.showToast(GymInfoAcitivty.this,msg);
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
      @Override
      public void onMyError(VolleyError error) {
        Toast.makeText(GymInfoAcitivty.this,VolleyErrorParse.parseVolleyError(error),Toast.LENGTH_SHORT).show();

      }
    });

  }
  public  void   getGymByQRCode(String   qr_code){
    // the scanned content is untrusted, so encode it before putting it into the query string
    try {
      // UTF-8 is always supported, so the catch is not reached in practice; if it were, the raw
      // value would be sent unencoded.
      qr_code = URLEncoder.encode(qr_code, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    String url=NetAdressCenter.adress+"gym/getGymByQRCode?qr_code="+qr_code;
    VolleyQuery  volleyQuery=new VolleyQuery();
    volleyQuery.findObjectByVolley(url, "getGymByQRCode1", new VolleyJsonListener(GymInfoAcitivty.this, VolleyJsonListener.jsonListener, VolleyJsonListener.mErrorListener) {
      @Override
      public void onMySuccess(JSONObject result) {
        try {
          String msg=result.getString("msg");
          String data=result.getString("data");
          int code=result.optInt("code");
          if(code==0){
                // Only the gym's name and id are used, for the dialog title and the order.
                GymBean  gymBean= JSON.parseObject(data,GymBean.class);
               showQrCodeDialog(gymBean.getBusiness_name(),gymBean.getBusiness_id());
          }else{
            ToastUtil.showToast(GymInfoAcitivty.this,msg);

          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onMyError(VolleyError error) {
        Toast.makeText(GymInfoAcitivty.this,VolleyErrorParse.parseVolleyError(error),Toast.LENGTH_SHORT).show();
      }
    });

  }
  /**
   * The parameters are final because the anonymous request and its getParams read them after this
   * method returns.
   */
  private   void   createOrder(final int  user_id,final int  business_id){
        // Each order request goes through the app's one request queue.
        RequestQueue  requestQueue= MyApplication.getHttpQueue();
        // A POST whose form body comes from getParams below; unlike the GET lookups, it builds the
        // request directly rather than going through VolleyQuery.
        StringRequest  stringRequest=new StringRequest(Request.Method.POST,NetAdressCenter.adress+"order/createOrder", new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        try {
          JSONObject  result=new JSONObject(response);
          String  msg=result.getString("msg");
          int  code=result.optInt("code");
          if(code==0){
             // On success "data" is a nested JSON object whose order_id is passed to
             // GymCodeActivity.
             String  data=result.getString("data");
             JSONObject  jsonObject=new JSONObject(data);
             int order_id=jsonObject.getInt("order_id");
             Intent  intent=new Intent(GymInfoAcitivty.this,GymCodeActivity.class);
            intent.putExtra("order_id",order_id);
            startActivity(intent);
            qrDialog.dismiss();
          }else{
            ToastUtil.showToast(GymInfoAcitivty.this,msg);
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        // Any network failure shows the same generic toast, and the confirmation dialog stays
        // open.
        ToastUtil.showToast(GymInfoAcitivty.this,"网络异常");
      }
    }){  @Override
    protected Map<String, String> getParams() throws AuthFailureError {
      Map<String,String> map=new HashMap<String,String>();
      // Both ids are sent as decimal strings, for example "0" when no user id was stored.
      map.put("user_id",user_id+"");
      map.put("business_id",business_id+"");
      return map;
    }
    };
    requestQueue.add(stringRequest);
  }

  @Override
  public void photoJump(String[] imgArray, int position) {
    Intent intent = new Intent(this, PhotoView.class);
    intent.putExtra("ImageArray", imgArray);
    intent.putExtra("Cur", position);
    startActivity(intent);
  }
    /**
     * A non-static inner class, so it reads the activity's title and fragment arrays directly; it
     * hands out the prebuilt fragments and never creates new ones.
     */
    final class  MyViewPagerAdapter extends FragmentPagerAdapter{

      public MyViewPagerAdapter(FragmentManager fm) {
        super(fm);
      }

      @Override
      public Fragment getItem(int position) {
        return mFragmentArrays[position];
      }

      @Override
      public int getCount() {
        // The count is the fixed array length of 7, matching the seven tabs filled by
        // initTabLayout.
        return mFragmentArrays.length;
      }

      @Override
      public CharSequence getPageTitle(int position) {
        return mTabTitles[position];
      }
    }
  }
