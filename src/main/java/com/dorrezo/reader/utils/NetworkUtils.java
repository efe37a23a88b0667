package com.dorrezo.reader.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.dorrezo.reader.app.App;
import com.kong.app.book.R;

/**
 * Network state and the server's addresses.
 */
public class NetworkUtils {

    /** System property that overrides the base URL of the string resource base_url. */
    public static final String BASE_URL_PROPERTY = "reader.baseUrl";

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The server's base URL, ending in "/": the system property reader.baseUrl when set, else the
     * string resource base_url.
     */
    public static String getBaseUrl() {
        String url = System.getProperty(BASE_URL_PROPERTY);
        if (TextUtils.isEmpty(url)) {
            url = App.getInstance().getString(R.string.base_url);
        }
        return url;
    }

    /**
     * The web store pages, on the server of getBaseUrl. A constant ending in "?" is followed by
     * query parameters.
     */
    public static class UrlConstants {
        private static final String WEB = getBaseUrl() + "web/";

        /** Prefix of the store pages. */
        public static final String storeUrl = WEB + "store/";
        /** Prefix of the pages of one book. */
        public static final String bookUrl = WEB + "book/";
        /** The boy store, the store tab's default page. */
        public static final String BOY_STORE = storeUrl + "boy";
        public static final String GIRL_STORE = storeUrl + "girl";
        public static final String categoryUrl = WEB + "category";
        public static final String rankBoyUrl = WEB + "rank/boy";
        public static final String rankGirlUrl = WEB + "rank/girl";
        /** Formatted with the keyword. */
        public static final String SEARCH_URL = WEB + "search?keyword=%s";
        public static final String bookDetailUrl = bookUrl + "detail?";
        public static final String commentUrl = bookUrl + "comment?";
        public static final String rewardUrl = bookUrl + "reward?";
        /** Books to read next, shown after the last page of a book. */
        public static final String recommendUrl = bookUrl + "recommend?";
        public static final String rechargeUrl = WEB + "recharge";
        public static final String RECHARGE_RESULT_URL = WEB + "recharge/result?";
        public static final String rechargeRecordUrl = WEB + "recharge/records";
        public static final String signUrl = WEB + "sign";
        public static final String SIGN_RESULT_URL = WEB + "sign/result";
        public static final String accountUrl = WEB + "account?";
        public static final String shareBookUrl = WEB + "share/book?";
        public static final String SHARE_URL = WEB + "share";
    }
}
