/*
 * Holds the package names of the supported clients and an installed-app check, which the login and
 * share paths run before calling an SDK.
 */
package com.dorrezo.m.thirdloginshare;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtil {
    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static final String WEICHAT_PACKAGE = "com.tencent.mm";
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String QQ_ZONE_PACKAGE = "com.qzone";

    /**
     * 检查应用程序是否已安装
     */
    public static boolean checkApkExist(Context context, String appPackageName) {
        // A null or empty name returns false without asking the system.
        if (appPackageName == null || "".equals(appPackageName))
            return false;

        try {
            // The lookup is made only for its exception: a missing package throws
            // NameNotFoundException, which becomes false.
            context.getPackageManager().getApplicationInfo(appPackageName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
