/*
 * Reads two navigation UI flags from a JSON object. Unlike the location flag, both default to true
 * when the object is null or the key is absent.
 */
package com.renlevex.visiomoveessential.internal.data;

import org.json.JSONObject;

public class NavigationParams
{
    public boolean navigationViewAvailable;
    public boolean optionsButtonAvailable;


    public NavigationParams(JSONObject params)
    {
        if (params == null)
            params = new JSONObject();

        this.navigationViewAvailable = params.optBoolean("navigationViewAvailable", true);
        this.optionsButtonAvailable = params.optBoolean("optionsButtonAvailable", true);
    }
}
