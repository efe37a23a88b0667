/*
 * Shows and edits reading preferences: a screen-off time chosen from four buttons, two on/off
 * switches, a mark style chosen from five rows, and an auto-buy row for one book. onCreate binds
 * the views and reads bookId and the auto-buy flag from the Intent. applyStoredSettings then loads
 * each value through PrefsUtil and draws the matching button states. onClick changes the in-memory
 * field, redraws, and writes the new value back at once. Screen-time choices need write-settings
 * permission, and without it a dialog leads to the system page. Cancelling auto-buy shows a
 * loading dialog that the public cancleAutoBuy callbacks close.
 */
package com.dorrezo.reader.ui.read;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kong.app.book.R;
import com.dorrezo.reader.ui.common.BaseCommonActivity;
import com.dorrezo.reader.utils.AppUtils;
import com.dorrezo.reader.utils.PrefsUtil;

public class ReadPageSettingActivity extends BaseCommonActivity {

    /**
     * Request code passed to startActivityForResult when the system write-settings page is opened
     * from the permission dialog.
     */
    int writeSettingRequestCode = 202;
    @BindView(R.id.btnAutoBuy)
    Button btnAutoBuy;
    @BindView(R.id.rlAutoBuy)
    RelativeLayout rlAutoBuy;
    @BindView(R.id.btnScreenTurn)
    Button btnScreenTurn;
    @BindView(R.id.btnAudioTurn)
    Button btnAudioTurn;
    @BindView(R.id.btnTimeSys)
    Button btnTimeSys;
    @BindView(R.id.btnTimeFive)
    Button btnTimeFive;
    @BindView(R.id.btnTimeThirty)
    Button btnTimeThirty;
    @BindView(R.id.btnTimeForever)
    Button btnTimeForever;
    @BindView(R.id.ivStyle1)
    ImageView ivStyle1;
    @BindView(R.id.llStyle1)
    LinearLayout llStyle1;
    @BindView(R.id.ivStyle2)
    ImageView ivStyle2;
    @BindView(R.id.llStyle2)
    LinearLayout llStyle2;
    @BindView(R.id.ivStyle3)
    ImageView ivStyle3;
    @BindView(R.id.llStyle3)
    LinearLayout llStyle3;
    @BindView(R.id.ivStyle4)
    ImageView ivStyle4;
    @BindView(R.id.llStyle4)
    LinearLayout llStyle4;
    @BindView(R.id.ivStyle5)
    ImageView ivStyle5;
    @BindView(R.id.llStyle5)
    LinearLayout llStyle5;
    /**
     * On each of these lines only the default is initialized. The live fields start at Java's zero
     * or false and get their values in applyStoredSettings, which passes these defaults to
     * PrefsUtil.get.
     */
    int screenOffTime, defaultScreenOffTime = 0;
    boolean audioKeyEnabled, defaultAudioKeyEnabled = true;
    boolean touchPageDown, defaultTouchPageDown = false;
    int markStyle, defaultMarkStyle = 1;

    Dialog settingDialog;

    /**
     * bookId and autoBuyEnabled come from the launching Intent, and bookId is handed to
     * AutoBuyHelper for both the check and the cancel.
     */
    String bookId;
    boolean autoBuyEnabled;
    AutoBuyHelper autoBuyHelper;

    /**
     * The extra keys written here must match the ones loadIntentExtras reads. An Intent built
     * without them yields a null bookId and autoBuyEnabled false.
     */
    public static Intent newIntent(Context context, String bookId, boolean isAutoBuyEnabled) {
        Intent intent = new Intent(context, ReadPageSettingActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("autoBuy", isAutoBuyEnabled);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters here. The layout must be set before ButterKnife.bind, and context, the
        // binding, autoBuyHelper and the extras must all be ready before applyStoredSettings. That
        // method reads preferences through context, touches the bound views and may call
        // autoBuyHelper with bookId.
        setContentView(R.layout.activity_read_setting);
        context = this;
        ButterKnife.bind(this);
        autoBuyHelper = new AutoBuyHelper(this);
        loadIntentExtras();
        tvLeftTitle.setText("高级设置");
        ibLeftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The back arrow and the back key both report RESULT_OK.
                ReadPageSettingActivity.this.setResult(RESULT_OK);
                ReadPageSettingActivity.this.scrollToFinishActivity();
            }
        });
        applyStoredSettings();
    }

    @Override
    public void onBackPressed() {
        // This gives the same result as the header back button, so the caller sees RESULT_OK
        // however the screen is left.
        setResult(RESULT_OK);
        scrollToFinishActivity();
    }

    private void loadIntentExtras() {
        // With no Intent the fields stay null and false, which sends applyStoredSettings down the
        // auto-buy check path with a null bookId.
        if (getIntent() != null) {
            bookId = getIntent().getStringExtra("bookId");
            autoBuyEnabled = getIntent().getBooleanExtra("autoBuy", false);
        }
    }

    private void applyStoredSettings() {
        screenOffTime = PrefsUtil.get(context, "screenOffTime", defaultScreenOffTime);
        audioKeyEnabled = PrefsUtil.get(context, "audioKeyEnable", defaultAudioKeyEnabled);
        touchPageDown = PrefsUtil.get(context, "touchPageDown", defaultTouchPageDown);
        markStyle = PrefsUtil.get(context, "markStyle", defaultMarkStyle);
        // Only 5, 30 and 100000000 are recognised. Any other stored value, such as 7, falls to the
        // last branch, becomes 0 and highlights btnTimeSys. Of the four branches, only the 5 and 0
        // branches write the value back to preferences.
        if (screenOffTime == 5) {
            screenOffTime = 5;
            changeButtonPres(btnTimeFive);
            changeButtonNor(btnTimeSys, btnTimeThirty, btnTimeForever);
            PrefsUtil.put(context, "screenOffTime", screenOffTime);
        } else if (screenOffTime == 30) {
            screenOffTime = 30;
            changeButtonPres(btnTimeThirty);
            changeButtonNor(btnTimeSys, btnTimeFive, btnTimeForever);
        } else if (screenOffTime == 100000000) {
            screenOffTime = 100000000;
            changeButtonPres(btnTimeForever);
            changeButtonNor(btnTimeSys, btnTimeFive, btnTimeThirty);
        } else {
            screenOffTime = 0;
            changeButtonPres(btnTimeSys);
            changeButtonNor(btnTimeFive, btnTimeThirty, btnTimeForever);
            PrefsUtil.put(context, "screenOffTime", screenOffTime);
        }
        // Switch buttons show their state only through the background drawable, so the boolean
        // field is the sole record of whether each one is on.
        if (audioKeyEnabled) {
            changeButtonOn(btnAudioTurn);
        } else {
            changeButtonOff(btnAudioTurn);
        }
        if (touchPageDown) {
            changeButtonOn(btnScreenTurn);
        } else {
            changeButtonOff(btnScreenTurn);
        }
        // When the caller already reports auto-buy as on, the row is shown and switched on
        // directly. Otherwise AutoBuyHelper checks bookId, and the row becomes visible here only
        // if showAutoBuyButton is called.
        if (autoBuyEnabled) {
            rlAutoBuy.setVisibility(View.VISIBLE);
            changeButtonOn(btnAutoBuy);
        } else {
            autoBuyHelper.checkAutoBuy(bookId);
        }
        updateStyleSelection(markStyle);
    }

    /**
     * All five check marks are cleared first so that exactly one remains after the switch. A style
     * outside 1 to 5, such as 0, leaves every row unchecked.
     */
    private void updateStyleSelection(int style) {
        setStyleUnchecked(ivStyle1);
        setStyleUnchecked(ivStyle2);
        setStyleUnchecked(ivStyle3);
        setStyleUnchecked(ivStyle4);
        setStyleUnchecked(ivStyle5);

        switch (style) {
            case 1:
                setStyleChecked(ivStyle1);
                break;
            case 2:
                setStyleChecked(ivStyle2);
                break;
            case 3:
                setStyleChecked(ivStyle3);
                break;
            case 4:
                setStyleChecked(ivStyle4);
                break;
            case 5:
                setStyleChecked(ivStyle5);
                break;
        }
    }

    private void setStyleUnchecked(ImageView ivStyle) {
        ivStyle.setImageResource(R.mipmap.ic_order_normal);
    }

    private void setStyleChecked(ImageView ivStyle) {
        ivStyle.setImageResource(R.mipmap.ic_order_checked);
    }

    /**
     * Draws each given button as unselected, with a white background and the normal text color.
     * changeButtonPres does the opposite, so the screen-time group is always redrawn as one Pres
     * call plus one Nor call for the other three buttons.
     */
    public void changeButtonNor(Button... buttons) {
        for (Button button : buttons) {
            button.setBackgroundColor(getResources().getColor(android.R.color.white));
            button.setTextColor(getResources().getColor(R.color.color7E7E7E));
        }
    }

    public void changeButtonPres(Button... buttons) {
        for (Button button : buttons) {
            button.setBackgroundColor(getResources().getColor(R.color.colorB1CDAC));
            button.setTextColor(getResources().getColor(android.R.color.white));
        }
    }

    /**
     * Used for the on/off switches (audio key, touch page-down and auto-buy), while Pres and Nor
     * serve the screen-time buttons.
     */
    public void changeButtonOn(Button button) {
        button.setBackgroundDrawable(getResources().getDrawable(R.mipmap.switch_on));
    }

    public void changeButtonOff(Button button) {
        button.setBackgroundDrawable(getResources().getDrawable(R.mipmap.switch_off));
    }

    // From API 23 on, writing system settings needs a permission granted by the user
    protected boolean canWriteSystemSettings() {
        // Below API 23 this returns true without asking the system.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(getApplicationContext());
    }

    @OnClick({R.id.llStyle1, R.id.llStyle2, R.id.llStyle3, R.id.llStyle4, R.id.llStyle5
            , R.id.btnTimeSys, R.id.btnTimeFive, R.id.btnTimeThirty, R.id.btnTimeForever
            , R.id.btnAudioTurn, R.id.btnScreenTurn, R.id.btnAutoBuy})
    public void onClick(View view) {
        // All twelve bound views arrive here, and the case is chosen by view id.
        switch (view.getId()) {
            case R.id.btnAutoBuy:
                // The loading dialog stays up until cancleAutoBuySuccess or cancleAutoBuyError
                // dismisses it.
                showLoadingDialog("正在取消自动购买...");
                autoBuyHelper.cancelAutoBuy(bookId);
                break;
            case R.id.btnScreenTurn:
                // Each toggle flips its field, redraws the switch and persists at once, so every
                // tap is saved. The audio key uses the preference key audioKeyEnable, the same key
                // applyStoredSettings reads.
                touchPageDown = !touchPageDown;
                if (touchPageDown) {
                    changeButtonOn(btnScreenTurn);
                } else {
                    changeButtonOff(btnScreenTurn);
                }
                PrefsUtil.put(context, "touchPageDown", touchPageDown);
                break;
            case R.id.btnAudioTurn:
                audioKeyEnabled = !audioKeyEnabled;
                if (audioKeyEnabled) {
                    changeButtonOn(btnAudioTurn);
                } else {
                    changeButtonOff(btnAudioTurn);
                }
                PrefsUtil.put(context, "audioKeyEnable", audioKeyEnabled);
                break;
            case R.id.btnTimeSys:
                // Without write-settings permission, the selection, the highlights and the stored
                // value are all left unchanged and only the permission dialog appears. The user
                // has to tap again after granting it.
                if (canWriteSystemSettings()) {
                    screenOffTime = 0;
                    changeButtonPres(btnTimeSys);
                    changeButtonNor(btnTimeFive, btnTimeThirty, btnTimeForever);
                    PrefsUtil.put(context, "screenOffTime", screenOffTime);
                } else {
                    showWriteSettingsDialog();
                }
                break;
            case R.id.btnTimeFive:
                if (canWriteSystemSettings()) {
                    screenOffTime = 5;
                    changeButtonPres(btnTimeFive);
                    changeButtonNor(btnTimeSys, btnTimeThirty, btnTimeForever);
                    PrefsUtil.put(context, "screenOffTime", screenOffTime);
                } else {
                    showWriteSettingsDialog();
                }
                break;
            case R.id.btnTimeThirty:
                if (canWriteSystemSettings()) {
                    screenOffTime = 30;
                    changeButtonPres(btnTimeThirty);
                    changeButtonNor(btnTimeSys, btnTimeFive, btnTimeForever);
                    PrefsUtil.put(context, "screenOffTime", screenOffTime);
                } else {
                    showWriteSettingsDialog();
                }
                break;
            case R.id.btnTimeForever:
                if (canWriteSystemSettings()) {
                    screenOffTime = 100000000;
                    changeButtonPres(btnTimeForever);
                    changeButtonNor(btnTimeSys, btnTimeFive, btnTimeThirty);
                    PrefsUtil.put(context, "screenOffTime", screenOffTime);
                } else {
                    showWriteSettingsDialog();
                }
                break;
            // Style rows save first and then redraw. For example, markStyle 3 unchecks all rows
            // and then checks ivStyle3.
            case R.id.llStyle1:
                markStyle = 1;
                PrefsUtil.put(context, "markStyle", markStyle);
                updateStyleSelection(markStyle);
                break;
            case R.id.llStyle2:
                markStyle = 2;
                PrefsUtil.put(context, "markStyle", markStyle);
                updateStyleSelection(markStyle);
                break;
            case R.id.llStyle3:
                markStyle = 3;
                PrefsUtil.put(context, "markStyle", markStyle);
                updateStyleSelection(markStyle);
                break;
            case R.id.llStyle4:
                markStyle = 4;
                PrefsUtil.put(context, "markStyle", markStyle);
                updateStyleSelection(markStyle);
                break;
            case R.id.llStyle5:
                markStyle = 5;
                PrefsUtil.put(context, "markStyle", markStyle);
                updateStyleSelection(markStyle);
                break;
        }
    }

    @Override
    public String getPageName() {
        return "高级设置";
    }

    /**
     * Hides the auto-buy row once cancelling succeeds; the error callback below leaves the row as
     * it was.
     */
    public void cancleAutoBuySuccess(String msg) {
        pdDismisLoadingDialog();
        showToast(msg);
        rlAutoBuy.setVisibility(View.GONE);
    }

    public void cancleAutoBuyError(String msg) {
        pdDismisLoadingDialog();
        showToast(msg);
    }

    public void showAutoBuyButton() {
        rlAutoBuy.setVisibility(View.VISIBLE);
    }

    /**
     * The dialog is built once on first use and reused after that, so later calls only show it
     * again.
     */
    private void showWriteSettingsDialog() {
        if (settingDialog == null) {
            settingDialog = new Dialog(this, R.style.bookShelfDialog);
            LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout contentView = (LinearLayout) factory.inflate(R.layout.dialog_modify_setting, null);
            TextView tvInfo = (TextView) contentView.findViewById(R.id.tvInfo);
            String appName = AppUtils.getAppName();
            tvInfo.setText("\"" + appName + "\"需要修改系统设置权限修改熄屏时间来为您提供更好的阅读体验,是否现在设置?");
            contentView.findViewById(R.id.tvSetting).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the system page where the user can let this package change system
                    // settings, and dismisses the dialog as that page starts.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, writeSettingRequestCode);
                    settingDialog.dismiss();
                }
            });
            contentView.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    settingDialog.dismiss();
                }
            });
            contentView.setMinimumWidth(10000);

            // These window attributes place the dialog at the bottom of the screen and are applied
            // before the content view is set. setCanceledOnTouchOutside lets a tap outside the
            // dialog close it.
            WindowManager.LayoutParams lp = settingDialog.getWindow().getAttributes();
            lp.x = 0;
            lp.y = -1000;
            lp.gravity = Gravity.BOTTOM;
            settingDialog.onWindowAttributesChanged(lp);
            settingDialog.setCanceledOnTouchOutside(true);
            settingDialog.setContentView(contentView);
        }
        settingDialog.show();
    }
}
