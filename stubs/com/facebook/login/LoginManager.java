/* Stand-in for the Facebook SDK's LoginManager (not resolvable by Maven): stub/VendorApp for the Facebook app. */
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
