/*
 * Builds Volley requests from caller-supplied listeners and adds them to the application's shared
 * queue. Each method first cancels pending requests that carry the same tag, so only the newest
 * request per tag can still deliver a result. The static request fields are overwritten on each
 * call and hold only the last request built.
 */
package plb.qdlcz.com.qmplb.net;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import plb.qdlcz.com.qmplb.MyApplication;

/**
 * Volley 查询数据
 */
public class VolleyQuery {

    public static Context context;

    public static StringRequest stringRequest;

    public static JsonObjectRequest jsonRequest;

    /**
     * GET方式 定义一个字符串请求队列
     */
    public static void findStringByVolleyGet(Context context,
                                             String url, String jsonRequestTag,
                                             final VolleyStringListener volleyStringListener) {

        // No retry policy is set here, so this request keeps Volley's default timeout and retries.
        MyApplication.getHttpQueue().cancelAll(jsonRequestTag);
        stringRequest = new StringRequest(Request.Method.GET, url,
                volleyStringListener.responseListener(),
                volleyStringListener.errorListener());
        stringRequest.setTag(jsonRequestTag);
        MyApplication.getHttpQueue().add(stringRequest);
    }

    /**
     * POST方式定义一个字符串请求队列
     */

    public static void findStringByVolleyPost(String url, String jsonRequestTag,
                                              final VolleyStringListener volleyStringListener) {
        // The tag doubles as the cancel key, so two callers that share a tag cancel each other's
        // pending request.
        MyApplication.getHttpQueue().cancelAll(jsonRequestTag);
        stringRequest = new StringRequest(Request.Method.POST, url,
                volleyStringListener.responseListener(),
                volleyStringListener.errorListener());
        stringRequest.setTag(jsonRequestTag);

        // 设置请求超时时间
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getHttpQueue().add(stringRequest);
    }


    /**
     * 定义一个Json请求队列
     */
    public static void findObjectByVolley(String url,
                                          String jsonRequestTag,
                                          final VolleyJsonListener volleyJsonListener) {

        MyApplication.getHttpQueue().cancelAll(jsonRequestTag);
        // A null body makes JsonObjectRequest send a GET; the retry policy below matches the POST
        // variant.
        jsonRequest = new JsonObjectRequest(url, null,
                volleyJsonListener.rListener(), volleyJsonListener.errorListener());
        jsonRequest.setTag(jsonRequestTag);
        // 设置请求超时时间
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getHttpQueue().add(jsonRequest);
    }

}
