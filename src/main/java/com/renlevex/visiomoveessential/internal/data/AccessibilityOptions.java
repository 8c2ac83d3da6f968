package com.renlevex.visiomoveessential.internal.data;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Route accessibility settings read from JSON. Any missing key falls back to its default.
 */
public class AccessibilityOptions {
    // Indicates if accessible route mode is enabled
    public boolean enabled;

    // Indicates if the accessible route option is available
    public boolean accessibleRouteAvailable;

    // Indicates the modalities to use as accessible mode
    public String accessibleRouteModalities[];

    // Indicates the attributes to use as accessible mode
    public String accessibleRouteAttributes[];

    // Width of the route
    public double routeWidth;

    // Distance after which a lost route is recomputed
    public double recomputeWhenLostDistance;

    public AccessibilityOptions(JSONObject options) {
        // A null input gives all defaults: enabled, option unavailable, no modalities, escalator
        // and stairway attributes, width 1.0, recompute distance 25.0.
        if (options == null) {
            // Fallback to default options
            options = new JSONObject();
        }

        this.enabled = options.optBoolean("enabled", true);

        // The JSON key here is "accessibleRouteOptionAvailable", which is not the same as the
        // field name.
        this.accessibleRouteAvailable = options.optBoolean("accessibleRouteOptionAvailable",
                false);

        JSONArray modalitiesArray = options.optJSONArray("accessibleRouteModalities");
        if (modalitiesArray != null) {
            this.accessibleRouteModalities = new String[modalitiesArray.length()];

            for (int i = 0; i < modalitiesArray.length(); i++) {
                // Non-string entries become their string form, and null entries become an empty
                // string.
                this.accessibleRouteModalities[i] = modalitiesArray.optString(i);
            }
        } else {
            // A missing modalities array gives an empty list, but a missing attributes array gives
            // defaults.
            this.accessibleRouteModalities = new String[0];
        }

        JSONArray attributesArray = options.optJSONArray("accessibleRouteAttributes");
        if (attributesArray != null) {
            this.accessibleRouteAttributes = new String[attributesArray.length()];

            for (int i = 0; i < attributesArray.length(); i++) {
                this.accessibleRouteAttributes[i] = attributesArray.optString(i);
            }
        } else {
            // Fallback to default values
            this.accessibleRouteAttributes = new String[] {
                "escalator",
                "stairway"
            };
        }

        this.routeWidth = options.optDouble("routeWidth", 1.0);

        this.recomputeWhenLostDistance = options.optDouble("recomputeWhenLostDistance", 25.0);
    }
}
