package com.sina.weibo.sdk.api;

/** Stand-in for the Weibo SDK's image content (com.sina.weibo.sdk.api.ImageObject). */
public class ImageObject {
    public byte[] imageData;
}
