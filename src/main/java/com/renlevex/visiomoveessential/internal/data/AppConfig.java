/*
 * Builds the app's configuration from one JSON object by handing each named sub-object to its own
 * options class, one field per section, and by reading an integer version. A null object is
 * treated as empty, so each section constructor then receives null from optJSONObject and falls
 * back to its own defaults.
 */
package com.renlevex.visiomoveessential.internal.data;

import org.json.JSONObject;

/**
 * Holds the configuration parameters read from a JSON object.
 */

public class AppConfig
{
    public PitchOptions exploreParams;
    public FeatureOptions compassParams;
    public LocationParams locationParams;
    public ButtonOptions locatePlaceParams;
    public AccessibilityOptions routingParams;
    public NavigationParams navigationParams;
    public DistanceThresholdOptions cameraDrivenExplorer;
    public TrackingConfig statisticsParams;
    private int version;

    /**
     * A missing "version" key leaves version at 0, the optInt default. A section key whose value
     * is not a JSON object also yields null for that section.
     */
    public AppConfig(JSONObject config)
    {

        if (config == null)
            config = new JSONObject();

        this.version = config.optInt("version");

        this.exploreParams = new PitchOptions(config.optJSONObject("exploreParams"));
        this.compassParams = new FeatureOptions(config.optJSONObject("compassParams"));
        this.locationParams = new LocationParams(config.optJSONObject("locationParams"));
        this.locatePlaceParams = new ButtonOptions(config.optJSONObject("locatePlaceParams"));
        this.routingParams = new AccessibilityOptions(config.optJSONObject("routingParams"));
        this.navigationParams = new NavigationParams(config.optJSONObject("navigationParams"));
        this.cameraDrivenExplorer = new DistanceThresholdOptions(config.optJSONObject("cameraDrivenExplorer"));
        this.statisticsParams = new TrackingConfig(config.optJSONObject("statisticsParams"));
    }
}
