/*
 * Reads an enabled flag from JSON options; a null object or a missing key leaves the feature
 * disabled.
 */
package com.renlevex.visiomoveessential.internal.data;

import org.json.JSONObject;

public class FeatureOptions {
    public boolean enabled;

    public FeatureOptions(JSONObject options) {
        if (options == null) {
            options = new JSONObject();
        }
        this.enabled = options.optBoolean("enabled",false);
    }
}
