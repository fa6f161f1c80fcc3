/*
 * Stand-in for the Facebook SDK's AppEventsLogger (the SDK does not resolve under Maven): in place of sending
 * each event to Facebook, it logs it and keeps it in EVENTS.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    public static final List<String> EVENTS = new ArrayList<>();

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logPurchase(BigDecimal amount, Currency currency, Bundle parameters) {
        logEvent("purchase " + amount + " " + currency.getCurrencyCode() + " " + parameters);
    }

    public void logEvent(String eventName) {
        Log.i("AppEventsLogger", eventName);
        EVENTS.add(eventName);
    }
}
