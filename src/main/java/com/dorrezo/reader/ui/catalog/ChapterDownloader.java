/*
 * Runs three server requests for the catalogue screen: a book's BookInfo, its chapter-list archive
 * and a chosen set of chapters. Downloaded files are saved through ChapterCache before
 * CatalogActivity hears of success, so the activity can read them from the cache at once. Each of
 * these ends in the matching error callback, with the cause logged: a failed request, a response
 * with no file, or an IOException while saving. onCompleted does nothing, so results arrive only
 * through onNext and onError.
 */
package com.dorrezo.reader.ui.catalog;

import android.text.TextUtils;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.response.DownloadFileResponse;
import com.dorrezo.reader.db.BookInfo;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.dorrezo.reader.utils.Logger;

import java.io.IOException;
import java.util.HashMap;

import rx.Subscriber;

/**
 * The catalogue's server calls: book info, the chapter list and chapters, kept in ChapterCache
 * before CatalogActivity hears of them.
 */
public class ChapterDownloader {

    private final CatalogActivity activity;

    public ChapterDownloader(CatalogActivity activity) {
        this.activity = activity;
    }

    public void loadBookInfo(String bookId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("bookId", bookId);
        // A plain Subscriber rather than ApiSubscriber, so errors are handled only by the onError
        // below.
        ApiServiceManager.getInstance().bookInfo(params).subscribe(new Subscriber<BookInfo>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Logger.getInstance().log("书籍信息获取失败:" + e);
                activity.loadBookInfoError();
            }

            @Override
            public void onNext(BookInfo bookInfo) {
                activity.loadBookInfoSuccess(bookInfo);
            }
        });
    }

    public void downloadChapterList(final String bookId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("bookId", bookId);
        ApiServiceManager.getInstance().downloadChapterZip(params).subscribe(new Subscriber<DownloadFileResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Logger.getInstance().log("目录下载失败:" + e);
                activity.downChapListFileError();
            }

            @Override
            public void onNext(DownloadFileResponse response) {
                // A response without a file counts as a failure and is reported the same way as a
                // network error.
                if (response.getFile() == null) {
                    activity.downChapListFileError();
                    return;
                }
                try {
                    // Saved before success is signalled; if saving throws, the activity hears only
                    // the error.
                    ChapterCache.getInstance().saveChapterList(bookId, response.getFile());
                    activity.downChapListFileSuccess();
                } catch (IOException e) {
                    Logger.getInstance().log("目录保存失败:" + e);
                    activity.downChapListFileError();
                }
            }
        });
    }

    /**
     * Fetches the chapters; the server sends them only when the user may read them all.
     */
    public void downloadChapters(final String bookId, String[] chapIds) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("bookId", bookId);
        // Chapter ids go as one comma-separated string; for example {"3","4","5"} becomes "3,4,5".
        params.put("chapterIds", TextUtils.join(",", chapIds));
        ApiServiceManager.getInstance().downloadChapters(params).subscribe(new Subscriber<DownloadFileResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Logger.getInstance().log("章节下载失败:" + e);
                activity.downloadChapterError();
            }

            @Override
            public void onNext(DownloadFileResponse response) {
                // A missing file is treated like a failed request, as for the chapter list.
                if (response.getFile() == null) {
                    activity.downloadChapterError();
                    return;
                }
                try {
                    // downloadChapterSuccess is called only after saveChapters returns without
                    // throwing.
                    ChapterCache.getInstance().saveChapters(bookId, response.getFile());
                    activity.downloadChapterSuccess();
                } catch (IOException e) {
                    Logger.getInstance().log("章节保存失败:" + e);
                    activity.downloadChapterError();
                }
            }
        });
    }
}
