/*
 * Drives the login screen's server calls on top of UserLoginPresenter. The mobile path runs in
 * order. It first checks whether the number is registered, then either switches to account login
 * or requests an SMS code with the picture code and opens registration. The WeChat, Weibo and QQ
 * logins differ only in the via, openId and token fields passed to the inherited login. Results
 * and errors go back to LoginActivity.
 */
package com.dorrezo.reader.ui.login;

import android.graphics.Bitmap;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.rx.ApiSubscriber;

import java.util.HashMap;

/**
 * Server calls of the login screen: the picture code, the mobile number check with its SMS code,
 * and the WeChat, Weibo and QQ logins. Each result is handed back to LoginActivity.
 */
public class LoginPresenter extends UserLoginPresenter<LoginActivity> {

    public LoginPresenter(LoginActivity view, ApiServiceManager apiServiceManager) {
        super(view, apiServiceManager);
    }

    /**
     * Any failure is left to ApiSubscriber's own handling; the view gets nothing.
     */
    public void loadImageCode() {
        apiServiceManager.imageCode().subscribe(new ApiSubscriber<Bitmap>() {
            @Override
            public void onNext(Bitmap bitmap) {
                view.setImageCode(bitmap);
            }
        });
    }

    /**
     * A registered number goes on to the account login; for any other the server sends an SMS
     * code, checked against the picture code, and registration follows.
     */
    public void loginWithMobile(final String mobile, final String imageCode) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        apiServiceManager.checkMobileNum(params).subscribe(new ApiSubscriber<Boolean>() {
            @Override
            public void onNext(Boolean registered) {
                // Both branches end the loading dialog: here directly, or once the SMS request
                // answers.
                if (registered) {
                    view.pdDismisLoadingDialog();
                    view.showDorrezoLogin();
                } else {
                    // The picture code is used only for an unregistered number, when the SMS code
                    // is requested.
                    sendSmsCode(mobile, imageCode);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                mobileLoginError(e);
            }
        });
    }

    private void sendSmsCode(String mobile, String imageCode) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("imageCode", imageCode);
        apiServiceManager.smsCode(params).subscribe(new ApiSubscriber<Boolean>() {
            @Override
            public void onNext(Boolean sent) {
                view.pdDismisLoadingDialog();
                view.showMobileReg();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                mobileLoginError(e);
                // The server takes each picture code once.
                loadImageCode();
            }
        });
    }

    /**
     * Every mobile-path failure calls loginError; only a RestError also passes its server message
     * to smsCodeError.
     */
    private void mobileLoginError(Throwable e) {
        view.loginError();
        if (e instanceof RestError) {
            view.smsCodeError(e.getMessage());
        }
    }

    public void loginWithWeichat(String code) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("via", "weixin");
        // The WeChat code is sent as openId, with no access token.
        params.put("openId", code);
        login(params);
    }

    public void loginWithWeibo(String token, String uid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("via", "weibo");
        // Weibo sends its uid as openId, along with the token.
        params.put("openId", uid);
        params.put("accessToken", token);
        login(params);
    }

    public void loginWithQq(String accessToken, String openId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("via", "qq");
        params.put("openId", openId);
        params.put("accessToken", accessToken);
        login(params);
    }

    /**
     * Third-party login failures call loginError only, with no message.
     */
    @Override
    protected void onLoginError(Throwable e) {
        view.loginError();
    }
}
