/*
 * QQ login on top of VendorManager: registerApp sets the vendor app to a Tencent instance for the
 * app id on the application context, and login, the install check and result forwarding come from
 * VendorManager.
 */
package com.telderex.fbsdk.channels;

import android.app.Activity;

import com.tencent.tauth.Tencent;

public class QQManager extends VendorManager {
    private static final QQManager instance = new QQManager();

    public static QQManager getInstance() {
        return instance;
    }

    public void registerApp(Activity activity, String appId, String appKey) {
        app = Tencent.createInstance(appId, activity.getApplicationContext());
    }
}
