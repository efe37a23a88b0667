/*
 * Holds a list of RecommendBooksBean entries, null until it is assigned.
 */
package com.dorrezo.reader.events;

import com.dorrezo.reader.api.response.AppConfResponse;

import java.util.List;

public class RecommendBooksEvent {
    public List<AppConfResponse.RecommendBooksBean> books;
}
