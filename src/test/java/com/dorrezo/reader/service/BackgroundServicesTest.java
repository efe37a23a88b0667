/*
 * Runs the app's background services against the stub book server, with badServer, a local
 * HttpServer, serving the failure cases. badServer answers the patch query with a patch for the
 * app's own tinker id, serves that patch's body and returns 500 for every other path. useServer
 * switches the app's API between the two servers by setting the base url property and clearing
 * ApiServiceManager's singleton, and tearDown switches back so the next test starts on the stub
 * server. Each test waits with TestSupport.waitUntil on a visible effect: prefs, files, logs,
 * notifications or uploads.
 */
package com.dorrezo.reader.service;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dorrezo.reader.TestSupport;
import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.utils.AppUtils;
import com.dorrezo.reader.utils.Logger;
import com.dorrezo.reader.utils.PrefsUtil;
import com.dorrezo.reader.utils.StoragePaths;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

import stubs.server.StubBookServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Log upload, hot patch, APK and cover downloads against the stub book server. Error paths use a
 * small server of their own that refuses uploads and offers a patch whose MD5 is wrong.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServicesTest {
    private Application app;
    private StubBookServer server;
    private HttpServer badServer;
    /**
     * Volatile because the server's handler thread sets it while the test thread reads it in a
     * wait condition.
     */
    private volatile boolean badPatchServed;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startApp();
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system choose a free port, which badBase reads back.
        badServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        badServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                exchange.getRequestBody().close();
                if (path.equals("/app/patch")) {
                    // The patch url points back at this same server, so the download that follows
                    // also reaches badServer.
                    send(exchange, 200, "application/json", "{\"code\":0,\"msg\":\"\",\"data\":{\"tinkerId\":\""
                            + AppUtils.getTinkerId() + "\",\"patchVersion\":\"2\",\"patchUrl\":\"" + badBase()
                            + "files/p.bin\",\"md5\":\"00000000000000000000000000000000\"}}");
                } else if (path.equals("/files/p.bin")) {
                    send(exchange, 200, "application/octet-stream", "a patch");
                    // Set only after the body is sent, so a waiter that sees it knows the download
                    // was answered.
                    badPatchServed = true;
                } else {
                    // Any other path, log uploads included, is answered with 500.
                    send(exchange, 500, "text/plain", "refused");
                }
            }
        });
        badServer.start();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.closeAll();
        // Restores the stub server's url, since a test may have pointed the API at badServer.
        useServer(server.getBaseUrl());
        badServer.stop(0);
    }

    @Test
    public void logLinesAreGzippedAndUploadedWhenTheAlarmFires() throws Exception {
        String line = "alarm line " + System.nanoTime();
        Logger.getInstance().log(line);

        // initServices starts two services. Robolectric only records service starts, so both are
        // taken off in start order and run by hand.
        AppUtils.initServices();
        Intent alarmService = shadowOf(app).getNextStartedService();
        Intent confPing = shadowOf(app).getNextStartedService();
        Robolectric.buildService(LogAlarmService.class, alarmService).create().startCommand(0, 1);
        Robolectric.buildService(LogService.class, confPing).create().startCommand(0, 1);
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                // A saved request time shows that the config call has been answered.
                return PrefsUtil.get(app, "confApiReqTime", 0L) > 0;
            }
        });

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Firing the scheduled alarm sends its pending intent; once the looper runs, that starts
        // LogService for the upload.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals(LogService.class.getName(), upload.getComponent().getClassName());
        Robolectric.buildService(LogService.class, upload).create().startCommand(0, 2);
        untilUploaded(line);
    }

    @Test
    public void logsOfARefusedUploadAreSentNextTime() throws Exception {
        String line = "kept line " + System.nanoTime();
        Logger.getInstance().log(line);
        // The line is logged before the upload runs, so it sits in a log file waiting to be sent.
        LogService service = Robolectric.buildService(LogService.class).create().get();

        // Pointed at badServer, the upload is answered with 500.
        useServer(badBase());
        new LogUploadTask(service).run();
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                // After the refused upload the log must be back under a .log name, with no
                // uploading or .gzip files left over, so the next run sends it.
                String names = Arrays.toString(new File(StoragePaths.logDir).list());
                return names.contains(".log") && !names.contains("uploading") && !names.contains(".gzip");
            }
        });

        useServer(server.getBaseUrl());
        new LogUploadTask(service).run();
        untilUploaded(line);
    }

    @Test
    public void patchActionDownloadsChecksAndInstallsThePatchOnce() throws Exception {
        startPatchService();
        // The served patch file's MD5 becomes the recorded patch version once installed, and the
        // copy under files/patch/patch must have the same MD5.
        final String md5 = SharePatchFileUtil.getMD5(new File("stubs/data/files/reader-1.0.0-patch1.bin"));
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                return md5.equals(AppUtils.getPatchVersion());
            }
        });
        assertEquals(md5, SharePatchFileUtil.getMD5(new File(app.getFilesDir(), "patch/patch")));

        // A second start must log the tinker id or installed-patch message instead of installing
        // again.
        startPatchService();
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("reader")) {
                    if (item.msg.startsWith("tinkerId is not equals   or tinker patch is installed")) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void patchWithWrongMd5IsRefused() throws Exception {
        useServer(badBase());
        startPatchService();
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                // Waits for both conditions: the body has been served, and the file at the patch
                // path is gone, so the downloaded patch was checked and discarded.
                return badPatchServed && !new File(AppUtils.getPatchPath()).exists();
            }
        });
        // No patch version is recorded and nothing is installed.
        assertEquals("", AppUtils.getPatchVersion());
        assertFalse(new File(app.getFilesDir(), "patch/patch").exists());
    }

    @Test
    public void failedApkDownloadEndsItsNotification() throws Exception {
        Intent intent = new Intent(app, DownloadService.class);
        intent.putExtra("apkUrl", server.getBaseUrl() + "files/none.apk");
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification with id 0 is posted as the download starts, and it must be removed once
        // the missing file makes the download fail.
        assertNotNull(shadowOf(notifications).getNotification(0));
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                return shadowOf(notifications).getNotification(0) == null;
            }
        });
    }

    @Test
    public void failedCoverDownloadIsTriedAgain() throws Exception {
        ServiceController<DownLoadCoverService> controller = Robolectric.buildService(DownLoadCoverService.class).create();
        final DownLoadCoverService service = controller.get();
        controller.withIntent(coverIntent(server.getBaseUrl() + "cover/none.jpg")).startCommand(0, 1);
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                // Waits until the book id is no longer in downloadingIds, which shows the failed
                // attempt has ended.
                return !service.downloadingIds.containsKey("1001");
            }
        });
        // The same book id with a real cover url; this retry must write 1001.cover into the cache
        // dir.
        controller.withIntent(coverIntent(server.getBaseUrl() + "cover/1001.jpg")).startCommand(0, 2);
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                return new File(StoragePaths.cacheDir, "1001.cover").isFile();
            }
        });
    }

    private Intent coverIntent(String url) {
        Intent intent = new Intent(app, DownLoadCoverService.class);
        intent.putExtra("url", url);
        intent.putExtra("bookId", "1001");
        return intent;
    }

    private void startPatchService() {
        Intent intent = new Intent(app, PatchService.class);
        intent.putExtra("action", 2001);
        Robolectric.buildService(PatchService.class, intent).create().startCommand(0, 1);
    }

    private void untilUploaded(final String line) throws Exception {
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() throws IOException {
                for (byte[] upload : server.getUploadedLogs()) {
                    if (gunzip(upload).contains(line)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private String badBase() {
        // Built from the port the system chose when badServer was created.
        return "http://127.0.0.1:" + badServer.getAddress().getPort() + "/";
    }

    /** Points the app's API at another server (the API client is made again on its next use). */
    private static void useServer(String baseUrl) throws Exception {
        System.setProperty("reader.baseUrl", baseUrl);
        Field instance = ApiServiceManager.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        // INSTANCE is a static field, so set(null, null) clears it for every caller.
        instance.set(null, null);
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type);
        // Content-Length takes the byte count, not the character count, because UTF-8 can use
        // several bytes per character.
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String gunzip(byte[] data) throws IOException {
        InputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 only at the end of the stream, so the loop decompresses the whole
        // upload.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
