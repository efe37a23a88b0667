/*
 * Binds the shared book-action presenter to a store fragment by wrapping the fragment in an
 * anonymous BookActionView whose methods forward each result to a fragment method. Comment success
 * and failure, cloud-add failure and the loading-dialog dismissal have empty bodies here, so those
 * callbacks end without any effect on the fragment.
 */
package com.dorrezo.reader.ui.webstore;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.db.BookInfo;

/**
 * Server calls of the store and category tabs (BookStoreWebFragment), handed to the fragment's
 * own callbacks.
 */
public class StorePresenter extends BookActionPresenter<BookActionView> {

    public StorePresenter(final BookStoreWebFragment fragment, ApiServiceManager apiServiceManager) {
        // The adapter is created inside the super call because nothing may refer to this before
        // the base constructor runs; fragment is final so the anonymous class can capture it.
        super(new BookActionView() {
            @Override
            public void loadBookInfoSuccess(BookInfo bookInfo) {
                fragment.onAddToShelf(bookInfo);
            }

            @Override
            public void loadBookInfoError() {
                fragment.showLinkError();
            }

            @Override
            public void rewardSuccess() {
                fragment.onRewarded();
            }

            @Override
            public void sendFlowersSuccess() {
                fragment.onFlowersSent();
            }

            @Override
            public void commentSuccess() {
            }

            @Override
            public void commentError(String message) {
            }

            @Override
            public void cloudAddSuccess(BookInfo bookInfo) {
                fragment.onCloudAdded(bookInfo);
            }

            @Override
            public void cloudAddError() {
            }

            @Override
            public void getBookInfoForFreeReadSuccess(BookInfo bookInfo) {
                fragment.onBookInfoForRead(bookInfo);
            }

            @Override
            public void getBookInfoForFreeReadError() {
                fragment.showBookInfoError();
            }

            // Despite the list's name, this gets the book id, since downChapterList(bookId) passes
            // the id as its result, unlike ChapterListPresenter, which passes the list's path.
            @Override
            public void downChapterListSuccess(String bookId) {
                fragment.openBook(bookId);
            }

            @Override
            public void downChapterListError(String message) {
                fragment.showToast(message);
            }

            @Override
            public void pdDismisLoadingDialog() {
            }

            // Reached from showError after a failed reward or flowers call, with either the
            // server's message or the network-failure note.
            @Override
            public void showToast(String message) {
                fragment.showToast(message);
            }
        }, apiServiceManager);
    }
}
