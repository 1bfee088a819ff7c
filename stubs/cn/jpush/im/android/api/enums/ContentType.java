/*
 * Small in-memory replacement of the JMessage IM client: the kinds of message content.
 */
package cn.jpush.im.android.api.enums;

public enum ContentType {
    text, custom, eventNotification
}
