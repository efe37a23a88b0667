package com.tencent.mm.sdk.modelbase;

/** Stand-in for the WeChat SDK's answer base class (com.tencent.mm.sdk.modelbase.BaseResp). */
public class BaseResp {
    /** 0 when the request succeeded; -2 when the user cancelled it. */
    public int errCode;
}
