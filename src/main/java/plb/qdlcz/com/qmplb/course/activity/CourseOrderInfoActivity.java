/*
 * Shows one course order. onCreate reads an orderId extra (0 when absent), starts the order-info
 * request and binds the views. The success callback parses the whole data object into a
 * CourseOrderItem, and setOrderInfo fills in the course summary, tags, price breakdown, payment
 * method, order number and timestamps. The back row only finishes the activity. A nonzero server
 * code or a network error is shown as a toast.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.scan.util.ToastUtil;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.course.adapter.CourseTagAdapter;
import plb.qdlcz.com.qmplb.course.bean.CourseOrderItem;
import plb.qdlcz.com.qmplb.net.NetAdressCenter;
import plb.qdlcz.com.qmplb.net.VolleyErrorParse;
import plb.qdlcz.com.qmplb.net.VolleyJsonListener;
import plb.qdlcz.com.qmplb.net.VolleyQuery;
import plb.qdlcz.com.qmplb.tools.HorizontalListView;

/**
 * 订单详情页面
 */

public class CourseOrderInfoActivity extends Activity {
    private LinearLayout BackLayout;
    private TextView HeaderTitle;
    private SimpleDraweeView courseImg;
    private TextView courseName;
    private TextView courseType;
    private TextView courseOriginalPrice;
    private TextView coursePrice;
    private HorizontalListView tagList;
    private TextView orderOriginalPrice;
    private TextView reduceMoney;
    private TextView payWay;
    private TextView orderMoney;
    private TextView orderNum;
    private TextView placeTime;
    private TextView payTime;
    /**
     * Order id from the launching intent; it is 0 when the extra is missing and is sent to the
     * server as is.
     */
    private Integer orderId;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.course_order_info_layout);
        orderId=getIntent().getIntExtra("orderId",0);
        // The request is sent before bindViews, but setOrderInfo writes into the fields that
        // bindViews assigns. The response therefore has to be handled only after onCreate has
        // returned.
        getCourseOrderInfo(orderId);
        bindViews();
    }
    private void bindViews(){
        BackLayout = (LinearLayout) findViewById(R.id.backLayout);
        BackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CourseOrderInfoActivity.this.finish();
            }
        });
        HeaderTitle = (TextView) findViewById(R.id.header_title);
        HeaderTitle.setText("订单详情");
        courseImg=(SimpleDraweeView)findViewById(R.id.course_img);
        courseName=(TextView)findViewById(R.id.course_name);
        courseType=(TextView)findViewById(R.id.course_type);
        courseOriginalPrice=(TextView)findViewById(R.id.course_original_price);
        coursePrice=(TextView)findViewById(R.id.course_price);
        tagList=(HorizontalListView)findViewById(R.id.tag_list);
        orderOriginalPrice=(TextView)findViewById(R.id.order_original_money);
        reduceMoney=(TextView)findViewById(R.id.reduce_money);
        payWay=(TextView)findViewById(R.id.pay_way);
        orderMoney=(TextView)findViewById(R.id.order_money);
        orderNum=(TextView)findViewById(R.id.order_num);
        placeTime=(TextView)findViewById(R.id.place_time);
        payTime=(TextView)findViewById(R.id.pay_time);

    }
    private void setOrderInfo(CourseOrderItem courseItemBean){
        courseImg.setImageURI(courseItemBean.getCourseMainImg());
        courseName.setText(courseItemBean.getCourseName());
        // GROUP adds the seat count to the label; for example, coursePeople 10 gives "团课 | 10人".
        // ONE and TWO get fixed labels, and any other type leaves the layout's text as it is.
        if("GROUP".equals(courseItemBean.getCourseType())){
            courseType.setText("团课 | "+courseItemBean.getCoursePeople()+"人");
        }else if("ONE".equals(courseItemBean.getCourseType())){
            courseType.setText("一对一");
        }else if("TWO".equals(courseItemBean.getCourseType())){
            courseType.setText("一对二");
        }
        courseOriginalPrice.setText("￥"+courseItemBean.getCourseOriginalPrice());
        courseOriginalPrice.getPaint().setAntiAlias(true);
        // Adding the strike-through flag to the existing paint flags shows the original price
        // crossed out.
        courseOriginalPrice.getPaint().setFlags(courseOriginalPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // A price whose double value is exactly 0.0 is shown as the free label instead of "￥0".
        // getCoursePrice has to be non-null here, because doubleValue is called on it directly.
        if(courseItemBean.getCoursePrice().doubleValue()==0.0){
            coursePrice.setText("免费");
        }else{
            coursePrice.setText("￥"+courseItemBean.getCoursePrice());
        }
        // Tags are shown only when courseSigns is present; "a,b" gives two tags. Each call sets a
        // new adapter on the list.
        if(courseItemBean.getCourseSigns()!=null){
            String[] signs=courseItemBean.getCourseSigns().split(",");
            List<String> signList=Arrays.asList(signs);
            CourseTagAdapter courseTagAdapter=new CourseTagAdapter(this,signList);
            tagList.setAdapter(courseTagAdapter);
        }
        // The pre-discount total is rebuilt as paid amount plus discount, added as decimals. For
        // example 80.0 and 20.0 display as "￥100.0", 12.4 and 2.5 as "￥14.9".
        orderOriginalPrice.setText("￥"+BigDecimal.valueOf(courseItemBean.getOrderMoney()).add(BigDecimal.valueOf(courseItemBean.getReduceMoney())));
        // orderMoney is the amount paid, and reduceMoney is the discount shown beside it.
        orderMoney.setText("￥"+courseItemBean.getOrderMoney());
        reduceMoney.setText("￥"+courseItemBean.getReduceMoney());
        // ALIPAY and WECHAT get their payment labels. Any other value, null included, shows the
        // no-payment text.
        if("ALIPAY".equals(courseItemBean.getPayWay())){
            payWay.setText("支付宝");
        }else if("WECHAT".equals(courseItemBean.getPayWay())){
            payWay.setText("微信");
        }else{
            payWay.setText("无需支付");
        }
        orderNum.setText(courseItemBean.getOrderNum());
        placeTime.setText(courseItemBean.getCreatedAt());
        // When payTime is null, the same no-payment text replaces the timestamp.
        if(courseItemBean.getPayTime()==null){
            payTime.setText("无需支付");
        }else{
            payTime.setText(courseItemBean.getPayTime());
        }

    }


    /**
     * 请求订单详情API
     */
    public void getCourseOrderInfo(int orderId){
        // The id is sent as the orderId query parameter on NetAdressCenter.adress.
        // "getCourseOrderInfo" is the tag passed along with the request.
        String url=NetAdressCenter.adress+"courseUser/getCourseOrderInfo?orderId="+orderId;

        VolleyQuery vQuery=new VolleyQuery();
        vQuery.findObjectByVolley(url, "getCourseOrderInfo",
                new VolleyJsonListener(this, VolleyJsonListener.jsonListener,
                        VolleyJsonListener.mErrorListener) {

                    @Override
                    public void onMySuccess(JSONObject result) {
                        try {
                            // A missing msg or data makes getString throw, so the page stays
                            // unfilled and only a stack trace is printed. optInt turns a missing
                            // code into 0.
                            String msg=result.getString("msg");
                            String data = result.getString("data");
                            Log.i("data----",data+"");
                            int code=result.optInt("code");
                            if(code==0){
                                // The data string is parsed directly into a CourseOrderItem, with
                                // fastjson matching JSON keys to the bean's properties.
                                CourseOrderItem courseOrderItem=JSON.parseObject(data,CourseOrderItem.class);
                                setOrderInfo(courseOrderItem);
                            }else{
                                ToastUtil.showToast(CourseOrderInfoActivity.this, msg);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        // VolleyErrorParse turns the failure into readable text, which is shown as
                        // a short toast.
                        Toast.makeText(CourseOrderInfoActivity.this,
                                VolleyErrorParse.parseVolleyError(error), Toast.LENGTH_SHORT)
                                .show();
                    }
                });
    }
}
