/*
 * Holds identifiers for Weibo, WeChat and QQ, each chosen from a three-entry array by the index
 * that getAppType returns.
 */
package com.dorrezo.m.thirdloginshare;

public class Constants {

    /**
     * Every *_ARR lookup uses this index, so it must stay within 0..2. A larger value throws
     * during class initialization of the nested classes.
     */
    public static int getAppType() {
        return 1;
    }

    public static class SinaWeibo {
        public static final String[] APP_KEY_ARR = {"WEIBO_APP_KEY_0", "WEIBO_APP_KEY_1", "WEIBO_APP_KEY_1"};
        public static final String[] REDIRECT_URL_ARR = {"http://portal.example/oauth/weibo", "http://reader.example/callback.jsp", "http://reader.example/callback.jsp"};

        public static final String APP_KEY = APP_KEY_ARR[getAppType()];
        public static final String REDIRECT_URL = REDIRECT_URL_ARR[getAppType()];
        /**
         * A comma-separated Weibo permission list, built by concatenation. It is passed to
         * AuthInfo by both the login and share paths.
         */
        public static final String SCOPE = "email,direct_messages_read,direct_messages_write," + "friendships_groups_read,friendships_groups_write,statuses_to_me_read," + "follow_app_official_microblog," + "invitation_write";
    }

    public static class Weichat {
        public static final String[] APP_ID_ARR = {"WECHAT_APP_ID_0", "WECHAT_APP_ID_1", "WECHAT_APP_ID_2"};
        public static final String APP_ID = APP_ID_ARR[getAppType()];

        /**
         * A format template with three %s slots, filled in order with the app id, the secret and
         * the authorization code.
         */
        public static final String ACCESS_TOKEN = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&grant_type=authorization_code&code=%s";
    }

    public static class QQ {
        public static final String[] APP_ID_ARR = {"QQ_APP_ID_0", "QQ_APP_ID_1", "QQ_APP_ID_2"};
        public static final String APP_ID = APP_ID_ARR[getAppType()];
    }
}
