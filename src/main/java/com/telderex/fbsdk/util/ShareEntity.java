/*
 * Share content read by ShareManager in the same package; the constructor is package-private, so
 * entities come from ShareManager's factories, which leave either text or imgPath null.
 */
package com.telderex.fbsdk.util;

public class ShareEntity {
    final String title;
    final String description;
    final String text;
    final String imgPath;

    ShareEntity(String title, String description, String text, String imgPath) {
        this.title = title;
        this.description = description;
        this.text = text;
        this.imgPath = imgPath;
    }
}
