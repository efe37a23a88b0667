package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/** Stand-in for the Weibo SDK's share request (com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest). */
public class SendMultiMessageToWeiboRequest extends BaseRequest {
    public WeiboMultiMessage multiMessage;
}
