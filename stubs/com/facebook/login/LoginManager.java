/*
 * Stand-in for the Facebook SDK's LoginManager (the SDK does not resolve under Maven): the Facebook app's
 * hand-over of stub/VendorApp; the last token received is the current one.
 */
package com.facebook.login;

import stub.VendorApp;

public class LoginManager extends VendorApp {
    private static final LoginManager instance = new LoginManager();

    private LoginManager() {
        super("com.facebook.katana", null);
    }

    public static LoginManager getInstance() {
        return instance;
    }
}
