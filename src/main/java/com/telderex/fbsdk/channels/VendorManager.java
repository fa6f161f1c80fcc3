package com.telderex.fbsdk.channels;

import android.app.Activity;
import android.content.Intent;

import com.telderex.fbsdk.FbSdkListener;

import stub.VendorApp;

/**
 * What the managers of the sign-ins that hand over to the vendor's app share.
 */
public abstract class VendorManager {
    VendorApp app;

    public boolean isInstalled(Activity activity) {
        return app.isInstalled(activity);
    }

    // activity: the blank activity, finished when the vendor's app can't be asked
    public void authorize(final Activity activity, final FbSdkListener listener) {
        app.login(activity, new VendorApp.Callback() {
            @Override
            public void onComplete(String accessToken) {
                listener.onLoginSuccess(accessToken);
            }

            @Override
            public void onError(String error) {
                activity.finish();
                listener.onLoginFailure(error);
            }

            @Override
            public void onCancel() {
                listener.onLoginCancel();
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        app.onActivityResult(requestCode, resultCode, data);
    }
}
