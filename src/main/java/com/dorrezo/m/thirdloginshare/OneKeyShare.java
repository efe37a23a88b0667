/*
 * Shares content to Weibo, a WeChat chat, WeChat Moments (FRIEND), QQ or Qzone, dispatched by
 * oneKeyShare on the Platform enum. Each path reads its own section of ShareItem, builds that
 * SDK's request object and sends it. The QQ paths report completion, error and cancel to the
 * AuthListener, while the WeChat paths only send. Weibo shares through its client when installed;
 * otherwise it uses the web API with a stored access token and falls back to OneKeyLogin when that
 * token is not valid. The WeChat and QQ paths stop with a toast when their client app is missing.
 */
package com.dorrezo.m.thirdloginshare;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class OneKeyShare {
    /**
     * 支持平台
     */
    public static enum Platform {
        SINA_WEIBO, WEICHAT, QQ, QQ_ZONE, FRIEND
    }

    public static void oneKeyShare(Activity curAcitivty, Platform platform, ShareItem shareItem, AuthListener authListener) {
        // A null platform throws from this switch. Each enum value maps to exactly one private
        // method.
        switch (platform) {
            case SINA_WEIBO:
                sinaWeiboShare(curAcitivty, shareItem, authListener);
                break;
            case WEICHAT:
                weichatShare(curAcitivty, shareItem, authListener);
                break;
            case QQ:
                qqShare(curAcitivty, shareItem, authListener);
                break;
            case QQ_ZONE:
                qqZoneShare(curAcitivty, shareItem, authListener);
                break;
            case FRIEND:
                friendShare(curAcitivty, shareItem, authListener);
                break;
        }
    }

    private static void sinaWeiboShare(Activity curAcitivty, ShareItem shareItem, final AuthListener authListener) {
        // Only the weibo section of shareItem is read here. If that section is null, the method
        // throws at its first use below.
        final ShareItem.Weibo sinaWeibo = shareItem.weibo;

        IWeiboShareAPI mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(curAcitivty, Constants.SinaWeibo.APP_KEY);
        // The share API is created and registered again on every call, before any request is
        // built.
        mWeiboShareAPI.registerApp();

        // 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // One webpage object supplies all three parts: the media, the text from its defaultText,
        // and the image bytes from its thumbData.
        weiboMessage.mediaObject = sinaWeibo.getWebpageObject();

        TextObject textObject = new TextObject();
        textObject.text = sinaWeibo.getWebpageObject().defaultText;
        weiboMessage.textObject = textObject;

        ImageObject imageObject = new ImageObject();
        imageObject.imageData = sinaWeibo.getWebpageObject().thumbData;
        weiboMessage.imageObject = imageObject;

        // 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current millisecond clock value, turned into a string, serves as the transaction id.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        // With the Weibo client installed, the request goes straight to the app. Otherwise the web
        // path below needs a saved access token.
        if (isInstallWeibo(curAcitivty.getApplicationContext())) {
            mWeiboShareAPI.sendRequest(curAcitivty, request);
        } else {
            AuthInfo mAuthInfo = new AuthInfo(curAcitivty, Constants.SinaWeibo.APP_KEY, Constants.SinaWeibo.REDIRECT_URL, Constants.SinaWeibo.SCOPE);
            Oauth2AccessToken mAccessToken = WeiboAccessTokenKeeper.readAccessToken(curAcitivty.getApplicationContext());
            // If the saved token is not valid, the request is never sent and a Weibo login starts
            // instead, so the user has to share again after authorizing.
            if (!mAccessToken.isSessionValid()) {
                OneKeyLogin.oneKeyAuthorize(curAcitivty, OneKeyLogin.Platform.SINA_WEIBO, authListener);
            } else {
                // On completion, a "code" of "0" in the bundle is reported as success. The bundle
                // is then parsed into a new token, which is saved whatever the code was.
                mWeiboShareAPI.sendRequest(curAcitivty, request, mAuthInfo, mAccessToken.getToken(), new WeiboAuthListener() {
                    @Override
                    public void onComplete(Bundle bundle) {
                        String code = bundle.getString("code");
                        if ("0".equals(code)) {
                            authListener.onSuccess("shareResult__sinaweibo success");
                        }

                        Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                        WeiboAccessTokenKeeper.writeAccessToken(curAcitivty.getApplicationContext(), newToken);
                    }

                    @Override
                    public void onWeiboException(WeiboException e) {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        }

    }

    /**
     * Weibo is the only platform where a missing client does not end the share; it only switches
     * to the web path.
     */
    private static boolean isInstallWeibo(Context activity) {
        return PackageUtil.checkApkExist(activity, PackageUtil.WEIBO_PACKAGE);
    }

    /**
     * Shares a webpage to a WeChat chat. It matches friendShare except for the scene chosen on the
     * request.
     */
    private static void weichatShare(Activity curAcitivty, ShareItem shareItem, final AuthListener authListener) {
        if (!PackageUtil.checkApkExist(curAcitivty, PackageUtil.WEICHAT_PACKAGE)) {
            Toast.makeText(curAcitivty, "亲，你还没有安装微信客户端哦~", Toast.LENGTH_SHORT).show();
        } else {
            // Only the weichat section is read, and it supplies the URL, title, description and
            // thumbnail bytes.
            final ShareItem.Weichat weichat = shareItem.weichat;

            // 1.初始化一个WXWebpageObject对象
            WXWebpageObject webPage = new WXWebpageObject();
            webPage.webpageUrl = weichat.getWebpageUrl();

            // 2.用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
            WXMediaMessage msg = new WXMediaMessage(webPage);
            msg.title = weichat.getTitle();
            msg.description = weichat.getDescription();
            msg.thumbData = weichat.getThumbData();

            // 3.构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // transaction字段用于唯一标识一个请求
            req.transaction = "webpage" + String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // The chat scene is used here, whereas friendShare uses WXSceneTimeline to post to
            // Moments.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            // 4.调用api接口发送数据到微信
            IWXAPI api = WXAPIFactory.createWXAPI(curAcitivty, Constants.Weichat.APP_ID, false);
            api.sendReq(req);
        }
    }

    /**
     * Posts the same webpage message as weichatShare, but to the WeChat timeline scene.
     */
    private static void friendShare(Activity curAcitivty, ShareItem shareItem, final AuthListener authListener) {
        if (!PackageUtil.checkApkExist(curAcitivty, PackageUtil.WEICHAT_PACKAGE)) {
            Toast.makeText(curAcitivty, "亲，你还没有安装微信客户端哦~", Toast.LENGTH_SHORT).show();
        } else {
            final ShareItem.Weichat weichat = shareItem.weichat;

            // 1.初始化一个WXWebpageObject对象
            WXWebpageObject webPage = new WXWebpageObject();
            webPage.webpageUrl = weichat.getWebpageUrl();

            // 2.用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
            WXMediaMessage msg = new WXMediaMessage(webPage);
            msg.title = weichat.getTitle();
            msg.description = weichat.getDescription();
            msg.thumbData = weichat.getThumbData();

            // 3.构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // transaction字段用于唯一标识一个请求
            req.transaction = "webpage" + String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            // 4.调用api接口发送数据到微信
            IWXAPI api = WXAPIFactory.createWXAPI(curAcitivty, Constants.Weichat.APP_ID, false);
            api.sendReq(req);
        }
    }

    /**
     * Shares a link to QQ. Title, summary and target URL go into a Bundle under the SDK's key
     * names.
     */
    private static void qqShare(Activity curAcitivty, ShareItem shareItem, final AuthListener authListener) {
        if (!PackageUtil.checkApkExist(curAcitivty, PackageUtil.QQ_PACKAGE)) {
            Toast.makeText(curAcitivty, "亲，你还没有安装QQ客户端哦~", Toast.LENGTH_SHORT).show();
        } else {
            final ShareItem.QQ qq = shareItem.qq;

            final Bundle params = new Bundle();
            // req_type is fixed at 1, and qqZoneShare uses the same value.
            params.putInt("req_type", 1);
            params.putString("title", qq.getTitle());
            params.putString("summary", qq.getSummry());
            params.putString("targetUrl", qq.getActionUrl());

            // A new Tencent instance is created for each share instead of reusing the one stored
            // by OneKeyLogin.
            Tencent mTencent = Tencent.createInstance(Constants.QQ.APP_ID, curAcitivty.getApplicationContext());
            // All three outcomes reach authListener, including cancel. Because none of the calls
            // is null-checked, authListener must not be null here.
            mTencent.shareToQQ(curAcitivty, params, new IUiListener() {
                @Override
                public void onComplete(Object o) {
                    authListener.onSuccess("shareResult__qq success");
                }

                @Override
                public void onError(UiError uiError) {
                    authListener.onError(null);
                }

                @Override
                public void onCancel() {
                    authListener.onCancel();
                }
            });
        }
    }

    /**
     * Shares to Qzone with the same fields as qqShare, plus an imageUrl list, sent through
     * shareToQzone.
     */
    private static void qqZoneShare(Activity curAcitivty, ShareItem shareItem, final AuthListener authListener) {
        if (!PackageUtil.checkApkExist(curAcitivty, PackageUtil.QQ_PACKAGE)) {
            Toast.makeText(curAcitivty, "亲，你还没有安装QQ客户端哦~", Toast.LENGTH_SHORT).show();
        } else {
            final ShareItem.QQ qq = shareItem.qq;

            Bundle params = new Bundle();
            // 分享类型
            params.putInt("req_type", 1);
            // 必填
            params.putString("title", qq.getTitle());
            // 选填
            params.putString("summary", qq.getSummry());
            // 必填
            params.putString("targetUrl", qq.getActionUrl());
            // The list is created empty and nothing is added to it, so the request carries no
            // image URLs.
            ArrayList<String> imgUrls = new ArrayList<String>();
            params.putStringArrayList("imageUrl", imgUrls);

            Tencent mTencent = Tencent.createInstance(Constants.QQ.APP_ID, curAcitivty.getApplicationContext());
            mTencent.shareToQzone(curAcitivty, params, new IUiListener() {
                @Override
                public void onComplete(Object o) {
                    // Completion, error and cancel map to onSuccess, onError(null) and onCancel,
                    // as in qqShare.
                    authListener.onSuccess("shareResult__qqZone success");
                }

                @Override
                public void onError(UiError uiError) {
                    authListener.onError(null);
                }

                @Override
                public void onCancel() {
                    authListener.onCancel();
                }
            });
        }
    }
}
