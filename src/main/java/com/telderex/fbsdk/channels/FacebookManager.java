/*
 * Facebook login and event logging on top of VendorManager: registerApp uses LoginManager as the
 * vendor app and makes an AppEventsLogger, so it must run before any other call. auth is the plain
 * vendor login on the caller's activity, and quickAuth answers at once from the current access
 * token.
 */
package com.telderex.fbsdk.channels;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.telderex.fbsdk.FbSdkListener;

import java.math.BigDecimal;
import java.util.Currency;

public class FacebookManager extends VendorManager {
    private static final FacebookManager instance = new FacebookManager();
    private AppEventsLogger logger;

    public static FacebookManager getInstance() {
        return instance;
    }

    public void registerApp(Activity activity) {
        app = LoginManager.getInstance();
        logger = AppEventsLogger.newLogger(activity.getApplicationContext());
    }

    public void auth(Activity activity, FbSdkListener listener) {
        authorize(activity, listener);
    }

    public void quickAuth(Activity activity, FbSdkListener listener) {
        String token = getCurrentToken();
        // No current token means no earlier Facebook login, so this fails without showing any UI.
        if (token == null) {
            listener.onLoginFailure("facebook is not logged in");
        } else {
            listener.onLoginSuccess(token);
        }
    }

    public String getCurrentToken() {
        return app.getAccessToken();
    }

    public void LogPurchase(String value, String currencyStr, float amountFloat) {
        Bundle parameters = new Bundle();
        parameters.putString("value", value);
        // amountFloat is widened to double for BigDecimal.valueOf, so 30f logs as 30.0;
        // currencyStr must be an ISO 4217 code such as TWD, or Currency.getInstance throws
        // IllegalArgumentException.
        logger.logPurchase(BigDecimal.valueOf(amountFloat), Currency.getInstance(currencyStr), parameters);
    }

    public void LogAppEvent(String paramName) {
        logger.logEvent(paramName);
    }
}
