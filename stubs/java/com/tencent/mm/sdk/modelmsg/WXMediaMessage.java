package com.tencent.mm.sdk.modelmsg;

/** Stand-in for the WeChat SDK's shared message (com.tencent.mm.sdk.modelmsg.WXMediaMessage). */
public class WXMediaMessage {
    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /** What a message carries. */
    public interface IMediaObject {
    }
}
