/*
 * Body of the pay call: a result code, a message and the order info string, set when the response
 * is parsed, since there are no setters.
 */
package com.telderex.fbsdk.reception;

public class OrderInfoReception {
    private int code;
    private String message;
    private String orderInfo;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getOrderInfo() {
        return orderInfo;
    }
}
