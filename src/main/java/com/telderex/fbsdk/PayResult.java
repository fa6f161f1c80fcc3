/*
 * Keeps just the resultStatus and memo entries of a raw result map; an entry the map lacks comes
 * back null, and a null map throws in the constructor.
 */
package com.telderex.fbsdk;

import java.util.Map;

public class PayResult {
    private final String resultStatus;
    private final String memo;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }
}
