/*
 * Same shape for string requests: a subclass implements onMySuccess and onMyError, and the two
 * factory methods wrap them as Volley listeners.
 */
package plb.qdlcz.com.qmplb.net;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Volley 字符串请求的回调
 */
public abstract class VolleyStringListener {

    public abstract void onMySuccess(String result);

    public abstract void onMyError(VolleyError error);

    // 请求成功
    public Response.Listener<String> responseListener() {
        // A fresh listener per call; the raw response string passes to onMySuccess untouched.
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                onMySuccess(response);
            }
        };
    }

    // 请求失败
    public Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onMyError(error);
            }
        };
    }
}
