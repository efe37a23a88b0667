package com.dorrezo.reader.ui.webstore;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dorrezo.reader.ui.home.SearchActivity;
import com.dorrezo.reader.utils.AppUtils;
import com.dorrezo.reader.utils.NetworkUtils.UrlConstants;
import com.dorrezo.reader.utils.UserSession;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The store's screens and the parameters its pages are loaded with.
 */
public class BookStoreNavigator {

    /** Extra parameter of the recharge screen that tells the sign page from the recharge page. */
    private static final String PAGE_TYPE_KEY = "type";

    private static volatile BookStoreNavigator instance;

    private BookStoreNavigator() {
    }

    public static BookStoreNavigator getInstance() {
        if (instance == null) {
            synchronized (BookStoreNavigator.class) {
                if (instance == null) {
                    instance = new BookStoreNavigator();
                }
            }
        }
        return instance;
    }

    /**
     * The app's parameters that every store page is loaded with: cver (app version), platform and
     * gpid (distribution channel). A new map on each call, so callers may change it.
     */
    public HashMap<String, String> getCommonParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("cver", AppUtils.getVersionName());
        params.put("platform", "Android");
        params.put("gpid", AppUtils.getChannel());
        return params;
    }

    /** The query parameters of url (a later value of the same name wins). */
    public HashMap<String, String> parseUrlParams(String url) {
        HashMap<String, String> params = new HashMap<>();
        Uri uri = Uri.parse(url);
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                params.put(name, uri.getQueryParameter(name));
            }
        }
        return params;
    }

    /** What a page learns of the client through Native.queryClientInfo(): a JSON object. */
    public String getClientInfo() {
        HashMap<String, String> info = getCommonParams();
        info.put("userId", UserSession.getUserId());
        return new JSONObject(info).toString();
    }

    public Intent getSearchIntent(Context context) {
        return new Intent(context, SearchActivity.class);
    }

    public Intent getBookDetailIntent(Context context, String bookId) {
        return BookStoreWebPageActivity.newIntent(context, UrlConstants.bookDetailUrl + "bookId=" + bookId);
    }

    public Intent getCommentIntent(Context context, String bookId) {
        return BookStoreWebPageActivity.newIntent(context, UrlConstants.commentUrl + "bookId=" + bookId);
    }

    public Intent getRewardIntent(Context context, String bookId) {
        return BookStoreWebPageActivity.newIntent(context, UrlConstants.rewardUrl + "bookId=" + bookId);
    }

    /** Books to read next, after the last page of bookId. */
    public Intent getRecommendIntent(Context context, String bookId) {
        return BookStoreWebPageActivity.newIntent(context, UrlConstants.recommendUrl + "bookId=" + bookId);
    }

    /** The girls' rank list. */
    public Intent getGirlStoreIntent(Context context) {
        return BookStoreWebPageActivity.newIntent(context, UrlConstants.rankGirlUrl);
    }

    /** The boys' rank list, the default one. */
    public Intent getDefaultStoreIntent(Context context) {
        return BookStoreWebPageActivity.newIntent(context, UrlConstants.rankBoyUrl);
    }

    public Intent getRechargeIntent(Context context) {
        return RechargeWebPageActivity.newIntent(context, UrlConstants.rechargeUrl, PAGE_TYPE_KEY, "recharge");
    }

    /** The sign page; a payment made on it ends on the sign result page. */
    public Intent getSignIntent(Context context) {
        return RechargeWebPageActivity.newIntent(context, UrlConstants.signUrl, PAGE_TYPE_KEY, "sign");
    }
}
