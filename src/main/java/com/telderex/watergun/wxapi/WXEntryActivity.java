/*
 * Activity that WeChat opens with its answers. setOnResponseListener must run first to store the
 * listener and app id in static fields. onCreate gives the launching intent to a fresh IWXAPI,
 * which calls onReq or onResp; the activity finishes after either, or at once when the intent
 * isn't handled. onResp passes on the error code, the error text and, for a login answer, the
 * code.
 */
package com.telderex.watergun.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    public interface OnResponseListener {
        void onResponse(int errCode, String message, String token);
    }

    private static OnResponseListener listener;
    /**
     * Package-private and shared with WXPayEntryActivity, whose setter writes it too, so the
     * latest setter call decides the app id for both.
     */
    static String appId;

    public static void setOnResponseListener(OnResponseListener onResponseListener, String wechatAppId) {
        listener = onResponseListener;
        appId = wechatAppId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // false means the intent wasn't handled, so there is no answer to wait for.
        if (!WXAPIFactory.createWXAPI(this, appId, false).handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only a SendAuth.Resp carries a login code; other answers pass null.
        listener.onResponse(resp.errCode, resp.errStr, resp instanceof SendAuth.Resp ? ((SendAuth.Resp) resp).code : null);
        finish();
    }
}
