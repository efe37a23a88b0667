/*
 * Handles Tinker hot-patch commands carried in the action extra. The install code checks the
 * server for a patch, and the uninstall code restarts the app. checkTinkerPatch sends the app's
 * tinkerId and acts only when the reply's tinkerId matches and its patchVersion differs from the
 * applied one. It then installs the file already at AppUtils.getPatchPath if that file's MD5
 * matches the reply. Otherwise it downloads from the reply's URL, checks the MD5 of the copy and
 * installs it, deleting the copy on a mismatch.
 */
package com.dorrezo.reader.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;
import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.response.BaseResponse;
import com.dorrezo.reader.api.response.DownloadFileResponse;
import com.dorrezo.reader.api.response.TinkerPatch;
import com.dorrezo.reader.getui.PushBean;
import com.dorrezo.reader.utils.AppUtils;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import rx.Subscriber;

public class PatchService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        // An action matching neither code does nothing.
        int action = intent.getIntExtra("action", 0);

        if (action == PushBean.ACTION_TINKER_PATCH_INSTALL_RELEASE_CODE) {
            checkTinkerPatch();
        } else if (action == PushBean.ACTION_TINKER_PATCH_UN_INSTALL_RELEASE_CODE) {
            AppUtils.restartApp();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void checkTinkerPatch() {
        final String tinkerId = AppUtils.getTinkerId();
        final String patchVersion = AppUtils.getPatchVersion();
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Without a tinkerId, the request carries no parameters.
        if (!TextUtils.isEmpty(tinkerId)) {
            params.put("tinkerId", tinkerId);
        }

        ApiServiceManager.getInstance().tinkerCheck(params).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object obj) {
                handleResponse((BaseResponse<TinkerPatch>) obj);
            }

            public void handleResponse(BaseResponse<TinkerPatch> response) {
                TinkerPatch patch = response.getData();
                Logger.getInstance().log(patch.toString());
                // The patch is acted on only when it targets this build's tinkerId and its version
                // differs from the one already applied.
                if (tinkerId.equals(patch.getTinkerId()) && !patch.getPatchVersion().equals(patchVersion)) {
                    // Checking the local file first avoids downloading again when the file at the
                    // patch path already has the expected MD5.
                    if (isPatchMd5Valid(patch)) {
                        File patchFile = new File(AppUtils.getPatchPath());
                        AppUtils.installPatch(patchFile);
                    } else {
                        // An empty patch URL is logged and nothing is downloaded.
                        if (!TextUtils.isEmpty(patch.getPatchUrl())) {
                            downloadPatch(patch.getMd5(), patch.getPatchUrl());
                        } else {
                            Logger.getInstance().log("error.. patch file url is empty.");
                        }
                    }
                } else {
                    Logger.getInstance().log("tinkerId is not equals   or tinker patch is installed!");
                    Logger.getInstance().log("app's tinkerId:" + tinkerId + ";patch's tinkerId:" + patch.getTinkerId() +
                            "app's patchVersion:" + AppUtils.getPatchVersion() + ";patch's tinkerId:" + patch.getPatchVersion());
                }

            }
        });
    }

    /**
     * The comparison ignores case. If getMD5 gives null or empty, the empty string is compared
     * instead, so a non-empty expected MD5 does not match.
     */
    private boolean isPatchMd5Valid(TinkerPatch patch) {
        String md5 = SharePatchFileUtil.getMD5(new File(AppUtils.getPatchPath()));
        if (TextUtils.isEmpty(md5)) {
            md5 = "";
        }
        Logger.getInstance().log(AppUtils.getPatchPath() + " MD5 is " + md5);
        return patch.getMd5().toLowerCase().equals(md5.toLowerCase()) ? true : false;
    }

    private void downloadPatch(final String md5, String url) {
        try {
            Logger.getInstance().log("start download patch file.");
            // The existing patch file is replaced by an empty one before downloading, so a failed
            // download leaves an empty file rather than the previous patch.
            final File patchFile = new File(AppUtils.getPatchPath());
            if (patchFile.exists()) {
                patchFile.delete();
            }
            patchFile.createNewFile();
            ApiServiceManager.getInstance().downloadPatch(url).subscribe(new Subscriber() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    Logger.getInstance().log(e.toString());
                }

                @Override
                public void onNext(Object obj) {
                    handleResponse((DownloadFileResponse) obj);
                }

                public void handleResponse(DownloadFileResponse response) {
                    // Only code 0 writes the file; other codes leave the empty file in place.
                    if (response.getCode() == 0) {
                        try {
                            FileUtils.copyFile(response.getFile(), patchFile);

                            // The copied file's MD5 is lower-cased and compared with the
                            // lower-cased expected value. A mismatch deletes the file, so the next
                            // check finds no valid local patch and downloads again.
                            String fileMd5 = SharePatchFileUtil.getMD5(new File(patchFile.getPath()));
                            if (TextUtils.isEmpty(fileMd5)) {
                                fileMd5 = "";
                            } else {
                                fileMd5 = fileMd5.toLowerCase();
                            }

                            if (md5.toLowerCase().equals(fileMd5)) {
                                AppUtils.installPatch(patchFile);
                            } else {
                                Logger.getInstance().log("patch file MD5 not equals json md5");
                                Logger.getInstance().log("file MD5:" + fileMd5 + ";json MD5:" + md5);
                                patchFile.delete();
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception ex) {
            // Failures while creating the file or subscribing are logged, and nothing is retried.
            Logger.getInstance().log(ex.toString());
        }

    }
}
