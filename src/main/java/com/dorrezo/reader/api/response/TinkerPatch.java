package com.dorrezo.reader.api.response;

/**
 * The patch the server has for a tinkerId. Its fields are empty when there is none.
 */
public class TinkerPatch {
    private String tinkerId;
    private String patchVersion;
    private String patchUrl;
    private String md5;

    public String getTinkerId() {
        return tinkerId;
    }

    public String getPatchVersion() {
        return patchVersion;
    }

    public String getPatchUrl() {
        return patchUrl;
    }

    public String getMd5() {
        return md5;
    }
}
