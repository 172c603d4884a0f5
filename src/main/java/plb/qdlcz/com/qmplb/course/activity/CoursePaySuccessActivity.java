/*
 * Shown after a course has been paid for. onCreate binds the views first, then reads courseId (0
 * when absent) and requests the single-course info. The success callback parses data into a
 * CourseItemBean, and setCourseInfo fills in the course image, coach, business, distance, name,
 * type, prices, time, enrolment count and tags. The back text only finishes the activity. A
 * nonzero server code or a network error is shown as a toast.
 */
package plb.qdlcz.com.qmplb.course.activity;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.scan.util.ToastUtil;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.course.adapter.CourseTagAdapter;
import plb.qdlcz.com.qmplb.course.bean.CourseItemBean;
import plb.qdlcz.com.qmplb.net.NetAdressCenter;
import plb.qdlcz.com.qmplb.net.VolleyErrorParse;
import plb.qdlcz.com.qmplb.net.VolleyJsonListener;
import plb.qdlcz.com.qmplb.net.VolleyQuery;
import plb.qdlcz.com.qmplb.tools.HorizontalListView;

/**
 * 支付成功页面
 */

public class CoursePaySuccessActivity extends Activity {
    private TextView tvBack;
    private SimpleDraweeView coachLogo, courseImg;
    private TextView coachName, businessName, courseName, joinNum, courseType, courseOriginalPrice,
            coursePrice, distance, courseTime;
    private HorizontalListView tagList;
    /**
     * Course id from the launching intent; it is 0 when the extra is missing and is still sent to
     * the server.
     */
    private Integer courseId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.course_pay_success_layout);
        // init assigns every view before the request is sent, so setCourseInfo finds all the
        // fields set.
        init();
        courseId = getIntent().getIntExtra("courseId", 0);
        getSingleCourseInfo(courseId);
    }

    private void init() {
        tvBack = (TextView) findViewById(R.id.tv_back);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CoursePaySuccessActivity.this.finish();
            }
        });
        coachLogo = (SimpleDraweeView) findViewById(R.id.coach_logo);
        courseImg = (SimpleDraweeView) findViewById(R.id.course_img);
        coachName = (TextView) findViewById(R.id.coach_name);
        businessName = (TextView) findViewById(R.id.business_name);
        courseName = (TextView) findViewById(R.id.course_name);
        joinNum = (TextView) findViewById(R.id.join_num);
        courseType = (TextView) findViewById(R.id.course_type);
        courseOriginalPrice = (TextView) findViewById(R.id.course_original_price);
        coursePrice = (TextView) findViewById(R.id.course_price);
        distance = (TextView) findViewById(R.id.distance);
        courseTime = (TextView) findViewById(R.id.course_time);
        tagList = (HorizontalListView) findViewById(R.id.tag_list);
    }

    private void setCourseInfo(CourseItemBean courseItemBean) {
        courseImg.setImageURI(courseItemBean.getCourseMainImg());
        coachName.setText(courseItemBean.getCoachName());
        coachLogo.setImageURI(courseItemBean.getCoachLogo());
        businessName.setText(courseItemBean.getBusinessName());
        // Distance is written only when the bean has one; otherwise the layout's own text stays.
        if (courseItemBean.getDistance() != null) {
            distance.setText(courseItemBean.getDistance());
        }
        courseName.setText(courseItemBean.getCourseName());
        // GROUP shows the seat count, for example "团课 | 8人" for coursePeople 8. ONE and TWO get
        // fixed labels, and any other value leaves the type text unchanged.
        if ("GROUP".equals(courseItemBean.getCourseType())) {
            courseType.setText("团课 | " + courseItemBean.getCoursePeople() + "人");
        } else if ("ONE".equals(courseItemBean.getCourseType())) {
            courseType.setText("一对一");
        } else if ("TWO".equals(courseItemBean.getCourseType())) {
            courseType.setText("一对二");
        }
        courseOriginalPrice.setText("￥" + courseItemBean.getCourseOriginalPrice());
        courseOriginalPrice.getPaint().setAntiAlias(true);
        // Adding STRIKE_THRU_TEXT_FLAG to the current paint flags draws the original price crossed
        // out.
        courseOriginalPrice.getPaint().setFlags(courseOriginalPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // An exact 0.0 price shows the free label. getCoursePrice must not be null, since
        // doubleValue is called on it.
        if (courseItemBean.getCoursePrice().doubleValue() == 0.0) {
            coursePrice.setText("免费");
        } else {
            coursePrice.setText("￥" + courseItemBean.getCoursePrice());
        }
        // The time row is hidden when courseTime is null and made visible again otherwise, so its
        // visibility follows each response.
        if (courseItemBean.getCourseTime() == null) {
            courseTime.setVisibility(View.GONE);
        } else {
            courseTime.setVisibility(View.VISIBLE);
            courseTime.setText(courseItemBean.getCourseTime());
        }
        // The count is concatenated into the label, so joinNum 5 gives "已报名5人".
        joinNum.setText("已报名" + courseItemBean.getJoinNum() + "人");
        // Tags are split on commas and shown only when courseSigns is present; each call sets a
        // fresh adapter.
        if (courseItemBean.getCourseSigns() != null) {
            String[] signs = courseItemBean.getCourseSigns().split(",");
            List<String> signList = Arrays.asList(signs);
            CourseTagAdapter courseTagAdapter = new CourseTagAdapter(this, signList);
            tagList.setAdapter(courseTagAdapter);
        }
    }

    /**
     * 请求课程预约成功API
     */
    public void getSingleCourseInfo(int courseId) {
        // The id is sent as the courseId query parameter on NetAdressCenter.adress, and the
        // request carries the "getSingleCourseInfo" tag.
        String url = NetAdressCenter.adress + "courseUser/getSingleCourseInfo?courseId=" + courseId;

        VolleyQuery vQuery = new VolleyQuery();
        vQuery.findObjectByVolley(url, "getSingleCourseInfo",
                new VolleyJsonListener(this, VolleyJsonListener.jsonListener,
                        VolleyJsonListener.mErrorListener) {

                    @Override
                    public void onMySuccess(JSONObject result) {
                        try {
                            // getString throws JSONException when msg or data is missing, so
                            // nothing is shown apart from a printed stack trace. A missing code
                            // reads as 0 through optInt.
                            String msg = result.getString("msg");
                            String data = result.getString("data");
                            Log.i("data----", data + "");
                            int code = result.optInt("code");
                            if (code == 0) {
                                // The whole data string is parsed by fastjson into one
                                // CourseItemBean, with keys matched to the bean's properties.
                                CourseItemBean courseItemBean = JSON.parseObject(data, CourseItemBean.class);
                                setCourseInfo(courseItemBean);
                            } else {
                                ToastUtil.showToast(CoursePaySuccessActivity.this, msg);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        // The failure is turned into text by VolleyErrorParse and shown as a short
                        // toast; the views keep their layout defaults.
                        Toast.makeText(CoursePaySuccessActivity.this,
                                VolleyErrorParse.parseVolleyError(error), Toast.LENGTH_SHORT)
                                .show();
                    }
                });
    }
}
