/*
 * Runs the shelf's server work and hands each result back to ShelfFragmentNew; besides the view,
 * its only outputs are the local database and RxBus events. Each public method starts an
 * asynchronous request through ApiServiceManager and reacts in an ApiSubscriber. Errors fall to
 * the subscriber's default handling unless a method overrides onError to tell the view. The
 * BookDao and BookInfo tables are shared state: the update check and the cloud fetch save book
 * details there, the cloud fetch inserts shelf rows for the current user, and the recommend check
 * reads them to decide whether the user is new. uploadShelf reads the cloud shelf only from the
 * follow-up it hands to the sync of pending local adds and removes.
 */
package com.dorrezo.reader.ui.shelf;

import android.text.TextUtils;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.response.AppConfResponse;
import com.dorrezo.reader.api.response.BaseResponse;
import com.dorrezo.reader.api.response.DownloadFileResponse;
import com.dorrezo.reader.api.response.SignResponse;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.db.BookDao;
import com.dorrezo.reader.db.BookInfo;
import com.dorrezo.reader.events.BookCollectedEvent;
import com.dorrezo.reader.events.BookCoverDownloadedEvent;
import com.dorrezo.reader.events.RxBus;
import com.dorrezo.reader.rx.ApiSubscriber;
import com.dorrezo.reader.ui.home.HomePresenter;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.dorrezo.reader.utils.AccountUtils;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.IdParser;
import com.dorrezo.reader.utils.Logger;
import com.dorrezo.reader.utils.UserSession;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Server calls of the shelf (ShelfFragmentNew): recommended books for a new user, sign info, the
 * update check, the cloud shelf, removal, free chapter downloads and covers.
 */
public class ShelfPresenter {

    private ApiServiceManager apiServiceManager;
    private ShelfFragmentNew view;

    public ShelfPresenter(ApiServiceManager apiServiceManager, ShelfFragmentNew view) {
        this.apiServiceManager = apiServiceManager;
        this.view = view;
    }

    /**
     * A user with no book here and none on the cloud shelf is new: the server's recommended books
     * are fetched for the shelf.
     */
    public void loadRecommendBooks() {
        final String userId = UserSession.getUserId();
        // A user with any shelf book here is not new, so no request goes out.
        if (!BookDao.getShelfBooks(userId).isEmpty()) {
            return;
        }
        // Empty params ask for the whole cloud shelf.
        apiServiceManager.cloudSync(new HashMap<String, Object>()).subscribe(new ApiSubscriber<List<BookInfo>>() {
            @Override
            public void onNext(List<BookInfo> cloudBooks) {
                // The local shelf is checked again because books may have been added here while
                // the request was in flight.
                if (cloudBooks.isEmpty() && BookDao.getShelfBooks(userId).isEmpty()) {
                    loadRecommendBookInfos();
                }
            }
        });
    }

    private void loadRecommendBookInfos() {
        apiServiceManager.appConf(new HashMap<String, Object>()).subscribe(new ApiSubscriber<BaseResponse<AppConfResponse>>() {
            @Override
            public void onNext(BaseResponse<AppConfResponse> response) {
                // With no data, no list or an empty list there is nothing to recommend, and the
                // view is not told.
                if (response.getData() == null || response.getData().getRecommendBooks() == null
                        || response.getData().getRecommendBooks().isEmpty()) {
                    return;
                }
                List<String> ids = new ArrayList<>();
                for (AppConfResponse.RecommendBooksBean book : response.getData().getRecommendBooks()) {
                    ids.add(book.getBookId());
                }
                // The ids go, in the server's order, as one request for all their details.
                apiServiceManager.bookInfoArray(HomePresenter.bookIdParams(ids.toArray(new String[ids.size()])))
                        .subscribe(new ApiSubscriber<List<BookInfo>>() {
                            @Override
                            public void onNext(List<BookInfo> bookInfos) {
                                view.onRecommendBooksLoaded(bookInfos);
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                // Only this second request reports a link error; a failure of the
                                // config request falls to ApiSubscriber's own handling.
                                view.showLinkError();
                            }
                        });
            }
        });
    }

    public void loadSignInfo() {
        apiServiceManager.userSign().subscribe(new ApiSubscriber<SignResponse>() {
            @Override
            public void onNext(SignResponse signResponse) {
                view.onSignResult(signResponse);
            }
        });
    }

    /**
     * Asks the server which of the books changed since the user last read them and keeps their
     * new details, which marks them updated on the shelf. The cloud shelf is synced afterwards.
     */
    public void checkUpdates(String[] bookIds) {
        // Read times come from the current user's shelf only.
        HashMap<String, Long> readTimes = new HashMap<>();
        for (Book book : BookDao.getShelfBooks(UserSession.getUserId())) {
            readTimes.put(book.getBookId(), book.getLastReadTime());
        }
        String[] updateTimes = new String[bookIds.length];
        // Each id gets its shelf book's last read time at the same position, or 0 when the book is
        // not on the shelf: for ids a and b, with a last read at 500 and b absent, the list is
        // "500,0".
        for (int i = 0; i < bookIds.length; i++) {
            Long readTime = readTimes.get(bookIds[i]);
            updateTimes[i] = String.valueOf(readTime == null ? 0L : readTime);
        }
        HashMap<String, Object> params = HomePresenter.bookIdParams(bookIds);
        // Joined with commas in the same order as the ids in params.
        params.put("updateTimes", TextUtils.join(",", updateTimes));
        apiServiceManager.shelfCheckUpdate(params).subscribe(new ApiSubscriber<List<BookInfo>>() {
            @Override
            public void onNext(List<BookInfo> updatedBooks) {
                for (BookInfo bookInfo : updatedBooks) {
                    BookInfo.save(bookInfo);
                }
                // An empty string when nothing changed, otherwise the count followed by the update
                // note, e.g. "3本书有更新" for three books.
                view.onUpdateFinished(updatedBooks.isEmpty() ? "" : updatedBooks.size() + "本书有更新");
                // checkBookUpdates runs after success and after failure alike, so the shelf's
                // follow-up happens either way.
                view.checkBookUpdates();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.showLinkError();
                view.checkBookUpdates();
            }
        });
    }

    /**
     * Sends the unsynced adds and removes to the cloud shelf, as the main screen does; then sends
     * the shelf's book ids to the cloud shelf and puts the cloud shelf's books that are not here
     * yet on this shelf, as synced (status 1).
     */
    public void uploadShelf(final String[] bookIds) {
        String userId = UserSession.getUserId();
        // fetchCloudShelf runs only when syncBooks invokes this Runnable, not directly from here.
        HomePresenter.syncBooks(apiServiceManager, HomePresenter.bookIds(BookDao.getUnsyncedAdded(userId)), HomePresenter.bookIds(BookDao.getUnsyncedRemoved(userId)), new Runnable() {
            @Override
            public void run() {
                fetchCloudShelf(bookIds);
            }
        });
    }

    private void fetchCloudShelf(String[] bookIds) {
        apiServiceManager.cloudSync(HomePresenter.bookIdParams(bookIds)).subscribe(new ApiSubscriber<List<BookInfo>>() {
            @Override
            public void onNext(List<BookInfo> cloudBooks) {
                String userId = UserSession.getUserId();
                // Books removed here but not yet synced count as local, so the cloud copy of a
                // book the user just removed is not put back on the shelf.
                Set<String> localIds = new HashSet<>();
                for (Book book : BookDao.getShelfBooks(userId)) {
                    localIds.add(book.getBookId());
                }
                for (Book book : BookDao.getUnsyncedRemoved(userId)) {
                    localIds.add(book.getBookId());
                }
                // Seconds since the epoch, used for both time fields of the new record.
                long now = System.currentTimeMillis() / 1000;
                for (BookInfo bookInfo : cloudBooks) {
                    // Every cloud book's details are saved, including those already on the shelf.
                    BookInfo.save(bookInfo);
                    if (!localIds.contains(bookInfo.getBookId())) {
                        // Only books missing here get a row; the event tells other screens which
                        // book was collected.
                        BookDao.insert(BookDao.createRecord(AccountUtils.toLong(userId), bookInfo.getBookId(), 0L, now, now, 1L));
                        BookCollectedEvent event = new BookCollectedEvent();
                        event.bookId = bookInfo.getBookId();
                        RxBus.getInstance().post(event);
                    }
                }
            }
        });
    }

    /**
     * Takes the books off the cloud shelf; then their rows here are deleted.
     */
    public void deleteBooks(final String[] bookIds) {
        apiServiceManager.cloudDelete(HomePresenter.bookIdParams(bookIds)).subscribe(new ApiSubscriber<Boolean>() {
            @Override
            public void onNext(Boolean result) {
                // Local rows are removed only after the server accepts the delete; on an error
                // they stay.
                view.removeLocalBooks(bookIds);
            }
        });
    }

    /**
     * Puts the recommended books on the cloud shelf.
     */
    public void syncRecommendBooks(final String[] bookIds) {
        apiServiceManager.cloudAdd(HomePresenter.bookIdParams(bookIds)).subscribe(new ApiSubscriber<Boolean>() {
            @Override
            public void onNext(Boolean result) {
                // Success and failure each go to the view, so it can keep or drop the recommended
                // books.
                view.onCloudSyncSuccess(bookIds);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.onCloudSyncFailed();
            }
        });
    }

    /**
     * Fetches those of the chapters the user may read free into the chapter cache: all of a
     * limited-free book, else those up to the book's last free chapter. The server sends them
     * only when the user may read them all.
     */
    public void downloadChapters(final String bookId, final String title, String[] chapterIds) {
        List<String> freeIds = new ArrayList<>();
        // With no stored BookInfo for the book, no chapter qualifies.
        for (BookInfo info : BookInfo.queryById(bookId)) {
            for (String chapterId : chapterIds) {
                // freeType 1 keeps every chapter; otherwise a chapter is kept when its id, read by
                // IdParser.toInt, is at most the free count. With a count of 10, chapters reading
                // as 9 and 10 are kept and 11 is dropped.
                if (info.getFreeType() == 1 || IdParser.toInt(chapterId) <= info.getFreeChapterCount()) {
                    freeIds.add(chapterId);
                }
            }
        }
        // With nothing to fetch, the success toast shows at once and no request goes out.
        if (freeIds.isEmpty()) {
            view.showToast(title + " 全部可用章节下载成功");
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("bookId", bookId);
        // The kept ids go as one comma-joined list.
        params.put("chapterIds", TextUtils.join(",", freeIds));
        apiServiceManager.downloadChapters(params).subscribe(new ApiSubscriber<DownloadFileResponse>() {
            @Override
            public void onNext(DownloadFileResponse response) {
                // A response without a file counts as a failed download.
                if (response.getFile() == null) {
                    view.showDownloadError();
                    return;
                }
                try {
                    // The whole downloaded file goes to saveChapters; an IOException while saving
                    // is logged and shown as a download error.
                    ChapterCache.getInstance().saveChapters(bookId, response.getFile());
                    view.showToast(title + " 全部可用章节下载成功");
                } catch (IOException e) {
                    Logger.getInstance().error("章节保存失败:" + e);
                    view.showDownloadError();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.showDownloadError();
            }
        });
    }

    /**
     * Keeps the book's cover in the cover cache and tells the shelf.
     */
    public void downloadCover(final String bookId, String url) {
        apiServiceManager.downloadCover(url).subscribe(new ApiSubscriber<DownloadFileResponse>() {
            @Override
            public void onNext(DownloadFileResponse response) {
                // A missing file is ignored and the view is not told.
                if (response.getFile() == null) {
                    return;
                }
                try {
                    // The event is posted only after the copy succeeds, so listeners can read the
                    // cover file.
                    FileUtils.copyFile(response.getFile(), ChapterCache.getInstance().getCoverFile(bookId));
                    BookCoverDownloadedEvent event = new BookCoverDownloadedEvent();
                    event.bookId = bookId;
                    RxBus.getInstance().post(event);
                } catch (IOException e) {
                    // A failed copy is only logged; no event is posted.
                    Logger.getInstance().error("封面保存失败:" + e);
                }
            }
        });
    }

}
