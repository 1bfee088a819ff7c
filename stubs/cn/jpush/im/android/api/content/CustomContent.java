/*
 * Small in-memory replacement of the JMessage IM client: a custom message's content, a map of
 * string values.
 */
package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.enums.ContentType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CustomContent extends MessageContent {
    private final Map<String, String> values = new HashMap<String, String>();

    public void setAllValues(Map<?, ?> map) {
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            values.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
        }
    }

    /** null when the key is not there */
    public String getStringValue(String key) {
        return values.get(key);
    }

    public String toJson() {
        return new JSONObject(values).toString();
    }

    @Override
    public ContentType getContentType() {
        return ContentType.custom;
    }
}
