/*
 * Collects an account and password, checks that both are non-empty, and asks a presenter to log
 * in. onCreate must bind the views before it builds the validation streams and fills the account
 * field, because both steps read the bound EditTexts. A tap on the login button combines the
 * latest validity of both fields; when both pass, a loading dialog shows and the trimmed texts go
 * to the presenter. loginSuccess then stores the token, replaces the stored account with the new
 * user, posts refresh events and finishes with RESULT_OK; dorrezoAccountLoginError only closes the
 * dialog and shows any message.
 */
package com.dorrezo.reader.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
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
import rx.functions.Func2;

public class DorrezoAccountLoginActivity extends BaseCommonActivity implements LoginView {
    @BindView(R.id.et_dorrezo_account)
    EditText etDorrezoAccount;
    @BindView(R.id.et_dorrezo_psw)
    EditText etDorrezoPsw;
    @BindView(R.id.btn_dorrezo_account_login)
    Button btnDorrezoAccountLogin;
    AccountLoginPresenter presenter;

    Observable<Boolean> accountValid;
    Observable<Boolean> pswValid;

    /**
     * The extra key "mobile" must match the one fillAccountFromIntent reads, or the account field
     * stays empty.
     */
    public static Intent newIntent(Context fromContext, String mobile) {
        Intent intent = new Intent(fromContext, DorrezoAccountLoginActivity.class);
        intent.putExtra("mobile", mobile);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Assigned before super.onCreate runs, so context is already set while the base onCreate
        // executes.
        context = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dorrezo_account_login);
        presenter = new AccountLoginPresenter(this, ApiServiceManager.getInstance());
        // Must come after setContentView, since binding looks views up in the inflated layout, and
        // before the steps below that use those fields.
        ButterKnife.bind(this);
        setupTitle();


        bindInputObservables();

        fillAccountFromIntent();
    }

    @Override
    public String getPageName() {
        return "示例账号登录";
    }

    private void setupTitle() {
        tvLeftTitle.setText(R.string.login);
    }

    private void fillAccountFromIntent() {
        Intent intent = getIntent();
        // With no intent or no "mobile" extra the field is left as the layout defines it.
        if (intent != null && intent.hasExtra("mobile")) {
            etDorrezoAccount.setText(intent.getStringExtra("mobile"));
        }
    }

    private void bindInputObservables() {
        // One validator is shared by both fields, since each only has to be non-empty.
        TextValidator textValidator = new TextValidator(TextValidator.NOT_EMPTY);
        accountValid = InputValidation.observe(etDorrezoAccount, textValidator);
        pswValid = InputValidation.observe(etDorrezoPsw, textValidator);
    }

    @OnClick(R.id.btn_dorrezo_account_login)
    public void onClick() {
        // Each tap subscribes anew, and the combiner runs for every pair of latest values the two
        // validity streams give.
        Observable.combineLatest(accountValid, pswValid, new Func2<Boolean, Boolean, Boolean>() {
            @Override
            public Boolean call(Boolean accountValid, Boolean pswValid) {
                // Only the first failing field gets focus and a toast: with both fields empty,
                // just the account error shows, and the result is false.
                if (!accountValid) {
                    etDorrezoAccount.requestFocus();
                    showToast(R.string.account_input_error);
                } else if (!pswValid) {
                    etDorrezoPsw.requestFocus();
                    showToast(R.string.psw_is_empty);
                }
                return accountValid && pswValid;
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
                // The texts are trimmed, so an account typed as " bob " is sent as "bob".
                if (valid) {
                    showLoadingDialog("正在登录...");
                    presenter.login(
                            etDorrezoAccount.getText().toString().trim(),
                            etDorrezoPsw.getText().toString().trim());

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
        // Posted before the screen closes, so listeners elsewhere can refresh their user data.
        RxBus.getInstance().post(new AccountRefreshEvent());

        // RESULT_OK lets the caller tell a completed login from a back press, which finishes
        // without setting a result.
        setResult(RESULT_OK);
        scrollToFinishActivity();
    }


    @Override
    public void onBackPressed() {
        // Back closes through the same animated path as the header button instead of the default
        // finish.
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

    public void dorrezoAccountLoginError(String msg) {
        pdDismisLoadingDialog();
        // A null or empty message closes the dialog without a toast.
        if (!TextUtils.isEmpty(msg)) {
            showToast(msg);
        }

    }
}
