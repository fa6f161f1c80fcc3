/*
 * Google sign-in through Play services, kept apart from VendorManager. registerApp builds a
 * sign-in client that asks for an ID token for the given client id and keeps the application
 * context. auth starts the sign-in screen for result and stores the listener, so the host must
 * pass its onActivityResult here; quickAuth tries a silent sign-in instead. Both end in signedIn,
 * which reports the account's ID token, a cancel, or a failure with the status code.
 */
package com.telderex.fbsdk.channels;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.telderex.fbsdk.FbSdkListener;

public class GoogleManager {
    /**
     * Request code that lets onActivityResult pick the sign-in result out from the host's other
     * results.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final GoogleManager instance = new GoogleManager();
    private Context context;
    private GoogleSignInClient client;
    /**
     * Listener of the latest auth call, used when its result arrives; a second auth before that
     * replaces the first listener.
     */
    private FbSdkListener listener;

    public static GoogleManager getInstance() {
        return instance;
    }

    public void registerApp(Activity activity, String clientId) {
        context = activity.getApplicationContext();
        client = GoogleSignIn.getClient(activity, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(clientId)
                .build());
    }

    public boolean isInstalled(Activity activity) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;
    }

    public void auth(Activity activity, FbSdkListener listener) {
        this.listener = listener;
        activity.startActivityForResult(client.getSignInIntent(), RC_SIGN_IN);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes are left alone, so the host can forward all of its
        // results here.
        if (requestCode == RC_SIGN_IN) {
            signedIn(GoogleSignIn.getSignedInAccountFromIntent(data), listener);
        }
    }

    public void quickAuth(Activity activity, final FbSdkListener listener) {
        client.silentSignIn().addOnCompleteListener(activity, new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(Task<GoogleSignInAccount> task) {
                signedIn(task, listener);
            }
        });
    }

    private void signedIn(Task<GoogleSignInAccount> task, FbSdkListener listener) {
        try {
            // getResult throws the task's ApiException when sign-in failed, and the catch turns
            // that into a cancel or a failure.
            listener.onLoginSuccess(task.getResult(ApiException.class).getIdToken());
        } catch (ApiException e) {
            if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                listener.onLoginCancel();
            } else {
                // The status code is appended, e.g. "google sign in failed, 17", as the tests see
                // for a quick login before any sign-in.
                listener.onLoginFailure("google sign in failed, " + e.getStatusCode());
            }
        }
    }

    public void Logout() {
        // Without registerApp there is no client, and logout does nothing.
        if (client != null) {
            client.signOut();
        }
    }

    public String getCurrentToken() {
        // Reads the account Play services keeps, so this gives null before any sign-in.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        return account == null ? null : account.getIdToken();
    }
}
