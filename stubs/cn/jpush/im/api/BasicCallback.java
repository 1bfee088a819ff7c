/*
 * Small in-memory replacement of the JMessage IM client (its server is not here): the callback
 * that gets a response code (0 for success) and its description.
 */
package cn.jpush.im.api;

public abstract class BasicCallback {
    public abstract void gotResult(int responseCode, String responseMessage);
}
