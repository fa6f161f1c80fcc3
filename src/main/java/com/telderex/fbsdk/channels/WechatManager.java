/*
 * WeChat login and pay through the WeChat SDK: registerApp creates the IWXAPI and registers the
 * app id, which must happen before the other calls. auth and pay only hand a request to WeChat;
 * its answers come back later through the entry activities.
 */
package com.telderex.fbsdk.channels;

import android.app.Activity;

import com.telderex.fbsdk.FbSdkListener;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WechatManager {
    private static final WechatManager instance = new WechatManager();
    private IWXAPI api;

    public static WechatManager getInstance() {
        return instance;
    }

    public void registerApp(Activity activity, String appId) {
        api = WXAPIFactory.createWXAPI(activity, appId, true);
        api.registerApp(appId);
    }

    public boolean isInstalled() {
        return api.isWXAppInstalled();
    }

    // WeChat answers through WXEntryActivity
    public void auth(FbSdkListener listener) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "fbsdk";
        // sendReq returns false when the request can't be handed to WeChat, and only then does the
        // listener hear anything from here.
        if (!api.sendReq(req)) {
            listener.onLoginFailure("WeChat is not installed");
        }
    }

    // WeChat answers through WXPayEntryActivity
    public boolean pay(PayReq request) {
        // The caller gets whether the request was handed over and reports a failure itself.
        return api.sendReq(request);
    }
}
