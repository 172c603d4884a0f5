/*
 * Builds the user's profile tab. On view creation it binds the rows and reads the stored user id
 * from UserBean, then either fetches the profile to fill the avatar and nickname or shows a
 * not-logged-in label. Every row click checks that id first: with 0 it opens login, otherwise it
 * opens the matching screen. The share row asks the server for share settings, keeps share_type in
 * DataOnly and coupon_id in a field, then shows a bottom popup whose two buttons report the share
 * to the server and send a web page to WeChat chat or timeline. The profile is fetched again on
 * each resume, and matching results from login or settings close the host activity.
 */
package plb.qdlcz.com.qmplb.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.scan.util.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import plb.qdlcz.com.qmplb.MyApplication;
import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.basic.DataOnly;
import plb.qdlcz.com.qmplb.basic.SelfMessageActivity;
import plb.qdlcz.com.qmplb.basic.SettingActivity;
import plb.qdlcz.com.qmplb.business.BusinessApplyActivity;
import plb.qdlcz.com.qmplb.course.activity.OrderActivity;
import plb.qdlcz.com.qmplb.gym.activity.CouponActivity;
import plb.qdlcz.com.qmplb.gym.activity.GymOrderActivity;
import plb.qdlcz.com.qmplb.gym.activity.GymPlanActivity;
import plb.qdlcz.com.qmplb.login.LoginActivity;
import plb.qdlcz.com.qmplb.login.bean.UserBean;
import plb.qdlcz.com.qmplb.login.bean.UserMessage;
import plb.qdlcz.com.qmplb.net.NetAdressCenter;
import plb.qdlcz.com.qmplb.net.VolleyErrorParse;
import plb.qdlcz.com.qmplb.net.VolleyJsonListener;
import plb.qdlcz.com.qmplb.net.VolleyQuery;
import plb.qdlcz.com.qmplb.partner.activity.PartnerIncomeActivity;
import plb.qdlcz.com.qmplb.partner.activity.PartnerIntroActivity;
import plb.qdlcz.com.qmplb.tools.Util;

public class MyFragment extends Fragment implements View.OnClickListener{
    private LinearLayout GymOrderLayout;
    private TextView HeadeTitle;
    private LinearLayout myPlanLayout;
    private View mShareView;
    /**
     * Assigned only in onCreateView from UserBean; 0 means no logged-in user, which sends every
     * row click to login and skips the fetch in onResume.
     */
    private int user_id;
    private SimpleDraweeView userLogo;
    private TextView nickName;
    private LinearLayout myCouponLayout;
    private LinearLayout businessApply;
    private LinearLayout settingLayout;
    private LinearLayout SelfMessageLayout;
    private LinearLayout shareLayout;
    private LinearLayout myOtherOrderLayout;
    private LinearLayout myPartnerLayout;
    private ListView mListView;
    /**
     * Null until the first successful share-tip response; initSharePopwindow then builds a new
     * popup on each such response.
     */
    public PopupWindow popupWindow;
    /**
     * Starts as the fragment's inflated layout, but initSharePopwindow reassigns it to the popup's
     * layout.
     */
    private View view;
    /**
     * Filled from the share-tip response and posted by receiverCoupon when share_type is 2.
     */
    private int coupon_id;
    private String url_adress = "https://www.share-gym.example/h5/downLoad.html";
    private UserBean userBean;
    /**
     * Side length in pixels of the square thumbnail attached to the WeChat message.
     */
    private static final int THUMB_SIZE = 150;
    private int receiver_id;
    public IWXAPI iwxapi;
    /**
     * WeChat SDK scene values; wechatShare copies one of them into req.scene, so the friend row
     * posts to a chat and the circle row posts to the timeline.
     */
    private int mFriendScene = SendMessageToWX.Req.WXSceneSession;
    private int mCircleScene = SendMessageToWX.Req.WXSceneTimeline;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindView must run before initListener and before any getUserInfo callback, because both
        // use the views it looks up.
        view = inflater.inflate(R.layout.my_fragment_layout, container, false);
        bindView();
        initListener();
        userBean = new UserBean(getActivity());
        user_id = userBean.getUser_id();
        // An id of 0 stands for no logged-in user, so no profile request is sent.
        if (user_id != 0){
            getUserInfo(user_id);
        }else {
            nickName.setText("未登录");
        }
        return view;
    }

    private void bindView() {
        HeadeTitle = (TextView) view.findViewById(R.id.header_title);
        HeadeTitle.setText("我");
        GymOrderLayout = (LinearLayout) view.findViewById(R.id.myGymOrder);
        userLogo = (SimpleDraweeView) view.findViewById(R.id.userLogo);
        nickName = (TextView) view.findViewById(R.id.userName);
        myPlanLayout = (LinearLayout) view.findViewById(R.id.myPlanLayout);
        businessApply = (LinearLayout) view.findViewById(R.id.businessApply);
        settingLayout = (LinearLayout) view.findViewById(R.id.settingLayout);
        SelfMessageLayout = (LinearLayout) view.findViewById(R.id.selfMessageLayout);
        myCouponLayout = (LinearLayout) view.findViewById(R.id.myCouponLayout);
        shareLayout = (LinearLayout) view.findViewById(R.id.shareLayout);
        myOtherOrderLayout = (LinearLayout) view.findViewById(R.id.my_other_order);
        myPartnerLayout = (LinearLayout) view.findViewById(R.id.my_partner);
    }

    private void initListener() {
        GymOrderLayout.setOnClickListener(this);
        myPlanLayout.setOnClickListener(this);
        businessApply.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        SelfMessageLayout.setOnClickListener(this);
        myCouponLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        myOtherOrderLayout.setOnClickListener(this);
        myPartnerLayout.setOnClickListener(this);
    }

    private void login() {
        // Request code 101 pairs with onActivityResult, which finishes the host activity when
        // login returns result 101.
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("type", 1);
        startActivityForResult(intent, 101);
    }

    @Override
    public void onClick(View v) {
        // The login check comes before the switch, so with id 0 every row, share and settings
        // included, opens login.
        if (user_id == 0) {
            login();
        } else {
            switch (v.getId()) {
                case R.id.selfMessageLayout:
                    Intent intent = new Intent(getActivity(), SelfMessageActivity.class);
                    startActivity(intent);
                    break;
                case R.id.myGymOrder:
                    Intent gymOrderintent = new Intent(getActivity(), GymOrderActivity.class);
                    startActivity(gymOrderintent);
                    break;
                case R.id.my_other_order:
                    Intent orderIntent = new Intent(getActivity(), OrderActivity.class);
                    startActivity(orderIntent);
                    break;
                case R.id.my_partner:
                    // UserBean is read again here so that an agent id saved by getUserInfo after
                    // creation is seen; id 0 opens the intro page, any other value opens the
                    // income page with that id.
                    userBean = new UserBean(getActivity());
                    int agentId = userBean.getAgent_id();
                    if (agentId == 0) {
                        Intent partnerIntent = new Intent(getActivity(), PartnerIntroActivity.class);
                        startActivity(partnerIntent);
                    } else {
                        Intent partnerIncomeIntent = new Intent(getActivity(), PartnerIncomeActivity.class);
                        partnerIncomeIntent.putExtra("agentId", userBean.getAgent_id());
                        startActivity(partnerIncomeIntent);
                    }
                    break;
                case R.id.myPlanLayout:
                    Intent myplanintent = new Intent(getActivity(), GymPlanActivity.class);
                    startActivity(myplanintent);
                    break;
                case R.id.myCouponLayout:
                    Intent couponIntent = new Intent(getActivity(), CouponActivity.class);
                    startActivity(couponIntent);
                    break;
                case R.id.businessApply:
                    Intent businessIntent = new Intent(getActivity(), BusinessApplyActivity.class);
                    startActivity(businessIntent);
                    break;
                case R.id.shareLayout:
                    // The popup does not open here; it appears only after the server answers the
                    // share-tip request with code 0.
                    getShareTip(user_id);
                    break;
                case R.id.settingLayout:
                    Intent settingIntent = new Intent(getActivity(), SettingActivity.class);
                    // Request code 1 pairs with onActivityResult, which finishes the host activity
                    // when settings returns result 1.
                    startActivityForResult(settingIntent, 1);
                    break;

                default:
                    break;
            }
        }
    }
    /*
    获得分享内容
     */
    public void getShareTip(int user_id) {
        // Asks the server for share settings. On code 0 the "data" field, which is itself JSON
        // text, is parsed a second time to read share_type and coupon_id. The popup is then built
        // and shown, and the activity is dimmed. Any other code shows the server's msg. A missing
        // msg, data or key throws JSONException, which is caught and printed, so no popup appears.
        String url = NetAdressCenter.adress + "activity/getOutShareTip?user_id=" + user_id;
        Log.i("share_tip",url);
        VolleyQuery.findObjectByVolley(url, "getShareTip", new VolleyJsonListener(getActivity(), VolleyJsonListener.jsonListener, VolleyJsonListener.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    String msg = result.getString("msg");
                    String data = result.getString("data");
                    int code = result.optInt("code");
                    if (code == 0) {
                        JSONObject object = new JSONObject(data);
                        String order_tip = object.getString("order_tip");
                        // Stored in the shared DataOnly field so the popup's click handlers choose
                        // the follow-up request from it.
                        DataOnly.share_type = object.getInt("share_type");
                        coupon_id = object.getInt("coupon_id");
                        initSharePopwindow();
                        // HeadeTitle only provides the window to attach to; Gravity.BOTTOM with
                        // offsets 0,0 places the popup at the bottom edge of that window.
                        popupWindow.showAtLocation(HeadeTitle, Gravity.BOTTOM, 0, 0);
                        popupWindow.setFocusable(true);
                        popupWindow.setTouchable(true);
                        popupWindow.setOutsideTouchable(true);
                        ColorDrawable colorDrawable = new ColorDrawable(0xb0000000);
                        popupWindow.setBackgroundDrawable(colorDrawable);
                        // Dims the whole activity window to half opacity while the popup is open;
                        // the dismiss listener sets it back to 1.
                        backgroundAlpaha(getActivity(), 0.5f);
                        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                            @Override
                            public void onDismiss() {
                                //设置背景颜色变化为依旧透明
                                backgroundAlpaha(getActivity(), 1f);
                            }
                        });

                    } else {
                        ToastUtil.showShortToast(getActivity(), msg);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onMyError(VolleyError error) {
                Toast.makeText(getActivity(), VolleyErrorParse.parseVolleyError(error), Toast.LENGTH_SHORT).show();
            }
        });
    }
    /*
    分享后获取提示信息
     */
    public void shareRight(int user_id) {
        // Called when a share button is tapped with share_type 1. It stores a text in
        // DataOnly.share_tip: the "data" string on code 0, otherwise the server's msg. Nothing is
        // shown here. If msg is missing, the JSONException is caught and share_tip keeps its old
        // value.
        String url = NetAdressCenter.adress + "activity/shareRight?user_id=" + user_id;
        Log.i("shareRight-", url);
        VolleyQuery.findObjectByVolley(url, "shareRight", new VolleyJsonListener(getActivity(), VolleyJsonListener.jsonListener, VolleyJsonListener.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    String msg = result.getString("msg");
                    int code = result.optInt("code");
                    String data = result.optString("data");
                    if (code == 0) {
                        DataOnly.share_tip = data;
                    } else {
                        DataOnly.share_tip = msg;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onMyError(VolleyError error) {
                Toast.makeText(getActivity(), VolleyErrorParse.parseVolleyError(error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Called when a share button is tapped with share_type 2. It posts user_id and coupon_id as a
     * form to the coupon endpoint on the app-wide Volley queue. Whatever the code, the server's
     * msg becomes DataOnly.share_tip, and a network failure shows a toast.
     */
    private void receiverCoupon(final int coupon_id, final int user_id) {
        RequestQueue requestQueue = MyApplication.getHttpQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, NetAdressCenter.adress + "coupon/receiverCoupon", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    String msg = result.optString("msg");
                    int code = result.optInt("code");
                    String data = result.optString("data");
                    if (code == 0) {
                        DataOnly.share_tip = msg;
                    } else {
                        DataOnly.share_tip = msg;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showToast(getActivity(), "网络异常");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("user_id", user_id + "");
                map.put("coupon_id", coupon_id + "");
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    private void shareFinish(final int user_id) {
        // Reports a finished share by posting user_id. The response body is ignored, and only a
        // network failure is surfaced, as a toast.
        RequestQueue requestQueue = MyApplication.getHttpQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, NetAdressCenter.adress + "activity/outShareSuccess", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showToast(getActivity(), "网络异常");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("user_id", user_id + "");
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    public void initSharePopwindow() {

        // Builds a new popup from share_pop at full width and content height. Both share buttons
        // run the same sequence: share_type 1 calls shareRight, 2 calls receiverCoupon, and any
        // other value calls neither. Then shareFinish and wechatShare run every time. The server
        // requests are asynchronous and do not wait for or depend on the WeChat result.
        view = LayoutInflater.from(getActivity()).inflate(R.layout.share_pop, null);
        int width = LinearLayout.LayoutParams.MATCH_PARENT;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        popupWindow = new PopupWindow(view, width, height);
        //处理关闭窗口
        ImageView closeImg = (ImageView) view.findViewById(R.id.closePoup);
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        //处理微信分享
        LinearLayout hylayout = (LinearLayout) view.findViewById(R.id.hyshareLayout);
        hylayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("share_type", DataOnly.share_type + "");
                if (DataOnly.share_type == 1) {
                    shareRight(user_id);
                } else if (DataOnly.share_type == 2) {
                    receiverCoupon(coupon_id, user_id);
                }
                shareFinish(user_id);
                wechatShare(mFriendScene);
            }
        });
        LinearLayout pyqlayout = (LinearLayout) view.findViewById(R.id.pyqshareLayout);
        pyqlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DataOnly.share_type == 1) {
                    shareRight(user_id);
                } else if (DataOnly.share_type == 2) {
                    receiverCoupon(coupon_id, user_id);
                }
                shareFinish(user_id);
                wechatShare(mCircleScene);
            }
        });
        // Focusable and outside-touchable, together with a non-null background drawable, let a tap
        // outside the popup or the back key dismiss it.
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // Translucent black backdrop drawn behind the popup content.
        ColorDrawable colorDrawable = new ColorDrawable(0xb0000000);
        // 设置背景颜色变暗
        popupWindow.setBackgroundDrawable(colorDrawable);
        // Every dismissal, whether by the close icon, an outside tap or wechatShare, restores full
        // window opacity through this listener.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                //设置背景颜色变化为依旧透明
                backgroundAlpaha(getActivity(), 1f);
            }
        });
    }

    /**
     * 设置窗口背景透明度
     *
     * @param context    所在的Activity
     * @param alphaValue 透明度
     */
    public void backgroundAlpaha(Activity context, float alphaValue) {
        // Changes the alpha of the entire activity window. FLAG_DIM_BEHIND is added on every call
        // and never cleared; passing 1f makes the window fully opaque again.
        WindowManager.LayoutParams layoutParams = context.getWindow().getAttributes();
        layoutParams.alpha = alphaValue;
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(layoutParams);
    }

    /*
    分享到微信
     */
    private void wechatShare(int flag) {
        // Builds a web-page message pointing at url_adress with a fixed title and description and
        // a logo thumbnail, sends it to the given scene, then closes the popup.
        iwxapi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", true);
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url_adress;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "示例App-共享健身";
        msg.description = "扫码计时，一元体验\n下载使用，全城共享";

        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.plb_logo);
        // The logo is scaled to a 150×150 thumbnail with filtering, and the full-size source is
        // recycled after the copy is made.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        bmp.recycle();
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);  // 设置缩略图
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Tags the request so the reply can be matched to it; for example, type "webpage" at
        // millis 1234 gives "webpage1234".
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = flag;
        // 调用api接口发送数据到微信
        iwxapi.sendReq(req);
        // Dismissing here also fires the popup's dismiss listener, which restores the window
        // alpha.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    private String buildTransaction(final String type) {
        // A null type yields just the millisecond count, such as "1234"; otherwise the type is
        // prefixed.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
    /*
     获得用户信息
     */
    public void getUserInfo(int user_id) {
        // Fetches the profile for the given id. On code 0, fastjson maps "data" to UserMessage.
        // The avatar is set only when a logo is present, the nickname falls back to a not-set
        // label, and a non-null agent id is saved so the partner row can read it later. Other
        // codes and network errors leave the views unchanged.
        String url = NetAdressCenter.adress + "user/getUserInfo?user_id=" + user_id;
        VolleyQuery.findObjectByVolley(url, "getUserInfo", new VolleyJsonListener(getActivity(), VolleyJsonListener.jsonListener, VolleyJsonListener.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    String msg = result.getString("msg");
                    String data = result.getString("data");
                    Log.i("data------", data);
                    int code = result.optInt("code");
                    if (code == 0) {
                        // This local userBean shadows the field; the field keeps its UserBean
                        // instance.
                        UserMessage userBean = JSON.parseObject(data, UserMessage.class);
                        if (userBean.getUser_logo() != null) {
                            userLogo.setImageURI(userBean.getUser_logo());
                        }
                        if (userBean.getNick_name() != null) {
                            nickName.setText(userBean.getNick_name());
                        } else {
                            nickName.setText("未设置");
                        }
                        if (userBean.getAgentId() != null) {
                            UserBean.saveAgentInfo(getActivity(), userBean.getAgentId());
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onMyError(VolleyError error) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the pairs settings→1/1 and login→101/101 finish the host activity; any other result
        // is passed to super and otherwise ignored.
        if (requestCode == 1 && resultCode == 1) {
            getActivity().finish();
        } else if (requestCode == 101 && resultCode == 101) {
            getActivity().finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The guard uses the id read at creation, but the request uses the id re-read from
        // UserBean. On first display both onCreateView and this method send a profile request.
        if(user_id!=0){
            getUserInfo(userBean.getUser_id());
        }
    }
}
