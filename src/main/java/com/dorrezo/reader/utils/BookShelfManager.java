package com.dorrezo.reader.utils;

import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.db.BookDao;

/**
 * The current user's shelf on this device.
 */
public class BookShelfManager {

    private static BookShelfManager instance;

    public static synchronized BookShelfManager getInstance() {
        if (instance == null) {
            instance = new BookShelfManager();
        }
        return instance;
    }

    /** Takes every book off the current user's shelf here; the cloud shelf is left as it is. */
    public void clear() {
        String userId = UserSession.getUserId();
        for (Book book : BookDao.getShelfBooks(userId)) {
            BookDao.delete(book.getBookId(), userId);
        }
    }
}
