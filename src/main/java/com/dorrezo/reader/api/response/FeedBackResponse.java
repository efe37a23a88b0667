package com.dorrezo.reader.api.response;

/**
 * One feedback of the user and the reply to it (empty until answered).
 */
public class FeedBackResponse {
    private long id;
    private String content;
    private String reply;

    public long getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getReply() {
        return reply;
    }
}
