package com.dorrezo.reader.ui.home;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.ui.webstore.BookActionPresenter;

/**
 * Server calls of the search results page. Each result is handed back to SearchActivity.
 */
public class SearchPresenter extends BookActionPresenter<SearchActivity> {

    public SearchPresenter(SearchActivity view, ApiServiceManager apiServiceManager) {
        super(view, apiServiceManager);
    }
}
