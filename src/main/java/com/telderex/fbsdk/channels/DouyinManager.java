/*
 * Douyin login: registerApp keeps the host activity and builds the DouYinOpenApi from the client
 * key. auth then opens FBBlankActivity, runs VendorManager.authorize on that blank activity once
 * it starts, and hands the activity results it gets back to the API object. registerApp has to
 * come first, since auth needs both the activity and the API.
 */
package com.telderex.fbsdk.channels;

import android.app.Activity;
import android.content.Intent;

import com.bytedance.sdk.open.douyin.DouYinOpenApi;
import com.telderex.fbsdk.FbSdkListener;
import com.telderex.fbsdk.ui.FBBlankActivity;

public class DouyinManager extends VendorManager {
    private static final DouyinManager instance = new DouyinManager();
    private Activity activity;

    public static DouyinManager getInstance() {
        return instance;
    }

    public void registerApp(Activity activity, String clientKey) {
        this.activity = activity;
        app = new DouYinOpenApi(clientKey);
    }

    public void auth(final FbSdkListener listener) {
        FBBlankActivity.StartBlankActivity(activity, new FBBlankActivity.OnActivityResultListener() {
            @Override
            public void OnActivityStart(Activity startedActivity) {
                authorize(startedActivity, listener);
            }

            @Override
            public void OnActivityResult(int requestCode, int resultCode, Intent data) {
                // Goes through VendorManager to the Douyin API object; FBBlankActivity finishes
                // itself right after.
                onActivityResult(requestCode, resultCode, data);
            }
        });
    }
}
