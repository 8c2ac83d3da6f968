/*
 * Hosts the map SDK's VMEMapView inside a React Native view, sends the map's events to JavaScript
 * through RenlevexModule.sendToJS, and offers calls to load a map, push the user location, color
 * and label places, show a place info overlay, move the camera and compute routes. Calls arriving
 * from the bridge are posted to the UI thread, and location and place data are only stored until
 * mapDidInitializeEngine sets mapLoaded, after which they are pushed to the map. findVMELocation
 * turns Android locations into map locations, optionally moving them to a floor chosen by
 * altitude, and is shared by location updates, overlays, camera moves and routes. The selectColors
 * map ties place coloring to overlay selection, so a selected place can get its own color back
 * when the selection is cleared. Host resume, pause and destroy events are forwarded to the map
 * view.
 */
package com.daldalor.rn.renlevex;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.callbacks.VMEComputeRouteCallback;
import com.renlevex.visiomoveessential.enums.VMERouteDestinationsOrder;
import com.renlevex.visiomoveessential.enums.VMERouteRequestType;
import com.renlevex.visiomoveessential.enums.VMEViewMode;
import com.renlevex.visiomoveessential.listeners.VMELifeCycleListener;
import com.renlevex.visiomoveessential.listeners.VMEMapListener;
import com.renlevex.visiomoveessential.listeners.VMEPlaceListener;
import com.renlevex.visiomoveessential.models.VMECameraDistanceRange;
import com.renlevex.visiomoveessential.models.VMECameraHeading;
import com.renlevex.visiomoveessential.models.VMECameraUpdate;
import com.renlevex.visiomoveessential.models.VMECameraUpdateBuilder;
import com.renlevex.visiomoveessential.models.VMELocation;
import com.renlevex.visiomoveessential.models.VMEPosition;
import com.renlevex.visiomoveessential.models.VMERouteRequest;
import com.renlevex.visiomoveessential.models.VMERouteResult;
import com.renlevex.visiomoveessential.models.VMESceneContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RenlevexVisiomapView extends FrameLayout {

    private static final String CLASS = "RenlevexView";
    private static final String LOG = "Renlevex";
    private static final String LOG_PREFIX = CLASS + ": ";

    /**
     * Every place overlay uses this one id, and each display first removes it, so at most one
     * overlay from this view is on the map at a time.
     */
    private static final String PLACE_VIEW_ID = "PlaceViewId";

    private static final Double CAMERA_MIN_ALT = 60d;
    private static final Double CAMERA_MAX_ALT = CAMERA_MIN_ALT;

    /**
     * Passed when a route request has no exclusions, so exclusions left on the map view by an
     * earlier route are cleared.
     */
    private static final List<String> NO_EXCLUDED_ATTRIBUTES =
            Collections.unmodifiableList(new ArrayList<String>());

    /**
     * Target for camera moves, overlays and route ends. gotoPosition checks placeId first, then
     * global, then floorId, and falls back to location; computeRoute only checks location, then
     * placeId.
     */
    public static class Position {

        // user position => location not null
        public Location location;

        // places => placeId not null
        public String placeId;

        // floor => floorId not null
        public String floorId;

        // global
        public boolean global;

        /**
         * Used as both the minimum and maximum camera altitude, and only when defaultAltitude is
         * set.
         */
        public int altitude = 30;

        @Override
        public String toString() {
            // With no location this prints placeId, so a floor or global position prints "null".
            return location == null ? placeId : location.getLatitude() + "," + location.getLongitude();
        }
    }

    /**
     * from and to must both be non-null, since toString and computeRoute dereference them; pmr is
     * passed as the boolean argument of the VMERouteRequest constructor.
     */
    public static class RouteRequest {
        public Position from;
        public Position to;
        public boolean pmr;
        public List<String> excludedAttributes;

        @Override
        public String toString() {
            return "[from=" + from.toString() + ", to=" + to.toString() + ", excludedAttributes=" +
                    (excludedAttributes == null ? "[]" : excludedAttributes.toString()) + "]";
        }
    }

    /**
     * An inclusive altitude range from..to mapped to a building and floor id; findVMELocation uses
     * the first range in the list that holds a location's altitude.
     */
    public static class AltitudeMap {
        private final String floorId;
        private final String buildingId;
        private final double from;
        private final double to;

        public AltitudeMap(final double from, final double to, final String buildingId, final String floorId) {
            this.floorId = floorId;
            this.buildingId = buildingId;
            this.from = from;
            this.to = to;
        }


        public String getFloorId() {
            return floorId;
        }

        public String getBuildingId() {
            return buildingId;
        }

        public double getFrom() {
            return from;
        }

        public double getTo() {
            return to;
        }
    }

    /**
     * color is a string read by Color.parseColor, such as "#FF8800"; a null or empty color leaves
     * the place's color untouched, and label becomes the place's "name" data.
     */
    public static class PoiInfo {

        private final String poiId;

        private final String color;

        private final String label;

        public PoiInfo(String poiId, String color, String label) {
            this.poiId = poiId;
            this.color = color;
            this.label = label;
        }

        public String getColor() {
            return color;
        }

        public String getPoiId() {
            return poiId;
        }

        public String getLabel() {
            return label;
        }
    }

    // map
    private VMEMapView mapView;

    /**
     * Set once by mapDidInitializeEngine; until then location and place data are kept in fields
     * and not sent to the map.
     */
    private boolean mapLoaded = false;

    /**
     * Pending place data: non-null means it has not been applied yet, and it is set back to null
     * once pushed to the map.
     */
    private List<PoiInfo> poisInfos = null;

    private List<String> placeIds;

    /**
     * true applies place data one place at a time, false sends all labels in one bulk update.
     */
    private boolean withoutAllPlaceIds;

    /**
     * When true, camera moves are held at Position.altitude.
     */
    private boolean defaultAltitude;

    /**
     * Highlight color for a displayed place; setSelectColor stores only strings that parse, or
     * null.
     */
    private String selectColor;

    /**
     * Last color string applied per POI id. It lets updates skip unchanged colors and lets
     * restoreSelectedPlaceColor put a place's color back; each update replaces the whole map.
     */
    private Map<String, String> selectColors;

    /**
     * Place currently painted with selectColor, or null when none is.
     */
    private String selectColorCurrentPlaceId;

    /**
     * Altitude-to-floor ranges; null turns off remapping in findVMELocation.
     */
    private List<AltitudeMap> altitudesMap;

    /**
     * Last location from setLocation, kept so it can be pushed again once the map has loaded.
     */
    private Location location;

    /**
     * Overlay view currently shown; its measured height becomes camera padding in gotoPosition.
     */
    private View currentPlaceView;
    private String currentPlaceViewPlaceId;

    /**
     * Only read in mapDidLoad, so it has to be set before the map finishes loading to take effect.
     */
    private boolean hideSelectorView;

    /**
     * When true and a route view is present, place clicks are not sent to JavaScript and
     * displayPlace shows no overlay.
     */
    private boolean disableClickWhenRouteRunning;

    /**
     * Kept so onDrop can unregister this same instance from the React context.
     */
    private LifecycleEventListener lifecycleListener;

    public RenlevexVisiomapView(Context context) {
        super(context);
        init(null);
    }

    public RenlevexVisiomapView(Context context, AttributeSet attr) {
        super(context, attr);
        init(attr);
    }

    public RenlevexVisiomapView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        init(attr);
    }


    public RenlevexVisiomapView(Context context, AttributeSet attr, int defStyleAttr, int defStyleRes) {
        super(context, attr, defStyleAttr, defStyleRes);
        init(attr);
    }

    public void setHideSelectorView(boolean hideSelectorView) {
        this.hideSelectorView = hideSelectorView;
    }

    public void setDisableClickWhenRouteRunning(boolean disableClickWhenRouteRunning) {
        this.disableClickWhenRouteRunning = disableClickWhenRouteRunning;
    }

    public void setWithoutAllPlaceIds(boolean withoutAllPlaceIds) {
        this.withoutAllPlaceIds = withoutAllPlaceIds;
    }

    public void setDefaultAltitude(boolean defaultAltitude) {
        this.defaultAltitude = defaultAltitude;
    }

    /**
     * The child-count check builds the map view and its listeners only once. The context must be a
     * ReactContext, or the casts throw ClassCastException, and a lifecycle listener is registered
     * on each call.
     */
    private void init(AttributeSet attr) {

        if (getChildCount() == 0) {

            // map view
            VMEMapView mapView = new VMEMapView(((ReactContext) getContext()).getCurrentActivity(), attr);
            this.addView(mapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            Log.d(LOG, LOG_PREFIX + "Renlevex SDK : " + mapView.getVersion() + ", min data sdk = " + mapView.getMinDataSDKVersion());

            this.mapView = mapView;

            // map event listener
            mapView.setMapListener(new VMEMapListener() {

                @Override
                public void mapSceneDidUpdate(VMEMapView vmeMapView, VMESceneContext vmeSceneContext, VMEViewMode vmeViewMode) {
                    Log.d(LOG, LOG_PREFIX + "mapSceneDidUpdate() called");
                    // JavaScript receives the floor id of the scene now shown.
                    RenlevexModule.sendToJS(RenlevexVisiomapView.this, "mapSceneDidUpdate", "floorId", vmeSceneContext.getFloorID());
                }
            });

            // place event listener
            mapView.setPlaceListener(new VMEPlaceListener() {

                @Override
                public boolean mapDidSelectPlace(VMEMapView vmeMapView, String id, VMEPosition vmePosition) {
                    Log.d(LOG, LOG_PREFIX + "mapDidSelectPlace(" + id + ") called");

                    // disable click in route mode
                    if (disableClickWhenRouteRunning && isRouteRunning()) {
                        return true;
                    }

                    RenlevexModule.sendToJS(RenlevexVisiomapView.this, "placeClick", "placeId", id);
                    return true;
                }
            });

            // life cycle event listener
            mapView.setLifeCycleListener(new VMELifeCycleListener() {

                @Override
                public void mapDidInitializeEngine(VMEMapView map) {

                    Log.d(LOG, LOG_PREFIX + "mapDidInitializeEngine() called");

                    // Set before updatePlacesInfos, which does nothing while mapLoaded is false,
                    // so data stored by an earlier setData is applied now.
                    mapLoaded = true;

                    // update if there are defer data
                    updatePlacesInfos();
                }
                @Override
                public void mapDidGainFocus(VMEMapView vmeMapView) {
                    Log.d(LOG, LOG_PREFIX + "mapDidGainFocus() called");
                    RenlevexModule.sendToJS(RenlevexVisiomapView.this, "mapDidGainFocus", "", "");
                }

                @Override
                public void mapDidLoad(VMEMapView map) {

                    Log.d(LOG, LOG_PREFIX + "mapDidLoad() called");

                    // show selector text view
                    mapView.setSelectorViewVisible(!hideSelectorView);

                    // update location later
                    postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            updateLocation();
                            RenlevexModule.sendToJS(RenlevexVisiomapView.this, "mapDidLoad", "", "");
                        }
                    }, 500);

                }
            });
        }

        // track activity events, until the view is dropped
        lifecycleListener = new LifecycleEventListener() {

            @Override
            public void onHostResume() {
                RenlevexVisiomapView.this.onResume();
            }

            @Override
            public void onHostPause() {
                RenlevexVisiomapView.this.onPause();
            }

            @Override
            public void onHostDestroy() {
                RenlevexVisiomapView.this.onStop();
            }
        };
        ((ReactContext) getContext()).addLifecycleEventListener(lifecycleListener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Only ACTION_DOWN is reported, so each gesture sends one "touched" event; the event then
        // goes on to normal dispatch and still reaches the map.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            RenlevexModule.sendToJS(RenlevexVisiomapView.this, "touched", "", "");
        }

        return super.dispatchTouchEvent(ev);
    }

    public boolean isRouteRunning() {
        // True when any view in this hierarchy has the id routeView; the lookup walks the
        // hierarchy on each call.
        return findViewById(R.id.routeView) != null;
    }

    /**
     * mapHash and autoUpdate are required keys, since getString and getInt are called without
     * hasKey checks. mapSecret is parsed as a decimal int and only applied when mapPath is given;
     * a value that does not parse throws NumberFormatException after the hash and path are set but
     * before loadMap.
     */
    public void setOptions(ReadableMap opts) {

        if (opts == null) {
            throw new IllegalArgumentException("options: null");
        }

        String mapHash = opts.getString("mapHash");
        String mapPath = opts.hasKey("mapPath") ? opts.getString("mapPath") : null;
        String mapSecret = opts.hasKey("mapSecret") ? opts.getString("mapSecret") : null;
        int autoUpdate = opts.getInt("autoUpdate");

        if (mapHash == null) {
            throw new IllegalArgumentException("mapHash: null");
        }

        // The map is reloaded only when the hash or the path differs from what the map view
        // already holds, so repeated option updates with the same values do not restart loading;
        // options without a path keep the map view's own.
        boolean mustLoadHash = !(mapHash.equals(mapView.getMapHash()) &&
                (mapPath == null || ("asset://" + mapPath).equals(mapView.getMapPath())));
        if (mustLoadHash) {

            Log.d(LOG, LOG_PREFIX + "loading hash " + mapHash);

            // set hash
            mapView.setMapHash(mapHash);

            // set path
            if (mapPath != null) {
                Log.d(LOG, LOG_PREFIX + "loading path " + mapPath);
                mapView.setMapPath("asset://" + mapPath);
                if (mapSecret != null) {
                    int secret = Integer.parseInt(mapSecret);
                    mapView.setMapSecretCode(secret);
                }
            }

            // autoUpdate 0 makes the map ask the user before downloading; any other value turns
            // the prompt off.
            mapView.setPromptUserToDownloadMap(autoUpdate == 0);

            mapView.loadMap();
        }
    }

    /**
     * Callable from any thread because the work is posted; a null location clears the location on
     * the map once it has loaded.
     */
    public void setLocation(final Location location) {

        // run on the UI thread
        post(new Runnable() {

            @Override
            public void run() {
                RenlevexVisiomapView.this.location = location;
                updateLocation();
            }
        });
    }

    /**
     * Does nothing until the map engine is initialized. A location that findVMELocation cannot
     * convert reaches the map as null, the same as no location.
     */
    private void updateLocation() {

        if (mapLoaded) {
            if (location != null) {
                mapView.updateLocation(findVMELocation(location));
            } else {
                mapView.updateLocation(null);
            }
        }
    }

    /**
     * Only stored; it takes effect the next time findVMELocation runs.
     */
    public void setAltitudesMap(List<AltitudeMap> altitudesMap) {
        this.altitudesMap = altitudesMap;
    }

    /**
     * Each call replaces the pending data, so if two calls arrive before the map loads, only the
     * last one is applied.
     */
    public void setData(final List<PoiInfo> poisInfos, final List<String> placeIds) {

        // run on the UI thread
        post(new Runnable() {

            @Override
            public void run() {

                RenlevexVisiomapView.this.placeIds = placeIds;
                RenlevexVisiomapView.this.poisInfos = poisInfos;

                // update if map is loaded instead update will occurs during mapDidInitializeEngine() callback
                updatePlacesInfos();
            }
        });
    }

    // set data place by place
    private void updateSomePlaceInfos() {

        Map<String, String> selectColors = new HashMap<String, String>();
        Map<String, Integer> pois = new HashMap<String, Integer>();

        for (PoiInfo poiInfo : poisInfos) {
            try {
                if (poiInfo.getColor() != null && !poiInfo.getColor().isEmpty()) {
                    try {

                        // update only if color is different
                        String previousColor = this.selectColors != null ?
                            this.selectColors.get(poiInfo.getPoiId()) : null;

                        // For example, with saved {"p1": "#FF0000"}, a new p1 "#FF0000" is not
                        // sent again but stays saved, while a new p2 "#00FF00" is parsed and added
                        // to pois.
                        if (previousColor == null || !previousColor.equals(poiInfo.getColor())) {
                            int color = Color.parseColor(poiInfo.getColor());
                            pois.put(poiInfo.getPoiId(), color);
                        }

                        // save color to restore it after selection
                        selectColors.put(poiInfo.getPoiId(), poiInfo.getColor());


                    } catch (Throwable e) {
                        Log.e(LOG, LOG_PREFIX + "Unable to parse color " +
                                poiInfo.getColor() + " for poi '" + poiInfo.getPoiId());
                    }
                }

                JSONObject json = new JSONObject();
                json.put("name", poiInfo.getLabel() != null ? poiInfo.getLabel() : "");
                // A failure for one POI is logged and the loop moves on to the next.
                mapView.setPlaceData(poiInfo.getPoiId(), json);

            } catch (Throwable e) {
                Log.e(LOG, LOG_PREFIX + "Unable to update poi '" + poiInfo.getPoiId() + "'. Color='" + poiInfo.getColor() + "', label='" + poiInfo.getLabel() + "'", e);
            }
        }

        // udpate colors
        mapView.setPlaceColor(pois);

        // Clearing poisInfos marks the data as applied; from now on only the POIs in this batch
        // have a saved color to restore.
        poisInfos = null;
        this.selectColors = selectColors;
    }

    // update all places in one call
    private void updateAllPlaceInfos() {

        Map<String, String> selectColors = new HashMap<String, String>();
        Map<String, Integer> pois = new HashMap<String, Integer>();
        // An empty or null list returns before anything is sent, so poisInfos stays as given and
        // the saved colors are unchanged.
        if (poisInfos == null || poisInfos.size() == 0) {
            return;
        }

        JSONObject json = new JSONObject();
        for (PoiInfo poiInfo : poisInfos) {

            // set color
            if (poiInfo.getColor() != null && poiInfo.getColor().length() > 0) {
                try {
                    // update only if color is different
                    String previousColor = this.selectColors != null ?
                            this.selectColors.get(poiInfo.getPoiId()) : null;
                    if (previousColor == null || !previousColor.equals(poiInfo.getColor())) {
                        int color = Color.parseColor(poiInfo.getColor());
                        pois.put(poiInfo.getPoiId(), color);
                    }

                    // save color to restore it after selection
                    selectColors.put(poiInfo.getPoiId(), poiInfo.getColor());

                } catch (Throwable e) {
                    Log.e(LOG, LOG_PREFIX + "Unable to parse color " + poiInfo.getColor() +
                            " for poi '" + poiInfo.getPoiId(), e);
                }
            }

            // set label
            if (poiInfo.getLabel() != null) {
                JSONObject jsonItem;
                try {
                    jsonItem = new JSONObject();
                    jsonItem.put("name", poiInfo.getLabel());
                    json.put(poiInfo.getPoiId(), jsonItem);
                } catch (JSONException e) {
                    Log.e(LOG, LOG_PREFIX + "Unable to build  update object for poi " + poiInfo.getPoiId());
                }
            }
        }

        // update pois
        try {
            // Resulting shape, for example: {"places": {"p1": {"name": "Cafe"}}}.
            JSONObject placesJson = new JSONObject();
            placesJson.put("places", json);
            mapView.updatePlaceData(placesJson);
        } catch (Throwable e) {
            Log.e(LOG, LOG_PREFIX + "Unable to update pois", e);
        }

        // udpate colors
        mapView.setPlaceColor(pois);

        poisInfos = null;
        this.selectColors = selectColors;
    }

    private void updatePlacesInfos() {

        // update data if map is loaded
        if (mapLoaded && poisInfos != null) {
            if (withoutAllPlaceIds) {
                updateSomePlaceInfos();
            } else {
                updateAllPlaceInfos();
            }
        }
    }

    /**
     * Failures from the map view on resume are swallowed, unlike on pause where they are logged.
     */
    private void onResume() {
        if (mapView != null) {
            try {
                mapView.onResume();
            } catch (Throwable e) {
                // ignore
            }
        }
    }

    private void onPause() {
        if (mapView != null) {
            try {
                mapView.onPause();
            } catch (Throwable e) {
                Log.e(LOG, LOG_PREFIX + "Error on pause", e);
            }
        }
    }

    /**
     * React Native dropped the view: the context no longer calls it, and its map is disposed.
     */
    protected void onDrop() {
        ((ReactContext) getContext()).removeLifecycleEventListener(lifecycleListener);
        // Disposes right away, without the null check and the post that onStop uses.
        mapView.dispose();
    }

    /**
     * Disposal is posted, so it runs on the UI thread after work queued earlier, such as pending
     * place updates.
     */
    protected void onStop() {

        if (mapView != null) {
            post(new Runnable() {

                @Override
                public void run() {
                    try {
                        mapView.dispose();
                    } catch (Throwable e) {
                        Log.e(LOG, LOG_PREFIX + "Error on stop", e);
                    }
                }
            });
        }
    }

    /**
     * Shows one info overlay for a place or a location, highlights a place with selectColor, then
     * moves the camera to it. The content map may give a layout "theme" and item arrays under
     * "topContent" and "bottomContent". Each call first removes the previous overlay and restores
     * the previous place's color.
     */
    protected void displayPlace(final Position position, final ReadableMap content) {

        // run on the UI thread
        post(new Runnable() {

            @Override
            public void run() {

                // remove previous place view
                mapView.removeOverlayView(PLACE_VIEW_ID);
                // Cleared before any early return, so gotoPosition adds no padding for an overlay
                // that has been removed.
                currentPlaceView = null;

                // unselect place color
                restoreSelectedPlaceColor();

                // disable click in route mode
                if (disableClickWhenRouteRunning && isRouteRunning()) {
                    // The old overlay is already removed and its color restored, so a refused
                    // display still clears the previous selection.
                    return;
                }

                // create place view
                final View placeView;
                int identifier = 0;
                if (content.hasKey("theme")) {

                    // search custom layout
                    String theme = content.getString("theme");
                    String idName = "place_" + theme;
                    String packageName = getContext().getPackageName();
                    // A theme with no matching "place_<theme>" layout yields id 0 here, and
                    // the default layout is used.
                    identifier = getResources().getIdentifier(idName, "layout", packageName);
                }
                // A themed layout gets no close listener; only the default layout's placeClose
                // view sends "closeClick".
                if (identifier != 0) {
                    placeView = LayoutInflater.from(getContext()).inflate(identifier,
                            new FrameLayout(getContext()), false);
                }
                // use default
                else {
                    // inflate view
                    placeView = LayoutInflater.from(getContext()).inflate(R.layout.place,
                            new FrameLayout(getContext()), false);

                    View closeView = placeView.findViewById(R.id.placeClose);
                    closeView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            RenlevexModule.sendToJS(RenlevexVisiomapView.this, "closeClick");
                        }
                    });
                }

                // fill top content
                if (content.hasKey("topContent")) {
                    ReadableArray items = content.getArray("topContent");
                    // A themed layout needs views with ids placeContentTop and placeContentBottom;
                    // without them each item fails inside fillItems and is logged.
                    ViewGroup parent = placeView.findViewById(R.id.placeContentTop);
                    fillItems(parent, position, items);
                }

                // fill bottom content
                if (content.hasKey("bottomContent")) {
                    ReadableArray items = content.getArray("bottomContent");
                    ViewGroup parent = placeView.findViewById(R.id.placeContentBottom);
                    fillItems(parent, position, items);
                }

                // place selected
                if (position.placeId != null) {

                    // add overlay on map
                    mapView.addOverlayView(PLACE_VIEW_ID, placeView, position.placeId);

                    // update place color
                    if (selectColor != null) {
                        // setSelectColor only stores strings that parse, so this call does not
                        // throw for a stored color.
                        mapView.setPlaceColor(position.placeId, Color.parseColor(selectColor));
                    }
                    // selectColorCurrentPlaceId lets the next selection restore this place's
                    // color; currentPlaceViewPlaceId lets gotoPosition know the overlay belongs to
                    // this place.
                    selectColorCurrentPlaceId = position.placeId;
                    currentPlaceViewPlaceId = position.placeId;
                }
                // custom position / current location
                else {

                    currentPlaceViewPlaceId = null;
                    selectColorCurrentPlaceId = null;

                    // convert location
                    VMEPosition vmePosition;
                    // The overlay is placed at altitude 0 but keeps the scene from
                    // findVMELocation. When no location is found, the method returns with no
                    // overlay and currentPlaceView still null.
                    VMELocation vmeLocation = findVMELocation(position.location);
                    if (vmeLocation == null) {
                        Log.e(LOG, LOG_PREFIX + " no location found for " + position.location);
                        return;
                    }
                    VMEPosition location = vmeLocation.getPosition();
                    vmePosition = new VMEPosition(location.getLatitude(), location.getLongitude(),
                            0, location.getScene());

                    // add marker fow user position on map
                    mapView.addOverlayView(PLACE_VIEW_ID, placeView, vmePosition);
                }
                currentPlaceView = placeView;

                // update camera after layout
                currentPlaceView.post(new Runnable() {

                    @Override
                    public void run() {

                        // go to position
                        gotoPosition(position, null);
                    }
                });

            }
        });
    }

    /**
     * Builds one camera update from the position and animates to it. The promise, which may be
     * null, is resolved when the animation is requested, not when it ends.
     */
    public void gotoPosition(Position position, final Promise promise) {

        VMECameraUpdateBuilder builder = new VMECameraUpdateBuilder();

        // interpretate position according type
        // place
        if (position.placeId != null) {
            builder = builder.setTargets(Arrays.asList(position.placeId));

            // add padding for place view
            if (currentPlaceView != null && position.placeId.equals(currentPlaceViewPlaceId)) {
                int paddingTop = currentPlaceView.getHeight();
                int paddingHorizontal = currentPlaceView.getHeight();
                builder = builder
                        .setPaddingTop(paddingTop)
                        .setPaddingBottom(0)
                        .setPaddingLeft(paddingHorizontal / 2)
                        .setPaddingRight(paddingHorizontal / 2);
            }
        }
        // global
        else if (position.global) {
            builder.setTargets(Arrays.asList("outside"));
        }
        // floor
        else if (position.floorId != null) {

            String floorId = position.floorId;

            // heading - look for building id from floor id
            String buildingId = floorId;
            int pos = floorId.lastIndexOf("-");
            if (pos != -1) {
                buildingId = floorId.substring(0, pos);
            }

            builder
                .setTargets(Arrays.asList(position.floorId))
                .setHeading(VMECameraHeading.newPlaceID(buildingId));
        }
        // user position
        else {

            // convert location
            VMEPosition vmePosition;
            VMELocation vmeLocation = findVMELocation(position.location);
            // Resolves with null instead of rejecting, so JavaScript gets no error when the
            // location cannot be converted.
            if (vmeLocation == null || vmeLocation.getPosition() == null) {
                Log.e(LOG, LOG_PREFIX + " no location found for " + position.location);
                if (promise != null) {
                    promise.resolve(null);
                }
                return;
            }

            VMEPosition location = vmeLocation.getPosition();
            // Altitude 0 with the converted scene, the same as the location overlay in
            // displayPlace.
            vmePosition = new VMEPosition(location.getLatitude(), location.getLongitude(), 0, location.getScene());

            List<Object> positions = new ArrayList<Object>();
            positions.add(vmePosition);

            // go to position
            builder
                    .setTargets(positions)
                    .setHeading(VMECameraHeading.newCurrent());
        }

        // set distance
        if (defaultAltitude) {
            // Minimum and maximum are equal, so for example altitude 30 holds the camera at
            // exactly 30.
            builder.setDistanceRange(VMECameraDistanceRange.newAltitudeRange(position.altitude, position.altitude));
        }

        // build camera update
        VMECameraUpdate vmeCameraUpdate = builder.build();

        if (promise != null) {
            promise.resolve(null);
        }
        mapView.animateCamera(vmeCameraUpdate);
    }

    /**
     * Each item has its own try, so an error in one item is logged with its index and the rest are
     * still added. Null entries, entries with no "type" and unknown types are skipped.
     */
    protected void fillItems(ViewGroup parent, Position position, ReadableArray items) {

        // convert item
        for (int i = 0; i < items.size(); i++) {

            try {

                ReadableMap item = items.getMap(i);
                if (item != null) {

                    // text
                    String type = item.hasKey("type") ? item.getString("type") : null;
                    if ("text".equals(type)) {
                        String label = item.getString("label");
                        // A missing "label" key makes getString throw, which is caught below; a
                        // null label skips the item quietly.
                        if (label != null) {

                            String accessibilityLabel = item.hasKey("accessibilityLabel") ? item.getString("accessibilityLabel") : null;
                            String theme = item.hasKey("theme") ? item.getString("theme") : null;
                            String font = item.hasKey("font") ? item.getString("font") : null;

                            inflateAndAddText(parent, theme, font, label, accessibilityLabel);
                        }
                    }
                    else if ("button".equals(type)) {

                        // "id" and "label" are required, since they are read without hasKey
                        // checks.
                        String id = item.getString("id");
                        String backgroundColor = item.hasKey("backgroundColor") ? item.getString("backgroundColor") : null;
                        String label = item.getString("label");

                        String accessibilityLabel = item.hasKey("accessibilityLabel") ? item.getString("accessibilityLabel") : null;
                        String theme = item.hasKey("theme") ? item.getString("theme") : null;
                        String font = item.hasKey("font") ? item.getString("font") : null;

                        // prepare extra data
                        final Map<String, Object> data = new HashMap<String, Object>();
                        if (item.hasKey("data")) {
                            data.putAll(RNMapUtil.toMap(item.getMap("data")));
                        }

                        // add buttonId and placeId
                        data.put("buttonId", id);
                        if (position.placeId != null) {
                            data.put("placeId", position.placeId);
                        }

                        // inflate and fill button
                        inflateAndAddButton(parent, theme, font, label, accessibilityLabel, id, backgroundColor, data);
                    }
                    else if ("availability".equals(type)) {

                        String label = item.getString("label");
                        String accessibilityLabel = item.hasKey("accessibilityLabel") ? item.getString("accessibilityLabel") : null;
                        String color = item.getString("color");
                        String theme = item.hasKey("theme") ? item.getString("theme") : null;
                        String font = item.hasKey("font") ? item.getString("font") : null;

                        // inflate and fill availability
                        inflateAndAddAvailability(parent, theme, font, label, accessibilityLabel, color);
                    }
                }
            }
            catch (Throwable e) {
                Log.e(LOG, LOG_PREFIX + " error on processing item at index " + i, e);
            }
        }
    }

    /**
     * Uses the layout "place_button_<theme>" when it exists, otherwise place_button. A
     * backgroundColor that fails to parse throws before addView, so that button is left out and
     * fillItems logs the error.
     */
    private void inflateAndAddButton(ViewGroup parent, String theme, String font, String label,
                                     String accessibilityLabel, String id, String backgroundColor, final Map<String, Object> data) {

        // find custom button layout
        int buttonType = 0;
        if (theme != null) {
            String idName = "place_button_" + theme;
            String packageName = getContext().getPackageName();
            buttonType = getResources().getIdentifier(idName, "layout", packageName);
        }

        // use default
        if (buttonType == 0) {
            buttonType = R.layout.place_button;
        }
        View view = LayoutInflater.from(getContext()).inflate(buttonType, parent, false);

        // Any layout used here must contain a Button with id placeButton.
        Button button = view.findViewById(R.id.placeButton);

        // text
        button.setText(label);
        button.setContentDescription(accessibilityLabel);

        // font
        Typeface typeface = getFont(button.getContext(), "renlevex_button", theme, font);
        if (typeface  != null) {
            button.setTypeface(typeface);
        }

        if (backgroundColor != null) {
            button.setBackgroundColor(Color.parseColor(backgroundColor));
        }

        // add click listener
        button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                RenlevexModule.sendToJS(RenlevexVisiomapView.this, "buttonClick", data);
            }
        });

        // add view
        parent.addView(view);
    }

    /**
     * Uses the layout "place_text_<theme>" when it exists, otherwise place_text; the layout must
     * contain a TextView with id placeText.
     */
    private void inflateAndAddText(ViewGroup parent, String theme, String font, String label, String accessibilityLabel) {

        // find custom text layout
        int textType = 0;
        if (theme != null) {
            String idName = "place_text_" + theme;
            String packageName = getContext().getPackageName();
            textType = getResources().getIdentifier(idName, "layout", packageName);
        }

        // use default
        if (textType == 0) {
            textType = R.layout.place_text;
        }

        // inflate
        View view = LayoutInflater.from(getContext()).inflate(textType, parent, false);

        // text
        TextView text = view.findViewById(R.id.placeText);
        text.setText(label);
        text.setContentDescription(accessibilityLabel);

        // font
        Typeface typeface = getFont(view.getContext(), "renlevex_text", theme, font);
        if (typeface != null) {
            text.setTypeface(typeface);
        }

        // add view
        parent.addView(view);
    }

    /**
     * Uses the layout "place_availability_<theme>" when it exists, otherwise place_availability;
     * color is required, and a value that fails to parse throws before addView, so the item is
     * left out.
     */
    private void inflateAndAddAvailability(ViewGroup parent, String theme, String font, String label, String accessibilityLabel, String color) {


        // find custom availability layout
        int textType = 0;
        if (theme != null) {
            String idName = "place_availability_" + theme;
            String packageName = getContext().getPackageName();
            textType = getResources().getIdentifier(idName, "layout", packageName);
        }

        // use default
        if (textType == 0) {
            textType = R.layout.place_availability;
        }

        // inflate view
        View view = LayoutInflater.from(getContext()).inflate(textType, parent, false);

        // set text
        TextView text = view.findViewById(R.id.placeAvailabilityLabel);
        text.setText(label);
        text.setContentDescription(accessibilityLabel);

        // font
        Typeface typeface = getFont(view.getContext(), "renlevex_availability", theme, font);
        if (typeface != null) {
            text.setTypeface(typeface);
        }

        // prepare color
        View colorView = view.findViewById(R.id.placeAvailabilityIcon);
        // The availability icon becomes a filled oval in the given color.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(Color.parseColor(color));
        colorView.setBackground(drawable);

        // add view
        parent.addView(view);
    }

    /**
     * Posted like displayPlace, so it runs after a display requested earlier. The promise must be
     * non-null and resolves once the overlay is removed and the color restored.
     */
    protected void clearPlaceSelection(final Promise promise) {

        // run on the UI thread, after displayPlace
        post(new Runnable() {

            @Override
            public void run() {

                mapView.removeOverlayView(PLACE_VIEW_ID);
                currentPlaceView = null;

                // unselect place color
                restoreSelectedPlaceColor();

                promise.resolve(null);
            }
        });
    }

    /**
     * Gives the selected place back its last saved color, or resets it to the map's default when
     * none was saved.
     */
    private void restoreSelectedPlaceColor() {
        if (selectColorCurrentPlaceId != null) {

            String color = selectColors != null ? selectColors.get(selectColorCurrentPlaceId) : null;
            if (color != null) {
                mapView.setPlaceColor(selectColorCurrentPlaceId,
                        Color.parseColor(color));
            } else {
                mapView.resetPlaceColor(selectColorCurrentPlaceId);
            }
            // Clearing the id makes a second call do nothing.
            selectColorCurrentPlaceId = null;
        }
    }

    /**
     * A single instance is reused, so each post runs the same measure and layout pass at the
     * view's current size.
     */
    private final Runnable measureAndLayout = new Runnable() {

        @Override
        public void run() {

            // force map view to be as big as this view even if the layout is not up to date
            RenlevexVisiomapView.this.measure(
                    MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));

            // force re layout the react component to the screen
            RenlevexVisiomapView.this.layout(RenlevexVisiomapView.this.getLeft(),
                    RenlevexVisiomapView.this.getTop(), RenlevexVisiomapView.this.getRight(),
                    RenlevexVisiomapView.this.getBottom());
        }
    };

    /**
     * Besides the normal request, a pass is posted that measures this view at exactly its current
     * width and height and lays it out at its current bounds.
     */
    @Override
    public void requestLayout() {
        super.requestLayout();
        post(measureAndLayout);
    }

    /**
     * Returns null when the map cannot convert the location or the result has no position. Without
     * altitude ranges the converted location is returned as is. Otherwise the first range holding
     * the altitude replaces the scene with its building and floor, keeping latitude, longitude,
     * altitude, bearing and accuracy.
     */
    private VMELocation findVMELocation(Location location) {

        // convert location
        VMELocation vmeLocation = mapView.createLocationFromLocation(location);

        // do nothing
        if (vmeLocation == null || vmeLocation.getPosition() == null) {
            return null;
        }

        // no altitude mapping
        if (altitudesMap == null) {
            return vmeLocation;
        }

        for (AltitudeMap altitudeMap : altitudesMap) {

            // Both bounds are inclusive: with ranges [0, 10] and [10, 20], altitude 10 takes the
            // first range and 12.5 the second.
            if (location.getAltitude() >= altitudeMap.from && location.getAltitude() <= altitudeMap.to) {

                VMEPosition vmePosition = vmeLocation.getPosition();
                return new VMELocation(
                        new VMEPosition(vmePosition.getLatitude(), vmePosition.getLongitude(), vmePosition.getAltitude(),
                                new VMESceneContext(altitudeMap.getBuildingId(), altitudeMap.getFloorId()))
                        , vmeLocation.getBearing(), vmeLocation.getAccuracy());
            }
        }

        // When no range matches, the miss is logged and the location is returned without
        // remapping.
        Log.e(LOG, LOG_PREFIX + "Altitude not found : " + location.getAltitude());
        return vmeLocation;
    }

    /**
     * Builds a fastest route with the OPTIMAL destination order from one origin to one
     * destination. The promise resolves when the map finishes the route and is rejected on
     * failure.
     */
    public void computeRoute(final RouteRequest routeRequest, final Promise promise) {

        try {
            VMERouteRequest vmeRouteRequest = new VMERouteRequest(VMERouteRequestType.FASTEST, VMERouteDestinationsOrder.OPTIMAL, routeRequest.pmr);

            // from = user position
            if (routeRequest.from.location != null) {
                VMELocation location = findVMELocation(routeRequest.from.location);
                if (location == null) {
                    throw new IllegalStateException("start point not found");
                }
                vmeRouteRequest.setOrigin(location.getPosition());
            }
            // from = place
            else {
                vmeRouteRequest.setOrigin(routeRequest.from.placeId);
            }

            // to = user position
            if (routeRequest.to.location != null) {
                VMELocation location = findVMELocation(routeRequest.to.location);
                if (location == null) {
                    throw new IllegalStateException("end point not found");
                }
                vmeRouteRequest.addDestination(location.getPosition());
            }
            // to = place
            else {
                vmeRouteRequest.addDestination(routeRequest.to.placeId);
            }

            // Exclusions are set on the map view itself before computing, so they stay in place
            // until the next route request replaces them; a null list resets them to none.
            mapView.setExcludedAttributes(
                    routeRequest.excludedAttributes != null ?
                    routeRequest.excludedAttributes :
                    NO_EXCLUDED_ATTRIBUTES);

            mapView.computeRoute(vmeRouteRequest, new VMEComputeRouteCallback() {

                @Override
                public boolean computeRouteDidFinish(VMEMapView mapView, VMERouteRequest request, VMERouteResult result) {
                    // Resolves with an empty string; the route result is not passed to JavaScript.
                    promise.resolve("");
                    return true;
                }

                @Override
                public void computeRouteDidFail(VMEMapView mapView, VMERouteRequest request, String errorMessage) {
                    promise.reject("exception", "Unable to compute route " + routeRequest.toString() + " : " + errorMessage);
                }
            });

        } catch (Throwable e) {
            // Synchronous failures, including an endpoint that findVMELocation cannot convert, are
            // rejected here with the same "exception" code as a failed computation.
            promise.reject("exception", "Unable to compute route " + routeRequest.toString() + " : " + e.getMessage(), e);
        }
    }

    /**
     * The string is parsed only to check it. An invalid color is logged and the previous
     * selectColor is kept, while null clears the highlight.
     */
    public void setSelectColor(String color) {

        try {
            if (color != null) {
                Color.parseColor(color);
            }

            // save select color
            selectColor = color;

        } catch (Throwable e) {
            Log.e(LOG, LOG_PREFIX + "Unable to parse color '" + color + "'");
        }
    }

    /**
     * Static, so loaded typefaces are shared by every instance; fonts that fail to load are not
     * stored and are tried again on each request.
     */
    private static Map<String, Typeface> fontCacheByName = new HashMap<String, Typeface>();

    /**
     * Tries the explicit font, then the font named by the string resource "<key>_<theme>", then
     * the one named by "<key>", and returns null when none loads. For example key
     * "renlevex_button" with theme "dark" looks up "renlevex_button_dark" before
     * "renlevex_button".
     */
    private static Typeface getFont(Context context, String key, String theme, String font) {

        // explicit font
        if (font != null) {
            Typeface typeface = getFont(context, font);
            if (typeface != null) {
                return typeface;
            }
        }

        // search font name from theme
        // search font from R.string.KEY_THEME
        if (theme != null) {
            int id = context.getResources().getIdentifier(key + "_" + theme, "string",
                    context.getPackageName());
            if (id != 0) {
                String fontName = context.getString(id);
                if (fontName != null && fontName.length() > 0) {
                    Typeface typeface = getFont(context, fontName);
                    if (typeface != null) {
                        return typeface;
                    }
                }
            }
        }

        // search from R.string.KEY
        if (key != null) {
            int id = context.getResources().getIdentifier(key,  "string",
                    context.getPackageName());
            if (id != 0) {
                String fontName = context.getString(id);
                if (fontName != null && fontName.length() > 0) {
                    Typeface typeface = getFont(context, fontName);
                    if (typeface != null) {
                        return typeface;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Loads "fonts/<font>.ttf" from the assets, falls back to ".otf", and caches the result by
     * name; returns null and logs when neither file loads.
     */
    private static Typeface getFont(Context context, String font) {

        Typeface typeface = fontCacheByName.get(font);

        if (typeface == null) {

            // try ttf
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + font + ".ttf");
            } catch (Throwable e) {
                // ignore
            }

            // try otf
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + font + ".otf");
                } catch (Throwable e) {
                    // ignore
                }

                if (typeface == null) {
                    Log.e(LOG, LOG_PREFIX + "Font '" + font + "' not found or unable to load");
                    return null;
                }
            }

            // add to cache
            fontCacheByName.put(font, typeface);
        }
        return typeface;
    }
}
