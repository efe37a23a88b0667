/*
 * Collects a mobile number, an SMS code and a password typed twice, validates them, and asks a
 * presenter to register. onCreate binds the views before building the four validity streams and
 * pre-filling the mobile field, since both read the bound EditTexts. A tap on the register button
 * combines the latest validity of the four fields with a check that the two passwords match; only
 * when every check passes does a loading dialog show and the trimmed mobile, code and first
 * password go to the presenter. loginSuccess stores the token, replaces the stored account, posts
 * refresh events and finishes with RESULT_OK, while loginError only closes the dialog.
 */
package com.dorrezo.reader.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.List;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kong.app.book.R;
import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.db.Account;
import com.dorrezo.reader.events.RxBus;
import com.dorrezo.reader.events.AccountRefreshEvent;
import com.dorrezo.reader.events.UserInfoEvent;
import com.dorrezo.reader.ui.common.BaseCommonActivity;
import com.dorrezo.reader.utils.Logger;
import com.dorrezo.reader.utils.InputValidation;
import com.dorrezo.reader.utils.TextValidator;
import com.dorrezo.reader.utils.TokenManager;
import com.dorrezo.reader.utils.UserSession;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func4;

public class MobileRegActivity extends BaseCommonActivity implements LoginView {
    @BindView(R.id.et_reg_mobile)
    EditText etRegMobile;
    @BindView(R.id.et_reg_sms_code)
    EditText etRegSmsCode;
    @BindView(R.id.et_reg_psw1)
    EditText etRegPsw1;
    @BindView(R.id.et_reg_psw2)
    EditText etRegPsw2;
    @BindView(R.id.btn_reg_mobile)
    Button btnRegMobile;
    MobileRegPresenter presenter;

    Observable<Boolean> mobileValid;
    Observable<Boolean> smsCodeValid;
    Observable<Boolean> psw1Valid;
    Observable<Boolean> psw2Valid;

    /**
     * The extra key "mobile" must match the one fillMobileFromIntent reads, or the mobile field
     * stays empty.
     */
    public static Intent newIntent(Context fromContext, String mobile) {
        Intent intent = new Intent(fromContext, MobileRegActivity.class);
        intent.putExtra("mobile", mobile);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Assigned before super.onCreate runs, so context is already set while the base onCreate
        // executes.
        context = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_reg);
        presenter = new MobileRegPresenter(this, ApiServiceManager.getInstance());
        // Must come after setContentView, since binding looks views up in the inflated layout, and
        // before the steps below that use those fields.
        ButterKnife.bind(this);
        setupTitle();

        bindInputObservables();


        fillMobileFromIntent();
    }

    @Override
    public String getPageName() {
        return "注册";
    }

    private void setupTitle() {
        tvLeftTitle.setText(R.string.reg);
    }

    private void fillMobileFromIntent() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("mobile")) {
            etRegMobile.setText(intent.getStringExtra("mobile"));
        }
    }

    private void bindInputObservables() {
        TextValidator textValidator = new TextValidator(TextValidator.NOT_EMPTY);
        // The mobile field gets its own MOBILE rule; the other three fields only need non-empty
        // text.
        TextValidator mobileValidator = new TextValidator(TextValidator.MOBILE);

        mobileValid = InputValidation.observe(etRegMobile, mobileValidator);
        smsCodeValid = InputValidation.observe(etRegSmsCode, textValidator);
        psw1Valid = InputValidation.observe(etRegPsw1, textValidator);
        psw2Valid = InputValidation.observe(etRegPsw2, textValidator);
    }

    @OnClick(R.id.btn_reg_mobile)
    public void onClick() {
        // combineLatest emits once, when all four sources have given the fields' validity as
        // they are at the tap.
        Observable.combineLatest(mobileValid, smsCodeValid, psw1Valid, psw2Valid, new Func4<Boolean, Boolean, Boolean, Boolean, Boolean>() {
            @Override
            public Boolean call(Boolean mobileValid, Boolean smsCodeValid, Boolean psw1Valid, Boolean psw2Valid) {
                // The if/else chain gives focus and a toast to the first failing field only, in
                // screen order: mobile, SMS code, first password, second password.
                if (!mobileValid) {
                    etRegMobile.requestFocus();
                    showToast(R.string.mobile_is_empty);
                } else if (!smsCodeValid) {
                    etRegSmsCode.requestFocus();
                    showToast(R.string.sms_code_is_empty);
                } else if (!psw1Valid) {
                    etRegPsw1.requestFocus();
                    showToast(R.string.psw_is_empty);
                } else if (!psw2Valid) {
                    etRegPsw2.requestFocus();
                    showToast(R.string.psw_is_empty);
                }

                // The equality check runs even if an earlier field failed: with an invalid mobile
                // and passwords "abc" and "abd", two toasts show and focus ends on the first
                // password.
                boolean pswEquals = etRegPsw1.getText().toString().trim().equals(etRegPsw2.getText().toString().trim());
                // Both sides are trimmed first, so "abc " and "abc" count as equal.
                if (!pswEquals) {
                    etRegPsw1.requestFocus();
                    showToast(R.string.psw_is_not_equals);
                }
                // All five conditions must hold; one failure makes the result false and nothing is
                // sent.
                return mobileValid && smsCodeValid && psw1Valid && psw2Valid && pswEquals;
            }
        }).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Boolean valid) {
                if (valid) {
                    showLoadingDialog("正在注册...");
                    // Only the first password is sent, since the check above has already made it
                    // equal to the second after trimming.
                    presenter.register(
                            etRegMobile.getText().toString().trim(),
                            etRegSmsCode.getText().toString().trim(),
                            etRegPsw1.getText().toString().trim());
                }
            }
        });
    }

    /**
     * Steps run in order: token and session first, then the dialog closes, the stored account is
     * replaced, events are posted and the screen finishes.
     */
    public void loginSuccess(User user) {
        //保存token
        TokenManager.saveToken(user.getToken());
        //重置用户信息
        UserSession.refreshSession();
        pdDismisLoadingDialog();
        Logger.getInstance().log(user.toString());

        //重置数据
        Account account = Account.fromUser(user, 1L);
        // The delete runs before the insert; in the other order the new account would be cleared
        // along with the old ones.
        Account.deleteAll();

        //保存当前用户
        Account.insert(account);

        List<Account> userList = Account.queryLoggedIn();
        // get(0) throws IndexOutOfBoundsException if the query returns no rows.
        Account currentUser = userList.get(0);
        //debug
        List<Account> allUser = Account.queryAll();
        // Only writes every stored account to the log; stored data is not changed.
        for (Account temp : allUser) {
            Logger.getInstance().log("所有用户:" + temp.toString());
        }

        Logger.getInstance().log("当前登录用户:" + currentUser.toString());


        //send notification event
        RxBus.getInstance().post(new UserInfoEvent());
        // Posted before finishing so listeners elsewhere refresh their user data, and RESULT_OK
        // then tells the caller registration succeeded.
        RxBus.getInstance().post(new AccountRefreshEvent());
        setResult(RESULT_OK);
        scrollToFinishActivity();
    }

    @Override
    public void onBackPressed() {
        // Back closes through the same animated path as the header button, leaving the result
        // unset.
        scrollToFinishActivity();
    }

    @OnClick(R.id.ib_left_button)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_left_button:
                scrollToFinishActivity();
                break;
            default:
                break;
        }
    }

    public void loginError() {
        // Only the loading dialog closes; the form keeps its input so the user can retry.
        pdDismisLoadingDialog();
    }
}
