/*
 * Draws the signed-in reader's profile screen and routes taps made on it. onCreateView fills the
 * bound view fields through ButterKnife. onActivityCreated then creates the ProfilePresenter and
 * draws the screen from UserSession through refreshUserInfo. initData subscribes to RxBus events
 * that redraw the message badge, reload the profile and sign flag, refresh or log out the user,
 * and retry login when the network comes back. In onClick, seven of the eleven bound ids post a
 * LoginRequiredEvent when no one is logged in, and the subscription for that event answers by
 * calling logout(), which ends with a new presenter login request.
 */
package com.dorrezo.reader.ui.profile;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.igexin.sdk.PushManager;
import com.kong.app.book.R;
import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.events.AccountRefreshEvent;
import com.dorrezo.reader.events.BottomBarEvent;
import com.dorrezo.reader.events.LoginRequiredEvent;
import com.dorrezo.reader.events.MsgCountEvent;
import com.dorrezo.reader.events.NetworkStateEvent;
import com.dorrezo.reader.events.RxBus;
import com.dorrezo.reader.events.UserInfoEvent;
import com.dorrezo.reader.ui.about.AboutActivity;
import com.dorrezo.reader.ui.autobuy.AutoBuyListActivity;
import com.dorrezo.reader.ui.common.BaseFragment;
import com.dorrezo.reader.ui.feedback.ActivityMyFeedbackActivity;
import com.dorrezo.reader.ui.login.LoginActivity;
import com.dorrezo.reader.ui.msg.MessageCenterActivity;
import com.dorrezo.reader.ui.read.popup.AlertDialogHelper;
import com.dorrezo.reader.ui.webstore.BookStoreNavigator;
import com.dorrezo.reader.ui.webstore.BookStoreWebPageActivity;
import com.dorrezo.reader.utils.AppUtils;
import com.dorrezo.reader.utils.BitmapUtils;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.ImageLoader;
import com.dorrezo.reader.utils.Logger;
import com.dorrezo.reader.utils.NetworkUtils.UrlConstants;
import com.dorrezo.reader.utils.PocketUtils;
import com.dorrezo.reader.utils.PrefsUtil;
import com.dorrezo.reader.utils.UserSession;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

import rx.Subscription;
import rx.functions.Action1;

public class ProfileFragment extends BaseFragment {

    @BindView(R.id.tv_user_id)
    TextView tvUserId;
    @BindView(R.id.btnReg)
    Button btnReg;
    @BindView(R.id.tv_sign_flag)
    TextView tvSignStatus;
    @BindView(R.id.tv_go_sign)
    TextView tvGoSign;
    @BindView(R.id.tv_balance)
    TextView tvBalance;
    @BindView(R.id.tv_sub_balance)
    TextView tvSubBalance;
    @BindView(R.id.ivPhoto)
    ImageView ivPhoto;
    @BindView(R.id.tv_nick_name)
    TextView tvNickName;
    @BindView(R.id.tv_device_login)
    TextView tvDeviceLogin;
    @BindView(R.id.rlTop)
    RelativeLayout rlTop;
    @BindView(R.id.tvMsgCount)
    TextView tvMsgCount;
    @BindView(R.id.ll_msg)
    LinearLayout llMsg;
    @BindView(R.id.tv_go_recharge)
    TextView tvGoRecharge;
    @BindView(R.id.ll_recharge_record)
    LinearLayout llRechargeRecord;
    @BindView(R.id.ll_auto_buy)
    LinearLayout llAutoBuy;
    @BindView(R.id.ll_feedback)
    LinearLayout llFeedback;
    @BindView(R.id.ll_about)
    LinearLayout llAbout;
    @BindView(R.id.ll_store_tab)
    LinearLayout llStoreTab;
    @BindView(R.id.tv_center_title)
    TextView tvCenterTitle;
    @BindView(R.id.tv_search)
    TextView tvSearch;
    @BindView(R.id.ll_chang)
    LinearLayout llChang;
    @BindView(R.id.ll_change_container)
    LinearLayout llChangeContainer;

    /**
     * Set to the host activity in onActivityCreated. Click handlers, the network handler and the
     * account dialog all use this field rather than calling getActivity() again.
     */
    Context context;
    /**
     * Holds the time of the last accepted rlTop tap and stays 0 until then. The rlTop case of
     * onClick is the only code that reads or writes it.
     */
    long lastClickTime;
    Dialog changeAccountDialog;
    /**
     * Stays null until onActivityCreated runs. The btnReg click, logout() and the network handler
     * all call it.
     */
    ProfilePresenter presenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, the layout_* attributes on the inflated root are ignored, and the
        // view is not attached by the inflater.
        View root = inflater.inflate(R.layout.fragment_profile_new, null);
        ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        // The header views shared with other screens are adjusted here: the store tab and search
        // are hidden, and the title is fixed.
        llStoreTab.setVisibility(View.GONE);
        tvSearch.setVisibility(View.GONE);
        tvCenterTitle.setText("个人中心");
        presenter = new ProfilePresenter(this, ApiServiceManager.getInstance());
        refreshUserInfo();
        // This class checks the account-switch flag only at this point, so the container's
        // visibility does not follow later changes to it.
        updateChangeContainerVisibility();
    }

    private void updateChangeContainerVisibility() {
        boolean enabled = AppUtils.isAccountSwitchEnabled();
        llChangeContainer.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public String getPageName() {
        return super.getPageName();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Redraws the header from UserSession. onActivityCreated, a UserInfoEvent, logout() and
     * resetLoginView() all call it.
     */
    public void refreshUserInfo() {
        if (UserSession.isLoggedIn(getActivity())) {
            broadcastClientId();
            a.a.a.c.a().a(UserSession.getUserId());
            updateCrashlyticsUser();
            refreshMsgCount();
            loadAvatar();
            User user = UserSession.getUser();
            // A user whose deviceOnly value is 1 sees the device-login label. Any other value
            // hides it.
            if (user.getDeviceOnly() == 1) tvDeviceLogin.setVisibility(View.VISIBLE);
            else tvDeviceLogin.setVisibility(View.GONE);
            tvNickName.setText(user.getNickName());
            tvUserId.setText(String.valueOf(user.getUserId()));
            btnReg.setVisibility(View.GONE);

            // Only the logged-in branch sets the id and balances to visible. The logged-out branch
            // leaves their visibility unchanged and writes "0" to both balances.
            tvUserId.setVisibility(View.VISIBLE);
            tvBalance.setVisibility(View.VISIBLE);
            tvSubBalance.setVisibility(View.VISIBLE);
            tvBalance.setText(user.getBalance());
            tvSubBalance.setText(user.getSubBalance());
        } else {
            // Without a session, the launcher icon, run through BitmapUtils.processBitmap, stands
            // in for the avatar.
            ivPhoto.setImageBitmap(BitmapUtils.processBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher)));
            tvNickName.setText(getResources().getString(R.string.default_nick_name));
            tvUserId.setText("");
            btnReg.setVisibility(View.VISIBLE);
            tvDeviceLogin.setVisibility(View.GONE);
            tvBalance.setText("0");
            tvSubBalance.setText("0");
        }
    }

    /**
     * Sends the push client id to a broadcast receiver, but only when PushManager has already
     * issued a non-empty id. Otherwise the broadcast is skipped and a log line is written instead.
     */
    private void broadcastClientId() {
        String clientid = PushManager.getInstance().getClientid(App.getInstance().getApplicationContext());
        if (!TextUtils.isEmpty(clientid)) {
            Logger.getInstance().log("push----clientId 不为空");
            // The intent action and the integer action code are passed on exactly as written.
            Intent intent = new Intent("com.igexin.sdk.action.5wqO77Aoh77zwOHITUX1r8");
            Bundle bundle = new Bundle();
            bundle.putInt("action", 10002);
            bundle.putString("clientid", clientid);
            intent.putExtras(bundle);
            getActivity().sendBroadcast(intent);
        } else {
            Logger.getInstance().log("push----clientId 为空暂时不发送");
        }
    }

    private void updateCrashlyticsUser() {
        // When that check is false, Fabric is started with only the Crashlytics kit and debuggable
        // off, before the user fields below are set.
        if (!Fabric.j())
            Fabric.with(new Fabric.Builder(getActivity())
                    .kits(new Kit[]{new Crashlytics()})
                    .debuggable(false).build());
        // All three values stay empty strings unless the session check passes, in which case they
        // are taken from the current User.
        String userId = "";
        String mobileNum = "";
        String userName = "";
        if (UserSession.isLoggedIn(App.getInstance().getApplicationContext())) {
            userId = String.valueOf(UserSession.getUser().getUserId());
            mobileNum = String.valueOf(UserSession.getUser().getMobileNum());
            userName = String.valueOf(UserSession.getUser().getUserName());
        }
        Crashlytics.setUserIdentifier(userId);
        Crashlytics.setUserEmail(mobileNum);
        Crashlytics.setUserName(userName);
    }

    /**
     * The unread count is stored per user under userId + "msgAlertCount" and defaults to 0. For
     * example, user id "41" reads "41msgAlertCount". A count of 0 hides the badge.
     */
    private void refreshMsgCount() {
        int count = PrefsUtil.get(App.getInstance().getApplicationContext(), UserSession.getUserId() + "msgAlertCount", 0);
        // For example, a count of 3 sets the text "3个新消息".
        if (count != 0) {
            tvMsgCount.setVisibility(View.VISIBLE);
            tvMsgCount.setText(count + "个新消息");
        } else {
            tvMsgCount.setVisibility(View.GONE);
            tvMsgCount.setText("");
        }
    }

    /**
     * Does nothing when there is no user. Otherwise it passes the launcher icon for both drawable
     * arguments of the image load.
     */
    private void loadAvatar() {
        User user = UserSession.getUser();
        if (user != null) {
            ImageLoader.loadUrl(getActivity(), user.getAvatarUrl(), ivPhoto, R.mipmap.ic_launcher, R.mipmap.ic_launcher);
        }
    }

    /**
     * Registers five RxBus handlers and adds each Subscription to the inherited subscriptions
     * collection.
     */
    @Override
    protected void initData() {
        super.initData();
        Subscription msgCountSubscription = RxBus.getInstance().toObservable(1, MsgCountEvent.class).subscribe(new Action1<MsgCountEvent>() {
            @Override
            public void call(MsgCountEvent event) {
                // Uses the same badge rule as refreshMsgCount, but takes the count from the event
                // instead of from preferences.
                if (event.getCount() != 0) {
                    tvMsgCount.setVisibility(View.VISIBLE);
                    tvMsgCount.setText(event.getCount() + "个新消息");
                } else {
                    tvMsgCount.setVisibility(View.GONE);
                    tvMsgCount.setText("");
                }
            }
        });
        subscriptions.add(msgCountSubscription);

        Subscription bottomBarSubscription = RxBus.getInstance().toObservable(1, BottomBarEvent.class).subscribe(new Action1<BottomBarEvent>() {
            @Override
            public void call(BottomBarEvent bottomBarEvent) {
                // Only a BottomBarEvent with index 3 reloads the profile and the sign flag. Events
                // with any other index are ignored.
                if (bottomBarEvent.getIndex() == 3) {
                    loadRemoteProfile();
                    String currentDate = AppUtils.getToday();
                    String lastDate = PrefsUtil.get(getActivity(), "sign_date" + UserSession.getUserId(), "");
                    Logger.getInstance().log("sign_date" + UserSession.getUserId() + "=" + lastDate + ";curr:" + currentDate);
                    // The flag shows whenever this user's stored sign date differs from
                    // AppUtils.getToday(). The key is per user: "sign_date" + userId.
                    if (!lastDate.equals(currentDate)) {
                        tvSignStatus.setVisibility(View.VISIBLE);
                    } else {
                        tvSignStatus.setVisibility(View.GONE);
                    }
                }
            }
        });
        subscriptions.add(bottomBarSubscription);

        Subscription userInfoSubscription = RxBus.getInstance().toObservable(1, UserInfoEvent.class).subscribe(new Action1<UserInfoEvent>() {
            @Override
            public void call(UserInfoEvent event) {
                // logout() both posts this event and calls refreshUserInfo directly, so a logout
                // can redraw the header twice.
                refreshUserInfo();
            }
        });
        subscriptions.add(userInfoSubscription);

        Subscription login = RxBus.getInstance().toObservable(1, LoginRequiredEvent.class).subscribe(new Action1<LoginRequiredEvent>() {
            @Override
            public void call(LoginRequiredEvent event) {
                // Every gated tap in onClick made while logged out ends up here.
                logout();
            }
        });
        subscriptions.add(login);
        Subscription networkSubscription = RxBus.getInstance().toObservable(1, NetworkStateEvent.class)
                .subscribe(new Action1<NetworkStateEvent>() {
                    @Override
                    public void call(NetworkStateEvent event) {
                        // Automatic login starts only when the connection is back and no session
                        // exists. A disconnect event, or one arriving while someone is logged in,
                        // does nothing.
                        if (event.connected && !UserSession.isLoggedIn(context)) {
                            Logger.getInstance().log("网络恢复连接，用户未登录，开始自动登录");
                            presenter.requestLogin();
                        }
                    }
                });
        subscriptions.add(networkSubscription);
    }

    private void loadRemoteProfile() {
        if (UserSession.isLoggedIn(getActivity())) {
            presenter.loadProfile();
        }
    }

    /**
     * ivPhoto is bound to this method but has no case in the switch, so tapping it does nothing.
     */
    @OnClick({R.id.ivPhoto, R.id.rlTop, R.id.btnReg, R.id.tv_go_recharge, R.id.tv_go_sign, R.id.ll_chang, R.id.ll_msg,
            R.id.ll_recharge_record, R.id.ll_auto_buy, R.id.ll_feedback, R.id.ll_about})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlTop://用户登录信息
                // For example, an accepted tap at 5000 ms stores 5000. A tap at 5800 is dropped,
                // since the gap of 800 is under 1000, and a tap at 6100 is accepted.
                if (System.currentTimeMillis() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                // When logged out, the tap only updates lastClickTime.
                if (UserSession.isLoggedIn(context)) {//账号切换
                    if (UserSession.getUser().getDeviceOnly() == 1) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        startActivity(intent);
                    } else {
                        showChangeAccountDialog();
                    }
                }
                break;
            case R.id.btnReg://登录
                presenter.requestLogin();
                break;
            case R.id.tv_go_recharge://账号充值
                if (UserSession.isLoggedIn(context)) {
                    // A device-only user sees the alert once. The flag is set to true before the
                    // dialog shows, so the next tap opens recharge. The key has no user id in it,
                    // so one flag covers every account on the device.
                    if (UserSession.getUser().getDeviceOnly() == 1 && !PrefsUtil.get(context, "isRechargeAlert", false)) {
                        PrefsUtil.put(context, "isRechargeAlert", true);
                        AlertDialogHelper.getInstance().show(context, false);
                    } else {
                        startActivity(BookStoreNavigator.getInstance().getRechargeIntent(context));
                    }
                } else {
                    RxBus.getInstance().post(new LoginRequiredEvent());
                }
                break;
            case R.id.tv_go_sign://我要签到
                if (UserSession.isLoggedIn(context)) {
                    // Uses the same one-time alert rule as recharge, but with its own isSignAlert
                    // flag and true passed to show.
                    if (UserSession.getUser().getDeviceOnly() == 1 && !PrefsUtil.get(context, "isSignAlert", false)) {
                        PrefsUtil.put(context, "isSignAlert", true);
                        AlertDialogHelper.getInstance().show(context, true);
                    } else {
                        startActivity(BookStoreNavigator.getInstance().getSignIntent(context));
                    }
                } else {
                    RxBus.getInstance().post(new LoginRequiredEvent());
                }
                break;
            case R.id.ll_chang:
                if (!UserSession.isLoggedIn(context)) {
                    RxBus.getInstance().post(new LoginRequiredEvent());
                    return;
                }
                String pocketId = PocketUtils.getPocketId(context);
                String pocketKey = PocketUtils.getPocketKey(context);
                // For example, with deviceOnly 1, pocketId "p7" and an empty key, the URL is
                // accountUrl + "deviceOnly=1&pocketId=p7". Empty values are simply left out.
                String accountUrl = UrlConstants.accountUrl + "deviceOnly=" + UserSession.getUser().getDeviceOnly();
                if (!TextUtils.isEmpty(pocketId)) {
                    accountUrl += ("&pocketId=" + pocketId);
                }
                if (!TextUtils.isEmpty(pocketKey)) {
                    accountUrl += ("&pocketKey=" + pocketKey);
                }
                // the pocket key is masked before logging
                Logger.getInstance().log(TextUtils.isEmpty(pocketKey) ? accountUrl : accountUrl.replace(pocketKey, "***"));
                startActivity(BookStoreWebPageActivity.newIntent(context, accountUrl));
                break;
            case R.id.ll_msg://消息中心
                if (!UserSession.isLoggedIn(context)) {
                    RxBus.getInstance().post(new LoginRequiredEvent());
                    return;
                }
                clearMsgCount();
                startActivity(new Intent(context, MessageCenterActivity.class));
                break;
            case R.id.ll_recharge_record://充值记录
                if (!UserSession.isLoggedIn(context)) {
                    RxBus.getInstance().post(new LoginRequiredEvent());
                    return;
                }
                startActivity(BookStoreWebPageActivity.newIntent(context, UrlConstants.rechargeRecordUrl));
                break;
            case R.id.ll_auto_buy://自动购买
                // Unlike its neighbours, this entry opens without checking for a session.
                startActivity(new Intent(context, AutoBuyListActivity.class));
                break;
            case R.id.ll_feedback://意见反馈
                if (!UserSession.isLoggedIn(context)) {
                    RxBus.getInstance().post(new LoginRequiredEvent());
                    return;
                }
                startActivity(new Intent(context, ActivityMyFeedbackActivity.class));
                break;
            case R.id.ll_about://关于
                if (!UserSession.isLoggedIn(context)) {
                    RxBus.getInstance().post(new LoginRequiredEvent());
                    return;
                }
                startActivity(new Intent(context, AboutActivity.class));
                break;
        }
    }

    /**
     * The dialog is built on the first call and then reused. It keeps the context that was current
     * when it was built.
     */
    private void showChangeAccountDialog() {
        if (changeAccountDialog == null) {
            createChangeAccountDialog();
        }
        changeAccountDialog.show();
    }

    /**
     * The session is cleared first, so the redraw and the login request that follow both see a
     * logged-out state.
     */
    public void logout() {
        UserSession.logout();
        RxBus.getInstance().post(new UserInfoEvent());
        RxBus.getInstance().post(new AccountRefreshEvent());
        clearMsgCount();
        refreshUserInfo();
        presenter.requestLogin();
    }

    private void createChangeAccountDialog() {
        // Builds the account dialog with two buttons. Each button dismisses the dialog before it
        // acts: one opens LoginActivity, and the other calls logout().
        changeAccountDialog = new Dialog(context, R.style.bookShelfDialog);
        LinearLayout root = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_change_account, null);
        Button btnChangeAccount = (Button) root.findViewById(R.id.btn_change_account);
        Button btnLogout = (Button) root.findViewById(R.id.btn_logout);
        btnChangeAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeAccountDialog.dismiss();
                Intent intent = new Intent(context, LoginActivity.class);
                startActivity(intent);
            }
        });
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeAccountDialog.dismiss();
                logout();
            }
        });
        // A minimum width larger than any screen makes the content ask for the full width the
        // window allows.
        root.setMinimumWidth(10000);
        WindowManager.LayoutParams lp = changeAccountDialog.getWindow().getAttributes();
        lp.x = 0;
        lp.y = -1000;
        lp.gravity = Gravity.BOTTOM;
        // The changed attributes take effect only through this call, which pins the window to the
        // bottom with the offsets set above.
        changeAccountDialog.onWindowAttributesChanged(lp);
        changeAccountDialog.setCanceledOnTouchOutside(true);
        changeAccountDialog.setContentView(root);
    }


    /**
     * Writes 0 under the current user's count key, then posts a zero MsgCountEvent, which the
     * initData handler treats as a signal to hide the badge.
     */
    private void clearMsgCount() {
        PrefsUtil.put(App.getInstance().getApplicationContext(), UserSession.getUserId() + "msgAlertCount", 0);
        MsgCountEvent event = new MsgCountEvent();
        event.setCount(0);
        RxBus.getInstance().post(event);
    }

    /**
     * refreshUserInfo then sets btnReg again, hiding it when logged in and showing it when not, so
     * the hide here only lasts while a session exists.
     */
    public void resetLoginView() {
        FileUtils fd = new FileUtils();
        fd.clearCache();
        btnReg.setVisibility(View.GONE);
        refreshUserInfo();
    }
}
