/*
 * One suggestion from book/suggest: a keyword and what it matched.
 */
package com.dorrezo.reader.api.response;

public class SearchSuggest {
    private String keyword;
    /** "author" or "book". */
    private String type;

    public String getKeyword() {
        return keyword;
    }

    public String getType() {
        return type;
    }
}
