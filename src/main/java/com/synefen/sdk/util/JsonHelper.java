/*
 * Converts between objects, JSON text and maps: toJSON goes through Gson's text into org.json, and
 * toMap copies only the top level of a JSON string.
 */
package com.synefen.sdk.util;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {

    /** 对象的字段转成JSONObject，key与gson序列化时一致 */
    public static JSONObject toJSON(Object object) {
        try {
            return new JSONObject(new Gson().toJson(object));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when Gson's output cannot be parsed; callers then get an empty object, not
        // null.
        return new JSONObject();
    }

    /** JSON对象第一层的key和value */
    public static Map<String, Object> toMap(String jsonStr) throws JSONException {
        JSONObject json = new JSONObject(jsonStr);
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Nested objects and arrays stay JSONObject and JSONArray values, not nested maps.
            map.put(key, json.get(key));
        }
        return map;
    }
}
