/*
 * Downloads a book cover through ApiServiceManager and stores it as <bookId>.cover in
 * StoragePaths.cacheDir, then posts a BookCoverDownloadedEvent carrying the book id on RxBus. Each
 * start request reads the url and bookId extras. It skips ids already being fetched and ids whose
 * target path would leave the cache directory, and only then subscribes to the download.
 * downloadingIds is the shared state between onStartCommand and the subscriber callbacks.
 */
package com.dorrezo.reader.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.response.DownloadFileResponse;
import com.dorrezo.reader.events.BookCoverDownloadedEvent;
import com.dorrezo.reader.events.RxBus;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.Logger;
import com.dorrezo.reader.utils.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import rx.Subscriber;

/**
 * use to download cover thread
 *
 */
public class DownLoadCoverService extends Service {

    private String coverUrl;
    private String bookId;
    /**
     * Used as a set of in-flight book ids, with key and value equal. Entries are removed in
     * onError and in handleResponse before the result code is examined.
     */
    public HashMap<String, String> downloadingIds = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        coverUrl = intent.getStringExtra("url");
        bookId = intent.getStringExtra("bookId");

        if (downloadingIds.containsKey(bookId)) {
            Logger.getInstance().log(bookId + "已经在下载");
            return super.onStartCommand(intent, flags, startId);
        }

        // The cover path must resolve strictly under cacheDir, which rejects ids such as ../x that
        // would write outside it.
        if (!isInsideDir(new File(StoragePaths.cacheDir, ""), new File(StoragePaths.cacheDir, bookId + ".cover"))) {
            Logger.getInstance().log(bookId + "不在缓存目录中");
            return super.onStartCommand(intent, flags, startId);
        }

        // The id is marked before subscribing, so a second intent for the same book that arrives
        // meanwhile is dropped by the check above.
        downloadingIds.put(bookId, bookId);

        // the field may be overwritten by a later request before this download finishes
        final String currentBookId = bookId;
        final File coverFile = new File(StoragePaths.cacheDir, bookId + ".cover");
        try {
            ApiServiceManager.getInstance().downloadCover(coverUrl).subscribe(new Subscriber() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    downloadingIds.remove(currentBookId);
                    Logger.getInstance().log(e.toString());
                }

                @Override
                public void onNext(Object obj) {
                    handleResponse((DownloadFileResponse) obj);
                }

                // Only code 0 copies the file and posts the event. Any other code just clears the
                // in-flight mark, so a later request for the same id is accepted again.
                public void handleResponse(DownloadFileResponse response) {
                    downloadingIds.remove(currentBookId);
                    if (response.getCode() == 0) {
                        try {
                            // If the copy throws, the stack trace is printed and no event is
                            // posted.
                            FileUtils.copyFile(response.getFile(), coverFile);
                            BookCoverDownloadedEvent event = new BookCoverDownloadedEvent();
                            event.bookId = currentBookId;
                            RxBus.getInstance().post(event);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception ex) {

        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Applies the same rule as in the cache deletion service: the path must resolve strictly below
     * base, and an IOException counts as outside.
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


}
