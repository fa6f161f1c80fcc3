/*
 * Receives the results of login, logout, payment and sharing: failures carry a message, login
 * success a token and share success the channel.
 */
package com.telderex.fbsdk;

public interface FbSdkListener {
    void onLoginFailure(String error);

    void onLoginCancel();

    void onLoginSuccess(String token);

    void onLogoutSuccess();

    void onPayFailure(String error);

    void onPayCancel();

    void onPaySuccess();

    void onShareFailure(String error);

    void onShareSucceed(String channel);
}
