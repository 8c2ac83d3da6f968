/*
 * Exposes JavaScript calls that act on a single shared map view, and sends that view's events back
 * to JavaScript. Each React method reads the static current view through current(Promise), which
 * rejects the promise when no view is set. It then turns the ReadableMap arguments into the view's
 * Position or RouteRequest objects with toPosition. Except for displayPlace, it hands the call to
 * the view on the UI thread and lets the view settle the promise. Events go the other way through
 * the sendToJS overloads, which all end in the Map overload.
 */
package com.daldalor.rn.renlevex;

import android.location.Location;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The JavaScript module NativeModules.Renlevex: its methods act on the last map view created, and
 * the views' events reach JavaScript through the direct event onVGEvent, with the event's name
 * under "event" in the payload.
 */
public class RenlevexModule extends ReactContextBaseJavaModule {
    /**
     * Every event goes out under this one direct event name, so the JavaScript side tells events
     * apart only by the payload's "event" key.
     */
    private static final String REACT_ON_VG_EVENT = "onVGEvent";

    /**
     * Static, so every module instance shares it. Volatile, so a view set on one thread is seen by
     * React methods that read it without a lock on another thread.
     */
    private static volatile RenlevexVisiomapView current;

    public RenlevexModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "Renlevex";
    }

    /**
     * Each call replaces the target of all later module calls; passing null makes them reject
     * through current(Promise).
     */
    static void setCurrent(RenlevexVisiomapView view) {
        current = view;
    }

    static void sendToJS(RenlevexVisiomapView view, String event) {
        sendToJS(view, event, new HashMap<String, Object>());
    }

    /**
     * An empty key sends no data besides the event name: key "" gives {event: name}, while key
     * "placeId" with value "p1" gives {placeId: "p1", event: name}.
     */
    static void sendToJS(RenlevexVisiomapView view, String event, String key, String value) {
        Map<String, Object> data = new HashMap<String, Object>();
        if (!key.isEmpty()) {
            data.put(key, value);
        }
        sendToJS(view, event, data);
    }

    /**
     * The view's context must be a ReactContext, or the cast throws. The event is addressed to
     * view.getId(), so only that view's JavaScript component receives it.
     */
    static void sendToJS(RenlevexVisiomapView view, String event, Map<String, Object> data) {
        WritableMap payload = Arguments.makeNativeMap(data);
        // Put after the data, so a data entry under "event" is overwritten by the event name.
        payload.putString("event", event);
        ((ReactContext) view.getContext()).getJSModule(RCTEventEmitter.class)
                .receiveEvent(view.getId(), REACT_ON_VG_EVENT, payload);
    }

    @ReactMethod
    public void gotoPosition(ReadableMap position, final Promise promise) {
        // current(promise) has already rejected when this is null, so the method only has to skip
        // the call.
        final RenlevexVisiomapView view = current(promise);
        final RenlevexVisiomapView.Position target = toPosition(position);
        if (view != null) {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.gotoPosition(target, promise);
                }
            });
        }
    }

    @ReactMethod
    public void computeRoute(ReadableMap routeRequest, final Promise promise) {
        final RenlevexVisiomapView view = current(promise);
        final RenlevexVisiomapView.RouteRequest request = new RenlevexVisiomapView.RouteRequest();
        request.from = toPosition(routeRequest.getMap("from"));
        request.to = toPosition(routeRequest.getMap("to"));
        // An absent "pmr" key means false.
        request.pmr = routeRequest.hasKey("pmr") && routeRequest.getBoolean("pmr");
        // When the key is absent, excludedAttributes keeps whatever RouteRequest starts with; when
        // present, each element is read as a string.
        if (routeRequest.hasKey("excludedAttributes")) {
            ReadableArray attributes = routeRequest.getArray("excludedAttributes");
            request.excludedAttributes = new ArrayList<String>();
            for (int i = 0; i < attributes.size(); i++) {
                request.excludedAttributes.add(attributes.getString(i));
            }
        }
        if (view != null) {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.computeRoute(request, promise);
                }
            });
        }
    }

    /**
     * Resolves once the place view is scheduled; the view shows it on the UI thread.
     */
    @ReactMethod
    public void displayPlace(ReadableMap position, ReadableMap content, Promise promise) {
        // Runs on the calling thread, and the promise resolves as soon as displayPlace returns,
        // without waiting for the place to be shown.
        RenlevexVisiomapView view = current(promise);
        if (view != null) {
            view.displayPlace(toPosition(position), content);
            promise.resolve(null);
        }
    }

    @ReactMethod
    public void clearPlaceSelection(Promise promise) {
        RenlevexVisiomapView view = current(promise);
        if (view != null) {
            // The view settles the promise; this method neither resolves nor rejects it.
            view.clearPlaceSelection(promise);
        }
    }

    /**
     * The current view, or null with the promise rejected when no view was created yet.
     */
    private static RenlevexVisiomapView current(Promise promise) {
        // Read once into a local so that a concurrent setCurrent cannot change the view between
        // the null check and the return.
        RenlevexVisiomapView view = current;
        if (view == null) {
            promise.reject("exception", "No RenlevexVisiomapView");
        }
        return view;
    }

    /**
     * {placeId?, floorId?, global?, altitude?, location?: {latitude, longitude, altitude, accuracy}}
     */
    private static RenlevexVisiomapView.Position toPosition(ReadableMap map) {
        RenlevexVisiomapView.Position position = new RenlevexVisiomapView.Position();
        // Absent keys give null or false. For example, {"floorId": "B"} gives placeId null,
        // floorId "B", global false, and no location.
        position.placeId = map.hasKey("placeId") ? map.getString("placeId") : null;
        position.floorId = map.hasKey("floorId") ? map.getString("floorId") : null;
        position.global = map.hasKey("global") && map.getBoolean("global");
        // Set only when present, otherwise the Position default stays; the value is read as an
        // int.
        if (map.hasKey("altitude")) {
            position.altitude = map.getInt("altitude");
        }
        if (map.hasKey("location")) {
            ReadableMap location = map.getMap("location");
            // All four location keys are read, so a "location" map must carry every one of them;
            // the accuracy is narrowed to float.
            position.location = new Location("polestar");
            position.location.setLatitude(location.getDouble("latitude"));
            position.location.setLongitude(location.getDouble("longitude"));
            position.location.setAltitude(location.getDouble("altitude"));
            position.location.setAccuracy((float) location.getDouble("accuracy"));
        }
        return position;
    }
}
