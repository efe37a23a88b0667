/*
 * Starts third-party login for Weibo, WeChat or QQ from an Activity and reports results to an
 * AuthListener. oneKeyAuthorize picks the platform. The QQ and Weibo SDK objects live in static
 * fields, so the host activity can later forward onActivityResult data through
 * weiboAuthorizeCallBack and qqAuthorizeCallBack. Before calling their SDKs, the QQ and WeChat
 * paths check that the client app is installed and show a toast if it is not.
 */
package com.dorrezo.m.thirdloginshare;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class OneKeyLogin {
    /**
     * Replaced on every QQ login and holds the most recently created instance.
     */
    static Tencent mTencent;
    // 新浪微博SSO授权,通过该授权可以在微博移动客户端中登录。
    static SsoHandler mSsoHandler;

    /**
     * 支持平台
     */
    public static enum Platform {
        SINA_WEIBO, WEICHAT, QQ
    }

    /**
     * 一键授权
     */
    public static void oneKeyAuthorize(Activity curActivity, Platform platform, AuthListener authListener) {
        // A null platform throws NullPointerException from this switch.
        switch (platform) {
            case SINA_WEIBO:
                sinaWeiboLogin(curActivity, authListener);
                break;
            case WEICHAT:
                weichatLogin(curActivity, authListener);
                break;
            case QQ:
                qqLogin(curActivity, authListener);
                break;
        }
    }

    /**
     * QQ登录
     */
    private static void qqLogin(final Activity curActivity, final AuthListener authListener) {
        if (!PackageUtil.checkApkExist(curActivity, PackageUtil.QQ_PACKAGE)) {
            Toast.makeText(curActivity, "亲，你还没有安装QQ客户端哦~", Toast.LENGTH_SHORT).show();
        } else {
            mTencent = Tencent.createInstance(Constants.QQ.APP_ID, curActivity.getApplicationContext());
            mTencent.login(curActivity, "all", new IUiListener() {
                @Override
                public void onComplete(Object o) {
                    // The SDK result is converted to its string form and parsed as JSON into
                    // QQResponse. The listener hears of success only when it is non-null and
                    // parsing yields an object.
                    QQResponse qqResponse = new Gson().fromJson(o.toString(), QQResponse.class);
                    if (authListener != null && qqResponse != null) {
                        authListener.onSuccess(qqResponse);
                    }
                }

                @Override
                public void onError(UiError uiError) {
                    // The error details are dropped and the listener receives null, with no null
                    // check on authListener.
                    authListener.onError(null);
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    /**
     * 获取微信的openId
     */
    public static void getWeichatOpenId(String code, final AuthListener authListener) {
    }

    /**
     * Reads one byte at a time until read returns -1, then decodes the bytes with the platform
     * default charset. On IOException the result stays the empty string, and the stream is not
     * closed.
     */
    private static String readStream(InputStream is) {
        String result = "";
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int i = -1;
            while ((i = is.read()) != -1) {
                baos.write(i);
            }

            result = baos.toString();
        } catch (IOException e) {
        }
        return result;
    }

    /**
     * 微信登录
     */
    private static void weichatLogin(final Activity curActivity, final AuthListener authListener) {
        if (!PackageUtil.checkApkExist(curActivity, PackageUtil.WEICHAT_PACKAGE)) {
            Toast.makeText(curActivity, "亲，你还没有安装微信客户端哦~", Toast.LENGTH_SHORT).show();
        } else {
            // The third argument turns off signature checking. authListener is not referenced
            // anywhere on this path.
            IWXAPI api = WXAPIFactory.createWXAPI(curActivity, Constants.Weichat.APP_ID, false);
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // The state value travels with the request and comes back with WeChat's reply, which
            // lets a receiver match the two.
            req.state = "wechat_sdk_demo_test";
            api.sendReq(req);
        }
    }

    private static void sinaWeiboLogin(final Activity curActivity, final AuthListener authListener) {
        AuthInfo authInfo = new AuthInfo(curActivity, Constants.SinaWeibo.APP_KEY, Constants.SinaWeibo.REDIRECT_URL, Constants.SinaWeibo.SCOPE);
        mSsoHandler = new SsoHandler(curActivity, authInfo);
        // The listener goes straight to the SDK. The result only arrives after the host activity
        // forwards its activity result through weiboAuthorizeCallBack.
        mSsoHandler.authorize(authListener);
    }

    //========================================================================
    // 新浪微博登录回调处理
    //========================================================================

    /**
     * 授权登录回调
     */
    public static void weiboAuthorizeCallBack(int requestCode, int resultCode, Intent data) {
        // Does nothing unless a Weibo login has already created the handler.
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    //========================================================================
    // QQ登录回调处理
    //========================================================================

    public static void qqAuthorizeCallBack(int requestCode, int resultCode, Intent data, final AuthListener authListener) {
        // The SDK parses the forwarded result and calls a new listener. On success the caller gets
        // an empty string rather than the response, and on error it gets null.
        Tencent.onActivityResultData(requestCode, resultCode, data, new IUiListener() {
            @Override
            public void onComplete(Object o) {
                if (authListener != null) {
                    authListener.onSuccess("");
                }
            }

            @Override
            public void onError(UiError uiError) {
                authListener.onError(null);
            }

            @Override
            public void onCancel() {

            }
        });
    }
}
