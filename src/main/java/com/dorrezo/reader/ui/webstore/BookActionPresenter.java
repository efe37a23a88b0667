package com.dorrezo.reader.ui.webstore;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.db.BookInfo;
import com.dorrezo.reader.rx.ApiSubscriber;

import java.util.HashMap;

/**
 * Server calls of the book actions a store page offers: putting a book on the shelf, rewarding,
 * sending flowers, commenting and opening it in the reader.
 */
public class BookActionPresenter<V extends BookActionView> extends BookOpenPresenter<V> {

    public BookActionPresenter(V view, ApiServiceManager apiServiceManager) {
        super(view, apiServiceManager);
    }

    /** Fetches the book's info for putting it on the shelf. */
    public void collectBook(String bookId) {
        apiServiceManager.bookInfo(bookParams(bookId)).subscribe(new ApiSubscriber<BookInfo>() {
            @Override
            public void onNext(BookInfo bookInfo) {
                view.loadBookInfoSuccess(bookInfo);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.loadBookInfoError();
            }
        });
    }

    public void reward(String bookId, String amount) {
        HashMap<String, Object> params = bookParams(bookId);
        params.put("amount", amount);
        apiServiceManager.reward(params).subscribe(new ApiSubscriber<Boolean>() {
            @Override
            public void onNext(Boolean result) {
                view.rewardSuccess();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                showError(e);
            }
        });
    }

    public void sendFlowers(String bookId, String count) {
        HashMap<String, Object> params = bookParams(bookId);
        params.put("count", count);
        apiServiceManager.sendFlowers(params).subscribe(new ApiSubscriber<Boolean>() {
            @Override
            public void onNext(Boolean result) {
                view.sendFlowersSuccess();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                showError(e);
            }
        });
    }

    private void showError(Throwable e) {
        view.pdDismisLoadingDialog();
        view.showToast(errorMessage(e));
    }

    /** commentId is empty for a new comment, else the comment it replies to. */
    public void comment(String bookId, String content, String commentId) {
        HashMap<String, Object> params = bookParams(bookId);
        params.put("content", content);
        params.put("commentId", commentId);
        apiServiceManager.comment(params).subscribe(new ApiSubscriber<Boolean>() {
            @Override
            public void onNext(Boolean result) {
                view.commentSuccess();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.commentError(errorMessage(e));
            }
        });
    }

    /** Puts the book on the user's cloud shelf. */
    public void cloudAdd(final BookInfo bookInfo) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bookIds", bookInfo.getBookId());
        apiServiceManager.cloudAdd(params).subscribe(new ApiSubscriber<Boolean>() {
            @Override
            public void onNext(Boolean result) {
                view.cloudAddSuccess(bookInfo);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.cloudAddError();
            }
        });
    }

    /** Fetches the chapter list of a book just put on the shelf. */
    public void syncBookInfo(BookInfo bookInfo) {
        loadChapterList(bookInfo.getBookId()).subscribe(new ApiSubscriber<String>());
    }
}
