/*
 * Implements the SDK's client facade: it calls the platform REST service through Retrofit, runs
 * third-party logins, shares and payments through the per-channel managers, and reports every
 * outcome through the forwarding listener. The constructor builds an OkHttp client whose
 * interceptor stamps each request with the access key and the current token. The token field is
 * therefore shared state, written by login, setToken, logout and the token callback. Password,
 * refresh and third-party logins all end in the same token callback. Third-party logins first get
 * a channel token and then exchange it with the platform. Payments ask the platform for an order
 * and hand its order string to WeChat or MyCard, and results arrive through the channel callbacks;
 * for WeChat, registerChannel must run first.
 */
package com.telderex.fbsdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.telderex.fbsdk.channels.DouyinManager;
import com.telderex.fbsdk.channels.FacebookManager;
import com.telderex.fbsdk.channels.GoogleManager;
import com.telderex.fbsdk.channels.QQManager;
import com.telderex.fbsdk.channels.WechatManager;
import com.telderex.fbsdk.channels.WeiboManager;
import com.telderex.fbsdk.reception.OrderInfoReception;
import com.telderex.fbsdk.reception.TokenReception;
import com.telderex.fbsdk.ui.FBBlankActivity;
import com.telderex.fbsdk.ui.PaymentMethodDialog;
import com.telderex.fbsdk.util.Log;
import com.telderex.fbsdk.util.ShareEntity;
import com.telderex.fbsdk.util.ShareManager;
import com.telderex.watergun.wxapi.WXEntryActivity;
import com.telderex.watergun.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.File;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.mycard.sdk.MyCardSDK;

public class Api implements ApiInterface {
    private static String TAG = "Api";
    /**
     * Request code used by requestPermission when it asks for phone-state and storage access.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 1002;

    private final Activity activity;
    /**
     * Retrofit proxy for the platform endpoints, built once in the constructor against the base
     * URL for the region.
     */
    private TeldeRexPlatformService service;
    /**
     * Current platform token. The interceptor reads it on each request; setToken, login(token) and
     * a successful token response set it, and logout clears it.
     */
    private String token;
    /**
     * Caller's listener. It is null until setListener runs, and while it is null every event sent
     * through listener is dropped.
     */
    private FbSdkListener userListener;
    /**
     * Created with no Looper argument, so it binds to the Looper of the constructing thread; that
     * thread must have one, such as the main thread, or construction throws.
     */
    private Handler handler = new AlipayHandler();
    /**
     * Static, so all Api instances share it; each constructor overwrites it, and GetPlatformURL
     * uses it to pick the base URL.
     */
    private static int _publishRegion = 1;
    /**
     * Sent as the AccessKeyId header on every request by the interceptor.
     */
    private final String accessKeyId;

    /**
     * Maps the region to a base URL: 0 is the default, 1 cn, 2 tw, 3 sea. Any other value keeps
     * the initial default, so region 5 yields the same v0.1 URL as region 0.
     */
    public static String GetPlatformURL() {
        String basicUrl = "https://api.platform.example/v0.1/";
        switch (_publishRegion) {
            case 0:
                basicUrl = "https://api.platform.example/v0.1/";
                break;
            case 1:
                basicUrl = "https://api.cn.platform.example/v1/";
                break;
            case 2:
                basicUrl = "https://api.tw.platform.example/v1/";
                break;
            case 3:
                basicUrl = "https://api.sea.platform.example/v1/";
                break;
        }
        return basicUrl;
    }

    public Api(Activity activity, String accessKeyId, int publishRegion) {
        this.accessKeyId = accessKeyId;
        this.activity = activity;

        // Must be stored before the Retrofit builder below calls GetPlatformURL, or the service
        // would bind to the previously set region.
        _publishRegion = publishRegion;

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Adds the access key and, when logged in, the token to every request
        builder.addInterceptor(new Interceptor() {
           @Override
           public okhttp3.Response intercept(Chain chain) throws java.io.IOException {
               Request req = chain.request();
               Request.Builder reqBuilder = req.newBuilder();
               // header() replaces any header of the same name that the call already set; the
               // method and body are copied unchanged.
               reqBuilder.header("AccessKeyId", Api.this.accessKeyId).method(req.method(), req.body());
               // The token is read when each request is sent, so a token set after construction
               // applies to every later request.
               if (null != Api.this.token) {
                   reqBuilder.header("Authorization", Api.this.token);
               }
               return chain.proceed(reqBuilder.build());
           }
        });

        OkHttpClient client = builder.build();


        // On Android, Retrofit delivers enqueue callbacks on the main thread, which lets the
        // callbacks below show toasts through error().
        service = new Retrofit.Builder()
                .baseUrl(GetPlatformURL())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build()
                .create(TeldeRexPlatformService.class);

    }

    /**
     * Reports a MyCard result to the platform and retries on a non-200 reply or a network failure.
     * retryCount starts at 0 and a retry happens only while it is below 3, so at most four
     * requests go out, with counts 0, 1, 2 and 3. No listener hears the outcome.
     */
    private void MycardOrderResult(String orderInfo, int retryCount) {
        service.orderResult(orderInfo).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // Any code other than 200 counts as a failed report, including other 2xx codes.
                if ((response.code() != 200) && (retryCount < 3)) {
                    MycardOrderResult(orderInfo, retryCount + 1);
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                if (retryCount < 3) {
                    MycardOrderResult(orderInfo, retryCount + 1);
                }
            }
        });
    }

    /**
     * Asks the platform to check pending order results. Success and failure are both ignored, so
     * the caller gets no callback.
     */
    public void CheckPendingResult() {
        service.checkOrderResult().enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
            }
        });
    }

    /**
     * Shared completion for password, refresh and third-party logins. The checks run in order and
     * each may overwrite the message set by an earlier one, so the last failing check decides the
     * text sent to onLoginFailure. The token is stored only when the body is present and its code
     * is 0.
     */
    private final Callback<TokenReception> _tokenCallback = new Callback<TokenReception>() {
        @Override
        public void onResponse(Call<TokenReception> call, Response<TokenReception> response) {
            String error = null;
            if (!response.isSuccessful()) {
                error = String.format(Locale.getDefault(), "network error, %d %s", response.code(), response.message());
            } else if (response.code() != 200) {
                error = response.toString();
            }

            TokenReception reception = response.body();
            if (null == reception) error = "response body is null";
            else if (0 != reception.getCode()) {
                error = String.format(Locale.getDefault(), "login error, %d %s", reception.getCode(), reception.getMessage());
            }

            if (null != error) {
                error(error);
                listener.onLoginFailure(error);
            } else {
                // The token is stored before the listener is notified, so any request the listener
                // makes already carries it.
                Api.this.token = reception.getToken();
                Log.i("token received");
                listener.onLoginSuccess(Api.this.token);
            }
        }

        @Override
        public void onFailure(Call<TokenReception> call, Throwable t) {
            error("login failure cause by network error");
            listener.onLoginFailure("login failure cause by network error");
        }
    };

    /**
     * Forwarding listener that every internal path reports to. Each method logs the event name and
     * passes the event to userListener, and does nothing when no listener is set. It is public, so
     * callers can also raise events through it.
     */
    public FbSdkListener listener = new FbSdkListener() {
        @Override
        public void onLoginFailure(String error) {
            if (userListener != null) {
                info("onLoginFailure");
                userListener.onLoginFailure(error);
            }
        }
        @Override
        public void onLoginCancel() {
            if (userListener != null) {
                info("onLoginCancel");
                userListener.onLoginCancel();
            }
        }

        @Override
        public void onLoginSuccess(String token) {
            if (userListener != null) {
                info("onLoginSuccess");
                userListener.onLoginSuccess(token);
            }
        }

        @Override
        public void onLogoutSuccess() {
            if (userListener != null) {
                info("onLogoutSuccess");
                userListener.onLogoutSuccess();
            }
        }

        @Override
        public void onPayFailure(String error) {
            if (userListener != null) {
                info("onPayFailure");
                userListener.onPayFailure(error);
            }
        }

        @Override
        public void onPayCancel() {
            if (userListener != null) {
                info("onPayCancel");
                userListener.onPayCancel();
            }
        }

        @Override
        public void onPaySuccess() {
            if (userListener != null) {
                info("onPaySuccess");
                userListener.onPaySuccess();
            }
        }

        @Override
        public void onShareFailure(String error) {
            if (userListener != null) {
                info("onShareFailure");
                userListener.onShareFailure(error);
            }
        }

        @Override
        public void onShareSucceed(String channel) {
            if (userListener != null) {
                info("onShareSucceed");
                userListener.onShareSucceed(channel);
            }
        }
    };

    /**
     * WechatListener uses this, so the WeChat token goes straight to the caller without a platform
     * exchange.
     */
    private void onLoginSuccess(String token) {
        info("登陆成功");
        listener.onLoginSuccess(token);
    }

    /**
     * These helpers pair a log line, plus a toast for failures, with the matching listener event;
     * the WeChat, MyCard and Alipay result paths use them.
     */
    private void onLoginFailure(String error) {
        error(error);
        listener.onLoginFailure(error);
    }

    private void onPaySuccess() {
        info("支付成功");
        listener.onPaySuccess();
    }

    private void onPayFailure(String error) {
        error(error);
        listener.onPayFailure(error);
    }

    private void onPayCancel() {
        info("中途取消");
        listener.onPayCancel();
    }

    private void info(String message) {
        Log.i(message);
    }

    /**
     * Logs the message and shows a short toast on the activity, so it must run on a thread with a
     * Looper.
     */
    private void error(String message) {
        Log.e(message);
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    private void error(String message, Throwable e) {
        Log.e(message, e);
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setToken(String token) {
        // Only sets the header for later requests; no request is made and no listener event fires.
        this.token = token;
    }

    @Override
    public void login(String username, String password) {
        // The result arrives in _tokenCallback, which stores the new token and notifies the
        // listener.
        service.login(username, password).enqueue(_tokenCallback);
    }

    public void login(String token) {
        // The token is set before the call so the refresh request carries the old token in its
        // Authorization header; a successful response then replaces it.
        this.token = token;

        service.refreshtoken().enqueue(_tokenCallback);
    }

    @Override
    public void login(int channel) {
        // Wraps the listener for the channel step. Failure and cancel pass straight through. A
        // channel token is exchanged for a platform token through thirdlogin, whose result lands
        // in _tokenCallback. Non-login events are ignored.
        FbSdkListener loginListener = new FbSdkListener() {
            @Override
            public void onLoginFailure(String error) {
                listener.onLoginFailure(error);
            }

            @Override
            public void onLoginCancel() {
                listener.onLoginCancel();
            }

            @Override
            public void onLoginSuccess(String token) {
                Log.d("thirdlogin channel: " + channel);
                // The channel is sent to the platform as it is, so it shares the numbering of the
                // switch below.
                service.thirdlogin(token, channel).enqueue(_tokenCallback);
            }

            @Override
            public void onLogoutSuccess() {
            }

            @Override
            public void onPayFailure(String error) {
            }

            @Override
            public void onPayCancel() {
            }

            @Override
            public void onPaySuccess() {
            }

            @Override
            public void onShareFailure(String error) {

            }

            @Override
            public void onShareSucceed(String channel) {

            }
        };
        // 1 is WeChat, 2 QQ, 3 Weibo, 4 Douyin, 7 Google and 8 Facebook. Any other channel does
        // nothing and no callback fires.
        switch (channel) {
            case 1:
                WechatManager.getInstance().auth(loginListener);
                break;
            case 2:
                authQQ(activity, loginListener);
                break;
            case 3:
                authWeibo(activity, loginListener);
                break;
            case 4:
                authDouyin(activity, loginListener);
                break;
            case 8:
                authFacebook(activity, loginListener);
                break;
            case 7:
                authGoogle(activity, loginListener);
                break;
        }
    }

    /**
     * Starts a blank host activity from the activity given to the constructor. Once the host is
     * up, QQ authorizes against it, and the host's activity results are forwarded back so QQ can
     * finish the flow.
     */
    public void authQQ(final Activity activity, final FbSdkListener listener) {
        FBBlankActivity.OnActivityResultListener onActivityResultListener = new FBBlankActivity.OnActivityResultListener() {
            @Override
            public void OnActivityStart(Activity startedActivity) {
                QQManager.getInstance().authorize(startedActivity, listener);
            }

            @Override
            public void OnActivityResult(int requestCode, int resultCode, Intent data) {
                QQManager.getInstance().onActivityResult(requestCode, resultCode, data);
            }
        };

        FBBlankActivity.StartBlankActivity(this.activity, onActivityResultListener);
    }

    /**
     * Same host-activity pattern as authQQ, applied to Weibo.
     */
    public void authWeibo(final Activity activity, final FbSdkListener listener) {
        FBBlankActivity.OnActivityResultListener onActivityResultListener = new FBBlankActivity.OnActivityResultListener() {
            @Override
            public void OnActivityStart(Activity startedActivity) {
                WeiboManager.getInstance().authorize(startedActivity, listener);
            }

            @Override
            public void OnActivityResult(int requestCode, int resultCode, Intent data) {
                WeiboManager.getInstance().onActivityResult(requestCode, resultCode, data);
            }
        };

        FBBlankActivity.StartBlankActivity(this.activity, onActivityResultListener);
    }

    /**
     * Douyin needs no host activity; the manager gets the listener directly.
     */
    public void authDouyin(final Activity activity, final FbSdkListener listener) {
        DouyinManager.getInstance().auth(listener);
    }

    /**
     * Same host-activity pattern as authQQ, applied to Facebook.
     */
    public void authFacebook(final Activity activity, final FbSdkListener listener) {
        FBBlankActivity.OnActivityResultListener onActivityResultListener = new FBBlankActivity.OnActivityResultListener() {
            @Override
            public void OnActivityStart(Activity startedActivity) {
                FacebookManager.getInstance().auth(startedActivity, listener);
            }

            @Override
            public void OnActivityResult(int requestCode, int resultCode, Intent data) {
                FacebookManager.getInstance().onActivityResult(requestCode, resultCode, data);
            }
        };

        FBBlankActivity.StartBlankActivity(this.activity, onActivityResultListener);
    }

    /**
     * Same host-activity pattern as authQQ, applied to Google.
     */
    public void authGoogle(final Activity activity, final FbSdkListener listener) {
        FBBlankActivity.OnActivityResultListener onActivityResultListener = new FBBlankActivity.OnActivityResultListener() {
            @Override
            public void OnActivityStart(Activity startedActivity) {
                GoogleManager.getInstance().auth(startedActivity, listener);
            }

            @Override
            public void OnActivityResult(int requestCode, int resultCode, Intent data) {
                GoogleManager.getInstance().onActivityResult(requestCode, resultCode, data);
            }
        };

        FBBlankActivity.StartBlankActivity(this.activity, onActivityResultListener);
    }

    @Override
    public void logout() {
        // Clearing the token stops the interceptor from sending an Authorization header.
        token = null;
        // Google is the only channel signed out here; success is reported without contacting the
        // platform.
        GoogleManager.getInstance().Logout();
        listener.onLogoutSuccess();
    }

    @Override
    public void quickLogin(int channel) {
        // Handles only 7 (Google) and 8 (Facebook). The listener is passed directly, so the
        // channel token reaches the caller without the thirdlogin exchange that login(int) uses.
        // Other channels do nothing.
        switch (channel) {
            case 7:
                GoogleManager.getInstance().quickAuth(activity, listener);
                break;
            case 8:
                FacebookManager.getInstance().quickAuth(activity, listener);
                break;
        }
    }

    @Override
    public void shareText(int channel, String text, String title, String description) {
        // The entity takes its arguments in a different order from this method: title,
        // description, then text.
        ShareEntity entity = ShareManager.getInstance().createTextEntity(title, description, text);
        ShareManager.getInstance().share(entity, activity, channel, this.listener);
    }

    @Override
    public void shareImage(int channel, String imgPath, String title, String description) {
        // On API 23 and later, the user is asked for any storage permission not yet granted. The
        // request is asynchronous, so the code below continues without waiting for the answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int REQUEST_CODE_CONTACT = 1;
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

            for (String str : permissions) {
                if (activity.checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
                    //申请权限
                    Toast.makeText(activity, "Request ok", Toast.LENGTH_SHORT).show();
                    activity.requestPermissions(permissions, REQUEST_CODE_CONTACT);
                }
            }
            int result = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // The toast shows the raw grant state: 0 for granted, -1 for denied.
            Toast.makeText(activity, "req:" + result, Toast.LENGTH_SHORT).show();
        } else {

            if (ContextCompat.checkSelfPermission(activity.getApplicationContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        1);
                if (ContextCompat.checkSelfPermission(activity.getApplicationContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(activity, "Request ok", Toast.LENGTH_SHORT).show();

                }
            }

        }

        // A file that does not exist reports onShareFailure("FileNotFound"), and any exception
        // while checking reports "FileException"; in both cases nothing is shared.
        try {
            File file = new File(imgPath);
            if (!file.exists()) {
                listener.onShareFailure("FileNotFound");
                return;
            }
        } catch (Exception ex) {
            listener.onShareFailure("FileException");
            return;
        }


        ShareEntity entity = ShareManager.getInstance().createImgEntity(title, description, imgPath);
        ShareManager.getInstance().share(entity, activity, channel, this.listener);
    }

    @Override
    public void registerChannel(int channel, String appId, String appToken) {
        // Uses the same channel numbers as login(int). For WeChat this also routes the callback
        // activities to WechatListener and WechatPayListener, which carry WeChat login and pay
        // results. Facebook ignores appId and appToken, and other channels do nothing.
        switch (channel) {
            case 8:
                FacebookManager.getInstance().registerApp(activity);
                break;
            case 1:
                WechatManager.getInstance().registerApp(activity, appId);
                WXEntryActivity.setOnResponseListener(new WechatListener(), appId);
                WXPayEntryActivity.setOnResponseListener(new WechatPayListener(), appId);
                break;
            case 2:
                QQManager.getInstance().registerApp(activity, appId, appToken);
                break;
            case 3:
                WeiboManager.getInstance().registerApp(activity, appId, appToken);
                break;
            case 4:
                DouyinManager.getInstance().registerApp(activity, appId);
                break;
            case 7:
                GoogleManager.getInstance().registerApp(activity, appId);
                break;

        }

    }

    /**
     * Both Facebook logging calls pass their arguments unchanged to the Facebook manager.
     */
    public void FBLogPurchase(String value, String currencyStr, float amountFloat) {
        FacebookManager.getInstance().LogPurchase(value, currencyStr, amountFloat);
    }

    public void FBLogAppEvent(String paramName) {
        FacebookManager.getInstance().LogAppEvent(paramName);
    }

    /**
     * Skips the method dialog and goes straight to the order request with the given method, such
     * as 2 for WeChat or 4 for MyCard.
     */
    public void directPay(final String productId, final String productName, final int totalAmount, final int payMethod) {
        pay(productId, productName, totalAmount, payMethod);
    }

    @Override
    public void pay(final String productId, final String productName, final int totalAmount) {
        // Passed to the dialog in its arguments Bundle as a Parcelable. A chosen method continues
        // to the order request, and a cancel reports onPayCancel.
        PaymentMethodDialog.OnResponseListener onResponseListener = new PaymentMethodDialog.OnResponseListener() {
            @Override
            public void onResponse(int method) {
                Api.this.pay(productId, productName, totalAmount, method);
            }

            @Override
            public void onCancel() {
                Api.this.onPayCancel();
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {

            }
        };
        Bundle bundle = new Bundle(3);
        bundle.putString("productId", productId);
        bundle.putString("productName", productName);
        bundle.putInt("totalAmount", totalAmount);
        bundle.putParcelable("onResponseListener", onResponseListener);
        PaymentMethodDialog dialog = new PaymentMethodDialog();
        dialog.setArguments(bundle);
        dialog.show(activity.getFragmentManager(), "missiles");
    }

    @Override
    public void setListener(FbSdkListener listener) {
        // Replaces any earlier listener; passing null silences all events.
        userListener = listener;
    }

    /**
     * Channel 5 reports true without checking for an app, and unknown channels report false.
     */
    public boolean isInstalled(int channel) {
        boolean isInstalled = false;
        switch (channel) {
            case 1:
                isInstalled = WechatManager.getInstance().isInstalled();
                break;
            case 2:
                isInstalled = QQManager.getInstance().isInstalled(activity);
                break;
            case 3:
                isInstalled = WeiboManager.getInstance().isInstalled(activity);
                break;
            case 4:
                isInstalled = DouyinManager.getInstance().isInstalled(activity);
                break;
            case 8:
                isInstalled = FacebookManager.getInstance().isInstalled(activity);
                break;
            case 7:
                isInstalled = GoogleManager.getInstance().isInstalled(activity);
                break;
            case 5:
                isInstalled = true;
                break;
        }
        return isInstalled;
    }

    /**
     * Only Google (7) and Facebook (8) return a token here; any other channel returns null.
     */
    public String getCurrentToken(int channel) {
        String token = null;
        switch (channel) {
            case 7:
                token = GoogleManager.getInstance().getCurrentToken();
                break;
            case 8:
                token = FacebookManager.getInstance().getCurrentToken();
                break;
        }
        return token;
    }

    /**
     * Requests phone-state and storage permission together when either is not granted, using
     * PERMISSIONS_REQUEST_CODE. The answer arrives in the activity's permission callback.
     */
    private void requestPermission(final Activity activity) {
        if (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                && activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Log.i("支付宝 SDK 所需的权限已经正常获取");
        } else {
            //申请权限
            String[] permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            activity.requestPermissions(permissions, PERMISSIONS_REQUEST_CODE);
        }
    }

    /**
     * Builds a WeChat PayReq from the order JSON. Each field is read with getString, which throws
     * on an absent key; that exception is only logged and toasted, with no pay callback. Once a
     * request is sent, the result arrives later through WechatPayListener.
     */
    private void wechatPay(String response) {
        String error;
        try {
            JSONObject json = new JSONObject(response);
            PayReq request = new PayReq();
            request.appId = json.getString("appid");
            request.partnerId = json.getString("partnerid");
            request.prepayId = json.getString("prepayid");
            request.nonceStr = json.getString("noncestr");
            request.timeStamp = json.getString("timestamp");
            request.packageValue = json.getString("package");
            request.sign = json.getString("sign");
            request.extData = "";

            // A rejected argument check and a failed send both end in onPayFailure; only a
            // successful send returns early.
            if (!request.checkArgs()) {
                error = "check args fail";
            } else if (WechatManager.getInstance().pay(request)) {
                info("wechat pay send request success");
                return;
            } else {
                error = "请确认微信安装正确";
            }
            onPayFailure(error);
        } catch (JSONException e) {
            error("JSON 解析异常", e);
        }
    }

    /**
     * Each MyCard result, including cancel and failure, is first reported to the platform with
     * retries, then mapped to success, cancel or failure for the listener.
     */
    private void mycardPay(String orderString) {
        MyCardSDK.pay(activity, orderString, new MyCardSDK.Callback() {
            @Override
            public void onResult(int result, String answer) {
                MycardOrderResult(answer, 0);
                if (result == MyCardSDK.PAID) {
                    onPaySuccess();
                } else if (result == MyCardSDK.CANCELED) {
                    onPayCancel();
                } else {
                    onPayFailure(answer);
                }
            }
        });
    }

    /**
     * Asks the platform for an order and hands the returned order string to the chosen method. A
     * non-2xx reply, a null body or a nonzero code reports onPayFailure; for example, code 3 with
     * message X gives "order error, 3 X".
     */
    private void pay(final String productId, final String productName, final int totalAmount, final int payMethod) {
        Call<OrderInfoReception> call = service.pay(productId, productName, totalAmount, payMethod);
        call.enqueue(new Callback<OrderInfoReception>() {

            @Override
            public void onResponse(Call<OrderInfoReception> call, Response<OrderInfoReception> response) {
                Log.d("onResponse---" + productId);
                if (!response.isSuccessful()) {
                    String error = String.format(Locale.getDefault(),
                            "network error, %d %s", response.code(), response.message());
                    error(error);
                    listener.onPayFailure(error);
                    return;
                }
                Log.d(response.headers().toString());

                OrderInfoReception info = response.body();

                if (info == null) {
                    error("response body is null");
                    listener.onPayFailure("response body is null");
                    return;
                }

                if (info.getCode() != 0) {
                    String error = String.format(Locale.getDefault(),
                            "order error, %d %s", info.getCode(), info.getMessage());
                    error(error);
                    listener.onPayFailure(error);
                    return;
                }

                String orderInfo = info.getOrderInfo();
                Log.d(orderInfo);
                // Only 2 (WeChat) and 4 (MyCard) are handled; any other method gets an order but
                // no further step or callback.
                switch (payMethod) {
                    case 2:
                        wechatPay(orderInfo);
                        break;
                    case 4:
                        mycardPay(orderInfo);
                        break;
                }
            }

            @Override
            public void onFailure(Call<OrderInfoReception> call, Throwable t) {
                t.printStackTrace();
                // The throwable's message is appended directly after the fixed text, with no
                // separator.
                String error = "pay failure cause by network error" + t.getMessage();
                error(error);
                listener.onPayFailure(error);
            }
        });
    }

    /**
     * Maps an Alipay result posted as message 1, whose obj must be a Map<String, String>. Status
     * 6001 is a cancel, and 8000 is a failure with a processing message. Any status other than
     * 9000, 6001 or 8000 is a failure carrying the result memo. Other message codes are ignored.
     */
    @SuppressLint("HandlerLeak")
    private class AlipayHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                    String resultStatus = payResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 判断resultStatus 为9000则代表支付成功
                        onPaySuccess();
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        onPayCancel();
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        String error;
                        if (TextUtils.equals(resultStatus, "8000")) {
                            error = "正在处理中";
                        } else {
                            error = payResult.getMemo();
                        }
                        onPayFailure(error);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * ERR_OK means success and a user cancel means cancel; ERR_COMM or any other code is a failure
     * carrying WeChat's message.
     */
    private class WechatPayListener implements WXPayEntryActivity.OnResponseListener {
        @Override
        public void onResponse(int errCode, String message) {
            switch (errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    onPaySuccess();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    onPayCancel();
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                default:
                    onPayFailure(message);
                    break;
            }
        }

    }

    /**
     * A successful WeChat login passes its token straight to the caller. A user cancel is
     * rewritten to "UserCancel" and reported as a failure, not through onLoginCancel.
     */
    private class WechatListener implements WXEntryActivity.OnResponseListener {
        @Override
        public void onResponse(int errCode, String message, String token) {
            switch (errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    onLoginSuccess(token);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    message = "UserCancel";
                    // falls through
                default:
                    onLoginFailure(message);
                    break;
            }
        }
    }
}
