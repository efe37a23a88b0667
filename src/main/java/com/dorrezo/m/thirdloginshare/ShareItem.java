/*
 * Holds one share's content for three platforms in nested holders, and any platform's field may
 * stay null when it is not a target. The Weibo holder builds the SDK's WebpageObject once, at
 * construction. The Weichat and QQ holders only keep plain values for their getters, and their
 * fields are final.
 */
package com.dorrezo.m.thirdloginshare;

import com.sina.weibo.sdk.api.WebpageObject;

/**
 * One share, in the form each platform takes. OneKeyShare reads only the field of the platform it
 * shares to.
 */
public class ShareItem {
    public Weibo weibo;
    public Weichat weichat;
    public QQ qq;

    public static class Weibo {
        /**
         * Built once, so every call to getWebpageObject returns the same SDK object.
         */
        private final WebpageObject webpageObject;

        public Weibo(String text, byte[] thumbData) {
            webpageObject = new WebpageObject();
            webpageObject.defaultText = text;
            // The array is stored by reference, not copied, so later changes to the caller's array
            // show in the shared object.
            webpageObject.thumbData = thumbData;
        }

        public WebpageObject getWebpageObject() {
            return webpageObject;
        }
    }

    public static class Weichat {
        private final String webpageUrl;
        private final String title;
        private final String description;
        private final byte[] thumbData;

        public Weichat(String webpageUrl, String title, String description, byte[] thumbData) {
            this.webpageUrl = webpageUrl;
            this.title = title;
            this.description = description;
            // Stored by reference; edits to the caller's array after construction show through
            // getThumbData.
            this.thumbData = thumbData;
        }

        public String getWebpageUrl() {
            return webpageUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public byte[] getThumbData() {
            return thumbData;
        }
    }

    public static class QQ {
        private final String title;
        private final String summry;
        private final String actionUrl;

        public QQ(String title, String summry, String actionUrl) {
            this.title = title;
            this.summry = summry;
            this.actionUrl = actionUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getSummry() {
            return summry;
        }

        public String getActionUrl() {
            return actionUrl;
        }
    }
}
