package com.renlevex.visiomoveessential.internal.data;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Represents the tracking configuration
 */
public class TrackingConfig {

	/** Are tracking enabled ? */
	public Boolean enabled;
	/** Are location events logged? */
	public Boolean logLocation;
	/** Are camera events logged? */
	public Boolean logCamera;
	/** Are Points of interest events logged? */
	public Boolean logInterest;
	/** Tracked place IDs */
	public String[] trackedPlaceIds;
	
	public TrackingConfig() {
		this(new JSONObject());
	}
	
	/**
	 * Parse the JSONObject and fill the fields
	 * @param json_data the JSON data to parse
	 */
	public TrackingConfig(final JSONObject json_data) {
		
		JSONObject tracking;
		if (json_data == null) {
			tracking = new JSONObject();
		} else {
			tracking = json_data;
		}

		// Get parameter
		this.enabled = tracking.optBoolean("enabled", false);
		this.logLocation = tracking.optBoolean("logLocation", true);
		this.logCamera = tracking.optBoolean("logCamera", false);
		this.logInterest = tracking.optBoolean("logInterest", true);

        // Note the JSON key "trackedPlaceIDs"; a missing array yields an empty array, never null.
        JSONArray djIDs = tracking.optJSONArray("trackedPlaceIDs");
        if (djIDs != null) {
            this.trackedPlaceIds = new String[djIDs.length()];
            for(int ix=0; ix<djIDs.length(); ix++) {
                // Non-string entries are converted to strings by optString; missing ones become
                // empty strings.
                this.trackedPlaceIds[ix] = djIDs.optString(ix);
            }
        } else {
            this.trackedPlaceIds = new String[0];
        }
	}
}
