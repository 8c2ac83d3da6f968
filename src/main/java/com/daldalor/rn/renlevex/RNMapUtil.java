package com.daldalor.rn.renlevex;

import com.facebook.react.bridge.ReadableMap;

import java.util.Map;

/**
 * Conversions between JavaScript objects and Java maps.
 */
public class RNMapUtil {

    /**
     * The entries of a JavaScript object; nested objects and arrays as they come from React Native
     * (maps and lists from the native bridge).
     */
    public static Map<String, Object> toMap(ReadableMap readableMap) {
        // A null map throws NullPointerException here.
        return readableMap.toHashMap();
    }
}
