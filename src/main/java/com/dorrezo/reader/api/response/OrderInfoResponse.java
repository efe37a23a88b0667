package com.dorrezo.reader.api.response;

import java.util.List;

/**
 * The price of the chapters asked for that the user has not bought yet.
 */
public class OrderInfoResponse {
    /** "1" when the user buys this book's chapters automatically. */
    private String autoBuy;
    private List<String> title;
    private int words;
    private String price;
    private String discountPrice;
    private String discountInfo;
    private String balance;
    private List<String> chapterIndexes;

    public String getAutoBuy() {
        return autoBuy;
    }

    public List<String> getTitle() {
        return title;
    }

    public int getWords() {
        return words;
    }

    public String getPrice() {
        return price;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public String getDiscountInfo() {
        return discountInfo;
    }

    public String getBalance() {
        return balance;
    }

    public List<String> getChapterIndexes() {
        return chapterIndexes;
    }
}
