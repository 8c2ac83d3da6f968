/*
 * Reads whether a button is available from JSON options; a null object or a missing key means
 * available.
 */
package com.renlevex.visiomoveessential.internal.data;

import org.json.JSONObject;

public class ButtonOptions {
    public boolean buttonAvailable;

    public ButtonOptions (JSONObject options) {
        if (options == null) {
            options = new JSONObject();
        }
        this.buttonAvailable = options.optBoolean("buttonAvailable",true);
    }
}
