/*
 * Branches on the requestConfApi extra. true requests the app configuration from the server; false
 * runs LogUploadTask on a new thread to upload log files. A configuration request sends the user's
 * max message id when a user id exists. A reply stores the current time under the confApiReqTime
 * preference, while errors are ignored and leave that time unchanged.
 */
package com.dorrezo.reader.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.response.AppConfResponse;
import com.dorrezo.reader.api.response.BaseResponse;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.model.MessageIdCodec;
import com.dorrezo.reader.utils.AppUtils;
import com.dorrezo.reader.utils.PrefsUtil;
import com.dorrezo.reader.utils.UserSession;

import java.util.HashMap;

import rx.Subscriber;

public class LogService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        // Defaults to false, so an intent without the extra, such as the one LogAlarmReceiver
        // sends, uploads logs.
        boolean requestConfApi = intent.getBooleanExtra("requestConfApi", false);

        if (requestConfApi) {
            requestAppConf();
        } else {
            new Thread(new LogUploadTask(this)).start();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void requestAppConf() {
        String userId = UserSession.getUserId();
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Without a user id, an empty parameter map is sent.
        if (!TextUtils.isEmpty(userId)) {
            String messageId = MessageIdCodec.getMaxMessageId(userId);
            params.put("maxMessageId", messageId);
        }

        ApiServiceManager.getInstance().appConf(params).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object obj) {
                handleResponse((BaseResponse<AppConfResponse>) obj);
            }

            public void handleResponse(BaseResponse<AppConfResponse> response) {
                // Only the request time is stored; the configuration data in the response is not
                // read here.
                PrefsUtil.put(App.getInstance().getApplicationContext(), "confApiReqTime", AppUtils.currentTime());
            }
        });
    }
}
