package com.sina.weibo.sdk.api;

/** Stand-in for the Weibo SDK's web page content (com.sina.weibo.sdk.api.WebpageObject). */
public class WebpageObject {
    public String defaultText;
    public byte[] thumbData;
}
