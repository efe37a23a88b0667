package com.dorrezo.reader.utils;

/**
 * What a share sends: the link, its title, the book it is about and two texts. content is the
 * full text (Weibo, QQ, QZone), description the short one (WeChat). Share rows carry it as their
 * view tag.
 */
public class ShareInfo {
    public String url;
    public String title;
    public String bookId;
    public String content;
    public String description;
}
