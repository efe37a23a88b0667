/*
 * Runs the login screen, offering mobile number plus image code login and authorization through
 * Weibo, WeChat, QQ or DorrezoAccountLoginActivity. Clicks land in onClick, which either validates
 * the two input fields or starts an authorization, and the resulting codes or tokens go to
 * LoginPresenter. The WeChat result arrives as an RxBus event subscribed in rxSubscription, while
 * Weibo and QQ results are forwarded from onActivityResult. Public methods such as setImageCode,
 * showDorrezoLogin, showMobileReg, loginSuccess and loginError have no callers in this class. A
 * successful login stores the token and a single account, posts refresh events and closes the
 * screen.
 */
package com.dorrezo.reader.ui.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kong.app.book.R;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.dorrezo.m.thirdloginshare.AuthListener;
import com.dorrezo.m.thirdloginshare.OneKeyLogin;
import com.dorrezo.m.thirdloginshare.QQResponse;
import com.dorrezo.m.thirdloginshare.WeiboAccessTokenKeeper;
import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.db.Account;
import com.dorrezo.reader.events.AccountRefreshEvent;
import com.dorrezo.reader.events.RxBus;
import com.dorrezo.reader.events.UserInfoEvent;
import com.dorrezo.reader.ui.common.BaseCommonActivity;
import com.dorrezo.reader.utils.InputValidation;
import com.dorrezo.reader.utils.Logger;
import com.dorrezo.reader.utils.TextValidator;
import com.dorrezo.reader.utils.TokenManager;
import com.dorrezo.reader.utils.ToastUtil;
import com.dorrezo.reader.utils.UserSession;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func2;

/**
 * 登陆界面
 */
public class LoginActivity extends BaseCommonActivity implements LoginView {

    /**
     * These fields are package-private so the binder in the same package can assign them; they are
     * null before ButterKnife.bind and after unbind.
     */
    @BindView(R.id.iv_login_banner)
    ImageView ivLoginBanner;
    @BindView(R.id.et_mobile)
    EditText etMobile;
    @BindView(R.id.et_image_code)
    EditText etImageCode;
    @BindView(R.id.iv_image_code)
    ImageView ivImageCode;
    @BindView(R.id.ll_image_code)
    LinearLayout llImageCode;
    @BindView(R.id.ll_weibo_login)
    LinearLayout llWeiboLogin;
    @BindView(R.id.ll_weichat_login)
    LinearLayout llWeichatLogin;
    @BindView(R.id.ll_qq_login)
    LinearLayout llQqLogin;
    @BindView(R.id.ll_dorrezo_login)
    LinearLayout llDorrezoLogin;
    @BindView(R.id.btn_mobile_login)
    Button btn_mobile_login;

    /**
     * Created in onCreate; before that, any presenter call here would fail.
     */
    LoginPresenter presenter;

    /**
     * Gates WeChat authorization: onResume sets it to true, and a WeChat click clears it before
     * starting, so a repeated tap does nothing until the screen resumes again.
     */
    boolean weichatLoginReady = false;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate, so context is already assigned while the base class's
        // onCreate runs.
        context = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Binding must come before initValid and the image code request, because both use the
        // bound input and image views.
        ButterKnife.bind(this);
        presenter = new LoginPresenter(this, ApiServiceManager.getInstance());

        initTitleView();
        initValid();
        // Loads the first image code when the screen opens; tapping ivImageCode loads another.
        presenter.loadImageCode();
    }

    @Override
    public void rxSubscription() {
        // Calling super first keeps the base class's subscriptions in place alongside the WeChat
        // one.
        super.rxSubscription();
        //注册事件，处理微信登录的返回操作
        Subscription wechatEvent = RxBus.getInstance().toObservable(1, SendAuth.Resp.class).subscribe(new Action1<SendAuth.Resp>() {
            @Override
            public void call(SendAuth.Resp resp) {
                onAuthResp(resp);
            }

            public void onAuthResp(SendAuth.Resp resp) {
                String code = resp.code;
                showLoadingDialog("正在登录...");
                presenter.loginWithWeichat(code);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onAuthError(throwable);
            }

            public void onAuthError(Throwable throwable) {
                showToast("授权失败");
            }
        });
        // Kept in subscriptionList alongside the base class's other subscriptions.
        subscriptionList.add(wechatEvent);
    }

    private void initTitleView() {
        tvLeftTitle.setText(R.string.login);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs both when the screen first appears and on return from the WeChat app,
        // which re-enables the WeChat button.
        weichatLoginReady = true;//打开 应用 恢复该标志
    }

    /**
     * Built in initValid and read on each mobile login click; both are null until onCreate has
     * run.
     */
    Observable<Boolean> mobileValid, imageCodeValid;

    private void initValid() {
        // The image code only has to be non-empty, while the mobile number must pass the MOBILE
        // check.
        TextValidator imageCodeValidator = new TextValidator(TextValidator.NOT_EMPTY);
        TextValidator mobileValidator = new TextValidator(TextValidator.MOBILE);
        mobileValid = InputValidation.observe(etMobile, mobileValidator);
        imageCodeValid = InputValidation.observe(etImageCode, imageCodeValidator);
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same scrollToFinishActivity path as the title bar's left button.
        scrollToFinishActivity();
    }

    @OnClick({R.id.ib_left_button, R.id.iv_image_code, R.id.btn_mobile_login, R.id.ll_weibo_login, R.id.ll_weichat_login, R.id.ll_qq_login, R.id.ll_dorrezo_login, R.id.iv_login_banner})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_left_button:
                scrollToFinishActivity();
                break;
            case R.id.iv_image_code:
                presenter.loadImageCode();
                break;
            case R.id.ll_weibo_login:
                sinaWeiboLogin();
                break;
            case R.id.ll_weichat_login:
                // Two taps before onResume: the first sees true, clears it and starts
                // authorization, and the second sees false and is ignored.
                if (weichatLoginReady) {
                    weichatLoginReady = false;
                    tencentWeichatLogin();
                }
                break;
            case R.id.ll_qq_login:
                tencentQQLogin();
                break;
            case R.id.ll_dorrezo_login:
                dorrezoAccountLogin();
                break;
            case R.id.btn_mobile_login:
                // combineLatest calls validate only after both validity observables have emitted
                // at least once, pairing the latest value of each.
                Observable.combineLatest(mobileValid, imageCodeValid, new Func2<Boolean, Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean mobileValid, Boolean imageCodeValid) {
                        return validate(mobileValid, imageCodeValid);
                    }

                    public Boolean validate(Boolean mobileValid, Boolean imageCodeValid) {
                        // Mobile is checked first. With both fields invalid, only the mobile field
                        // gets focus and a message; with a valid mobile and empty code, the code
                        // field gets focus and the result is false.
                        if (!mobileValid) {
                            etMobile.requestFocus();
                            showToast(R.string.mobile_is_empty);
                        } else if (!imageCodeValid) {
                            etImageCode.requestFocus();
                            showToast(R.string.image_code_is_empty);
                        }
                        return mobileValid && imageCodeValid;
                    }
                }).subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only a RestError is shown, with focus moved to the image code field; any
                        // other error produces no message.
                        if (e instanceof RestError) {
                            etImageCode.requestFocus();
                            RestError error = (RestError) e;
                            showToast(error.getMessage());
                        }
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        submitLogin(aBoolean);
                    }

                    public void submitLogin(Boolean aBoolean) {
                        // Runs only when both checks passed; both inputs are trimmed before going
                        // to the presenter.
                        if (aBoolean) {
                            showLoadingDialog("正在登录...");
                            presenter.loginWithMobile(etMobile.getText().toString().trim(), etImageCode.getText().toString().trim());
                        }
                    }
                });
                break;
        }
    }

    private void dorrezoAccountLogin() {
        Intent intent = DorrezoAccountLoginActivity.newIntent(context, "");
        // Request code 1001 is shared with showDorrezoLogin. A RESULT_OK for it closes this screen
        // in onActivityResult.
        startActivityForResult(intent, 1001);
    }

    public void setImageCode(Bitmap bitmap) {
        ivImageCode.setImageBitmap(bitmap);
    }

    /**
     * Opens the account login screen pre-filled with the trimmed mobile number; on RESULT_OK,
     * request code 1001 closes this screen.
     */
    public void showDorrezoLogin() {
        showToast(" 该手机号已注册,请登录");
        Intent intent = DorrezoAccountLoginActivity.newIntent(context, etMobile.getText().toString().trim());
        startActivityForResult(intent, 1001);
    }

    /**
     * Request code 1002 is handled in onActivityResult, where RESULT_OK closes this screen.
     */
    public void showMobileReg() {
        showToast(" 验证码已发送");
        Intent intent = MobileRegActivity.newIntent(context, etMobile.getText().toString().trim());
        startActivityForResult(intent, 1002);
    }

    public void sinaWeiboLogin() {
        Logger.getInstance().log("sina weibo login button click!");
        OneKeyLogin.oneKeyAuthorize(this, OneKeyLogin.Platform.SINA_WEIBO, new AuthListener() {
            @Override
            public void onComplete(Bundle bundle) {
                Oauth2AccessToken oauth2AccessToken = Oauth2AccessToken.parseAccessToken(bundle);
                // The stored token is cleared before the new one is written, so only the latest
                // Weibo token is kept.
                if (oauth2AccessToken.isSessionValid()) {
                    // 清空当前 Token
                    WeiboAccessTokenKeeper.clear(context);
                    // 保存 Token
                    WeiboAccessTokenKeeper.writeAccessToken(context, oauth2AccessToken);
                    showToast("授权成功");
                    String uid = oauth2AccessToken.getUid();
                    String weiboToken = oauth2AccessToken.getToken();
                    Logger.getInstance().log("sina weibo authorize success!_uid:" + uid);
                    showLoadingDialog("正在登录...");
                    presenter.loginWithWeibo(weiboToken, uid);
                } else {
                    // With an invalid session, only the returned code is logged and no login
                    // request is made.
                    String code = bundle.getString("code");
                    Logger.getInstance().log("code:" + code);
                }
                // The base onComplete runs in both branches, after the branch's own handling.
                super.onComplete(bundle);
            }

            @Override
            public void onCancel() {
                showToast("取消授权");
                super.onCancel();
            }

            @Override
            public void onWeiboException(WeiboException e) {
                super.onWeiboException(e);
            }
        });
    }

    public void tencentWeichatLogin() {
        // This plain listener has no overrides; the WeChat result arrives through the RxBus
        // subscription made in rxSubscription.
        OneKeyLogin.oneKeyAuthorize(this, OneKeyLogin.Platform.WEICHAT, new AuthListener());
    }

    public void tencentQQLogin() {
        OneKeyLogin.oneKeyAuthorize(this, OneKeyLogin.Platform.QQ, new AuthListener() {
            @Override
            public void onSuccess(Object object) {
                // Any success object that is not a QQResponse is passed to the base onSuccess
                // without starting a login.
                if (object instanceof QQResponse) {
                    QQResponse qqResponse = (QQResponse) object;
                    String openId = qqResponse.getOpenid();//当前用户的openid
                    String accessToken = qqResponse.getAccess_token();
                    Logger.getInstance().log("tencent qq login success!OpenId:" + openId);
                    showLoadingDialog("正在登录...");
                    presenter.loginWithQq(accessToken, openId);
                }
                super.onSuccess(object);
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK for 1001 or 1002 closes the screen. Every other result, including non-OK
        // results for those two codes, is passed to both the Weibo and the QQ callback.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            //朱郎账户登录
            finish();
        } else if (requestCode == 1002 && resultCode == RESULT_OK) {
            //手机号_验证码_注册
            finish();
        } else {
            //新浪微博授权结果回调
            OneKeyLogin.weiboAuthorizeCallBack(requestCode, resultCode, data);
            //腾讯qq授权登录结果回调
            OneKeyLogin.qqAuthorizeCallBack(requestCode, resultCode, data, new AuthListener() {
                @Override
                public void onSuccess(Object value) {
                    super.onSuccess(value);
                }

                @Override
                public void onError(Exception e) {
                    super.onError(e);
                }
            });
        }
    }


    public void loginSuccess(User user) {
        // The token and session are updated before the account rows, and the loading dialog is
        // dismissed before the account work.
        TokenManager.saveToken(user.getToken());
        UserSession.refreshSession();
        pdDismisLoadingDialog();
        Logger.getInstance().log(user.toString());
        Account account = Account.fromUser(user, 1L);
        // The delete must come before the insert; in the other order the new account would also be
        // removed, leaving no stored account.
        Account.deleteAll();
        Account.insert(account);
        // Reads back the current account after the insert, for the log line below.
        Account loginUser = Account.queryLoggedIn().get(0);
        List<Account> allUser = Account.queryAll();
        for (Account user1 : allUser) {
            Logger.getInstance().log("所有用户:" + user1.toString());
        }
        Logger.getInstance().log("当前登录用户:" + loginUser.toString());
        // Both events are posted before the screen closes, for any subscribers to user info or
        // account changes.
        RxBus.getInstance().post(new UserInfoEvent());
        RxBus.getInstance().post(new AccountRefreshEvent());
        // RESULT_OK lets the screen that opened this one for a result see that login succeeded.
        setResult(RESULT_OK);
        scrollToFinishActivity();
    }

    public void loginError() {
        // Only dismisses the loading dialog; any message is left to other code.
        pdDismisLoadingDialog();
    }

    public void smsCodeError(String message) {
        // Shows the given message as it is, through ToastUtil rather than showToast.
        ToastUtil.getInstance().show(message);
    }

    @Override
    public String getPageName() {
        return "登录";
    }
}
