package com.tencent.mm.sdk.modelbase;

/** Stand-in for the WeChat SDK's request base class (com.tencent.mm.sdk.modelbase.BaseReq). */
public abstract class BaseReq {
    /** Identifies one request. */
    public String transaction;
}
