// Stand-in for com.netease.scan.QrScan of the NetEase QR scan module (not served here).
package com.netease.scan;

import android.app.Activity;
import android.content.Intent;

import com.netease.scan.ui.CaptureActivity;

public class QrScan {

    private static final QrScan INSTANCE = new QrScan();

    private IScanModuleCallBack callBack;

    private QrScan() {
    }

    public static QrScan getInstance() {
        return INSTANCE;
    }

    /** Opens the scanner; its result goes to callBack. */
    public void launchScan(Activity activity, IScanModuleCallBack callBack) {
        this.callBack = callBack;
        activity.startActivity(new Intent(activity, CaptureActivity.class));
    }

    /** Keeps the scanner open for another code. */
    public void restartScan(CaptureActivity captureActivity) {
        captureActivity.restart();
    }

    /** Closes the scanner. */
    public void finishScan(CaptureActivity captureActivity) {
        captureActivity.finish();
    }

    public IScanModuleCallBack getCallBack() {
        return callBack;
    }
}
