/*
 * Asks the server for the user's auto-buy books, so that ReadPageSettingActivity shows its
 * auto-buy row for this book, and asks the server to end auto-buy for a book, passing the outcome
 * and a message to the activity. Both calls go through the ApiServiceManager singleton. Neither
 * call is kept here once subscribed.
 */
package com.dorrezo.reader.ui.read;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.db.BookInfo;
import com.dorrezo.reader.utils.Logger;

import java.util.HashMap;
import java.util.List;

import rx.Subscriber;

/**
 * Whether a book is bought chapter by chapter automatically, and ending that, for
 * ReadPageSettingActivity.
 */
public class AutoBuyHelper {

    private final ReadPageSettingActivity activity;

    public AutoBuyHelper(ReadPageSettingActivity activity) {
        this.activity = activity;
    }

    /**
     * Shows the auto-buy row when the book is on the user's auto-buy list.
     */
    public void checkAutoBuy(final String bookId) {
        // A failure is only logged, so the row keeps whatever state it had.
        ApiServiceManager.getInstance().autoBuyList().subscribe(new Subscriber<List<BookInfo>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Logger.getInstance().log("自动购买列表获取失败:" + e);
            }

            @Override
            public void onNext(List<BookInfo> books) {
                // The row is shown at most once per call; when no book on the list matches, the
                // activity is not called at all.
                for (BookInfo book : books) {
                    if (book.getBookId().equals(bookId)) {
                        activity.showAutoBuyButton();
                        return;
                    }
                }
            }
        });
    }

    public void cancelAutoBuy(String bookId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("bookId", bookId);
        ApiServiceManager.getInstance().cancelAutoBuy(params).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // A RestError carries the server's own message for the user; any other failure
                // gets the fixed fallback text.
                activity.cancleAutoBuyError(e instanceof RestError ? e.getMessage() : "取消自动购买失败");
            }

            @Override
            public void onNext(Boolean cancelled) {
                // Success is reported whatever the Boolean holds.
                activity.cancleAutoBuySuccess("已取消自动购买");
            }
        });
    }
}
