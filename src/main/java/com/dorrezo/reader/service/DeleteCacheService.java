/*
 * Deletes a book's cache entry under StoragePaths.bookDir without blocking the main thread.
 * Callers use deleteCache, which starts the service with a bookId extra. onStartCommand checks
 * that the resolved path stays under bookDir, then a worker thread renames the entry with a
 * timestamped _del suffix and deletes every _del entry in that directory. Renaming first frees the
 * original name at once, and the sweep also removes any _del entries still left from earlier runs.
 */
package com.dorrezo.reader.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.Logger;
import com.dorrezo.reader.utils.StoragePaths;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

public class DeleteCacheService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        final String bookId = intent.getStringExtra("bookId");
        // A missing or empty bookId ends the request without touching the disk.
        if (TextUtils.isEmpty(bookId)) {
            return super.onStartCommand(intent, flags, startId);
        }

        // Canonical paths are compared, so ids that climb out of bookDir are rejected. For
        // example, with bookDir /sd/books/ and bookId ../x the path resolves to /sd/x, which fails
        // the prefix test.
        if (!isInsideDir(new File(StoragePaths.bookDir), new File(StoragePaths.bookDir + bookId))) {
            Logger.getInstance().log(bookId + "不在缓存目录中");
            return super.onStartCommand(intent, flags, startId);
        }


        new Thread(new Runnable() {
            @Override
            public void run() {
                File cacheFile = new File(StoragePaths.bookDir + bookId);
                if (!cacheFile.exists()) {
                    Logger.getInstance().log(cacheFile.getName() + "不存在");
                } else {
                    // The timestamp keeps repeated deletions of the same id from producing the
                    // same target name.
                    File toBeDeleteFile = new File(StoragePaths.bookDir + bookId + "_" + System.currentTimeMillis() + "_del");
                    cacheFile.renameTo(toBeDeleteFile);
                    Logger.getInstance().log(cacheFile.getName() + "更改为" + toBeDeleteFile.getName());
                    File[] files = new File(StoragePaths.bookDir).listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String name) {
                            // Matching is case-insensitive and covers every name ending in _del,
                            // not only the entry renamed above.
                            return name.toLowerCase().endsWith("_del");
                        }
                    });
                    if (files != null) {
                        for (File file : files) {
                            FileUtils.deleteFile(file);
                            Logger.getInstance().log(file.getName() + "已清空");
                        }
                    }
                }
            }
        }).start();

        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * The separator is appended to the base so a sibling such as /a/books2 does not pass as inside
     * /a/books. The base itself also fails, because /a/books does not start with /a/books/. If
     * canonicalization throws, the file is treated as outside.
     */
    private static boolean isInsideDir(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String path = file.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns before anything is deleted; the work runs later in onStartCommand and its worker
     * thread.
     */
    public static void deleteCache(Context context, String bookId) {
        Intent intent = new Intent(context, DeleteCacheService.class);
        intent.putExtra("bookId", bookId);
        context.startService(intent);
    }


}
