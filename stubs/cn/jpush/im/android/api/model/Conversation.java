/*
 * Small in-memory replacement of the JMessage IM client: a single or group conversation and its
 * messages, kept in one store for the whole process.
 */
package cn.jpush.im.android.api.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Conversation {
    private static final Map<String, Conversation> store = new LinkedHashMap<String, Conversation>();

    private final String type;
    private final String targetId;
    private final String targetAppKey;
    private final transient List<Message> messages = new ArrayList<Message>();

    private Conversation(String type, String targetId, String targetAppKey) {
        this.type = type;
        this.targetId = targetId;
        this.targetAppKey = targetAppKey;
    }

    /** an existing conversation with that user is returned as it is */
    public static synchronized Conversation createSingleConversation(String username, String appKey) {
        Conversation conv = store.get("single:" + username);
        if (conv == null) {
            conv = new Conversation("single", username, appKey);
            store.put("single:" + username, conv);
        }
        return conv;
    }

    public static synchronized Conversation createGroupConversation(long groupId) {
        Conversation conv = store.get("group:" + groupId);
        if (conv == null) {
            conv = new Conversation("group", String.valueOf(groupId), "");
            store.put("group:" + groupId, conv);
        }
        return conv;
    }

    /** null when there is none; the key is "single:username" or "group:groupId" */
    public static synchronized Conversation find(String key) {
        return store.get(key);
    }

    public static synchronized boolean delete(String key) {
        return store.remove(key) != null;
    }

    public static synchronized List<Conversation> all() {
        return new ArrayList<Conversation>(store.values());
    }

    public synchronized void addMessage(Message message) {
        messages.add(message);
    }

    /** at most limit messages, newest first, skipping the offset newest */
    public synchronized List<Message> getMessagesFromNewest(int offset, int limit) {
        List<Message> newest = new ArrayList<Message>();
        for (int i = messages.size() - 1 - offset; i >= 0 && newest.size() < limit; i--) {
            newest.add(messages.get(i));
        }
        return newest;
    }
}
