package com.dorrezo.reader.utils;

import android.content.Context;

import java.io.File;

/**
 * The app's folders under its external files folder. Each path ends with a separator, so a file
 * name can be appended directly.
 */
public class StoragePaths {

    /** The app's own folder. */
    public static String basePath;
    /** Log files waiting for upload. */
    public static String logDir;
    /** Cached book covers. */
    public static String cacheDir;
    /** Per-book page caches, one folder per book id. */
    public static String bookDir;
    /** Downloaded APKs. */
    public static String apkDir;
    /** Files downloaded through the API. */
    public static String downloadDir;

    public static void init(Context context) {
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        basePath = root.getAbsolutePath() + File.separator;
        logDir = basePath + "log" + File.separator;
        cacheDir = basePath + "cache" + File.separator;
        bookDir = basePath + "book" + File.separator;
        apkDir = basePath + "apk" + File.separator;
        downloadDir = basePath + "download" + File.separator;
    }

    public static void createDirs() {
        for (String dir : new String[]{basePath, logDir, cacheDir, bookDir, apkDir, downloadDir}) {
            new File(dir).mkdirs();
        }
    }
}
