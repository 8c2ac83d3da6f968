/*
 * Turns React props into calls on a RenlevexVisiomapView. Each @ReactProp setter converts the JS
 * value (map, array, string or boolean) into the view's Java types and passes it to the view
 * setter of the same name. Creating a view also makes it RenlevexModule's current view, and
 * dropping one runs the base cleanup and then the view's onDrop.
 */
package com.daldalor.rn.renlevex;

import android.location.Location;
import android.util.Log;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Exposes RenlevexVisiomapView to JS under its simple class name, and routes map events through
 * the direct event onVGEvent.
 */
public class RenlevexVisiomapManager extends SimpleViewManager<RenlevexVisiomapView> {
    private static final String CLASS = "RenlevexVisiomapManager";
    private static final String LOG_PREFIX = CLASS + ": ";
    private static final String LOG = "Renlevex";
    private static final String REACT_ON_VG_EVENT = "onVGEvent";

    @Override
    public String getName() {
        return RenlevexVisiomapView.class.getSimpleName();
    }

    @Override
    public RenlevexVisiomapView createViewInstance(ThemedReactContext context) {
        Log.d(LOG, LOG_PREFIX + "Creating RenleVex view");
        RenlevexVisiomapView view = new RenlevexVisiomapView(context);
        // register as the module's current view
        RenlevexModule.setCurrent(view);
        return view;
    }

    @Override
    public void onDropViewInstance(RenlevexVisiomapView view) {
        // The base class cleanup runs first, then the view's own teardown.
        super.onDropViewInstance(view);
        view.onDrop();
    }

    @Nullable
    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // Returns {onVGEvent: {registrationName: onVGEvent}}, so JS receives events dispatched
        // under that name through a prop with the same name.
        return MapBuilder.of(REACT_ON_VG_EVENT, MapBuilder.of("registrationName", REACT_ON_VG_EVENT));
    }

    @ReactProp(name = "options")
    public void setOptions(RenlevexVisiomapView view, @Nullable ReadableMap options) {
        // A null options map is ignored, so the options set earlier stay on the view.
        if (options != null) {
            Log.d(LOG, LOG_PREFIX + "Got options from js");
            view.setOptions(options);
        }
    }

    @ReactProp(name = "location")
    public void setLocation(RenlevexVisiomapView view, @Nullable ReadableMap location) {
        // Only latitude is checked; longitude, altitude and accuracy are read as required doubles.
        // A null map or one without latitude clears the location by passing null. Example:
        // {latitude: 48.8, longitude: 2.3, altitude: 0, accuracy: 5} gives a Location with
        // accuracy 5.0f under the fixed provider name shown.
        if (location != null && location.hasKey("latitude")) {
            Log.d(LOG, LOG_PREFIX + "Got location");
            Location loc = new Location("polestar");
            loc.setLatitude(location.getDouble("latitude"));
            loc.setLongitude(location.getDouble("longitude"));
            loc.setAltitude(location.getDouble("altitude"));
            loc.setAccuracy((float) location.getDouble("accuracy"));
            view.setLocation(loc);
        } else {
            view.setLocation(null);
        }
    }

    @ReactProp(name = "altitudesMap")
    public void setAltitudesMap(RenlevexVisiomapView view, @Nullable ReadableArray altitudesMap) {
        // Each entry must carry from, to, buildingId and floorId. A null array leaves the view's
        // current mapping untouched, while an empty array passes an empty list.
        List<RenlevexVisiomapView.AltitudeMap> maps = new ArrayList<>();
        if (altitudesMap != null) {
            for (int i = 0; i < altitudesMap.size(); i++) {
                ReadableMap map = altitudesMap.getMap(i);
                maps.add(new RenlevexVisiomapView.AltitudeMap(
                    map.getDouble("from"),
                    map.getDouble("to"),
                    map.getString("buildingId"),
                    map.getString("floorId")));
            }
            view.setAltitudesMap(maps);
        }
    }

    @ReactProp(name = "selectColor")
    public void setSelectColor(RenlevexVisiomapView view, String color) {
        view.setSelectColor(color);
    }

    @ReactProp(name = "disableClickWhenRouteRunning")
    public void setDisableClickWhenRouteRunning(RenlevexVisiomapView view, boolean disabled) {
        view.setDisableClickWhenRouteRunning(disabled);
    }

    @ReactProp(name = "withoutAllPlaceIds")
    public void setWithoutAllPlaceIds(RenlevexVisiomapView view, boolean withoutAllPlaceIds) {
        view.setWithoutAllPlaceIds(withoutAllPlaceIds);
    }

    @ReactProp(name = "defaultAltitude")
    public void setDefaultAltitude(RenlevexVisiomapView view, boolean defaultAltitude) {
        view.setDefaultAltitude(defaultAltitude);
    }

    /**
     * Copies the strings in order; a null array yields an empty list rather than null.
     */
    private List<String> getPlaceIds(@Nullable ReadableArray placeIds) {
        List<String> places = new ArrayList<>();

        if (placeIds != null) {
            int size = placeIds.size();
            for (int i = 0; i < size; i++) {
                places.add(placeIds.getString(i));
            }
        }

        return places;
    }

    /**
     * Builds one PoiInfo per entry, keyed by planId. Null entries are skipped, and so are entries
     * with neither color nor label, which are logged. Either field alone is enough, and the
     * missing one is passed as null. Example: [{planId: "a", color: "#f00"}, {planId: "b"}] yields
     * only the entry for "a".
     */
    private List<RenlevexVisiomapView.PoiInfo> getPoisInfos(@Nullable ReadableArray poisInfos) {
        List<RenlevexVisiomapView.PoiInfo> pois = new ArrayList<>();

        if (poisInfos != null) {
            for (int i = 0; i < poisInfos.size(); i++) {
                ReadableMap poi = poisInfos.getMap(i);
                if (poi != null) {
                    String color = null;
                    String label = null;

                    if (poi.hasKey("color")) {
                        color = poi.getString("color");
                    }

                    if (poi.hasKey("label")) {
                        label = poi.getString("label");
                    }

                    if (color == null && label == null) {
                        Log.e(LOG, LOG_PREFIX + "Unable to update poi '" + poi.getString("planId") + "' : no color and no label");
                    } else {
                        pois.add(new RenlevexVisiomapView.PoiInfo(poi.getString("planId"), color, label));
                    }
                }
            }
        }

        return pois;
    }

    /**
     * Three cases: null data clears the view with setData(null, null); data without poisInfos
     * makes no call at all; data with poisInfos passes the parsed POIs together with the placeIds
     * list, or null when the placeIds key is absent, which differs from an empty list.
     */
    @ReactProp(name = "data")
    public void setData(RenlevexVisiomapView view, @Nullable ReadableMap data) {
        if (data != null) {
            if (data.hasKey("poisInfos")) {
                List<RenlevexVisiomapView.PoiInfo> pois = getPoisInfos(data.getArray("poisInfos"));

                if (data.hasKey("placeIds")) {
                    view.setData(pois, getPlaceIds(data.getArray("placeIds")));
                } else {
                    view.setData(pois, null);
                }
            }
        } else {
            view.setData(null, null);
        }
    }

    @ReactProp(name = "hideSelectorView")
    public void setHideSelectorView(RenlevexVisiomapView view, boolean flag) {
        // Logged so the value received from JS can be seen before it reaches the view.
        Log.d(LOG, LOG_PREFIX + "Got hideSelectorView from js : " + (flag ? "true" : "false"));
        view.setHideSelectorView(flag);
    }
}
