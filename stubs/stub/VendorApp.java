/*
 * Stand-in: the QQ, Weibo, Douyin and Facebook sign-in, asking the vendor's app by an Intent to its package.
 * Its answer: RESULT_OK with "access_token" -> token, RESULT_OK without -> the "error" extra, else cancel.
 */
package stub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class VendorApp {
    public static final String ACTION_LOGIN = "stub.intent.action.LOGIN";
    public static final int REQUEST_CODE = 0x5107;

    public interface Callback {
        void onComplete(String accessToken);

        void onError(String error);

        void onCancel();
    }

    private final String packageName;
    private final String appId;
    private Callback callback;
    private String accessToken;

    protected VendorApp(String packageName, String appId) {
        this.packageName = packageName;
        this.appId = appId;
    }

    public boolean isInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void login(Activity activity, Callback callback) {
        // When the vendor app is missing, this stub only reports an error, unlike the Facebook
        // SDK's LoginManager, which falls back to signing in through a browser.
        if (!isInstalled(activity)) {
            callback.onError(packageName + " is not installed");
            return;
        }
        this.callback = callback;
        activity.startActivityForResult(new Intent(ACTION_LOGIN).setPackage(packageName).putExtra("app_id", appId), REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        String token = data == null ? null : data.getStringExtra("access_token");
        if (resultCode != Activity.RESULT_OK) {
            callback.onCancel();
        } else if (token == null) {
            callback.onError(data == null ? "no answer" : data.getStringExtra("error"));
        } else {
            callback.onComplete(accessToken = token);
        }
        callback = null;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
