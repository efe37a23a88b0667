package com.dorrezo.reader.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

/**
 * Reads, writes, copies and deletes files. Text is UTF-8.
 */
public class FileUtils {

    /**
     * @return the file's text, or "" when it cannot be read
     */
    public static String readFile(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toString("UTF-8");
        } catch (IOException e) {
            Logger.getInstance().log("file not read: " + file + " " + e);
            return "";
        } finally {
            close(in);
        }
    }

    /**
     * Replaces the file's content with {@code text}, creating its folder if needed.
     */
    public static void writeFile(File file, String text) {
        file.getParentFile().mkdirs();
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(text.getBytes("UTF-8"));
        } catch (IOException e) {
            Logger.getInstance().log("file not written: " + file + " " + e);
        } finally {
            close(out);
        }
    }

    /**
     * Notes the logged-in user in the app's log files, so the uploaded logs tell whose they are.
     */
    public static void onLoginSuccess() {
        Logger.getInstance().log("login userId=" + UserSession.getUserId());
    }

    /**
     * @return true when the file exists and is not empty
     */
    public static boolean isFileExists(File file) {
        return file.exists() && file.length() > 0;
    }

    public static void copyFile(File from, File to) throws IOException {
        to.getParentFile().mkdirs();
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                copy(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /**
     * Deletes the files of the cache folder ({@link StoragePaths#cacheDir}).
     */
    public void clearCache() {
        File[] files = new File(StoragePaths.cacheDir).listFiles();
        if (files != null) {
            for (File file : files) {
                deleteFile(file);
            }
        }
    }

    /**
     * Writes a response body to {@code dir/name}.
     *
     * @return true when the whole body was written
     */
    public boolean saveToFile(ResponseBody body, String dir, String name) {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        InputStream in = body.byteStream();
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            copy(in, out);
            return true;
        } catch (IOException e) {
            Logger.getInstance().log("download not saved: " + file + " " + e);
            file.delete();
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * Copies what is left of {@code in} to {@code out}; closes neither.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
