/*
 * Takes WeChat pay answers: inherits onCreate and its intent handling from WXEntryActivity but
 * keeps its own static listener, and reports only the error code and text.
 */
package com.telderex.watergun.wxapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WXPayEntryActivity extends WXEntryActivity {
    public interface OnResponseListener {
        void onResponse(int errCode, String message);
    }

    private static OnResponseListener listener;

    public static void setOnResponseListener(OnResponseListener onResponseListener, String wechatAppId) {
        listener = onResponseListener;
        // Writes the app id field shared with WXEntryActivity.
        appId = wechatAppId;
    }

    @Override
    public void onResp(BaseResp resp) {
        listener.onResponse(resp.errCode, resp.errStr);
        finish();
    }
}
