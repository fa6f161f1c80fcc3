/* Stand-in for the Weibo SDK's sign-in (not to be had here): the Weibo app's hand-over of stub/VendorApp. */
package com.sina.weibo.sdk.auth;

import stub.VendorApp;

public class WbAuth extends VendorApp {
    public WbAuth(String appKey) {
        super("com.sina.weibo", appKey);
    }
}
