package com.dorrezo.reader.ui.home;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.response.DownloadFileResponse;
import com.dorrezo.reader.db.BookInfo;
import com.dorrezo.reader.rx.ApiSubscriber;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.dorrezo.reader.utils.Logger;

import java.io.IOException;
import java.util.HashMap;

import rx.Observable;
import rx.functions.Func1;

/**
 * Server calls of the search results page. Each result is handed back to SearchActivity.
 */
public class SearchPresenter {

    private SearchActivity view;
    private ApiServiceManager apiServiceManager;

    public SearchPresenter(SearchActivity view, ApiServiceManager apiServiceManager) {
        this.view = view;
        this.apiServiceManager = apiServiceManager;
    }

    /**
     * Fetches the book's info for putting it on the shelf.
     */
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

    /**
     * Fetches the book's info before it is opened in the reader.
     */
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

    public void reward(String bookId, String amount) {
        HashMap<String, Object> params = bookParams(bookId);
        params.put("amount", amount);
        apiServiceManager.reward(params).subscribe(new ApiSubscriber<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                view.rewardSuccess();
            }
        });
    }

    public void sendFlowers(String bookId, String count) {
        HashMap<String, Object> params = bookParams(bookId);
        params.put("count", count);
        apiServiceManager.sendFlowers(params).subscribe(new ApiSubscriber<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                view.sendFlowersSuccess();
            }
        });
    }

    /**
     * Downloads the book's chapter list into the chapter cache, then lets the reader open it.
     */
    public void downChapterList(final String bookId) {
        loadChapterList(bookId).subscribe(new ApiSubscriber<String>() {
            @Override
            public void onNext(String message) {
                if (message == null) {
                    view.downChapterListSuccess(bookId);
                } else {
                    view.downChapterListError(message);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.downChapterListError(e.getMessage());
            }
        });
    }

    /**
     * Puts the book on the user's cloud shelf.
     */
    public void addToCloud(final BookInfo bookInfo) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bookIds", bookInfo.getBookId());
        apiServiceManager.cloudAdd(params).subscribe(new ApiSubscriber<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                view.cloudAddSuccess(bookInfo);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.cloudAddError();
            }
        });
    }

    /**
     * Fetches the chapter list of a book just put on the shelf, so that it is at hand when the
     * book is opened.
     */
    public void syncBookInfo(BookInfo bookInfo) {
        loadChapterList(bookInfo.getBookId()).subscribe(new ApiSubscriber<String>());
    }

    /**
     * @return null once the list is kept in the chapter cache, else the reason it is not
     */
    private Observable<String> loadChapterList(final String bookId) {
        return apiServiceManager.downloadChapterZip(bookParams(bookId)).map(new Func1<DownloadFileResponse, String>() {
            @Override
            public String call(DownloadFileResponse response) {
                if (response.getCode() != 0) {
                    return response.getMessage();
                }
                try {
                    ChapterCache.getInstance().saveChapterList(bookId, response.getFile());
                    return null;
                } catch (IOException e) {
                    Logger.getInstance().error("目录保存失败:" + bookId);
                    return "目录保存失败";
                }
            }
        });
    }

    private HashMap<String, Object> bookParams(String bookId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bookId", bookId);
        return params;
    }
}
