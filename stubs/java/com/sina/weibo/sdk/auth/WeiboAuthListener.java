package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

/** Stand-in for the Weibo SDK's authorization listener (com.sina.weibo.sdk.auth.WeiboAuthListener). */
public interface WeiboAuthListener {

    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
