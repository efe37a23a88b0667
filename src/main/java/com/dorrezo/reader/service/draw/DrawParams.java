package com.dorrezo.reader.service.draw;

/**
 * What PageDrawer draws: a page of width x height, either the book's cover (cover set) or a page
 * of text (content set), stored under bookId, chapIndex and pageNum.
 */
public class DrawParams {

    public int width;

    public int height;

    public String bookId;

    public String chapIndex;

    public String pageNum;

    public Cover cover;

    public Content content;

    public static class Cover {

        public String name;

        public String author;

        public String appName;

        /** Drawable id of the app icon. */
        public int icon;
    }

    public static class Content {

        /** The page-info file SeparateFileService wrote for this page. */
        public String separateInfoFilePath;

        /** Chapter title. */
        public String title;

        /** Battery level, 0 to 1. */
        public float batteryValue;

        /** Drawable id of the bookmark mark, 0 for none. */
        public int markRes;

        public String time;

        public String progress;
    }
}
