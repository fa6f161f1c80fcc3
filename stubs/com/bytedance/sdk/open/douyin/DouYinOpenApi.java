/* Stand-in for the Douyin open SDK's sign-in (not to be had here): stub/VendorApp for the Douyin app. */
package com.bytedance.sdk.open.douyin;

import stub.VendorApp;

public class DouYinOpenApi extends VendorApp {
    public DouYinOpenApi(String clientKey) {
        super("com.ss.android.ugc.aweme", clientKey);
    }
}
