/*
 * Converts maps and lists into org.json objects and arrays and back by mutual recursion: the
 * public methods walk one container and pass each element through toJSONValue or fromJSONValue,
 * which descend into nested containers and return every other value unchanged.
 */
package com.obrinex.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts between maps and lists and their JSON form. Nested maps and lists become nested JSON
 * objects and arrays and back, at any depth; null and JSONObject.NULL correspond.
 */
public class DictionaryUtils {
    public static JSONObject toJSONObject(Map<String, Object> map) throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            json.put(entry.getKey(), toJSONValue(entry.getValue()));
        }
        return json;
    }

    public static JSONArray toJSONArray(List<?> list) throws JSONException {
        JSONArray json = new JSONArray();
        for (Object value : list) {
            json.put(toJSONValue(value));
        }
        return json;
    }

    public static Map<String, Object> toMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // The result is a HashMap, so the JSON's key order is not kept.
            map.put(key, fromJSONValue(json.get(key)));
        }
        return map;
    }

    /**
     * Because of the unchecked cast, keys are read as String only when toJSONObject uses them, so
     * a map with keys of another type fails there with ClassCastException.
     */
    @SuppressWarnings("unchecked")
    private static Object toJSONValue(Object value) throws JSONException {
        if (value == null) return JSONObject.NULL;
        if (value instanceof Map) return toJSONObject((Map<String, Object>) value);
        if (value instanceof List) return toJSONArray((List<?>) value);
        return value;
    }

    private static Object fromJSONValue(Object value) throws JSONException {
        if (value == JSONObject.NULL) return null;
        if (value instanceof JSONObject) return toMap((JSONObject) value);
        // Arrays have no public converter, so they are rebuilt here in order; for example,
        // [4,null] becomes a list of 4 and null.
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJSONValue(array.get(i)));
            }
            return list;
        }
        return value;
    }
}
