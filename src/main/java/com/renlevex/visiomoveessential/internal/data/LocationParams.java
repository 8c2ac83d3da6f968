/*
 * Reads whether the location button is offered. A null object or a missing key yields false.
 */
package com.renlevex.visiomoveessential.internal.data;

import org.json.JSONObject;

public class LocationParams
{
    public boolean buttonAvailable;

    public LocationParams(JSONObject params)
    {
        if (params == null)
            params = new JSONObject();

        this.buttonAvailable = params.optBoolean("buttonAvailable", false);
    }
}
