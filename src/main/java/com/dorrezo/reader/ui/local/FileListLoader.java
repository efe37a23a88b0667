/*
 * Builds the file browser's entries for one folder. Each child gets a FileInfo with its name,
 * absolute path, directory flag, raw length and readable size, and the list is then sorted.
 */
package com.dorrezo.reader.ui.local;

import android.content.Context;
import android.text.format.Formatter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists a folder for the file browser.
 */
public class FileListLoader {

    /**
     * @return the folder's entries, folders first, each sorted by name; null when the folder
     * cannot be read
     */
    public static List<FileInfo> listFiles(Context context, String path) {
        // listFiles gives null when the path is not a directory or cannot be read, and that null
        // goes back to the caller.
        File[] files = new File(path).listFiles();
        if (files == null) {
            return null;
        }
        List<FileInfo> list = new ArrayList<FileInfo>();
        for (File file : files) {
            FileInfo fileInfo = new FileInfo();
            fileInfo.Name = file.getName();
            fileInfo.Path = file.getAbsolutePath();
            fileInfo.IsDirectory = file.isDirectory();
            fileInfo.Size = file.length();
            // Directories get a formatted length too, although FileListAdapter does not show it
            // for them.
            fileInfo.FileSize = Formatter.formatFileSize(context, file.length());
            list.add(fileInfo);
        }
        Collections.sort(list, new Comparator<FileInfo>() {
            @Override
            public int compare(FileInfo a, FileInfo b) {
                // Directories sort before files. Within each group names compare ignoring case, so
                // "A.txt" comes before "b.txt".
                if (a.IsDirectory != b.IsDirectory) {
                    return a.IsDirectory ? -1 : 1;
                }
                return a.Name.compareToIgnoreCase(b.Name);
            }
        });
        return list;
    }
}
