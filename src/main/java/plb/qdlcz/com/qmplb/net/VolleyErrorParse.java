/*
 * Maps a Volley error to a short Chinese message for toasts by searching the error's string form.
 */
package plb.qdlcz.com.qmplb.net;

import android.util.Log;

import com.android.volley.VolleyError;

public class VolleyErrorParse {
    public static String parseVolleyError(VolleyError error) {
        String str = null;
        String msg = "";
        if (error != null) {
            msg = error.toString();
            // The checks run in order and the first match wins, so an error whose text names both
            // NetworkError and ECONNREFUSED yields the refused-connection message.
            if (msg.contains("ECONNREFUSED")) {
                str = "接口访问失败!";
            } else if (msg.contains("ENETUNREACH")) {
                str = "没有网络连接,请检查网络！";

            } else if (msg.contains("NetworkError")) {
                str = "服务器未开启！";

            } else if (msg.contains("AuthFailureError")) {
                str = "访问被拒绝！";
            } else if (msg.contains("ParseError")) {
                str = "获取到数据格式异常！";
            } else if (msg.contains("ServerError")) {
                str = "服务器未响应！";
            } else if (msg.contains("TimeoutError")) {
                str = "连接超时！";
            } else {
                Log.i("eeeee",msg);
                str = "网络异常";
            }
        } else {
            // A null error yields a generic busy message.
            str = "网络繁忙";

        }
        return str;
    }

}
