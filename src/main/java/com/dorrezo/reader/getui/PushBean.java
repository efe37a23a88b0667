/*
 * Serializable push message that PushReceiver parses from JSON and passes in an intent to
 * NotificationReceiver. action selects among the codes below, and toString renders the object back
 * to JSON with Gson.
 */
package com.dorrezo.reader.getui;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/**
 * 接收到的推送信息对象，建议用户自己添加一些自己会用到的字段
 *
 */
public class PushBean implements Serializable {
    public static final int ACTION_ACTIVITY_CODE = 1001;     //任意,跳转指定Activity
    public static final int ACTION_APP_UPDATE_CODE = 1002;     //跳转指定Activity+应用升级
    public static final int ACTION_BOOK_UPDATE_CODE = 1003;   //书籍更新
    public static final int ACTION_BOOK_RECOMMEND_CODE = 1004;         //闪屏广告、primary推送、系统推荐类推送，统一为书籍推荐，跳转至书籍详情

    /**
     * showNotification returns without showing anything for these 2000-range codes.
     */
    public static final int ACTION_TINKER_PATCH_INSTALL_RELEASE_CODE = 2001; //TINKER热修复下载patch
    public static final int ACTION_TINKER_PATCH_UN_INSTALL_RELEASE_CODE = 2002; //TINKER热修复卸载patch

    public int action;
    public String title;  //标题
    public String param;  //扩展点

    public List<String> contents;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
