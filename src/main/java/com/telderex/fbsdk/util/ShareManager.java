/*
 * Shares text or an image through an ACTION_SEND intent. share puts the title and description in
 * the intent and chooses text or image content by whether imgPath is set. It then either wraps the
 * intent in the system chooser for channel 5 or aims it at the channel's app from PACKAGES.
 * Unsupported channels and missing apps are reported as failures without starting anything;
 * otherwise the activity is started and onShareSucceed gets the channel number as a string.
 */
package com.telderex.fbsdk.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.telderex.fbsdk.FbSdkListener;

import java.io.File;

public class ShareManager {
    private static final ShareManager instance = new ShareManager();
    // the app package of each channel: 1 WeChat, 2 QQ, 3 Weibo, 4 Douyin, 8 Facebook
    private static final String[] PACKAGES = {null, "com.tencent.mm", "com.tencent.mobileqq", "com.sina.weibo",
            "com.ss.android.ugc.aweme", null, null, null, "com.facebook.katana"};

    public static ShareManager getInstance() {
        return instance;
    }

    public ShareEntity createTextEntity(String title, String description, String text) {
        return new ShareEntity(title, description, text, null);
    }

    public ShareEntity createImgEntity(String title, String description, String imgPath) {
        return new ShareEntity(title, description, null, imgPath);
    }

    public void share(ShareEntity entity, Activity activity, int channel, FbSdkListener listener) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_TITLE, entity.title)
                .putExtra(Intent.EXTRA_SUBJECT, entity.description);
        // A null imgPath means a text entity, as createTextEntity makes.
        if (entity.imgPath == null) {
            intent.setType("text/plain").putExtra(Intent.EXTRA_TEXT, entity.text);
        } else {
            // The image goes as a file URI built from the path.
            intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(entity.imgPath)));
        }

        // Checked before the PACKAGES lookup, where slot 5 is null and would count as unsupported.
        if (channel == 5) {
            intent = Intent.createChooser(intent, entity.title);
        } else if (channel < 0 || channel >= PACKAGES.length || PACKAGES[channel] == null) {
            listener.onShareFailure("ChannelNotSupported");
            return;
        } else if (intent.setPackage(PACKAGES[channel]).resolveActivity(activity.getPackageManager()) == null) {
            listener.onShareFailure("AppNotInstalled");
            return;
        }
        activity.startActivity(intent);
        // Success here means the intent was started, e.g. "2" for QQ, not that the user finished
        // sharing.
        listener.onShareSucceed(String.valueOf(channel));
    }
}
