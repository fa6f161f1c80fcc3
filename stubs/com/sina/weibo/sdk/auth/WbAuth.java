/* Stand-in for the Weibo SDK's sign-in (not to be had here): stub/VendorApp for the Weibo app. */
package com.sina.weibo.sdk.auth;

import stub.VendorApp;

public class WbAuth extends VendorApp {
    public WbAuth(String appKey) {
        super("com.sina.weibo", appKey);
    }
}
