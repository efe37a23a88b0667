package com.dorrezo.reader.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.events.MsgCountEvent;
import com.dorrezo.reader.events.RxBus;
import com.dorrezo.reader.utils.PrefsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A message of the message center. Each user's messages arrive with the app config and are kept
 * on the device, the latest arrivals first, in the preference "messages" + userId.
 */
public class MessageIdCodec {
    private String id;
    /** "1": targetId is a web page to open. */
    private String type;
    private String targetId;
    private String title;
    private String content;
    /** In seconds. */
    private long time;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }

    /**
     * @return the user's kept messages, the latest arrivals first
     */
    public static List<MessageIdCodec> fetchMessages(String userId) {
        String json = PrefsUtil.get(App.getInstance().getApplicationContext(), "messages" + userId, "");
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        return new Gson().fromJson(json, new TypeToken<List<MessageIdCodec>>() {
        }.getType());
    }

    /**
     * @return the highest id of the user's kept messages, "0" when there are none; the server
     * sends only the messages after it
     */
    public static String getMaxMessageId(String userId) {
        long max = 0;
        for (MessageIdCodec message : fetchMessages(userId)) {
            max = Math.max(max, Long.parseLong(message.id));
        }
        return String.valueOf(max);
    }

    /**
     * Keeps the messages of the app config that are newer than the user's kept ones and adds
     * their number to the user's unread count ("msgAlertCount"), which the profile tab shows.
     */
    public static void saveMessages(String userId, List<MessageIdCodec> messages) {
        long maxId = Long.parseLong(getMaxMessageId(userId));
        List<MessageIdCodec> all = new ArrayList<>();
        for (MessageIdCodec message : messages) {
            if (Long.parseLong(message.id) > maxId) {
                all.add(message);
            }
        }
        if (all.isEmpty()) {
            return;
        }
        int added = all.size();
        all.addAll(fetchMessages(userId));
        Context context = App.getInstance().getApplicationContext();
        PrefsUtil.put(context, "messages" + userId, new Gson().toJson(all));
        int count = PrefsUtil.get(context, userId + "msgAlertCount", 0) + added;
        PrefsUtil.put(context, userId + "msgAlertCount", count);
        MsgCountEvent event = new MsgCountEvent();
        event.setCount(count);
        RxBus.getInstance().post(event);
    }
}
