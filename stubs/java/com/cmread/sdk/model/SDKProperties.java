package com.cmread.sdk.model;

/** Stand-in for the CMRead SDK's settings (com.cmread.sdk.model.SDKProperties). */
public class SDKProperties {
    /** Host of the mobile-reading store. */
    public final String host;

    public SDKProperties(String appId, String appKey, String channelId, String host) {
        this.host = host;
    }
}
