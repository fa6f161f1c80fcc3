/* Stand-in for the MyCard billing SDK: answers unpaid, unless a test's own call to setAnswer says otherwise. */
package tw.com.mycard.sdk;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCardSDK {
    public static final int PAID = 1;
    public static final int UNPAID = 0;
    public static final int CANCELED = -1;

    public interface Callback {
        // result: PAID, UNPAID or CANCELED; answer: JSON with the order's authCode
        void onResult(int result, String answer);
    }

    private static int answer = UNPAID;

    public static void setAnswer(int result) {
        answer = result;
    }

    public static void pay(Activity activity, String authCode, Callback callback) {
        try {
            callback.onResult(answer, new JSONObject().put("authCode", authCode).put("payResult", answer).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
