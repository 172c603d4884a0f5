package plb.qdlcz.com.qmplb.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.basic.DataOnly;
import plb.qdlcz.com.qmplb.gym.activity.GymPaySucessActivity;

/**
 * Receives the WeChat SDK's pay results. A paid gym order (the one GymPayActivity left in
 * DataOnly) opens its success screen; every result closes this screen.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI iwxapi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.wx_empty);
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        iwxapi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Course and card orders also pay through WeChat and leave no gym order in DataOnly, so
        // only a gym order opens the gym success screen. The order is cleared once answered.
        if (baseResp.errCode == BaseResp.ErrCode.ERR_OK && DataOnly.order_id != 0) {
            Intent intent = new Intent(this, GymPaySucessActivity.class);
            intent.putExtra("order_id", DataOnly.order_id);
            intent.putExtra("business_id", DataOnly.business_id);
            startActivity(intent);
        }
        DataOnly.order_id = 0;
        finish();
    }

    @Override
    protected void onPause() {
        overridePendingTransition(0, 0);
        super.onPause();
    }
}
