/*
 * Receives push broadcasts and branches on the action extra: 10001 carries a JSON payload and
 * 10002 carries a client id. A payload is parsed into a PushBean. If its param equals the
 * lowercased tinker id, the bean's action is sent to PatchService; otherwise it becomes a
 * notification, shown only between hours 7 and 23, whose tap goes to NotificationReceiver. A
 * client id is bound on the server only for a logged-in user whose stored id differs, and it is
 * stored locally after the bind succeeds.
 */
package com.dorrezo.reader.getui;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.kong.app.book.R;
import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.service.PatchService;
import com.dorrezo.reader.rx.ApiSubscriber;
import com.dorrezo.reader.utils.AppUtils;
import com.dorrezo.reader.utils.BitmapStore;
import com.dorrezo.reader.utils.IdParser;
import com.dorrezo.reader.utils.Logger;
import com.dorrezo.reader.utils.PrefsUtil;
import com.dorrezo.reader.utils.UserSession;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class PushReceiver extends BroadcastReceiver {
    final String logTag = getClass().getSimpleName();

    /**
     * Both bounds are inclusive in isInPushTime, so a time like 23:59 still falls in range.
     */
    public final int startHour = 7;
    public final int endHour = 23;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Any action other than 10001 and 10002 is ignored.
        switch (bundle.getInt("action")) {
            case 10001:
                // 获取透传（payload）数据

                String taskId = bundle.getString("taskid");
                String messageId = bundle.getString("messageid");
                byte[] payload = bundle.getByteArray("payload");

                if (payload != null) {
                    // The payload bytes are decoded with the platform default charset, and text
                    // that is not valid JSON makes fromJson throw.
                    String data = new String(payload);
                    PushBean pushBean = new Gson().fromJson(data, PushBean.class);

                    Logger.getInstance().debug("AppUtil.getTinkerId()=" + AppUtils.getTinkerId());
                    Logger.getInstance().debug("收到透传" + pushBean.toString());
                    //当前的tinker id一致,才透传
                    if (AppUtils.getTinkerId().toLowerCase().equals(pushBean.param)) {
                        //参数有patch id
                        Intent serviceIntent = new Intent(context, PatchService.class);
                        serviceIntent.putExtra("action", pushBean.action);
                        context.startService(serviceIntent);
                    } else {

                        // Every other payload goes to showNotification, which filters it by
                        // content, hour and action.
                        showNotification(App.getInstance(), pushBean);

                    }
                }

                break;

            case 10002:
                // 获取ClientID(CID)

                // 第三方应用需要将CID上传到第三方服务器,并且将当前用户帐号和CID进行关联,以便日后通过用户帐号查找CID进行消息推送

                String cid = bundle.getString("clientid");
                Logger.getInstance().debug("push---" + "GET_CLIENTID:" + cid);

                //已登录且本地记录的cid与当前cid不同时，请求服务器绑定并记录本地

                if (UserSession.isLoggedIn(App.getInstance())) {
                    // Binding happens only when this id differs from the one saved after the last
                    // successful bind, so repeats of the same id make no request.
                    if (!cid.equals(PrefsUtil.get(App.getInstance(), UserSession.getClientIdKey(), ""))) {
                        Logger.getInstance().debug("push---用户的clientId有更新");
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("clientId", cid);
                        ApiServiceManager.getInstance()
                                .pushBinding(params)
                                .subscribe(new ApiSubscriber() {
                                    @Override
                                    public void onNext(Object o) {
                                        // The result is cast to Boolean, and onBindResult then
                                        // records the id.
                                        onBindResult((Boolean) o);
                                    }

                                    @Override
                                    public void onRestError(RestError e) {
                                        super.onRestError(e);
                                    }

                                    public void onBindResult(Boolean aBoolean) {
                                        // Passes the value to ApiSubscriber's onNext before the
                                        // local side effects run.
                                        super.onNext(aBoolean);
                                        Logger.getInstance().debug("push---用户的clientId更新成功");

                                        BitmapStore.clear();
                                        // The id is saved only after success, so a failed bind is
                                        // tried again when the next client id broadcast arrives.
                                        PrefsUtil.put(App.getInstance(), UserSession.getClientIdKey(), cid);
                                    }
                                });
                    } else {
                        Logger.getInstance().debug("push---用户的clientId是最新的");
                    }
                } else {
                    Logger.getInstance().debug("push---用户未登录,不发送clientid");
                }

                break;

            default:
                break;
        }
    }


    /**
     * Returns without showing anything when the bean has no title or contents, when outside push
     * hours, or for an action other than the four display codes. The notification id is also the
     * PendingIntent request code, so a new push with the same action replaces the earlier
     * notification and, through FLAG_UPDATE_CURRENT, its extras.
     */
    private void showNotification(Context context, PushBean pushBean) {
        if (pushBean == null || pushBean.contents == null || pushBean.contents.isEmpty() || TextUtils.isEmpty(pushBean.title)) {
            return;
        }

        if (!isInPushTime()) {
            return;
        }

        // The default matches ACTION_ACTIVITY_CODE, whose case leaves it unchanged.
        int notificationId = PushBean.ACTION_ACTIVITY_CODE;
        String title;
        String content;
        // Only the book update case fills this list, and it drives the inbox style below.
        List<String> contents = new ArrayList<>();

        switch (pushBean.action) {
            case PushBean.ACTION_ACTIVITY_CODE:
                title = pushBean.title;
                content = pushBean.contents.get(0);
                break;
            case PushBean.ACTION_APP_UPDATE_CODE:
                notificationId = PushBean.ACTION_APP_UPDATE_CODE;
                title = pushBean.title;
                content = pushBean.contents.get(0);
                break;
            case PushBean.ACTION_BOOK_UPDATE_CODE:
                notificationId = PushBean.ACTION_BOOK_UPDATE_CODE;
                // Book updates prefix the title with the app name and a full-width colon.
                title = context.getResources().getString(R.string.app_name) + "：" + pushBean.title;
                content = pushBean.contents.get(0);
                contents = pushBean.contents;
                break;
            case PushBean.ACTION_BOOK_RECOMMEND_CODE:
                notificationId = PushBean.ACTION_BOOK_RECOMMEND_CODE;
                title = pushBean.title;
                content = pushBean.contents.get(0);
                break;
            default:
                return;
        }
        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.putExtra("push", pushBean);
        PendingIntent pending = PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.mipmap.push);
        builder.setContentTitle(title);//设置通知标题
        builder.setContentText(content);//设置通知内容

        builder.setAutoCancel(true);//用户触摸时，自动关闭
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));//设置通知大ICON

        builder.setWhen(System.currentTimeMillis());

        // DEFAULT_ALL turns on the default sound, vibration and lights.
        builder.setDefaults(NotificationCompat.DEFAULT_ALL);
        //震动，震动、响铃
        if (pushBean.action == PushBean.ACTION_BOOK_UPDATE_CODE) {
            // A book update with a single line keeps plain content text and no expanded style.
            if (contents.size() > 1) {
                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                inboxStyle.setBigContentTitle(title);
                // At most five lines are shown. For example, seven contents give five lines plus
                // the dots line, and exactly five contents also get the dots.
                int len = Math.min(contents.size(), 5);
                for (int i = 0; i < len; i++) {
                    inboxStyle.addLine(contents.get(i));
                }
                if (len == 5) {
                    inboxStyle.addLine("......");
                }
                builder.setStyle(inboxStyle);
            }
        } else {
            // Other actions expand to show the full first content line under the title.
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(title);
            bigTextStyle.bigText(content);
            builder.setStyle(bigTextStyle);
        }

        builder.setContentIntent(pending);

        //获取通知管理器
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notificationId, builder.build());
    }

    //只在7点-23点推送,其余时间不推送
    public boolean isInPushTime() {
        // The hour is formatted as a two-digit 24-hour string in the default time zone and
        // converted by IdParser.toInt; an hour of 6 fails the check and 23 passes.
        boolean result = false;

        String dateFormat = "HH";
        int currentHour = IdParser.toInt(new SimpleDateFormat(dateFormat).format(new Date()));
        if (currentHour <= endHour && currentHour >= startHour) {
            Logger.getInstance().debug("在推送时间范围内,可以推送");
            result = true;
        } else {
            Logger.getInstance().debug("不在推送时间范围内,不能推送");
        }

        return result;
    }
}
