/*
 * Builds share texts and wraps each platform share into a ShareItem for OneKeyShare: the two
 * WeChat variants fill the weichat entry and differ only in the chosen platform, QQ and QZone fill
 * the qq entry likewise, and Weibo fills weibo; each call passes a new AuthListener.
 */
package com.dorrezo.reader.utils;

import android.app.Activity;
import android.graphics.Bitmap;

import com.dorrezo.m.thirdloginshare.AuthListener;
import com.dorrezo.m.thirdloginshare.OneKeyShare;
import com.dorrezo.m.thirdloginshare.ShareItem;

import java.io.ByteArrayOutputStream;

/**
 * Share texts and the share to each platform, handed on to OneKeyShare.
 */
public class ShareUtils {

    /**
     * Full text for Weibo, QQ and QZone: book, author, intro and the link.
     */
    public static String buildShareContent(String name, String author, String intro, String url) {
        return "《" + name + "》 " + author + "：" + intro + " " + url;
    }

    /**
     * Short text for WeChat: the intro and the link.
     */
    public static String buildShareDescription(String intro, String url) {
        return intro + " " + url;
    }

    public static void shareToWeixin(Activity activity, String title, String description, String url, Bitmap thumb) {
        ShareItem item = new ShareItem();
        // The thumbnail is converted with toBytes, so thumb must not be null.
        item.weichat = new ShareItem.Weichat(url, title, description, toBytes(thumb));
        OneKeyShare.oneKeyShare(activity, OneKeyShare.Platform.WEICHAT, item, new AuthListener());
    }

    public static void shareToWeixinTimeline(Activity activity, String title, String description, String url, Bitmap thumb) {
        ShareItem item = new ShareItem();
        item.weichat = new ShareItem.Weichat(url, title, description, toBytes(thumb));
        // Same item as shareToWeixin; only the FRIEND platform differs.
        OneKeyShare.oneKeyShare(activity, OneKeyShare.Platform.FRIEND, item, new AuthListener());
    }

    /**
     * Weibo takes one text, so the title leads the content (which ends with the link).
     */
    public static void shareToWeibo(Activity activity, String title, String content, String url, Bitmap image) {
        ShareItem item = new ShareItem();
        item.weibo = new ShareItem.Weibo(title + " " + content, toBytes(image));
        OneKeyShare.oneKeyShare(activity, OneKeyShare.Platform.SINA_WEIBO, item, new AuthListener());
    }

    public static void shareToQQ(Activity activity, String title, String content, String url) {
        ShareItem item = new ShareItem();
        // QQ takes title, text and link as separate fields, unlike Weibo's single text.
        item.qq = new ShareItem.QQ(title, content, url);
        OneKeyShare.oneKeyShare(activity, OneKeyShare.Platform.QQ, item, new AuthListener());
    }

    public static void shareToQZone(Activity activity, String title, String content, String url) {
        ShareItem item = new ShareItem();
        item.qq = new ShareItem.QQ(title, content, url);
        // Same item as shareToQQ, sent to QQ_ZONE.
        OneKeyShare.oneKeyShare(activity, OneKeyShare.Platform.QQ_ZONE, item, new AuthListener());
    }

    private static byte[] toBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Compresses the whole bitmap as JPEG at quality 85 without resizing, so the byte array
        // grows with the bitmap's size; any transparency is lost, since JPEG has no alpha channel.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }
}
