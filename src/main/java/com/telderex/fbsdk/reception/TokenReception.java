/*
 * Body of the login calls: a result code, a message and the platform token, set when the response
 * is parsed, since there are no setters.
 */
package com.telderex.fbsdk.reception;

public class TokenReception {
    private int code;
    private String message;
    private String token;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getToken() {
        return token;
    }
}
