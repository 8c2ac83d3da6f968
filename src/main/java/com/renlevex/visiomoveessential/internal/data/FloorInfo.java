/*
 * Builds one floor's description from its JSON entry: layer, level index, display names, stacking
 * heights and the keys of connected floors. Stacking values missing from the entry fall back to
 * class-wide defaults. applyOverrides later replaces the name, short name and description from a
 * second JSON object keyed by floor key, and keeps the current value of any field the override
 * leaves out.
 */
package com.renlevex.visiomoveessential.internal.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FloorInfo {
    public String key;
    public String layer;
    public int levelIndex = 0;
    public String name;
    public String description;
    public double stackHeightMin;
    public double stackHeightMax;
    public double stackGap;
    public double stackBase;
    public List<String> connectedFloors = new ArrayList<String>();
    private String shortName;
    /**
     * Not assigned, so the default minimum stack height is 0.
     */
    static double defaultStackHeightMin;
    static double defaultStackHeightMax = 3;
    static double defaultStackGap = 0.5;

    public FloorInfo(String key, JSONObject json) {
        this.key = key;
        this.layer = json.optString("layer");
        this.levelIndex = json.optInt("levelIndex");
        this.name = json.optString("name", "");
        this.shortName = json.optString("shortName", "");
        this.description = json.optString("description", "");
        this.stackHeightMin = json.optDouble("stackHeightMin", defaultStackHeightMin);
        this.stackHeightMax = json.optDouble("stackHeightMax", defaultStackHeightMax);
        this.stackGap = json.optDouble("stackGap", defaultStackGap);

        try {
            // connectedFloors is read only when the key is present. A JSON error stops the loop
            // and keeps the floors added so far, and the rest of the object stays built.
            if (json.has("connectedFloors")) {
                JSONArray floorsJSONArray = json.getJSONArray("connectedFloors");
                for (int i = 0; i < floorsJSONArray.length(); i++) {
                    String value = (String) (floorsJSONArray.get(i));
                    connectedFloors.add(value);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void applyOverrides(JSONObject overrides) {
            // The override is looked up by this floor's key; with no entry for it, the floor is
            // left unchanged.
            JSONObject overrideObject = overrides.optJSONObject(key);
            if (overrideObject != null) {
                this.name = overrideObject.optString("name", this.name);
                this.shortName = overrideObject.optString("shortName", this.shortName);
                this.description = overrideObject.optString("description", this.description);
            }
    }

}
