/*
 * Collects request parameters into one fastjson object that keeps insertion order (the true flag);
 * put overwrites an existing key, fromJson merges a parsed object's keys over the current ones,
 * and toLogString serializes the whole object.
 */
package http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * Request parameters, posted as one JSON object.
 */
public class HttpParams {
    private final JSONObject jsonObject = new JSONObject(true);

    public void put(String key, String value) {
        jsonObject.put(key, value);
    }

    public void put(String key, Number value) {
        jsonObject.put(key, value);
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public void fromJson(String json) {
        jsonObject.putAll(JSON.parseObject(json));
    }

    public String toLogString() {
        return jsonObject.toJSONString();
    }
}
