/*
 * Wraps the push SDK's static JPushInterface calls for callers that reach the bridge through
 * getInstance or its static methods. Every SDK call takes the application context of
 * UnityPlayer.currentActivity, so that activity must be set before any method here runs. The
 * settings methods check their input first. They return false without calling the SDK when a value
 * is out of range or empty, and true once the call was made. The static isQuit flag is shared
 * state: isQuit() only ever sets it to true, and the receiver reads it to decide whether messages
 * still go to Unity.
 */
package com.synefen.sdk;

import android.app.ActivityManager;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushLocalNotification;

import com.unity3d.player.UnityPlayer;

import java.util.HashSet;
import java.util.Set;

/**
 * 极光推送接口封装，供MainSdkActivity和JPushReceiver调用
 */
public class JPushBridge {

    /** 为true时JPushReceiver不再把消息发给Unity */
    public static boolean isQuit = false;

    private static JPushBridge instance = null;

    public static JPushBridge getInstance() {
        if (instance == null) {
            instance = new JPushBridge();
        }
        return instance;
    }

    private static Context getContext() {
        // Throws NullPointerException if Unity has not yet set currentActivity; every SDK call in
        // this class goes through here.
        return UnityPlayer.currentActivity.getApplicationContext();
    }

    public void initJPush() {
        JPushInterface.init(getContext());
    }

    public void stopJPush() {
        JPushInterface.stopPush(getContext());
    }

    public void resumeJPush() {
        JPushInterface.resumePush(getContext());
    }

    public static boolean isPushStopped() {
        return JPushInterface.isPushStopped(getContext());
    }

    public static String getRegistrationId() {
        return JPushInterface.getRegistrationID(getContext());
    }

    /** 退出后收到的消息不再发给Unity */
    public void isQuit() {
        isQuit = true;
    }

    public void setDebug(boolean isDebug) {
        JPushInterface.setDebugMode(isDebug);
    }

    /** @param tags 逗号分隔的标签，没有一个非空标签时不设置 */
    public boolean setTags(String tags) {
        // Splits on commas, trims each piece and drops blank ones, and the set folds duplicates.
        // So "vip, vip,," becomes {"vip"}, while " , " leaves nothing and the method returns
        // false.
        Set<String> tagSet = new HashSet<String>();
        for (String tag : tags.split(",")) {
            if (!tag.trim().isEmpty()) {
                tagSet.add(tag.trim());
            }
        }
        if (tagSet.isEmpty()) {
            return false;
        }
        JPushInterface.setTags(getContext(), 0, tagSet);
        return true;
    }

    public boolean setAlias(String alias) {
        // Null or all-blank aliases are rejected; otherwise the trimmed text is sent, so " player1
        // " becomes "player1".
        if (alias == null || alias.trim().isEmpty()) {
            return false;
        }
        JPushInterface.setAlias(getContext(), 0, alias.trim());
        return true;
    }

    /**
     * @param weekdayStr 逗号分隔的星期，0为星期天，6为星期六
     * @param startHour 0-23
     * @param endHour 0-23
     */
    public boolean setPushTime(String weekdayStr, int startHour, int endHour) {
        if (!isHour(startHour) || !isHour(endHour)) {
            return false;
        }
        Set<Integer> days = new HashSet<Integer>();
        // Blank pieces are skipped, so "1,,2" gives {1, 2}, and an all-blank string passes an
        // empty day set to the SDK.
        for (String day : weekdayStr.split(",")) {
            if (day.trim().isEmpty()) {
                continue;
            }
            int weekday;
            try {
                weekday = Integer.parseInt(day.trim());
            } catch (NumberFormatException e) {
                // One unparsable or out-of-range day rejects the whole call before the SDK is
                // touched: "1,x" and "7" both return false.
                return false;
            }
            if (weekday < 0 || weekday > 6) {
                return false;
            }
            days.add(weekday);
        }
        JPushInterface.setPushTime(getContext(), days, startHour, endHour);
        return true;
    }

    public boolean setSilenceTime(int startHour, int startMinute, int endHour, int endMinute) {
        // Only ranges are checked, not order: 22:30 to 7:00 passes, while minute 60 returns false.
        if (!isHour(startHour) || !isHour(endHour) || !isMinute(startMinute) || !isMinute(endMinute)) {
            return false;
        }
        JPushInterface.setSilenceTime(getContext(), startHour, startMinute, endHour, endMinute);
        return true;
    }

    public void setLatestNotificationNumber(int num) {
        JPushInterface.setLatestNotificationNumber(getContext(), num);
    }

    public void initCrashHandler() {
        JPushInterface.initCrashHandler(getContext());
    }

    public void stopCrashHandler() {
        JPushInterface.stopCrashHandler(getContext());
    }

    /** 应用不在前台时为true */
    public static boolean isBackground() {
        // getMyMemoryState fills the info for the calling process; any importance other than
        // IMPORTANCE_FOREGROUND, such as visible or service, counts as background.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    public static void addLocalNotification(int builderId, String content, String title, int notificationId, long broadcastTime, String extras) {
        JPushLocalNotification notification = new JPushLocalNotification();
        notification.setBuilderId(builderId);
        notification.setContent(content);
        notification.setTitle(title);
        notification.setNotificationId(notificationId);
        notification.setBroadcastTime(broadcastTime);
        notification.setExtras(extras);
        JPushInterface.addLocalNotification(getContext(), notification);
    }

    private static boolean isHour(int hour) {
        return hour >= 0 && hour <= 23;
    }

    private static boolean isMinute(int minute) {
        return minute >= 0 && minute <= 59;
    }
}
