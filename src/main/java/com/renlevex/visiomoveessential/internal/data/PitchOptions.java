/*
 * Reads a pitch from JSON options, using -55 when the object is null or lacks the key.
 */
package com.renlevex.visiomoveessential.internal.data;

import org.json.JSONObject;

public class PitchOptions {
    public double pitch;

    public PitchOptions(JSONObject options) {
        if (options == null) {
            options = new JSONObject();
        }
        this.pitch = options.optDouble("pitch", -55);
    }
}
