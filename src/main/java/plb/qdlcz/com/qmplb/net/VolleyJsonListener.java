/*
 * Lets a subclass handle JSON request results in two abstract methods: rListener and errorListener
 * wrap onMySuccess and onMyError as Volley listener objects to hand to a request.
 */
package plb.qdlcz.com.qmplb.net;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Volley Json请求的回调
 */
public abstract class VolleyJsonListener {

    public static Response.Listener<JSONObject> jsonListener;

    public static Response.ErrorListener mErrorListener;

    public VolleyJsonListener(Context context, Response.Listener<JSONObject> listener,
                              Response.ErrorListener errorListener) {
    }

    public abstract void onMySuccess(JSONObject result);

    public abstract void onMyError(VolleyError error);

    // 请求成功
    public Response.Listener<JSONObject> rListener() {
        // Each call returns a new listener; Volley invokes it with the parsed response, which goes
        // unchanged to onMySuccess.
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                onMySuccess(response);
            }
        };
    }

    // 请求失败
    public Response.ErrorListener errorListener() {
        // Any Volley failure, such as a timeout or an error status, goes straight to onMyError.
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onMyError(error);
            }
        };
    }
}
