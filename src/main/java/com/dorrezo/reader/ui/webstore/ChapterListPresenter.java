package com.dorrezo.reader.ui.webstore;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.db.BookInfo;
import com.dorrezo.reader.rx.ApiSubscriber;
import com.dorrezo.reader.ui.read.ChapterCache;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * Server calls of the store chapter list (ChaptersListActivity). The chapter list is kept in the
 * chapter cache, where the reader finds it too.
 */
public class ChapterListPresenter extends BookOpenPresenter<ChaptersListActivity> {

    public ChapterListPresenter(ChaptersListActivity view, ApiServiceManager apiServiceManager) {
        super(view, apiServiceManager);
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

    /** Hands downChapterListSuccess the kept list's path, which this screen reads. */
    public void downloadChapterList(String bookId) {
        downChapterList(bookId, getChapterListPath(bookId));
    }
}
