/* Stand-in for the QQ SDK's sign-in (not to be had here): stub/VendorApp for the QQ app. */
package com.tencent.tauth;

import android.content.Context;

import stub.VendorApp;

public class Tencent extends VendorApp {
    private Tencent(String appId) {
        super("com.tencent.mobileqq", appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }
}
