package com.dorrezo.reader.ui.webstore;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.response.DownloadFileResponse;
import com.dorrezo.reader.db.BookInfo;
import com.dorrezo.reader.rx.ApiSubscriber;
import com.dorrezo.reader.ui.read.ChapterCache;

import java.io.IOException;
import java.util.HashMap;

import rx.Observable;
import rx.exceptions.Exceptions;
import rx.functions.Func1;

/**
 * Server calls that open a store book in the reader: the book's info, then, for a book of the
 * mobile-reading source, its chapter list. The chapter list is kept in the chapter cache, where
 * the reader finds it.
 */
public class BookOpenPresenter<V extends BookOpenView> {

    protected V view;
    protected ApiServiceManager apiServiceManager;

    public BookOpenPresenter(V view, ApiServiceManager apiServiceManager) {
        this.view = view;
        this.apiServiceManager = apiServiceManager;
    }

    /** Fetches the book's info before it is opened in the reader. */
    public void getBookInfoForFreeRead(String bookId) {
        apiServiceManager.bookInfo(bookParams(bookId)).subscribe(new ApiSubscriber<BookInfo>() {
            @Override
            public void onNext(BookInfo bookInfo) {
                view.getBookInfoForFreeReadSuccess(bookInfo);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.getBookInfoForFreeReadError();
            }
        });
    }

    /** A book of the mobile-reading source needs its chapter list before the reader opens. */
    public void downChapterList(String bookId) {
        downChapterList(bookId, bookId);
    }

    /**
     * Downloads the book's chapter list into the chapter cache.
     *
     * @param result what downChapterListSuccess is handed
     */
    protected void downChapterList(String bookId, final String result) {
        loadChapterList(bookId).subscribe(new ApiSubscriber<String>() {
            @Override
            public void onNext(String path) {
                view.downChapterListSuccess(result);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.downChapterListError(errorMessage(e));
            }
        });
    }

    /**
     * Downloads the book's chapter list into the chapter cache.
     *
     * @return the path of the kept list; a failure ends it with an error
     */
    protected Observable<String> loadChapterList(final String bookId) {
        return apiServiceManager.downloadChapterZip(bookParams(bookId)).map(new Func1<DownloadFileResponse, String>() {
            @Override
            public String call(DownloadFileResponse response) {
                if (response.getCode() != 0 || response.getFile() == null) {
                    throw new RestError(response.getCode(), response.getMessage());
                }
                try {
                    ChapterCache.getInstance().saveChapterList(bookId, response.getFile());
                } catch (IOException e) {
                    throw Exceptions.propagate(e);
                }
                return ChapterCache.getInstance().getChapterListPath(bookId);
            }
        });
    }

    protected static HashMap<String, Object> bookParams(String bookId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bookId", bookId);
        return params;
    }

    /** The server's message for a refused call, else a note that the network failed. */
    protected static String errorMessage(Throwable e) {
        return e instanceof RestError ? ((RestError) e).getMsg() : "网络异常，请稍候再试";
    }
}
