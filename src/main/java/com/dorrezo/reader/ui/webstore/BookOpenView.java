package com.dorrezo.reader.ui.webstore;

import com.dorrezo.reader.db.BookInfo;

/**
 * A screen that opens store books in the reader, called back by BookOpenPresenter.
 */
public interface BookOpenView {

    void getBookInfoForFreeReadSuccess(BookInfo bookInfo);

    void getBookInfoForFreeReadError();

    /**
     * The chapter list is kept; gets the book id (ChaptersListActivity: the list's path).
     */
    void downChapterListSuccess(String result);

    void downChapterListError(String message);
}
