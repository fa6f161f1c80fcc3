/*
 * Robolectric tests that drive Api against PlatformServer and read the results from the recorded
 * callbacks. They cover password and token login, vendor and Google logins answered inside
 * FBBlankActivity, and WeChat login and pay answered by calling the entry activities' onResp
 * directly. They also cover Facebook event logging, the payment dialog with WeChat Pay and MyCard,
 * and text and image sharing. What the server received is checked through its tokens, orders,
 * lastCall and lastHeaders.
 */
package com.telderex.fbsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.android.gms.common.api.Status;
import com.telderex.fbsdk.ui.FBBlankActivity;
import com.telderex.watergun.wxapi.WXEntryActivity;
import com.telderex.watergun.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import tw.com.mycard.sdk.MyCardSDK;

public class ApiTest extends ApiTestBase {
    /**
     * Packages of channels 2, 3, 4 and 8, the same ones ShareManager targets; the vendor login
     * loop pairs index i with its channel.
     */
    private static final String[] PACKAGES = {"com.tencent.mobileqq", "com.sina.weibo", "com.ss.android.ugc.aweme", "com.facebook.katana"};

    /**
     * Waits for the event right after those already recorded, expects onLoginSuccess, and returns
     * the platform token it carries.
     */
    private String login() throws InterruptedException {
        api.login("player", "secret");
        return tokenOf(event(events.size() + 1));
    }

    /**
     * Fails with the whole event as the message if it isn't a login success; "onLoginSuccess:abc"
     * gives "abc".
     */
    private static String tokenOf(String loginSuccess) {
        assertTrue(loginSuccess, loginSuccess.startsWith("onLoginSuccess:"));
        return loginSuccess.substring("onLoginSuccess:".length());
    }

    /**
     * Gives each listed channel N the id appN and the key keyN; channel 7's app7 is also the
     * client id in the Google test's stored sign-in options. Channel 5 is not registered.
     */
    private void registerChannels() {
        for (int channel : new int[]{1, 2, 3, 4, 7, 8}) {
            api.registerChannel(channel, "app" + channel, "key" + channel);
        }
    }

    /** login(channel), answered in the blank activity as the vendor's app would. */
    private void answer(int channel, int resultCode, Intent data) {
        api.login(channel);
        // login(channel) has started FBBlankActivity from the host; building that intent's
        // activity runs onCreate, where the vendor login starts.
        Activity blank = Robolectric.buildActivity(FBBlankActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // Null when the login started no activity for result, e.g. when it failed at once.
        ShadowActivity.IntentForResult request = shadowOf(blank).getNextStartedActivityForResult();
        if (request != null) {
            // receiveResult calls the blank activity's onActivityResult, which forwards the result
            // to the vendor and then finishes.
            shadowOf(blank).receiveResult(request.intent, resultCode, data);
        }
    }

    /**
     * The server maps each issued token to its user, and the request carried the access key given
     * to Api; the empty-password refusal is event 2 because login took event 1.
     */
    @Test
    public void loginGetsThePlatformTokenAndAnEmptyPasswordIsRefused() throws Exception {
        assertEquals("player", server.tokens.get(login()));
        assertEquals("test-key", server.lastHeaders.getFirst("AccessKeyId"));
        api.login("player", "");
        assertEquals("onLoginFailure:login error, 1 username or password is empty", event(2));
    }

    /**
     * Logging in with a platform token yields a new token for the same user; using the old token
     * again is refused because the server no longer knows it.
     */
    @Test
    public void loginWithATokenRefreshesIt() throws Exception {
        String token = login();
        api.login(token);
        assertEquals("player", server.tokens.get(tokenOf(event(2))));
        api.login(token);
        assertEquals("onLoginFailure:login error, 2 unknown token", event(3));
    }

    /**
     * Stopping the server first makes the request fail to connect, which the test expects as a
     * network error.
     */
    @Test
    public void anUnreachableServerIsANetworkError() throws Exception {
        server.stop();
        api.login("player", "secret");
        assertEquals("onLoginFailure:login failure cause by network error", event(1));
    }

    @Test
    public void theTokenGoesWithEachRequestUntilLogout() throws Exception {
        String token = login();
        // CheckPendingResult sends the checkOrderResult request, whose Authorization header
        // carries the login token.
        api.CheckPendingResult();
        await(() -> "checkOrderResult".equals(server.lastCall));
        assertEquals(token, server.lastHeaders.getFirst("Authorization"));
        api.logout();
        assertEquals("onLogoutSuccess", event(2));
        // Cleared so that the next await waits for the new request instead of matching the earlier
        // one.
        server.lastCall = null;
        api.CheckPendingResult();
        await(() -> "checkOrderResult".equals(server.lastCall));
        // After logout the request goes out without the header.
        assertNull(server.lastHeaders.getFirst("Authorization"));
        // The static GetPlatformURL is checked after an Api is built for region 9.
        new Api(activity, "test-key", 9);
        assertEquals("https://api.platform.example/v0.1/", Api.GetPlatformURL());
    }

    @Test
    public void vendorAppLoginsReachThePlatform() throws Exception {
        registerChannels();
        // Before any Facebook login there is no current token, so the quick login fails at once.
        api.quickLogin(8);
        assertEquals("onLoginFailure:facebook is not logged in", event(1));
        for (int i = 0; i < 4; i++) {
            // i values 0, 1 and 2 give channels 2, 3 and 4, and i 3 gives 8, lining up with
            // PACKAGES.
            int channel = i < 3 ? i + 2 : 8;
            // Clearing restarts the event numbers at 1 for each channel.
            events.clear();
            assertFalse(api.isInstalled(channel));
            // The vendor app is missing, so the failure names its package.
            answer(channel, Activity.RESULT_OK, null);
            assertEquals("onLoginFailure:" + PACKAGES[i] + " is not installed", event(1));
            PackageInfo vendorApp = new PackageInfo();
            vendorApp.packageName = PACKAGES[i];
            // Installing the package makes the vendor app count as installed.
            shadowOf(activity.getPackageManager()).installPackage(vendorApp);
            assertTrue(api.isInstalled(channel));
            answer(channel, Activity.RESULT_OK, new Intent().putExtra("access_token", "vendor" + channel));
            // The server records the channel and the vendor token together, e.g.
            // "channel8:vendor8", under the token it issued.
            assertEquals("channel" + channel + ":vendor" + channel, server.tokens.get(tokenOf(event(2))));
            // RESULT_CANCELED becomes onLoginCancel, and an error extra becomes a failure carrying
            // its text.
            answer(channel, Activity.RESULT_CANCELED, null);
            assertEquals("onLoginCancel", event(3));
            answer(channel, Activity.RESULT_OK, new Intent().putExtra("error", "denied"));
            assertEquals("onLoginFailure:denied", event(4));
        }
        // events still hold Facebook's four from the last round, so the quick login's success is
        // event 5.
        api.quickLogin(8);
        assertEquals("onLoginSuccess:vendor8", event(5));
        assertEquals("vendor8", api.getCurrentToken(8));
        // Channel 5 is the share chooser and counts as installed; WeChat and Google sign-in are
        // not available here.
        assertTrue(api.isInstalled(5));
        assertFalse(api.isInstalled(1) || api.isInstalled(7));
    }

    @Test
    public void googleSignInQuickLoginAndLogout() throws Exception {
        registerChannels();
        api.quickLogin(7);
        // A quick login before any sign-in fails with the status code appended by
        // GoogleManager.signedIn.
        assertEquals("onLoginFailure:google sign in failed, 17", event(1));
        // An account with the ID token google-id, used both as the sign-in screen's answer and as
        // the stored account below.
        GoogleSignInAccount account = GoogleSignInAccount.zab("{\"tokenId\":\"google-id\",\"expirationTime\":\"99999999999\",\"grantedScopes\":[],\"obfuscatedIdentifier\":\"player\"}");
        // A success status with the account makes signedIn report its ID token, which the server
        // records for channel 7.
        answer(7, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        assertEquals("channel7:google-id", server.tokens.get(tokenOf(event(2))));
        // The SIGN_IN_CANCELLED status takes the cancel branch of signedIn.
        answer(7, Activity.RESULT_CANCELED, new Intent().putExtra("googleSignInStatus", new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
        assertEquals("onLoginCancel", event(3));
        // Play services' sign-in screen keeps the account it signed in
        zbn.zbc(activity).zbe(new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken("app7").build(), account);
        // With the stored account, silentSignIn succeeds, and getCurrentToken reads the same
        // account.
        api.quickLogin(7);
        assertEquals("onLoginSuccess:google-id", event(4));
        assertEquals("google-id", api.getCurrentToken(7));
        // Logout signs the client out, after which no account and so no token remains.
        api.logout();
        assertNull(api.getCurrentToken(7));
    }

    @Test
    public void wechatLoginAnswersThroughWXEntryActivity() throws Exception {
        registerChannels();
        // With no WeChat app, sendReq fails and auth reports it at once.
        api.login(1);
        assertEquals("onLoginFailure:WeChat is not installed", event(1));
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wechat-code";
        // An auth answer with the default error code and a code is expected to become a login
        // success with that code.
        entry.onResp(resp);
        // Sending the same response again with ERR_USER_CANCEL is expected to become a failure
        // named UserCancel.
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        entry.onResp(resp);
        // All three events in order, the first from before the entry activity was built.
        assertEquals(List.of("onLoginFailure:WeChat is not installed", "onLoginSuccess:wechat-code", "onLoginFailure:UserCancel"), events);
    }

    @Test
    public void facebookEventsReachTheLogger() {
        registerChannels();
        // LogPurchase widens 30f to 30.0 and puts gem-pack under value in the Bundle, which gives
        // the first expected string.
        api.FBLogPurchase("gem-pack", "TWD", 30f);
        api.FBLogAppEvent("level_up");
        // Only the last two entries are compared, so entries logged before this test don't matter.
        int size = AppEventsLogger.EVENTS.size();
        assertEquals(List.of("purchase 30.0 TWD Bundle[{value=gem-pack}]", "level_up"), AppEventsLogger.EVENTS.subList(size - 2, size));
    }

    @Test
    public void payOffersTheMethodsAndWechatPayGetsTheOrder() throws Exception {
        registerChannels();
        login();
        api.pay("gems", "Gem pack", 30);
        // Idling the main looper lets the posted dialog appear.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 is MyCard, from METHOD_NAMES.
        assertEquals("MyCard", dialog.getListView().getAdapter().getItem(1));
        // Item 0 is WeChat Pay, which sends pay method 2 with the order.
        shadowOf(dialog).clickOnItem(0);
        // WeChat is missing: the order's PayReq has passed checkArgs
        assertEquals("onPayFailure:请确认微信安装正确", event(2));
        // The server stored the order with payMethod 2.
        assertEquals("2", server.orders.values().iterator().next().get("payMethod"));
        api.pay("gems", "Gem pack", 30);
        ShadowLooper.idleMainLooper();
        // Cancelling the dialog reaches PaymentMethodDialog.onCancel and then onPayCancel.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        assertEquals("onPayCancel", event(3));
    }

    @Test
    public void wechatPayAnswersThroughWXPayEntryActivity() {
        registerChannels();
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errStr = "failed";
        // Codes 0, -2 and -1 map in order to success, cancel, and a failure carrying the errStr
        // "failed".
        for (int errCode : new int[]{0, -2, -1}) {
            resp.errCode = errCode;
            entry.onResp(resp);
        }
        assertEquals(List.of("onPaySuccess", "onPayCancel", "onPayFailure:failed"), events);
    }

    @Test
    public void myCardAnswersReachTheServerAndRefusedOrdersFail() throws Exception {
        login();
        // Method 4 is MyCard; with MyCardSDK's default answer the payment fails, and the result
        // still reaches the server, which adds it to the order.
        api.directPay("gems", "Gem pack", 30, 4);
        assertTrue(event(2).startsWith("onPayFailure:"));
        await(() -> server.orders.values().iterator().next().containsKey("result"));
        // With PAID, the same purchase succeeds.
        MyCardSDK.setAnswer(MyCardSDK.PAID);
        api.directPay("gems", "Gem pack", 30, 4);
        assertEquals("onPaySuccess", event(3));
        MyCardSDK.setAnswer(MyCardSDK.UNPAID);
        // 9 is neither of the dialog's methods 2 and 4, and the server refuses the order with code
        // 3.
        api.directPay("gems", "Gem pack", 30, 9);
        assertEquals("onPayFailure:order error, 3 unknown pay method", event(4));
    }

    @Test
    public void shareTextGoesToTheChooserOrTheChannelsApp() throws Exception {
        // Channel 5 starts a chooser whose wrapped intent, found in EXTRA_INTENT, holds the text.
        api.shareText(5, "hello", "Title", "Description");
        Intent sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("hello", sent.getStringExtra(Intent.EXTRA_TEXT));
        // QQ's app doesn't resolve yet, so this share fails with AppNotInstalled.
        api.shareText(2, "hello", "Title", "Description");
        ComponentName qqShare = new ComponentName(PACKAGES[0], "Share");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(qqShare);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        // Intent.resolveActivity matches only activities with the default category, so the filter
        // needs it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(qqShare, filter);
        api.shareText(2, "hello", "Title", "Description");
        // The QQ share now starts an intent carrying the entity's title.
        assertEquals("Title", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(List.of("onShareSucceed:5", "onShareFailure:AppNotInstalled", "onShareSucceed:2"), events);
    }

    @Test
    public void shareImageAsksForStorageAndSendsTheImage() throws Exception {
        // A missing file makes Api ask for storage permission and report FileNotFound.
        api.shareImage(5, "/missing.png", "Title", "Description");
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        File image = File.createTempFile("share", ".png");
        // An existing file goes through the chooser as a file URI in EXTRA_STREAM.
        api.shareImage(5, image.getPath(), "Title", "Description");
        Intent sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(image), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(List.of("onShareFailure:FileNotFound", "onShareSucceed:5"), events);
    }
}
