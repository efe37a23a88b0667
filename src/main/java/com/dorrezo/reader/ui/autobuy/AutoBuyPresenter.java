/*
 * Loads the user's auto-buy books and cancels auto-buy for chosen ones, reporting each outcome to
 * AutoBuyListActivity. Loading passes the list straight to the view, or signals an error after
 * ApiSubscriber's own error handling. Cancelling sends one request per book id in sequence and
 * reports one success once all of them have answered.
 */
package com.dorrezo.reader.ui.autobuy;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.db.BookInfo;
import com.dorrezo.reader.rx.ApiSubscriber;

import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

/**
 * Server calls of the auto-buy list: the books the user buys automatically, and turning that off.
 */
public class AutoBuyPresenter {

    private AutoBuyListActivity view;

    public AutoBuyPresenter(AutoBuyListActivity view) {
        this.view = view;
    }

    public void loadAutoBuyList() {
        ApiServiceManager.getInstance().autoBuyList().subscribe(new ApiSubscriber<List<BookInfo>>() {
            @Override
            public void onNext(List<BookInfo> books) {
                view.autoBuyListSuccess(books);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.autoBuyListError();
            }
        });
    }

    /**
     * Cancels auto-buy for the books one after the other (the server takes one book a call).
     */
    public void cancelAutoBuy(List<String> bookIds) {
        // concatMap subscribes to each book's request only after the previous one completes, so
        // calls go out one at a time in list order. An error from any call stops the remaining
        // ones.
        Observable.from(bookIds).concatMap(new Func1<String, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(String bookId) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("bookId", bookId);
                return ApiServiceManager.getInstance().cancelAutoBuy(params);
            }
        }).toList().subscribe(new ApiSubscriber<List<Boolean>>() {
            @Override
            public void onNext(List<Boolean> results) {
                // toList waits for every cancel call, so success is reported once, and the Boolean
                // results are never inspected. An empty id list still arrives here, as an empty
                // list.
                view.cancleAutoBuySuccess("已取消自动购买");
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // A RestError's server message is shown as is; any other failure gets the fixed
                // fallback text.
                view.cancleAutoBuyError(e instanceof RestError ? e.getMessage() : "取消自动购买失败");
            }
        });
    }
}
