package co.belrabex.hyperkyc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Server replies as maps and lists in their order, and the JSON text found at a dotted path. */
public final class JsonPathResolver {
    private JsonPathResolver() {}

    public static LinkedHashMap<String, Object> resolve(JSONObject json) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, value(json.opt(key)));
        }
        return map;
    }

    private static Object value(Object value) {
        if (value instanceof JSONObject) return resolve((JSONObject) value);
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) list.add(value(((JSONArray) value).opt(i)));
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    /** The JSON text at [path] ("a.b") in [json]; null when the path names nothing. */
    public static String resolve(String json, String path) throws JSONException {
        Object node = new JSONObject(json);
        for (String name : path.split("\\.")) {
            node = node instanceof JSONObject ? ((JSONObject) node).opt(name) : null;
        }
        return node == null ? null : node.toString();
    }
}
