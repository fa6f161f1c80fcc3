/*
 * Declares the public SDK contract that Api implements: token setup, password and channel login,
 * logout, sharing, channel registration, dialog-driven payment and listener registration.
 */
package com.telderex.fbsdk;

public interface ApiInterface {
    void setToken(String token);

    void login(String username, String password);

    void login(int channel);

    void quickLogin(int channel);

    void logout();

    void shareText(int channel, String text, String title, String description);

    void shareImage(int channel, String imgPath, String title, String description);

    void registerChannel(int channel, String appId, String appToken);

    void pay(String productId, String productName, int totalAmount);

    void setListener(FbSdkListener listener);
}
