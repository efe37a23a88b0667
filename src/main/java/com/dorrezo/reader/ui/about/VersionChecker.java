/*
 * Asks the server for the newest app version and compares its version code with the running app's.
 * A higher code opens AboutActivity's update dialog; otherwise a toast is shown. Failures get only
 * ApiSubscriber's own handling.
 */
package com.dorrezo.reader.ui.about;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.response.AppUpdateResponse;
import com.dorrezo.reader.rx.ApiSubscriber;
import com.dorrezo.reader.utils.AppUtils;
import com.dorrezo.reader.utils.ToastUtil;

/**
 * The About screen's update check: the server's newest version, offered when it is newer than
 * the running one.
 */
public class VersionChecker {

    private AboutActivity view;

    public VersionChecker(AboutActivity view) {
        this.view = view;
    }

    public void checkVersion() {
        ApiServiceManager.getInstance().checkUpdate().subscribe(new ApiSubscriber<AppUpdateResponse>() {
            @Override
            public void onNext(AppUpdateResponse response) {
                // Strictly greater, so an equal code counts as already up to date.
                if (response.getVersionCode() > AppUtils.getVersionCode()) {
                    view.showUpdateDialog(response);
                } else {
                    ToastUtil.getInstance().show("已是最新版本");
                }
            }
        });
    }
}
