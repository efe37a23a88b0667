package com.dorrezo.reader.api.response;

/**
 * The newest app version. versionCode tells whether it is newer than the running one.
 */
public class AppUpdateResponse {
    private int versionCode;
    private String title;
    /** "1" when the update cannot be refused. */
    private String forceUpdate;
    private String updateLog;
    private String downloadUrl;

    public int getVersionCode() {
        return versionCode;
    }

    public String getTitle() {
        return title;
    }

    public String getForceUpdate() {
        return forceUpdate;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
