package com.telderex.fbsdk;

import org.junit.Test;

/** The host's part: logs in with -Dusername/-Dpassword, pays with MyCard, prints every callback. */
public class Example extends ApiTestBase {
    @Test
    public void run() throws Exception {
        api.setListener(recorder(event -> {
            System.out.println("callback " + event);
            events.add(event);
        }));
        api.login(System.getProperty("username", ""), System.getProperty("password", ""));
        if (event(1).startsWith("onLoginSuccess")) {
            api.directPay("gems", "Gem pack", 30, 4);
            event(2);
        }
    }
}
