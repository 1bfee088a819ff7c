/*
 * Small in-memory replacement of the JMessage IM client (its server is not here): one logged-in
 * user, conversations and their messages in memory, and event receivers. A message is sent when a
 * user is logged in: it is stored in its conversation and its callback gets 0. postEvent plays
 * the server's part, handing an event to each receiver's public onEvent overload for its type.
 */
package cn.jpush.im.android.api;

import android.content.Context;
import android.util.Log;

import cn.jpush.im.android.api.content.CustomContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.event.LoginStateChangeEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.options.MessageSendingOptions;
import cn.jpush.im.api.BasicCallback;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class JMessageClient {
    private static final String TAG = "JMessageClient";
    private static final List<Object> receivers = new CopyOnWriteArrayList<Object>();
    private static String myUsername = null;

    public static void init(Context context) {
        Log.d(TAG, "init");
    }

    public static void registerEventReceiver(Object receiver) {
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public static void unRegisterEventReceiver(Object receiver) {
        receivers.remove(receiver);
    }

    public static void login(String username, String password, BasicCallback callback) {
        if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
            callback.gotResult(1, "invalid username or password");
            return;
        }
        myUsername = username;
        // Any non-empty username and password log in here; nothing is checked against a server,
        // and the callback runs before login returns.
        callback.gotResult(0, "login success");
    }

    public static void logout() {
        myUsername = null;
    }

    public static void deleteSingleConversation(String username) {
        Conversation.delete("single:" + username);
    }

    public static void deleteGroupConversation(long groupId) {
        Conversation.delete("group:" + groupId);
    }

    public static List<Conversation> getConversationList() {
        return Conversation.all();
    }

    /** null when there is no conversation with that user */
    public static Conversation getSingleConversation(String username, String appKey) {
        // appKey is ignored; single conversations are found by username alone.
        return Conversation.find("single:" + username);
    }

    public static Conversation getGroupConversation(long groupId) {
        return Conversation.find("group:" + groupId);
    }

    public static Message createSingleTextMessage(String username, String appKey, String text) {
        return new Message(Conversation.createSingleConversation(username, appKey), new TextContent(text));
    }

    public static Message createGroupTextMessage(long groupId, String text) {
        return new Message(Conversation.createGroupConversation(groupId), new TextContent(text));
    }

    public static Message createSingleCustomMessage(String username, Map<?, ?> valuesMap) {
        CustomContent content = new CustomContent();
        content.setAllValues(valuesMap);
        return new Message(Conversation.createSingleConversation(username, ""), content);
    }

    public static Message createGroupCustomMessage(long groupId, Map<?, ?> valuesMap) {
        CustomContent content = new CustomContent();
        content.setAllValues(valuesMap);
        return new Message(Conversation.createGroupConversation(groupId), content);
    }

    public static void sendMessage(Message message) {
        sendMessage(message, new MessageSendingOptions());
    }

    public static void sendMessage(Message message, MessageSendingOptions options) {
        Log.d(TAG, "sendMessage " + message.getContentType() + ", notification " + options.isShowNotification());
        int code = 0;
        String desc = "send success";
        if (myUsername == null) {
            code = 2;
            desc = "user not logged in";
        } else {
            message.getTargetConversation().addMessage(message);
        }
        if (message.getOnSendCompleteCallback() != null) {
            // The callback runs on the calling thread before sendMessage returns, with no server
            // round trip, and gets code 2 when nobody is logged in.
            message.getOnSendCompleteCallback().gotResult(code, desc);
        }
    }

    /** The server's part: hands the event to every receiver that has an onEvent for its type. */
    public static void postEvent(Object event) {
        if (event instanceof LoginStateChangeEvent) {
            myUsername = null;
        }
        for (Object receiver : receivers) {
            // Only public onEvent methods are found, and each runs on the thread that called
            // postEvent.
            for (Method method : receiver.getClass().getMethods()) {
                if (method.getName().equals("onEvent") && method.getParameterTypes().length == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(receiver, event);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        Log.e(TAG, "onEvent failed", e);
                    }
                }
            }
        }
    }
}
