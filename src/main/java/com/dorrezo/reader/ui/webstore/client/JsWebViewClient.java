package com.dorrezo.reader.ui.webstore.client;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorrezo.reader.events.PayRequestEvent;
import com.dorrezo.reader.ui.webstore.BookStoreWebPageActivity;
import com.dorrezo.reader.ui.webstore.ChaptersListActivity;
import com.dorrezo.reader.utils.IdParser;
import com.dorrezo.reader.utils.NetworkUtils;

import java.util.HashMap;

/**
 * WebViewClient of the store pages. A tap on one of the page's action links, which lie under
 * action/ of the server, is turned into a hook call; the screens override the hooks:
 * <pre>
 * action/collect?bookid=ID                          onCollectBook(bookId)
 * action/read?bookid=ID                             onReadBook(bookId)
 * action/chapters?bookid=ID                         onChapterListRequested(bookId)
 * action/reward?bookid=ID&amp;amount=N                  onRewardRequested(bookId, amount)
 * action/flowers?bookid=ID&amp;count=N                  onFlowerRequested(bookId, count)
 * action/comment?bookid=ID&amp;commentid=C&amp;replyto=NAME  onCommentRequested(the link's parameters)
 * action/pay?paytype=1|2&amp;...                         onPay(event with payType and the link's parameters)
 * action/shelf, action/read, action/download        onShelfRequested(), onReadRequested(), onDownloadRequested()
 * </pre>
 * Any other http(s) link goes to {@link #onPageUrlReady(String)} while URL interception is on
 * (the default); with it off the page follows the link itself.
 */
public class JsWebViewClient extends WebViewClient {

    private boolean interceptUrl = true;
    private Context context;

    public void setInterceptUrl(boolean interceptUrl) {
        this.interceptUrl = interceptUrl;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        context = view.getContext();
        String actionPrefix = NetworkUtils.getBaseUrl() + "action/";
        if (url.startsWith(actionPrefix)) {
            onAction(Uri.parse(url));
            return true;
        }
        if (interceptUrl && (url.startsWith("http://") || url.startsWith("https://"))) {
            onPageUrlReady(url);
            return true;
        }
        return false;
    }

    private void onAction(Uri uri) {
        HashMap<String, String> params = new HashMap<>();
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        String bookId = params.get("bookid");
        switch (uri.getLastPathSegment()) {
            case "collect":
                onCollectBook(bookId);
                break;
            case "read":
                if (bookId != null) {
                    onReadBook(bookId);
                } else {
                    onReadRequested();
                }
                break;
            case "chapters":
                onChapterListRequested(bookId);
                break;
            case "reward":
                onRewardRequested(bookId, params.get("amount"));
                break;
            case "flowers":
                onFlowerRequested(bookId, params.get("count"));
                break;
            case "comment":
                onCommentRequested(params);
                break;
            case "pay":
                PayRequestEvent event = new PayRequestEvent();
                event.payType = IdParser.toInt(params.get("paytype"));
                event.params = params;
                onPay(event);
                break;
            case "shelf":
                onShelfRequested();
                break;
            case "download":
                onDownloadRequested();
                break;
            default:
                break;
        }
    }

    /** A plain link of the page: opens it in a new web page screen. */
    public void onPageUrlReady(String url) {
        context.startActivity(BookStoreWebPageActivity.newIntent(context, url));
    }

    /** Opens the store chapter list of the book. */
    public void onChapterListRequested(String bookId) {
        context.startActivity(ChaptersListActivity.newIntent(context, bookId));
    }

    public void onCollectBook(String bookId) {
    }

    public void onReadBook(String bookId) {
    }

    public void onRewardRequested(String bookId, String amount) {
    }

    public void onFlowerRequested(String bookId, String count) {
    }

    /** The link's parameters: bookid, commentid, replyto. */
    public void onCommentRequested(HashMap<String, String> params) {
    }

    public void onPay(PayRequestEvent event) {
    }

    public void onShelfRequested() {
    }

    public void onReadRequested() {
    }

    public void onDownloadRequested() {
    }
}
