package com.dorrezo.reader.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The pocket id and key the account page is opened with: the manifest's {@code POCKET_ID} and
 * {@code POCKET_KEY} meta-data, null when not set.
 */
public class PocketUtils {

    public static String getPocketId(Context context) {
        return getMetaData(context, "POCKET_ID");
    }

    public static String getPocketKey(Context context) {
        return getMetaData(context, "POCKET_KEY");
    }

    private static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
