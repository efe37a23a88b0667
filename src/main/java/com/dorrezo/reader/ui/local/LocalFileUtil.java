package com.dorrezo.reader.ui.local;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.text.format.Formatter;
import android.webkit.MimeTypeMap;

import com.dorrezo.reader.db.BookDao;
import com.dorrezo.reader.utils.FileContentReader;
import com.dorrezo.reader.utils.UserSession;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Local files: where browsing starts, MIME types, and the scan for books in a folder tree.
 */
public class LocalFileUtil {

    /** The .txt files the last scan found, one group per folder (key: the folder's path). */
    public static Map<String, ArrayList<FileInfo>> fileMap = new LinkedHashMap<String, ArrayList<FileInfo>>();

    /** The .txt files the last scan found. */
    public static List<FileInfo> scannedFiles = new ArrayList<FileInfo>();

    private int scannedCount;
    private int txtCount;
    private int epubCount;

    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * @return the MIME type of the file name's extension, or the any-type wildcard when it is unknown
     */
    public static String getMimeType(String fileName) {
        int dot = fileName.lastIndexOf('.');
        String type = dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(dot + 1).toLowerCase(Locale.US));
        return type != null ? type : "*/*";
    }

    /**
     * Drops a file from the scan results (its group goes when it empties).
     */
    public static void removeFile(String path) {
        Iterator<ArrayList<FileInfo>> groups = fileMap.values().iterator();
        while (groups.hasNext()) {
            ArrayList<FileInfo> group = groups.next();
            Iterator<FileInfo> files = group.iterator();
            while (files.hasNext()) {
                FileInfo fileInfo = files.next();
                if (fileInfo.Path_Name.equals(path)) {
                    files.remove();
                    scannedFiles.remove(fileInfo);
                }
            }
            if (group.isEmpty()) {
                groups.remove();
            }
        }
    }

    /**
     * Walks the folder tree and adds each .txt file to {@link #fileMap} and {@link #scannedFiles},
     * marked imported when its book is on the user's shelf. The handler gets the counts so far
     * (arg1 0 files scanned, 1 .txt files, 2 .epub files; arg2 the count). Stops when
     * LocalFilesActivity.isFinishSearch is set.
     */
    public void scanFiles(File dir, Handler handler, Context context) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (LocalFilesActivity.isFinishSearch) {
                return;
            }
            if (file.isDirectory()) {
                scanFiles(file, handler, context);
                continue;
            }
            handler.sendMessage(handler.obtainMessage(0, 0, ++scannedCount));
            if (file.getName().endsWith(".txt")) {
                FileInfo fileInfo = new FileInfo();
                fileInfo.Name = file.getName();
                fileInfo.Type = "txt";
                fileInfo.Path = dir.getAbsolutePath();
                fileInfo.Path_Name = file.getAbsolutePath();
                fileInfo.Size = file.length();
                fileInfo.FileSize = Formatter.formatFileSize(context, file.length());
                String bookId = FileContentReader.getInstance().getBookId(fileInfo.Path_Name);
                fileInfo.IsImport = !BookDao.queryByBookId(bookId, UserSession.getUserId()).isEmpty();
                if (!fileMap.containsKey(fileInfo.Path)) {
                    fileMap.put(fileInfo.Path, new ArrayList<FileInfo>());
                }
                fileMap.get(fileInfo.Path).add(fileInfo);
                scannedFiles.add(fileInfo);
                handler.sendMessage(handler.obtainMessage(0, 1, ++txtCount));
            } else if (file.getName().endsWith(".epub")) {
                handler.sendMessage(handler.obtainMessage(0, 2, ++epubCount));
            }
        }
    }
}
