package com.renlevex.visiomoveessential.internal.utils;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

/**
 * Loads JSON objects from resources and files, and merges them.
 */
public class JsonUtils {

    /**
     * @return the raw resource's JSON object, or null when it cannot be read or parsed
     */
    public static JSONObject loadJsonResource(Context context, int resourceId) {
        // The stream is closed even when parsing fails.
        try (InputStream input = context.getResources().openRawResource(resourceId)) {
            return new JSONObject(TextFileReader.readStream(input));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @return the file's JSON object, or null when the path is empty, the file is missing or it
     * does not hold a JSON object
     */
    public static JSONObject readFile(String path) {
        // A directory or a missing file gives null without any attempt to read it.
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try {
            return new JSONObject(TextFileReader.readFile(path));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A new object with the keys of both; where a key is in both, the second value wins, except
     * that two objects are merged in turn. Neither argument is changed.
     */
    public static JSONObject merge(JSONObject base, JSONObject override) throws JSONException {
        // Copied by reparsing, so changes to result never reach base.
        JSONObject result = new JSONObject(base.toString());
        Iterator<String> keys = override.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = override.get(key);
            Object current = result.opt(key);
            // Only two objects are merged. Arrays and other values are replaced whole:
            // {"a":{"x":1},"b":[1]} merged with {"a":{"y":2},"b":[3]} gives
            // {"a":{"x":1,"y":2},"b":[3]}.
            if (value instanceof JSONObject && current instanceof JSONObject) {
                result.put(key, merge((JSONObject) current, (JSONObject) value));
            } else {
                result.put(key, value);
            }
        }
        return result;
    }
}
