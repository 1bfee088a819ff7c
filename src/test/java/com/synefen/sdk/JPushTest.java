/*
 * Robolectric tests for the push bridge as reached through MainSdkActivity's jpush methods and the
 * push broadcast receiver. Each test launches the activity through SdkTestBase, sends push
 * broadcasts with push, and reads what went to Unity with sent() and event(). They check the
 * settings calls' input rules and the shape of custom messages and notifications on the Unity
 * side. They also check that the quit flag stops delivery and that opening a notification launches
 * the main activity.
 */
package com.synefen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JPushTest extends SdkTestBase {

    /**
     * Extras are taken as name, value pairs, so an odd count throws on the last name; idle()
     * follows each broadcast, before any caller checks sent().
     */
    private void push(String action, String... extras) {
        Intent intent = new Intent(action);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        activity.sendBroadcast(intent);
        idle();
    }

    @Test
    public void pushSettingsAnswerFromTheirInput() {
        launch(null);
        activity.jpushInit();
        // The registration ID is expected to be 16 characters once init has run.
        assertEquals(16, activity.jpushGetRegistrationId().length());
        activity.jpushStopPush();
        assertTrue(activity.jpushIsPushStopped());
        activity.jpushResumePush();
        assertFalse(activity.jpushIsPushStopped());

        // Inputs mirror the bridge's checks: " , " holds no non-empty tag, "1,x" fails parsing,
        // "7" is past Saturday, and hour 24 and minute 60 are out of range.
        assertTrue(activity.jpushSetTags("vip, level10"));
        assertFalse(activity.jpushSetTags(" , "));
        assertTrue(activity.jpushSetAlias("player1"));
        assertFalse(activity.jpushSetAlias(" "));
        assertTrue(activity.jpushSetPushTime("1,2,3", 8, 22));
        assertFalse(activity.jpushSetPushTime("1,x", 8, 22));
        assertFalse(activity.jpushSetPushTime("7", 8, 22));
        assertFalse(activity.jpushSetPushTime("1", 8, 24));
        assertTrue(activity.jpushSetSilenceTime(22, 30, 7, 0));
        assertFalse(activity.jpushSetSilenceTime(22, 60, 7, 0));

        activity.jpushSetDebug(true);
        activity.jpushSetLatestNotificationNumber(5);
        activity.jpushInitCrashHandler();
        activity.jpushStopCrashHandler();
        // These four calls return nothing, so the test reads the last four lines logged under the
        // JPushInterface tag, in call order.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("JPushInterface");
        assertEquals("setDebugMode true", logs.get(logs.size() - 4).msg);
        assertEquals("setLatestNotificationNumber 5", logs.get(logs.size() - 3).msg);
        assertEquals("initCrashHandler", logs.get(logs.size() - 2).msg);
        assertEquals("stopCrashHandler", logs.get(logs.size() - 1).msg);
    }

    @Test
    public void customMessageReachesUnityUntilQuit() throws Exception {
        launch(null);
        // A custom message whose JSON has data and type reaches Unity as onJPushRecvMessage. Data
        // is renamed to message, and the extras string is passed through unchanged.
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_MESSAGE, "{\"data\":\"hello\",\"type\":\"chat\"}",
                JPushInterface.EXTRA_EXTRA, "{\"k\":1}");
        JSONObject data = event(sent().get(0), "onJPushRecvMessage");
        assertEquals("hello", data.getString("message"));
        assertEquals("chat", data.getString("type"));
        assertEquals("{\"k\":1}", data.getString("extras"));

        // Without a type field nothing is sent to Unity.
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_MESSAGE, "{\"data\":\"no type\"}");
        assertEquals(List.of(), sent());

        // jpushQuit sets the static JPushBridge.isQuit; the finally block resets it so later tests
        // in the same process still get messages.
        activity.jpushQuit();
        try {
            push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_MESSAGE, "{\"data\":\"hello\",\"type\":\"chat\"}");
            assertEquals(List.of(), sent());
        } finally {
            JPushBridge.isQuit = false;
        }
    }

    @Test
    public void customNotifyPostsALocalNotification() throws Exception {
        launch(null);
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        // The data field is itself a JSON string, hence the escaped inner quotes; %s fills in
        // isBackGround.
        String notify = "{\"data\":\"{\\\"content\\\":\\\"Gift\\\",\\\"isBackGround\\\":%s}\",\"type\":\"custom_notify\"}";

        // Lists this process as foreground through the ActivityManager shadow before the first
        // custom_notify message.
        ActivityManager.RunningAppProcessInfo foreground = new ActivityManager.RunningAppProcessInfo(activity.getPackageName(),
                android.os.Process.myPid(), null);
        foreground.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(activity.getSystemService(ActivityManager.class)).setProcesses(List.of(foreground));
        // With isBackGround true no notification is posted, yet the message still reaches Unity.
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_MESSAGE, String.format(notify, "true"));
        assertEquals("only in the background", 0, shadowOf(notifications).size());
        assertEquals("custom_notify", event(sent().get(0), "onJPushRecvMessage").getString("type"));

        // With isBackGround false a notification carrying the content text is posted, and the same
        // text is shown as a toast.
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_MESSAGE, String.format(notify, "false"));
        assertEquals(1, shadowOf(notifications).size());
        assertEquals("Gift", shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.text"));
        assertEquals("Gift", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationsReachUnityAndOpeningOneLaunchesTheApp() throws Exception {
        launch(null);
        // Title and alert reach Unity as title and content inside a data string under
        // onJPushRecvNotification; the quotes and newline in the alert check that they survive
        // JSON escaping.
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, JPushInterface.EXTRA_NOTIFICATION_TITLE, "Hi",
                JPushInterface.EXTRA_ALERT, "Say \"hi\"\nnow", JPushInterface.EXTRA_EXTRA, "{}");
        JSONObject data = new JSONObject(event(sent().get(0), "onJPushRecvNotification").getString("data"));
        assertEquals("Hi", data.getString("title"));
        assertEquals("Say \"hi\"\nnow", data.getString("content"));

        // Opening a notification starts MainSdkActivity and sends onJPushOpenNotification; the
        // extras arrive as a nested JSON object, not as a string.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_NOTIFICATION_TITLE, "Hi",
                JPushInterface.EXTRA_ALERT, "Open", JPushInterface.EXTRA_EXTRA, "{\"room\":7}", JPushInterface.EXTRA_MSG_ID, "m1");
        Intent launched = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(MainSdkActivity.class.getName(), launched.getComponent().getClassName());
        data = new JSONObject(event(sent().get(0), "onJPushOpenNotification").getString("data"));
        assertEquals("Open", data.getString("content"));
        assertEquals(7, data.getJSONObject("extras").getInt("room"));
    }
}
