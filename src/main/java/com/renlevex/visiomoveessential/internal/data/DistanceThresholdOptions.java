/*
 * Reads a distance threshold and an enabled flag from JSON options; a null object or missing keys
 * give threshold 0 and enabled true.
 */
package com.renlevex.visiomoveessential.internal.data;

import org.json.JSONObject;

public class DistanceThresholdOptions {
    public int distanceThreshold;
    public boolean enabled;

    public DistanceThresholdOptions(JSONObject options) {
        if (options == null) {
            options = new JSONObject();
        }
        this.distanceThreshold = options.optInt("distanceThreshold", 0);
        this.enabled = options.optBoolean("enabled", true);
    }
}
