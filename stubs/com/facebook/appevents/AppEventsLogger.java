/* Stand-in for the Facebook SDK's AppEventsLogger (not resolvable by Maven): keeps each event in EVENTS. */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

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
        EVENTS.add(eventName);
    }
}
