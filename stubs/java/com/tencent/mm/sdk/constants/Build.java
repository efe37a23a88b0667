package com.tencent.mm.sdk.constants;

/** Stand-in for the WeChat SDK's version constants (com.tencent.mm.sdk.constants.Build). */
public final class Build {
    /** Lowest WeChat app API version that supports pay. */
    public static final int PAY_SUPPORTED_SDK_INT = 0x22000001;

    private Build() {
    }
}
