package com.dorrezo.reader.ui.webstore;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.db.BookInfo;
import com.dorrezo.reader.rx.ApiSubscriber;

import java.util.HashMap;

/**
 * Server calls of the store and category tabs (BookStoreWebFragment).
 */
public class StorePresenter {

    private BookStoreWebFragment view;
    private ApiServiceManager apiServiceManager;

    public StorePresenter(BookStoreWebFragment view, ApiServiceManager apiServiceManager) {
        this.view = view;
        this.apiServiceManager = apiServiceManager;
    }

    /** Fetches the book's info for putting it on the shelf. */
    public void collectBook(String bookId) {
        apiServiceManager.bookInfo(ChapterListPresenter.bookParams(bookId)).subscribe(new ApiSubscriber<BookInfo>() {
            @Override
            public void onNext(BookInfo bookInfo) {
                view.onAddToShelf(bookInfo);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.showLinkError();
            }
        });
    }

    public void reward(String bookId, String amount) {
        HashMap<String, Object> params = ChapterListPresenter.bookParams(bookId);
        params.put("amount", amount);
        apiServiceManager.reward(params).subscribe(new ApiSubscriber<Boolean>() {
            @Override
            public void onNext(Boolean result) {
                view.onReloadEvent();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.showToast(ChapterListPresenter.errorMessage(e));
            }
        });
    }

    public void sendFlowers(String bookId, String count) {
        HashMap<String, Object> params = ChapterListPresenter.bookParams(bookId);
        params.put("count", count);
        apiServiceManager.sendFlowers(params).subscribe(new ApiSubscriber<Boolean>() {
            @Override
            public void onNext(Boolean result) {
                view.onRefreshEvent();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.showToast(ChapterListPresenter.errorMessage(e));
            }
        });
    }

    /** Fetches the book's info before it is opened in the reader. */
    public void fetchBookInfo(String bookId) {
        apiServiceManager.bookInfo(ChapterListPresenter.bookParams(bookId)).subscribe(new ApiSubscriber<BookInfo>() {
            @Override
            public void onNext(BookInfo bookInfo) {
                view.onChapterEvent(bookInfo);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.showBookInfoError();
            }
        });
    }

    /** A book of the mobile-reading source needs its chapter list before the reader opens. */
    public void loadMobileReadBook(final String bookId) {
        ChapterListPresenter.loadChapterList(apiServiceManager, bookId).subscribe(new ApiSubscriber<String>() {
            @Override
            public void onNext(String path) {
                view.openBook(bookId);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.showToast(ChapterListPresenter.errorMessage(e));
            }
        });
    }

    /** Puts the book on the user's cloud shelf. */
    public void saveBook(final BookInfo bookInfo) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bookIds", bookInfo.getBookId());
        apiServiceManager.cloudAdd(params).subscribe(new ApiSubscriber<Boolean>() {
            @Override
            public void onNext(Boolean result) {
                view.onLoginEvent(bookInfo);
            }
        });
    }

    /** Fetches the chapter list of a book just put on the shelf. */
    public void syncBook(BookInfo bookInfo) {
        ChapterListPresenter.loadChapterList(apiServiceManager, bookInfo.getBookId()).subscribe(new ApiSubscriber<String>());
    }
}
