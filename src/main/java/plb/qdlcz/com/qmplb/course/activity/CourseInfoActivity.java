/*
 * Shows the details of one course. onCreate reads a courseId extra (0 when absent), binds the
 * header, banner, price, tag, gym and coach views, and only then asks the server for the course
 * info. The success callback takes three objects out of the response's data (courseInfo,
 * businessInfo and coachInfo), parses each with fastjson into its bean, and hands them to
 * setCourseInfo, setBusinessInfo and setCoachInfo in that order. The buy button starts the
 * purchase screen with the same courseId, and the coach's phone icon opens the dialer. A nonzero
 * server code or a network error is shown as a toast.
 */
package plb.qdlcz.com.qmplb.course.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.scan.util.ToastUtil;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.course.adapter.CourseTagAdapter;
import plb.qdlcz.com.qmplb.course.bean.BusinessInfoBean;
import plb.qdlcz.com.qmplb.course.bean.CoachInfoBean;
import plb.qdlcz.com.qmplb.course.bean.CourseInfoBean;
import plb.qdlcz.com.qmplb.course.enums.CourseTypeEnum;
import plb.qdlcz.com.qmplb.net.NetAdressCenter;
import plb.qdlcz.com.qmplb.net.VolleyErrorParse;
import plb.qdlcz.com.qmplb.net.VolleyJsonListener;
import plb.qdlcz.com.qmplb.net.VolleyQuery;
import plb.qdlcz.com.qmplb.tools.FrescoImagLoader;
import plb.qdlcz.com.qmplb.tools.HorizontalListView;

/**
 * 课程详情
 */

public class CourseInfoActivity extends Activity {
    private LinearLayout BackLayout;
    private TextView HeaderTitle;
    private Banner mBanner;
    private TextView tvBuy,courseName,courseJoinNum,courseTime,coursePrice,courseOriginalPrice,courseType
            ,courseLimit,courseTakeTime,courseIntro,mBusinessName,mGymAdress,coachName;
    private HorizontalListView tagList;
    private CourseTagAdapter tagAdapter;
    /**
     * Course id from the launching intent. It is 0 when the extra is missing, and even then it is
     * sent to the server and passed on to the buy screen.
     */
    private Integer courseId;
    private SimpleDraweeView mBusinessImg,coachLogo;
    private ImageView delPhone;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status bar and the dark status-bar icons are requested only from KitKat
        // on. SYSTEM_UI_FLAG_LIGHT_STATUS_BAR itself is ignored below the platform level that
        // introduced it.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.course_info_layout);
        courseId=getIntent().getIntExtra("courseId",0);
        // bindViews runs before the request is sent, so every view field is already assigned when
        // the response callback fills them.
        bindViews();
        getCourseInfo(courseId);
    }
    private void bindViews(){
        BackLayout = (LinearLayout) findViewById(R.id.backLayout);
        BackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CourseInfoActivity.this.finish();
            }
        });
        HeaderTitle = (TextView) findViewById(R.id.header_title);
        HeaderTitle.setText("课程详情");
        mBanner=(Banner)findViewById(R.id.banner);
        tvBuy=(TextView)findViewById(R.id.tv_buy);
        tvBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The buy screen gets this course's id under the same "courseId" extra key that
                // this screen reads.
                Intent intent=new Intent(CourseInfoActivity.this,CourseBuyActivity.class);
                intent.putExtra("courseId",courseId);
                startActivity(intent);
            }
        });
        courseName=(TextView)findViewById(R.id.course_name);
        courseJoinNum=(TextView)findViewById(R.id.course_join_num);
        courseTime=(TextView)findViewById(R.id.course_time);
        coursePrice=(TextView)findViewById(R.id.course_price);
        courseOriginalPrice=(TextView)findViewById(R.id.course_original_price);
        courseType=(TextView)findViewById(R.id.course_type);
        courseLimit=(TextView)findViewById(R.id.course_limit);
        courseTakeTime=(TextView)findViewById(R.id.course_take_time);
        courseIntro=(TextView)findViewById(R.id.course_intro);
        tagList=(HorizontalListView)findViewById(R.id.tag_list);

        mBusinessImg=(SimpleDraweeView)findViewById(R.id.businessImg);
        mBusinessName=(TextView)findViewById(R.id.businessName);
        mGymAdress=(TextView)findViewById(R.id.gymAdress);

        coachName=(TextView)findViewById(R.id.coach_name);
        coachLogo=(SimpleDraweeView)findViewById(R.id.coach_logo);
        delPhone=(ImageView)findViewById(R.id.del_phone);

    }
    //添加数据
    private void setCourseInfo(CourseInfoBean courseInfo){
        // The group branch is chosen when courseType equals the GROUP constant's toString(). For
        // example, a group course with coursePeople 20 shows "最多: 20" and "限20人". Any other type
        // hides the deadline row and picks a label from hourType: "SINGLE" gives the single-lesson
        // text, and any other value, null included, gives the series text.
        courseName.setText(courseInfo.getCourseName());
        if(CourseTypeEnum.GROUP.toString().equals(courseInfo.getCourseType())){
            courseTime.setText("报名截止时间:"+courseInfo.getCourseTime());
            courseJoinNum.setText("最多: "+courseInfo.getCoursePeople());
            courseLimit.setText("限"+courseInfo.getCoursePeople()+"人");
            courseTakeTime.setText(courseInfo.getCourseTime());
        }else{
            courseTime.setVisibility(View.GONE);
            if("SINGLE".equals(courseInfo.getHourType())){
                courseLimit.setText("单课时");
            }else{
                courseLimit.setText("系列课");
            }
            courseJoinNum.setText("不限");
            courseTakeTime.setText("详见介绍");
        }

        courseOriginalPrice.setText("￥"+courseInfo.getCourseOriginalPrice());
        courseOriginalPrice.getPaint().setAntiAlias(true);
        // OR-ing STRIKE_THRU_TEXT_FLAG into the paint's current flags draws the original price
        // struck through and keeps the anti-alias flag set just above.
        courseOriginalPrice.getPaint().setFlags(courseOriginalPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        coursePrice.setText("￥"+courseInfo.getCoursePrice());
        // The shown type label comes from CourseTypeEnum.getContent applied to the raw courseType
        // string.
        courseType.setText(CourseTypeEnum.getContent(courseInfo.getCourseType()).getName());

        courseIntro.setText(courseInfo.getCourseIntro());

        String imgs_str=courseInfo.getCourseImgs();
        // courseImgs holds comma-separated image addresses, one banner page each. "a.jpg,b.jpg"
        // gives two pages, and a string with no comma gives one. String.split drops trailing empty
        // pieces, so "a.jpg," also gives one page.
        String[] imgs=imgs_str.split(",");
        List<String> banners=new ArrayList<String>();
        for(int i=0;i<imgs.length;i++){
            banners.add(imgs[i]);
        }
        setBanner(banners);
        // courseSigns is split the same way into tag labels. Arrays.asList gives a fixed-size list
        // backed by that array.
        String[] tagsArray=courseInfo.getCourseSigns().split(",");
        List<String> tags= Arrays.asList(tagsArray);
        showTagAdapter(tags);

    }

    private void setBanner(List<String> imgList){
        // All banner settings are applied before start(). Images load through FrescoImagLoader,
        // pages advance every 3000 ms with the ZoomOutSlide transition, and the style and
        // indicator gravity are passed as the library's raw int codes.
        mBanner.setBannerStyle(1);
        mBanner.setImageLoader(new FrescoImagLoader());
        mBanner.setImages(imgList);
        mBanner.setDelayTime(3000);
        mBanner.setBannerAnimation(Transformer.ZoomOutSlide);
        mBanner.setIndicatorGravity(6);
        mBanner.start();

    }

    private void setBusinessInfo(BusinessInfoBean businessInfo){
        // The logo string is handed to the Fresco view as an image URI, and the name and address
        // are shown as given.
        mBusinessImg.setImageURI(businessInfo.getBusinessLogo());
        mBusinessName.setText(businessInfo.getBusinessName());
        mGymAdress.setText(businessInfo.getBusinessAdress());
    }
    /**
     * The coach bean is final so that the dial listener can read the coach's phone number when the
     * icon is tapped.
     */
    private void setCoachInfo(final CoachInfoBean coachInfo){
        coachName.setText(coachInfo.getCoachName());
        coachLogo.setImageURI(coachInfo.getCoachLogo());
        delPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callPhone(coachInfo.getCoachTel());
            }
        });
    }

    /**
     * 打电话
     */
    public void callPhone(String phoneNum){
        // ACTION_DIAL only opens the dialer with a tel: number filled in. The user still places
        // the call, so the app needs no call permission.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:"+phoneNum);
        intent.setData(data);
        startActivity(intent);
    }
    private void showTagAdapter(List<String> tagList){
        // The adapter is created on the first call and kept afterwards; later calls hand the new
        // labels to dataChanged. this.tagList is the list view, and the parameter of the same name
        // is the label list.
        if(tagAdapter==null){
            tagAdapter=new CourseTagAdapter(CourseInfoActivity.this,tagList);
            this.tagList.setAdapter(tagAdapter);
        }else{
            tagAdapter.dataChanged(tagList);
        }
    }

    /**
     * 请求课程详情API
     */
    public void getCourseInfo(int courseId){
        // The id is sent as the courseId query parameter on the base address
        // NetAdressCenter.adress. "getCourseInfo" is the tag passed along with the request.
        String url= NetAdressCenter.adress+"courseUser/getCourseInfo?courseId="+courseId;

        VolleyQuery vQuery=new VolleyQuery();
        vQuery.findObjectByVolley(url, "getCourseInfo",
                new VolleyJsonListener(this, VolleyJsonListener.jsonListener,
                        VolleyJsonListener.mErrorListener) {

                    @Override
                    public void onMySuccess(JSONObject result) {
                        try {
                            // getString throws JSONException when msg or data is missing; nothing
                            // is then rendered and only a stack trace is printed. code is read
                            // with optInt, so a missing code reads as 0 and takes the success
                            // branch.
                            String msg=result.getString("msg");
                            String data = result.getString("data");
                            Log.i("data----",data+"");
                            int code=result.optInt("code");
                            if(code==0){
                                // Each part is pulled out of data and parsed separately. If
                                // courseInfo is missing, getJSONObject throws before the business
                                // and coach sections are filled.
                                String courseInfoStr=result.getJSONObject("data").getJSONObject("courseInfo").toString();
                                CourseInfoBean courseInfoBean = JSON.parseObject(courseInfoStr, CourseInfoBean.class);
                                setCourseInfo(courseInfoBean);

                                String businessInfoStr=result.getJSONObject("data").getJSONObject("businessInfo").toString();
                                BusinessInfoBean businessInfoBean = JSON.parseObject(businessInfoStr, BusinessInfoBean.class);
                                setBusinessInfo(businessInfoBean);

                                String coachInfoStr=result.getJSONObject("data").getJSONObject("coachInfo").toString();
                                CoachInfoBean coachInfoBean=JSON.parseObject(coachInfoStr,CoachInfoBean.class);
                                setCoachInfo(coachInfoBean);
                            }else{
                                // For any nonzero code, the server's msg is shown as the only
                                // feedback.
                                ToastUtil.showToast(CourseInfoActivity.this, msg);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        // A network or HTTP failure is turned into text by VolleyErrorParse and
                        // shown briefly, and the views keep their layout defaults.
                        Toast.makeText(CourseInfoActivity.this,
                                VolleyErrorParse.parseVolleyError(error), Toast.LENGTH_SHORT)
                                .show();
                    }
                });
    }
}
