/*
 * Runs the reader's server calls for book info, chapter list, chapter downloads, orders, payment
 * and feedback, each added to one CompositeSubscription so that release can drop them together.
 * All chapter downloads share the private download method. A zip in the response is unpacked into
 * ChapterCache and goes to ChapterCallback.onChapters, an order in its place goes to onOrder, and
 * anything else goes to onError. The public download methods differ only in how they map those
 * three outcomes onto ReadPageActivity. Local books skip the network: book info leads straight to
 * the chapter list, and the chapter list straight to success.
 */
package com.dorrezo.reader.ui.read;

import android.text.TextUtils;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.response.DownloadFileResponse;
import com.dorrezo.reader.api.response.OrderInfoResponse;
import com.dorrezo.reader.db.BookInfo;
import com.dorrezo.reader.utils.Logger;

import java.io.IOException;
import java.util.HashMap;

import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

/**
 * The reader's server calls. Results go back to the public methods of ReadPageActivity on the
 * main thread; chapter lists and chapters are kept in ChapterCache before the reader hears of
 * them.
 */
public class ChapterLoader {

    /**
     * The reader screen; every result goes back to it, and isLocalBook reads its book field.
     */
    private final ReadPageActivity activity;

    /**
     * Holds the subscription of every call; clearing it unsubscribes them all and leaves it usable
     * for new calls.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public ChapterLoader(ReadPageActivity activity) {
        this.activity = activity;
    }

    public void loadBookInfo(String bookId) {
        // A local book has no server record, so this goes on to its chapter list, which reports
        // success at once without a request.
        if (isLocalBook()) {
            loadChapterList(bookId);
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("bookId", bookId);
        subscriptions.add(ApiServiceManager.getInstance().bookInfo(params).subscribe(new Subscriber<BookInfo>() {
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
        }));
    }

    /**
     * A local book's chapter list was kept on import; other books' lists come from the server.
     */
    public void loadChapterList(final String bookId) {
        if (isLocalBook()) {
            activity.downChapListFileSuccess();
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("bookId", bookId);
        subscriptions.add(ApiServiceManager.getInstance().downloadChapterZip(params).subscribe(new Subscriber<DownloadFileResponse>() {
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
                // A response without a file counts as a failure, the same as an error from the
                // call.
                if (response == null || response.getFile() == null) {
                    activity.downChapListFileError();
                    return;
                }
                try {
                    // The list is copied into the book's folder and the downloaded file deleted
                    // before the reader hears of it, so downChapListFileSuccess can read it
                    // through ChapterCache.
                    ChapterCache.getInstance().saveChapterList(bookId, response.getFile());
                    activity.downChapListFileSuccess();
                } catch (IOException e) {
                    Logger.getInstance().log("目录保存失败:" + e);
                    activity.downChapListFileError();
                }
            }
        }));
    }

    /**
     * Fetches chapters for reading now: downloadChapterSuccess with no order once they are kept,
     * or with the order when they must be bought first.
     */
    public void downloadChapters(String bookId, final String[] chapIds) {
        download(bookId, chapIds, new ChapterCallback() {
            @Override
            public void onChapters() {
                // A null order tells the reader the chapters are already on disk.
                activity.downloadChapterSuccess(chapIds, null);
            }

            @Override
            public void onOrder(OrderInfoResponse orderInfo) {
                // The chapter ids go back with the order, so the reader knows what the order is
                // for.
                activity.downloadChapterSuccess(chapIds, orderInfo);
            }

            @Override
            public void onError() {
                activity.downloadChapterError();
            }
        });
    }

    /**
     * Fetches chapters ahead of the reader; only chapters that came are reported.
     */
    public void preDownloadChapters(String bookId, final String[] chapIds) {
        download(bookId, chapIds, new ChapterCallback() {
            @Override
            public void onChapters() {
                // Order and error are dropped, so fetching ahead never asks the user to pay or
                // shows a failure.
                activity.preDownloadChapterSuccess(chapIds);
            }

            @Override
            public void onOrder(OrderInfoResponse orderInfo) {
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * Fetches chapters just bought; the reader checks whether they came.
     */
    public void downloadPaidChapters(String bookId, final String[] chapIds) {
        download(bookId, chapIds, new ChapterCallback() {
            @Override
            public void onChapters() {
                // Every outcome goes to the same call, so the reader learns only that the attempt
                // ended and checks the cache itself.
                activity.paySuccessAfterDownloadSuccess(chapIds);
            }

            @Override
            public void onOrder(OrderInfoResponse orderInfo) {
                activity.paySuccessAfterDownloadSuccess(chapIds);
            }

            @Override
            public void onError() {
                activity.paySuccessAfterDownloadSuccess(chapIds);
            }
        });
    }

    /**
     * Fetches the next chapter of a mobile-reading book; one that must be bought goes to that
     * store's order page, with the book and chapter as its ids.
     */
    public void loadCmChapter(final String bookId, final int chapIndex) {
        // A single chapter, with its index as its id.
        final String[] chapIds = {String.valueOf(chapIndex)};
        download(bookId, chapIds, new ChapterCallback() {
            @Override
            public void onChapters() {
                activity.preDownloadChapterSuccess(chapIds);
            }

            @Override
            public void onOrder(OrderInfoResponse orderInfo) {
                // The book id and chapter index are passed twice: once as the reader's own values
                // and once as the store's ids.
                activity.showCmReadOrderDialog(bookId, chapIndex, bookId, String.valueOf(chapIndex));
            }

            @Override
            public void onError() {
            }
        });
    }

    public void loadOrderInfo(String bookId, final String[] chapIds) {
        // Uses the same comma-joined params as a chapter download, so the price matches the
        // chapters that would be fetched.
        subscriptions.add(ApiServiceManager.getInstance().orderInfo(chapterParams(bookId, chapIds)).subscribe(new Subscriber<OrderInfoResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Logger.getInstance().log("订单获取失败:" + e);
                activity.orderInfoError();
            }

            @Override
            public void onNext(OrderInfoResponse orderInfo) {
                activity.orderInfoSuccess(chapIds, orderInfo);
            }
        }));
    }

    /**
     * Pays for chapters from the balance. A refusal comes back as its server code (204: the
     * balance is short), 0 when there is none.
     */
    public void payChapters(String bookId, final String[] chapIds, String autoBuy) {
        HashMap<String, Object> params = chapterParams(bookId, chapIds);
        // The autoBuy value is passed to the server unchanged.
        params.put("autoBuy", autoBuy);
        subscriptions.add(ApiServiceManager.getInstance().payOrder(params).subscribe(new Subscriber<Integer>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Logger.getInstance().log("支付失败:" + e);
                // A RestError yields its server code; any other failure, such as a network error,
                // gives 0.
                activity.payError(e instanceof RestError ? ((RestError) e).getCode() : 0, chapIds);
            }

            @Override
            public void onNext(Integer code) {
                // Only a code of 0 is success. For example, 204 goes to payError as 204, and a
                // null code goes to payError as 0.
                if (code != null && code == 0) {
                    activity.paySuccess(chapIds);
                } else {
                    activity.payError(code != null ? code : 0, chapIds);
                }
            }
        }));
    }

    public void sendFeedback(String bookId, String chapIndex, String type) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("bookId", bookId);
        params.put("chapterId", chapIndex);
        params.put("type", type);
        // Feedback is fire-and-forget: a failure is only logged and the result is ignored.
        subscriptions.add(ApiServiceManager.getInstance().chapterFeedback(params).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Logger.getInstance().log("章节报错发送失败:" + e);
            }

            @Override
            public void onNext(Boolean sent) {
            }
        }));
    }

    /**
     * Drops the calls still running; their results are not delivered.
     */
    public void release() {
        // Runs when the reader is done with the calls; new calls can still be added afterwards.
        subscriptions.clear();
    }

    private boolean isLocalBook() {
        // The book is told apart by its source text; with no book set yet, it counts as not local.
        return activity.book != null && "本地书籍".equals(activity.book.getSource());
    }

    private HashMap<String, Object> chapterParams(String bookId, String[] chapIds) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("bookId", bookId);
        // The chapter ids are joined with commas; for example, {"3", "4"} becomes "3,4".
        params.put("chapterIds", TextUtils.join(",", chapIds));
        return params;
    }

    private void download(final String bookId, String[] chapIds, final ChapterCallback callback) {
        subscriptions.add(ApiServiceManager.getInstance().downloadChapters(chapterParams(bookId, chapIds)).subscribe(new Subscriber<DownloadFileResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Logger.getInstance().log("章节下载失败:" + e);
                callback.onError();
            }

            @Override
            public void onNext(DownloadFileResponse response) {
                // A file means the server sent the chapters, and the data field holds an order
                // when they must be bought first. When both are present, the file wins.
                if (response != null && response.getFile() != null) {
                    try {
                        // Unpacks each N.txt into the book's folder and deletes the zip. An
                        // IOException here becomes onError, so onChapters follows only a completed
                        // save.
                        ChapterCache.getInstance().saveChapters(bookId, response.getFile());
                        callback.onChapters();
                    } catch (IOException e) {
                        Logger.getInstance().log("章节保存失败:" + e);
                        callback.onError();
                    }
                } else if (response != null && response.getData() != null) {
                    callback.onOrder(response.getData());
                } else {
                    // A null response, or one with neither a file nor an order, counts as a
                    // failure.
                    callback.onError();
                }
            }
        }));
    }

    /**
     * The three outcomes of download; each public download method supplies its own mapping onto
     * the reader.
     */
    private interface ChapterCallback {

        void onChapters();

        void onOrder(OrderInfoResponse orderInfo);

        void onError();
    }
}
