/*
 * Shows the about screen: the app version, with the channel added when there is one, a button that
 * starts a version check, and a share button that opens a share popup. Both buttons and every
 * popup row go through onClick, which switches on the view id. A popup row acts only when its tag
 * is a ShareInfo, and that tag chooses what is shared. showUpdateDialog offers an update, and its
 * button starts DownloadService with the download link. The shared AlertDialogHelper is released
 * in onDestroy.
 */
package com.dorrezo.reader.ui.about;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kong.app.book.R;
import com.dorrezo.reader.api.response.AppUpdateResponse;
import com.dorrezo.reader.service.DownloadService;
import com.dorrezo.reader.ui.common.BaseCommonActivity;
import com.dorrezo.reader.ui.read.popup.AlertDialogHelper;
import com.dorrezo.reader.utils.AppUtils;
import com.dorrezo.reader.utils.NetworkUtils.UrlConstants;
import com.dorrezo.reader.utils.ShareInfo;
import com.dorrezo.reader.utils.ShareUtils;

/**
 * 关于页面
 */
public class AboutActivity extends BaseCommonActivity {


    @BindView(R.id.tvVersionName)
    TextView tvVersionName;
    @BindView(R.id.btnCheckVersion)
    Button btnCheckVersion;
    @BindView(R.id.share_btn)
    Button shareBtn;


    /**
     * Created in onCreate for this activity; the check button calls checkVersion on it.
     */
    VersionChecker versionChecker;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is a field of the base activity; the share popup and the update dialog's button
        // both use it, so it must be set before either can run.
        context = this;
        setContentView(R.layout.activity_about);
        ButterKnife.bind(this);
        String channel= AppUtils.getChannel();
        String versionName=AppUtils.getVersionName();
        // Example: version 1.2.0 with channel abc shows as 1.2.0_abc; a null or empty channel
        // leaves the plain version.
        if(!TextUtils.isEmpty(channel)) {
            versionName=versionName+"_"+channel;
        }
        versionChecker = new VersionChecker(this);

        tvVersionName.setText(versionName);

        String title = getResources().getString(R.string.about_title);
        tvLeftTitle.setText(title);
        // The title bar's back arrow closes the page the same way the back key does.
        ibLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollToFinishActivity();
            }
        });

    }


    @Override
    public String getPageName() {
        return getResources().getString(R.string.about_title);
    }

    @Override
    public void onBackPressed() {
        // The back key uses the base activity's scrolling close instead of the default finish.
        scrollToFinishActivity();
    }


    @OnClick({R.id.btnCheckVersion, R.id.share_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCheckVersion:
                versionChecker.checkVersion();
                break;
            case R.id.share_btn:
                // A new payload is built on each tap and handed to the popup. content and
                // description hold the same text: shareToWeibo, shareToQQ and shareToQZone send
                // content, and the two shareToWeixin calls send description.
                ShareInfo shareInfo = new ShareInfo();
                shareInfo.url=UrlConstants.SHARE_URL;
                shareInfo.title=getResources().getString(R.string.app_name)+"\u624b\u673a\u770b\u5c0f\u8bf4";
                shareInfo.bookId="-1";
                shareInfo.content = "\u7184\u706f\u7684\u88ab\u7a9d\uff0c\u62e5\u6324\u7684\u5730\u94c1\uff0c\u6f2b\u957f\u7684\u7b49\u5f85\uff0c\u70b9\u51fb\u4e0b\u8f7d\u4e00\u672c\u4e66\u966a\u4f60\u5ea6\u8fc7\u90a3\u5b64\u72ec\u7684\u65f6\u5149 ";
                shareInfo.description= "\u7184\u706f\u7684\u88ab\u7a9d\uff0c\u62e5\u6324\u7684\u5730\u94c1\uff0c\u6f2b\u957f\u7684\u7b49\u5f85\uff0c\u70b9\u51fb\u4e0b\u8f7d\u4e00\u672c\u4e66\u966a\u4f60\u5ea6\u8fc7\u90a3\u5b64\u72ec\u7684\u65f6\u5149 ";
                // Clicks on the popup's rows come back into this method, so the row cases below
                // run for them.
                AlertDialogHelper.getInstance().showSharePopup(shareInfo,context, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AboutActivity.this.onClick(v);
                    }
                });
                break;
            case R.id.llWeixin:
                // Each row case acts only when the row's tag is a ShareInfo; with any other tag
                // the click is ignored and the popup stays open. When it does act, it dismisses
                // the popup before sharing.
                if (view.getTag() != null && view.getTag() instanceof ShareInfo) {

                    AlertDialogHelper.getInstance().dismissSharePopup();
                    ShareInfo info = (ShareInfo) view.getTag();
                    // The launcher icon is decoded on every share and sent as the image; the two
                    // shareToQQ and shareToQZone cases send no image.
                    Bitmap icon= BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                    ShareUtils.shareToWeixin(this, info.title, info.description, info.url,icon);
                }
                break;
            case R.id.llWeixinFriend:
                if (view.getTag() != null && view.getTag() instanceof ShareInfo) {
                    AlertDialogHelper.getInstance().dismissSharePopup();
                    ShareInfo info = (ShareInfo) view.getTag();
                    Bitmap icon= BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                    ShareUtils.shareToWeixinTimeline(this, info.title, info.description, info.url,icon);
                }
                break;
            case R.id.llSinaWeibo:
                if (view.getTag() != null && view.getTag() instanceof ShareInfo) {
                    AlertDialogHelper.getInstance().dismissSharePopup();
                    ShareInfo info = (ShareInfo) view.getTag();
                    Bitmap icon= BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                    ShareUtils.shareToWeibo(this, info.title, info.content, info.url, icon);
                }
                break;
            case R.id.llQQ:
                if (view.getTag() != null && view.getTag() instanceof ShareInfo) {
                    AlertDialogHelper.getInstance().dismissSharePopup();
                    ShareInfo info = (ShareInfo) view.getTag();
                    ShareUtils.shareToQQ(this, info.title, info.content, info.url);
                }
                break;
            case R.id.llQQZone:
                if (view.getTag() != null && view.getTag() instanceof ShareInfo) {
                    AlertDialogHelper.getInstance().dismissSharePopup();
                    ShareInfo info = (ShareInfo) view.getTag();
                    ShareUtils.shareToQZone(this, info.title, info.content, info.url);
                }
                break;
        }
    }


    /**
     * 升级对话框
     */
    public void showUpdateDialog(final AppUpdateResponse response) {
        // The dialog can be cancelled unless forceUpdate is "1", so a forced update can't be
        // dismissed with back or an outside tap. getForceUpdate must not return null, or equals
        // throws. The dialog has only one button, placed in the negative slot.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(response.getTitle())
                .setCancelable(!response.getForceUpdate().equals("1"))
                .setMessage(response.getUpdateLog())
                .setNegativeButton("\u66f4\u65b0", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The tap only starts the service, with the link under apkUrl and
                        // updateApp set to true; the dialog closes as it would for any button.
                        Intent intent = new Intent(context, DownloadService.class);
                        intent.putExtra("apkUrl", response.getDownloadUrl());
                        intent.putExtra("updateApp", true);
                        context.startService(intent);
                    }
                });
        builder.show();
    }

    @Override
    protected void onDestroy() {
        // The helper is a singleton that was given this activity when the popup was shown, so it
        // is released here before the base teardown.
        AlertDialogHelper.getInstance().release();
        super.onDestroy();
    }
}
