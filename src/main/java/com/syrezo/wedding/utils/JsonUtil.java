/*
 * Converts between JSON text and app values: map2Json turns a map into a JSON array string, and
 * transformVersion reads a Version out of a JSON object string.
 */
package com.syrezo.wedding.utils;

import com.syrezo.wedding.domain.Version;

import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    public static String map2Json(Map<String, Object> map) {
        Set<Map.Entry<String, Object>> setEntries = map.entrySet();
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            for (Map.Entry<String, Object> entry : setEntries) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
            // Every entry goes into a single object, so the result is always a one-element array;
            // for example, a map holding a=1 gives [{"a":1}].
            return jsonArray.put(jsonObject).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when put throws; the stack trace is printed and the failure becomes an
        // unchecked exception.
        throw new RuntimeException("map2Json none");
    }

    public static Version transformVersion(String json) throws JSONException {
        Version version = new Version();
        JSONObject jsonObject = new JSONObject(json);
        // optString gives an empty string for a missing key, so absent fields do not throw; only
        // text that is not a JSON object throws, at the constructor above.
        version.setDownloadUrl(jsonObject.optString("url"));
        version.setRemark(jsonObject.optString("remark"));
        version.setVersionInfo(jsonObject.optString("version"));
        return version;
    }
}
