package com.sina.weibo.sdk.api.share;

/** Stand-in for the Weibo SDK's request base class (com.sina.weibo.sdk.api.share.BaseRequest). */
public abstract class BaseRequest {
    /** Identifies one request. */
    public String transaction;
}
