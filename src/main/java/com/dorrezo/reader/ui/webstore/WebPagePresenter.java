package com.dorrezo.reader.ui.webstore;

import com.dorrezo.reader.api.ApiServiceManager;

/**
 * Server calls of the web page screen (BookStoreWebPageActivity).
 */
public class WebPagePresenter extends BookActionPresenter<BookStoreWebPageActivity> {

    public WebPagePresenter(BookStoreWebPageActivity view, ApiServiceManager apiServiceManager) {
        super(view, apiServiceManager);
    }
}
