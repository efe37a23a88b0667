package com.dorrezo.reader.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip compression of files.
 */
public class GzipUtils {

    /**
     * Writes the gzip of {@code file} to the same path with ".gzip" appended.
     *
     * @param delete true to delete {@code file} once it is compressed
     */
    public static void compress(File file, boolean delete) throws Exception {
        InputStream in = new FileInputStream(file);
        try {
            OutputStream out = new GZIPOutputStream(new FileOutputStream(file.getPath() + ".gzip"));
            try {
                FileUtils.copy(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        if (delete) {
            file.delete();
        }
    }
}
