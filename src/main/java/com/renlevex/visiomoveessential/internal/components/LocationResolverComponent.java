/*
 * Turns Android location fixes into map positions tied to a building and floor scene context, and
 * broadcasts the ones that pass validation. The fields start empty and are filled by the inner
 * signal handlers. MapLoaded supplies the surface view, map module and layer manager,
 * ParametersLoaded supplies the site, and PositionUtilsReady supplies the position filter.
 * Entering the SELECT_DATASET state sets ready and builds the validator from whatever filter is
 * held at that moment. computePosition then runs a fallback chain: a dataset bounds check, plain
 * geofences, layer geofences with floor height matching, a single-building case, and finally a
 * default.
 */
package com.renlevex.visiomoveessential.internal.components;

import android.location.Location;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.abaf.runtime.VgAfStateSignal;
import com.renlevex.libVisioMove.VgIMapModule;
import com.renlevex.libVisioMove.VgLayerManager;
import com.renlevex.libVisioMove.VgLayerRefPtr;
import com.renlevex.libVisioMove.VgLayerVector;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgStringVector;
import com.renlevex.libVisioMove.VgSurfaceView;
import com.renlevex.visiomoveessential.internal.bridges.LocationBridge;
import com.renlevex.visiomoveessential.internal.data.Building;
import com.renlevex.visiomoveessential.internal.data.FloorInfo;
import com.renlevex.visiomoveessential.internal.data.RequestType;
import com.renlevex.visiomoveessential.internal.data.Site;
import com.renlevex.visiomoveessential.internal.signals.LocationData;
import com.renlevex.visiomoveessential.internal.signals.MapLoaded;
import com.renlevex.visiomoveessential.internal.signals.ParametersLoaded;
import com.renlevex.visiomoveessential.internal.signals.PositionUtilsReady;
import com.renlevex.visiomoveessential.internal.utils.LocationValidator;
import com.renlevex.visiomoveessential.internal.utils.PositionHelper;
import com.renlevex.visiomoveessential.models.VMELocation;
import com.renlevex.visiomoveessential.models.VMEPosition;
import com.renlevex.visiomoveessential.models.VMESceneContext;

import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;

@Component
public class LocationResolverComponent extends VgAfComponent implements LocationBridge {

    private static final String TAG = "VisioMoveEssential";
    /**
     * Set from MapLoaded together with mapModule and surfaceView; dispose sets it back to null.
     */
    private VgLayerManager layerManager;
    /**
     * Site settings from ParametersLoaded; its layer name is the geofence that both geofence
     * lookups skip, and its buildings map resolves geofence names.
     */
    private Site sceneManager;
    private VgIMapModule mapModule;
    private VgSurfaceView surfaceView;
    /**
     * From PositionUtilsReady; rejects coordinates outside the dataset and is handed to the
     * LocationValidator when ready becomes true.
     */
    private PositionHelper positionFilter;
    private LocationValidator locationValidator;
    /**
     * Becomes true only on the SELECT_DATASET state; until then computeLocation and
     * computePosition return null and broadcastLocation sends nothing.
     */
    private boolean ready = false;

    /**
     * Hands findGeofencePosition to surfaceView.runOrQueueEvent and blocks the caller until it has
     * run.
     */
    private VMEPosition queryGeofencePositionOnUi(final VgPosition position) {
        final VMEPosition[] result = {null};
        final Runnable lookup = new Runnable() {
            @Override
            public void run() {
                result[0] = findGeofencePosition(position);
            }
        };
        // FutureTask(Runnable, V) returns the given array from get(), so the value the runnable
        // wrote into result[0] comes back through it.
        FutureTask<VMEPosition[]> futureTask = new FutureTask<VMEPosition[]>(lookup, result);
        surfaceView.runOrQueueEvent(futureTask);
        VMEPosition[] positions = {null};
        // get() waits for the queued task; if it throws, positions stays {null} and the method
        // returns null.
        try {
            positions = futureTask.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return positions[0];
    }

    /**
     * Asks the map module for every geofence containing the point and returns a position for the
     * first name, other than the site layer, that has a context in the site; returns null
     * otherwise.
     */
    private VMEPosition findGeofencePosition(VgPosition position) {

        // looking for a geofence
        VgStringVector geofences = new VgStringVector();
        mapModule.getGeofences(position, geofences);

        for (int j = 0; j < geofences.size(); j++) {

            String name = geofences.get(j);

            if (!name.equals(sceneManager.layer)) {
                // looking for the geofence in dataset
                VMESceneContext context = sceneManager.findContext(name);
                if (context != null) {
                    // we found a context on a geofence, hence create a new VMEPosition,
                    return new VMEPosition(position.getMYOrLatitude(), position
                            .getMXOrLongitude(), 0.0, context);
                }
            }
        }

        return null;
    }

    /**
     * Same blocking pattern as queryGeofencePositionOnUi, but running findLayerPosition.
     */
    private VMEPosition queryLayerPositionOnUi(final VgPosition position) {
        final VMEPosition[] result = {null};
        final Runnable lookup = new Runnable() {
            @Override
            public void run() {
                result[0] = findLayerPosition(position);
            }
        };
        final FutureTask<VMEPosition[]> futureTask = new FutureTask<VMEPosition[]>(lookup, result);
        surfaceView.runOrQueueEvent(futureTask);
        VMEPosition[] positions = {null};
        try {
            positions = futureTask.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return positions[0];
    }


    /**
     * Walks the layers in manager order and queries the geofences of each layer. The first
     * geofence that names a known building decides the result: the first floor whose height range
     * holds the altitude, or else the building's default context.
     */
    private VMEPosition findLayerPosition(VgPosition position) {
        VgLayerVector layers = layerManager.getLayers();
        for (int i = 0; i < layers.size(); i++) {
            // main loop on layers
            // iterate around all layers to find the good one
            VgLayerRefPtr layer = layers.get(i);

            // looking for a geofence
            VgStringVector geofences = new VgStringVector();
            if (mapModule.getGeofences(position, layer.getName(), geofences)) {
                for (int j = 0; j < geofences.size(); j++) {

                    String name = geofences.get(j);

                    if (name.equals(sceneManager.layer)) continue;

                    final Building building = sceneManager.buildings.get(name);

                    if (building != null) {

                        for (FloorInfo fi : building.floors.values()) {

                            float[] min = new float[1];
                            float[] max = new float[1];
                            if (mapModule.getHeightRangeForLayer(fi.layer, min, max)) {
                                // Both bounds are inclusive. With altitude 7.5, a floor range of
                                // 0..5 is skipped because 7.5 > 5, while a range of 5..10 matches.
                                if (position.getMZOrAltitude() > max[0]
                                        || position.getMZOrAltitude() < min[0])
                                    continue;
                                VMESceneContext context = new VMESceneContext(building.buildingId,
                                        fi.key);
                                return new VMEPosition(position.getMYOrLatitude(), position
                                        .getMXOrLongitude(), 0.0, context);
                            }
                        }
                        // Reached when no floor range holds the altitude or none could be read;
                        // later geofences and layers are not tried.
                        VMESceneContext context = building.defaultContext();
                        return new VMEPosition(position.getMYOrLatitude(), position.getMXOrLongitude(), 0.0,
                                context);
                    }
                }
            }
        }

        return null;
    }

    /**
     * Applies only to a site with exactly one building and no site layer. It picks a floor by
     * height the same way, but returns null instead of a default when no floor matches.
     */
    private VMEPosition findSingleScenePosition(VgPosition position) {
        if (sceneManager.buildings.size() == 1 && !sceneManager.hasLayer()) {

            // special case: a single building and no site layer
            final Building building = sceneManager.buildings.values().iterator().next();
            for (FloorInfo fi : building.floors.values()) {
                float[] min = new float[1];
                float[] max = new float[1];
                if (mapModule.getHeightRangeForLayer(fi.layer, min, max)) {
                    if (position.getMZOrAltitude() > max[0]
                            || position.getMZOrAltitude() < min[0])
                        continue;
                    final VMESceneContext context = new VMESceneContext(building.buildingId,
                            fi.key);
                    return new VMEPosition(position.getMYOrLatitude(), position.getMXOrLongitude(), 0.0,
                            context);
                }
            }
        }
        return null;
    }

    /**
     * With a site layer the position has no scene context; without one it gets the site's default
     * context.
     */
    private VMEPosition defaultPosition(VgPosition position) {
        if (sceneManager.hasLayer()) {
            return new VMEPosition(position.getMYOrLatitude(), position.getMXOrLongitude(), 0.0);
        } else {
            VMESceneContext context = sceneManager.getDefaultContext();
            return new VMEPosition(position.getMYOrLatitude(), position.getMXOrLongitude(), 0.0,
                    context);
        }
    }

    /**
     * Only passes the state machine and config to the superclass; every lookup field stays null
     * until its signal arrives.
     */
    public LocationResolverComponent(VgAfStateMachine stateMachine, JSONObject config) throws JSONException {
        super(stateMachine, config);
    }

    /**
     * Adds the fix's bearing and accuracy to the resolved position; returns null when not ready or
     * when no position is found.
     */
    @Override
    public VMELocation computeLocation(Location loc) {

        VMELocation location = null;

        if (true == this.ready) {

            VMEPosition position = this.computePosition(loc);

            if (position != null) {
                location = new VMELocation(position, loc.getBearing(), loc.getAccuracy());
            }
        }

        return location;
    }

    /**
     * Geofence-only lookup; blocks the calling thread while the query waits on the surface view
     * queue.
     */
    public VMEPosition resolvePosition(VgPosition position) {

        return queryGeofencePositionOnUi(position);
    }


    /**
     * Sends nothing before ready; afterwards a null location always goes out, and a non-null one
     * only if the validator accepts it.
     */
    @Override
    public void broadcastLocation(VMELocation location) {

        if (true == this.ready) {
            // check VMELocation validity and broadcast accordingly
            if (location == null) {
                // Listeners receive a LocationData carrying null.
                mStateMachine.sendBroadcast(new LocationData(location));
            } else if (locationValidator.accept(location)) {
                mStateMachine.sendBroadcast(new LocationData(location));
            }
        }
    }


    /**
     * Order matters: a bounds check first, then lookups from the most specific match down to the
     * site default.
     */
    @Override
    public VMEPosition computePosition(Location loc) {

        if (!ready) return null;

        // default value
        VMEPosition vmePosition = null;

        if (loc == null) return vmePosition;

        // check if position exists in dataset
        VgPosition vgpos = new VgPosition(loc.getLongitude(), loc
                .getLatitude(), loc.getAltitude());
        if (!positionFilter.isInsideDataset(vgpos))
            return null;

        // Without altitude the floor height checks have nothing to compare. defaultPosition always
        // builds a new object, so this branch returns and the lookups below are skipped.
        if (!loc.hasAltitude()) {
            vmePosition = defaultPosition(vgpos);
            if (vmePosition != null)
                return vmePosition;
        }

        // A plain geofence match wins before any floor height check is tried.
        vmePosition = resolvePosition(vgpos);
        if (vmePosition != null) return vmePosition;

        // Layer-scoped geofences come next, with a floor chosen by the altitude's height range.
        vmePosition = queryLayerPosition(vgpos);
        if (vmePosition != null) return vmePosition;

        // Tried only after both geofence lookups have failed.
        vmePosition = findSingleScenePosition(vgpos);
        if (vmePosition != null) return vmePosition;

        vmePosition = defaultPosition(vgpos);
        if (vmePosition != null) return vmePosition;


        return null;
    }

    /**
     * Blocks the caller the same way resolvePosition does.
     */
    public VMEPosition queryLayerPosition(VgPosition position) {
        return queryLayerPositionOnUi(position);
    }

    /**
     * Drops the engine and site references after the superclass cleanup; positionFilter,
     * locationValidator and ready are left as they are.
     */
    @Override
    public void dispose() {

        super.dispose();
        layerManager = null;
        sceneManager = null;
        mapModule = null;
        surfaceView = null;
    }

    /**
     * The validator is built from positionFilter as it stands at this state change, so
     * PositionUtilsReady needs to arrive first for the validator to get a filter.
     */
    @SignalHandler(signal = VgAfStateSignal.class)
    public class StateSignalHandler extends VgAfSignalHandler {

        public void onStateChanged(VgAfStateSignal signal) {

            if (signal.mNewState == RequestType.SELECT_DATASET) {
                ready = true;
                locationValidator = new LocationValidator(positionFilter);
            }
        }

        @Override
        public void handleSignal(Object o) {
            onStateChanged((VgAfStateSignal) o);
        }
    }

    /**
     * Captures the surface view used for queued lookups, the map module used for geofence and
     * height queries, and the engine's layer manager.
     */
    @SignalHandler(signal = MapLoaded.class)
    public class EngineSignalHandler extends VgAfSignalHandler {

        public void onMapLoaded(MapLoaded signal) {

            surfaceView = signal.surfaceView;
            mapModule = signal.mapModule;
            layerManager = signal.application.editEngine().editLayerManager();
        }

        @Override
        public void handleSignal(Object o) {
            onMapLoaded((MapLoaded) o);
        }
    }

    /**
     * Replaces the site settings that every lookup reads.
     */
    @SignalHandler(signal = ParametersLoaded.class)
    public class SceneSignalHandler extends VgAfSignalHandler {

        public void onParametersLoaded(ParametersLoaded signal) {

            sceneManager = signal.settings;
        }

        @Override
        public void handleSignal(Object o) {
            onParametersLoaded((ParametersLoaded) o);
        }
    }

    /**
     * Stores the filter used by the bounds check in computePosition.
     */
    @SignalHandler(signal = PositionUtilsReady.class)
    public class FilterSignalHandler extends VgAfSignalHandler {

        public void onPositionUtilsReady(PositionUtilsReady signal) {

           positionFilter = signal.positionUtils;
        }

        @Override
        public void handleSignal(Object o) {
            onPositionUtilsReady((PositionUtilsReady) o);
        }
    }
}
