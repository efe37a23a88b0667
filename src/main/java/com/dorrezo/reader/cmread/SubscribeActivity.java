/*
 * Shows an order page in a web view. onCreate reads the book and chapter values from an intent
 * built by newIntent and encodes the third-party ids into a POST body. It then hands the view to
 * the CMRead SDK with a listener and posts that body to App.url. On SDK success the screen returns
 * RESULT_OK carrying the chapter index; on failure it shows a toast and returns RESULT_CANCELED.
 * Back, from either the toolbar button or the system key, steps through web history first and
 * cancels only when no history is left.
 */
package com.dorrezo.reader.cmread;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cmread.sdk.CMRead;
import com.kong.app.book.R;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.ui.common.BaseActivity;
import com.dorrezo.reader.utils.ToastUtil;
import com.dorrezo.reader.widget.ProgressWebView;

import java.io.UnsupportedEncodingException;

/**
 * 订购页面
 */
public class SubscribeActivity extends BaseActivity {

    Bundle extras;
    ProgressWebView webView;

    ImageButton backButton;
    TextView titleView;

    private String bookId;
    private String index;
    private String thirdBookId;
    private String thirdChapterId;
    private String postData = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cmread_order_webview);
        backButton = (ImageButton) findViewById(R.id.ib_left_button);
        titleView = (TextView) findViewById(R.id.tv_left_title);
        titleView.setText("订单");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors onBackPressed so that both back paths behave alike.
                if (webView.canGoBack())
                    webView.goBack();
                else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        });
        // Extras must be loaded before initWebView, because the post body built from them is sent
        // at the end of initWebView.
        loadIntentExtras();
        initWebView();
    }

    /**
     * Puts the four values under the keys that loadIntentExtras reads; index comes back to the
     * caller as chapIndex on success.
     */
    public static Intent newIntent(Context context, String bookId, String index,
                                   String thirdBookId, String thirdChapterId) {
        Intent intent = new Intent(context, SubscribeActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("index", index);
        intent.putExtra("thirdBookId", thirdBookId);
        intent.putExtra("thirdChapterId", thirdChapterId);
        return intent;
    }

    private void loadIntentExtras() {
        extras = getIntent().getExtras();
        // Expects the extras that newIntent sets.
        bookId = extras.getString("bookId");
        index = extras.getString("index");
        thirdBookId = extras.getString("thirdBookId");
        thirdChapterId = extras.getString("thirdChapterId");

        // If encoding throws, postData keeps the value set at its declaration, and that value is
        // what gets posted.
        try {
            postData = PostDataEncoder.encode(thirdBookId, thirdChapterId);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView = (ProgressWebView) findViewById(R.id.webview);
        webView.requestFocus();
        webView.setScrollbarFadingEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Both listener callbacks finish this screen and set a result for the caller.
        CMRead.getInstance().setupWebView(webView, new CmReadListener() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                Intent intent = new Intent();
                intent.putExtra("chapIndex", index);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailure(String errorStatus, String text) {
                super.onFailure(errorStatus, text);
                ToastUtil.getInstance().show(text);
                setResult(RESULT_CANCELED);
                finish();

            }
        }, new com.cmread.sdk.CmReadWebViewClient(this) {
            // These overrides only call the SDK client's own versions and add no behavior.
            @Override
            public void onPageStart(WebView webView, String url, Bitmap bitmap) {
                super.onPageStart(webView, url, bitmap);
            }

            @Override
            public void onPageFinish(WebView webView, String url) {
                super.onPageFinish(webView, url);
            }

            @Override
            public boolean shouldOverrideLoading(WebView webView, String url) {
                return super.shouldOverrideLoading(webView, url);
            }
        });

        // getBytes turns the encoded post body into bytes with the platform default charset.
        webView.postUrl(App.url, postData.getBytes());
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack())

            webView.goBack();
        else {
            setResult(RESULT_CANCELED);
            finish();

        }
    }


}
