/*
 * Writes each log line both to logcat under one tag and to a per-day file; log and debug accept
 * printf-style arguments, info and error take the text as is, and every path funnels into the
 * synchronized write, which appends one timestamped line per call.
 */
package com.dorrezo.reader.utils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's log. Each line goes to android.util.Log and is appended to the day's
 * {@code *.log} file in {@link StoragePaths#logDir}, from where the log upload gathers it.
 */
public class Logger {

    private static final String TAG = "reader";

    private static Logger instance;

    private final SimpleDateFormat fileDate = new SimpleDateFormat("yyyyMMdd", Locale.US);

    private final SimpleDateFormat lineTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    private Logger() {
    }

    public static synchronized Logger getInstance() {
        if (instance == null) {
            instance = new Logger();
        }
        return instance;
    }

    public void log(Object msg, Object... args) {
        String text = format(msg, args);
        Log.i(TAG, text);
        write("I", text);
    }

    public void debug(Object msg, Object... args) {
        String text = format(msg, args);
        Log.d(TAG, text);
        write("D", text);
    }

    public void info(String msg) {
        Log.i(TAG, msg);
        write("I", msg);
    }

    public void error(String msg) {
        Log.e(TAG, msg);
        write("E", msg);
    }

    private String format(Object msg, Object... args) {
        String text = String.valueOf(msg);
        // Formatting happens only when arguments are given, so log("100%") with no arguments is
        // kept literally instead of failing in String.format.
        return args.length == 0 ? text : String.format(text, args);
    }

    /**
     * Synchronized because the two SimpleDateFormat fields and the appended file are shared by
     * every caller's thread.
     */
    private synchronized void write(String level, String text) {
        // Until StoragePaths.init sets logDir, lines go only to logcat.
        if (StoragePaths.logDir == null) {
            return;
        }
        Date now = new Date();
        File file = new File(StoragePaths.logDir + fileDate.format(now) + ".log");
        file.getParentFile().mkdirs();
        Writer writer = null;
        try {
            // Opened in append mode and closed after each line, so every call adds to the day's
            // file.
            writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
            writer.write(lineTime.format(now) + " " + level + " " + text + "\n");
        } catch (IOException e) {
            Log.e(TAG, "log file not written", e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
