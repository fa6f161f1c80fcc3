/*
 * Weibo login on top of VendorManager: registerApp builds the WbAuth from the app key, and the
 * login flow itself comes from VendorManager.
 */
package com.telderex.fbsdk.channels;

import android.app.Activity;

import com.sina.weibo.sdk.auth.WbAuth;

public class WeiboManager extends VendorManager {
    private static final WeiboManager instance = new WeiboManager();

    public static WeiboManager getInstance() {
        return instance;
    }

    public void registerApp(Activity activity, String appKey, String redirectUrl) {
        app = new WbAuth(appKey);
    }
}
