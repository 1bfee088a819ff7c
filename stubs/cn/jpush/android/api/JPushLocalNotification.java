/*
 * Stand-in for the JPush SDK (its service and server are not here): a local notification as
 * JPushInterface.addLocalNotification takes it.
 */
package cn.jpush.android.api;

public class JPushLocalNotification {
    int builderId;
    String content;
    String title;
    int notificationId;
    long broadcastTime;
    String extras;

    public void setBuilderId(int builderId) { this.builderId = builderId; }
    public void setContent(String content) { this.content = content; }
    public void setTitle(String title) { this.title = title; }
    public void setNotificationId(int notificationId) { this.notificationId = notificationId; }
    public void setBroadcastTime(long broadcastTime) { this.broadcastTime = broadcastTime; }
    public void setExtras(String extras) { this.extras = extras; }
}
