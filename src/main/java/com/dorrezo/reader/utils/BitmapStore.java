package com.dorrezo.reader.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The reader's drawn pages in memory, by book, chapter and page, up to an eighth of the heap.
 * A page may be recycled while kept (auto-read recycles the pages it showed); callers check.
 */
public class BitmapStore {

    /** Sizes in 4-byte pixels: width and height stay the same when a page is recycled. */
    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8 / 4)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getWidth() * value.getHeight();
        }
    };

    /**
     * @return the key of a page; also used as its cache file name
     */
    public static String getKey(String bookId, String chapIndex, String pageNum) {
        return bookId + "_" + chapIndex + "_" + pageNum;
    }

    public static Bitmap get(String key) {
        return cache.get(key);
    }

    public static void put(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }

    public static void remove(String key) {
        cache.remove(key);
    }

    public static void clear() {
        cache.evictAll();
    }
}
