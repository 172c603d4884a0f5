// Stand-in for com.netease.scan.IScanModuleCallBack of the NetEase QR scan module (not served here).
package com.netease.scan;

import android.content.Context;

public interface IScanModuleCallBack {

    /**
     * @param context the running CaptureActivity
     * @param result  the decoded text, "" when nothing was decoded
     */
    void OnReceiveDecodeResult(Context context, String result);
}
