/*
 * Stand-in for the JPush SDK (its push service and server are not here). It keeps the settings it
 * is given, posts local notifications through Android's NotificationManager and logs each call.
 * The broadcast action and extra names are the ones JPushReceiver reads.
 */
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import java.util.Set;
import java.util.UUID;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

    private static final String TAG = "JPushInterface";
    private static boolean stopped = false;
    private static String registrationId = "";
    private static Set<String> tags;
    private static String alias;

    public static void init(Context context) {
        if (registrationId.isEmpty()) {
            // The registration id is made locally here, 16 hex characters from a random UUID, and
            // stays the same for the process, whereas JPush gets it from its server after init.
            registrationId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        }
        Log.d(TAG, "init, registrationId " + registrationId);
    }

    public static void stopPush(Context context) {
        stopped = true;
        Log.d(TAG, "stopPush");
    }

    public static void resumePush(Context context) {
        stopped = false;
        Log.d(TAG, "resumePush");
    }

    public static boolean isPushStopped(Context context) {
        return stopped;
    }

    public static String getRegistrationID(Context context) {
        return registrationId;
    }

    public static void setDebugMode(boolean debug) {
        Log.d(TAG, "setDebugMode " + debug);
    }

    public static void setTags(Context context, int sequence, Set<String> tagSet) {
        // Tags and alias are only kept in memory here, and the sequence is ignored; JPush sends
        // them to its server and reports the result through a callback, which never comes in this
        // stub.
        tags = tagSet;
        Log.d(TAG, "setTags " + tags);
    }

    public static void setAlias(Context context, int sequence, String aliasName) {
        alias = aliasName;
        Log.d(TAG, "setAlias " + alias);
    }

    public static void setPushTime(Context context, Set<Integer> weekDays, int startHour, int endHour) {
        Log.d(TAG, "setPushTime " + weekDays + " " + startHour + "-" + endHour);
    }

    public static void setSilenceTime(Context context, int startHour, int startMinute, int endHour, int endMinute) {
        Log.d(TAG, "setSilenceTime " + startHour + ":" + startMinute + "-" + endHour + ":" + endMinute);
    }

    public static void setLatestNotificationNumber(Context context, int maxNum) {
        Log.d(TAG, "setLatestNotificationNumber " + maxNum);
    }

    public static void initCrashHandler(Context context) {
        Log.d(TAG, "initCrashHandler");
    }

    public static void stopCrashHandler(Context context) {
        Log.d(TAG, "stopCrashHandler");
    }

    public static void reportNotificationOpened(Context context, String msgId) {
        Log.d(TAG, "reportNotificationOpened " + msgId);
    }

    public static void addLocalNotification(Context context, JPushLocalNotification local) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(TAG, TAG, NotificationManager.IMPORTANCE_DEFAULT));
        Notification notification = new Notification.Builder(context, TAG)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(local.title)
                .setContentText(local.content)
                .build();
        // The notification is posted at once; broadcastTime, builderId and extras are ignored,
        // whereas JPush shows a local notification at its broadcast time.
        manager.notify(local.notificationId, notification);
        Log.d(TAG, "addLocalNotification " + local.title + " " + local.content + " " + local.extras);
    }
}
