package com.dorrezo.reader.cmread;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The form body posted to the mobile-reading store's order page.
 */
public class PostDataEncoder {

    public static String encode(String bookId, String chapterId) throws UnsupportedEncodingException {
        return "bookId=" + URLEncoder.encode(bookId, "UTF-8") + "&chapterId=" + URLEncoder.encode(chapterId, "UTF-8");
    }
}
