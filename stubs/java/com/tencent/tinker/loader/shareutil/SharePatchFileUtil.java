/*
 * Hashes a file's bytes with MD5 in 8 KB reads; a missing, non-regular or unreadable file gives
 * null.
 */
package com.tencent.tinker.loader.shareutil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Stand-in for Tinker's patch file helper (com.tencent.tinker.loader.shareutil.SharePatchFileUtil). */
public class SharePatchFileUtil {

    /** The file's MD5 as lower-case hex; null when the file cannot be read. */
    public static String getMD5(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                digest.update(buffer, 0, count);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }
}
