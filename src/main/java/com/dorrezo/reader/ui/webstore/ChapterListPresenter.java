package com.dorrezo.reader.ui.webstore;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.response.DownloadFileResponse;
import com.dorrezo.reader.db.BookInfo;
import com.dorrezo.reader.rx.ApiSubscriber;
import com.dorrezo.reader.ui.read.ChapterCache;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.exceptions.Exceptions;
import rx.functions.Func1;

/**
 * Server calls of the store chapter list (ChaptersListActivity). The chapter list is kept in the
 * chapter cache, where the reader finds it too.
 */
public class ChapterListPresenter {

    private ChaptersListActivity view;
    private ApiServiceManager apiServiceManager;

    public ChapterListPresenter(ChaptersListActivity view, ApiServiceManager apiServiceManager) {
        this.view = view;
        this.apiServiceManager = apiServiceManager;
    }

    /**
     * Asks the server whether the book has changed since its chapter list was kept; if so the kept
     * list is dropped, so that it is downloaded again.
     */
    public void checkBookUpdate(final String bookId) {
        final File file = new File(getChapterListPath(bookId));
        HashMap<String, Object> params = new HashMap<>();
        params.put("bookIds", bookId);
        params.put("updateTimes", file.exists() ? file.lastModified() / 1000 : 0L);
        apiServiceManager.shelfCheckUpdate(params).subscribe(new ApiSubscriber<List<BookInfo>>() {
            @Override
            public void onNext(List<BookInfo> updatedBooks) {
                for (BookInfo book : updatedBooks) {
                    if (bookId.equals(book.getBookId())) {
                        file.delete();
                    }
                }
                view.checkBookUpdateSuccess();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.checkBookUpdateError(errorMessage(e));
            }
        });
    }

    public String getChapterListPath(String bookId) {
        return ChapterCache.getInstance().getChapterListPath(bookId);
    }

    public void downloadChapterList(String bookId) {
        loadChapterList(apiServiceManager, bookId).subscribe(new ApiSubscriber<String>() {
            @Override
            public void onNext(String path) {
                view.downChapterListSuccess(path);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.downChapterListError(errorMessage(e));
            }
        });
    }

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

    /**
     * Downloads the book's chapter list into the chapter cache.
     *
     * @return the path of the kept list; a failure ends it with an error
     */
    static Observable<String> loadChapterList(ApiServiceManager apiServiceManager, final String bookId) {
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

    static HashMap<String, Object> bookParams(String bookId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bookId", bookId);
        return params;
    }

    /** The server's message for a refused call, else a note that the network failed. */
    static String errorMessage(Throwable e) {
        return e instanceof RestError ? ((RestError) e).getMsg() : "网络异常，请稍候再试";
    }
}
