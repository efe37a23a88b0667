/*
 * Gson fills this from the data of the app/conf reply, and it has only getters. Any list the reply
 * leaves out stays null, so callers check before iterating. Three nested beans describe the
 * entries of the first three lists. Messages arrive as MessageIdCodec values instead.
 */
package com.dorrezo.reader.api.response;

import com.dorrezo.reader.model.MessageIdCodec;

import java.util.List;

/**
 * The app's configuration: announcements for the shelf, the hot search words, the books
 * recommended to a new user and the messages newer than the maxMessageId sent.
 */
public class AppConfResponse {
    private List<AnnouncementBean> announcements;
    private List<HotSearchBean> hotSearch;
    private List<RecommendBooksBean> recommendBooks;
    /**
     * Unlike the other lists, its entries come as MessageIdCodec, not a nested bean.
     */
    private List<MessageIdCodec> messages;

    public List<AnnouncementBean> getAnnouncements() {
        return announcements;
    }

    public List<HotSearchBean> getHotSearch() {
        return hotSearch;
    }

    public List<RecommendBooksBean> getRecommendBooks() {
        return recommendBooks;
    }

    public List<MessageIdCodec> getMessages() {
        return messages;
    }

    /**
     * Only the title is kept from each announcement; other keys in the JSON are dropped.
     */
    public static class AnnouncementBean {
        private String title;

        public String getTitle() {
            return title;
        }
    }

    public static class HotSearchBean {
        private String keyword;
        /** "热" (hot), "新" (new) or empty. */
        private String flag;

        public String getKeyword() {
            return keyword;
        }

        public String getFlag() {
            return flag;
        }
    }

    public static class RecommendBooksBean {
        /**
         * A string id, unlike the int userId of User.
         */
        private String bookId;
        private String bookName;
        private String bookAuthor;
        private String bookDescription;
        private String bookCoverUrl;

        public String getBookId() {
            return bookId;
        }

        public String getBookName() {
            return bookName;
        }

        public String getBookAuthor() {
            return bookAuthor;
        }

        public String getBookDescription() {
            return bookDescription;
        }

        public String getBookCoverUrl() {
            return bookCoverUrl;
        }
    }
}
