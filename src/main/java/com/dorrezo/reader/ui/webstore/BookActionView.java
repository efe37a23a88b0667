/*
 * Callbacks through which BookActionPresenter reports each store-page action's outcome to its
 * screen.
 */
package com.dorrezo.reader.ui.webstore;

import com.dorrezo.reader.db.BookInfo;

/**
 * A store page's screen, called back by BookActionPresenter.
 */
public interface BookActionView extends BookOpenView {

    void loadBookInfoSuccess(BookInfo bookInfo);

    void loadBookInfoError();

    void rewardSuccess();

    void sendFlowersSuccess();

    void commentSuccess();

    void commentError(String message);

    void cloudAddSuccess(BookInfo bookInfo);

    void cloudAddError();

    /**
     * Called before showToast whenever a reward or flower call fails.
     */
    void pdDismisLoadingDialog();

    void showToast(String message);
}
