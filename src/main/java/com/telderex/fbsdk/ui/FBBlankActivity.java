/*
 * Empty activity that hosts a vendor login needing an activity of its own. StartBlankActivity
 * stores the listener and starts this activity; onCreate passes the new instance to the listener
 * so the login can start from it. Each result the activity receives goes to the listener before
 * the activity finishes.
 */
package com.telderex.fbsdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FBBlankActivity extends Activity {
    public interface OnActivityResultListener {
        void OnActivityStart(Activity startedActivity);

        void OnActivityResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * Static so that it reaches the instance Android creates; this allows one flow at a time, and
     * a later start replaces an earlier listener.
     */
    private static OnActivityResultListener listener;

    public static void StartBlankActivity(Activity activity, OnActivityResultListener onActivityResultListener) {
        listener = onActivityResultListener;
        activity.startActivity(new Intent(activity, FBBlankActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // StartBlankActivity must have run first, so that listener is set.
        listener.OnActivityStart(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        listener.OnActivityResult(requestCode, resultCode, data);
        // Finishing here closes the blank screen once the vendor has answered.
        finish();
    }
}
