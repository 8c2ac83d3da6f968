package com.renlevex.visiomoveessential.internal.components;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.abaf.runtime.VgAfStateSignal;
import com.renlevex.libVisioMove.VgPOIDescriptor;
import com.renlevex.visiomoveessential.enums.VMEViewMode;
import com.renlevex.visiomoveessential.internal.data.Building;
import com.renlevex.visiomoveessential.internal.data.FloorInfo;
import com.renlevex.visiomoveessential.internal.data.RequestType;
import com.renlevex.visiomoveessential.internal.data.Site;
import com.renlevex.visiomoveessential.internal.data.ViewModeUpdate;
import com.renlevex.visiomoveessential.internal.signals.CameraUpdateSignal;
import com.renlevex.visiomoveessential.internal.signals.ExploreRequestSignal;
import com.renlevex.visiomoveessential.internal.signals.ParametersLoaded;
import com.renlevex.visiomoveessential.internal.signals.PlaceDataLoaded;
import com.renlevex.visiomoveessential.internal.utils.PoiDescriptorSource;
import com.renlevex.visiomoveessential.models.VMECameraPitch;
import com.renlevex.visiomoveessential.models.VMECameraUpdate;
import com.renlevex.visiomoveessential.models.VMECameraUpdateBuilder;
import com.renlevex.visiomoveessential.models.VMEPosition;
import com.renlevex.visiomoveessential.models.VMESceneContext;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns explore requests into the view the map shows (the "Explore" signal): which floor of which
 * building, in FLOOR or GLOBAL mode, and where the camera goes. A camera update moves the camera
 * and shows the floor of its first target that has one. A scene update changes the floor or mode
 * and leaves the camera where it is. The first time the map is shown, the camera frames the
 * site's default building.
 */
@Component
public class ExploreSolver extends VgAfComponent {

    private Site site;
    private PoiDescriptorSource poiLookup;
    private VMEViewMode viewMode;
    private VMESceneContext sceneContext;
    /**
     * Set by the first explore. After that, entering the MAP state no longer frames the default
     * building.
     */
    private boolean explored = false;

    public ExploreSolver(VgAfStateMachine stateMachine, JSONObject params) throws JSONException {
        super(stateMachine, params);
    }

    /**
     * The scene a target is on: a building's current or default floor, a floor, the floor of a
     * place or a position's scene. Null when the target names nothing known.
     */
    private VMESceneContext findScene(Object target) {
        // Checked in this order: position, building id, floor id, place id. An id that is both a
        // building and a floor resolves as the building.
        if (target instanceof VMEPosition) {
            return ((VMEPosition) target).getScene();
        }
        if (target instanceof String) {
            String id = (String) target;
            Building building = site.buildings.get(id);
            if (building != null) {
                // The building already shown keeps its current floor, and any other building opens
                // at its default floor.
                return id.equals(sceneContext.getBuildingID()) ? sceneContext : building.defaultContext();
            }
            building = site.findBuildingOfFloor(id);
            if (building != null) {
                return new VMESceneContext(building.buildingId, id);
            }
            // Until place data has loaded, place ids resolve to nothing.
            VgPOIDescriptor place = poiLookup != null ? poiLookup.getDescriptor(id) : null;
            if (place != null) {
                return site.findContext(place.getMLayerName());
            }
        }
        return null;
    }

    private void solveCamera(ExploreRequestSignal request) {
        VMESceneContext target = null;
        // The first target with a known scene decides the floor, and later targets only steer the
        // camera. An empty target list leaves target null.
        for (Object item : request.cameraUpdate.getTargets()) {
            target = findScene(item);
            if (target != null) {
                break;
            }
        }
        VMEViewMode mode = request.cameraUpdate.getViewMode();
        if (mode == VMEViewMode.UNKNOWN) {
            // UNKNOWN mode follows the target: GLOBAL outside, FLOOR inside, or the current mode
            // when no target resolved.
            mode = (target == null) ? viewMode : (target.isOutside() ? VMEViewMode.GLOBAL : VMEViewMode.FLOOR);
        }
        // The outside has no floor to show, so the current floor stays for GLOBAL mode.
        VMESceneContext scene = (target != null && !target.isOutside()) ? target : sceneContext;
        explore(mode, scene, request.cameraUpdate, request);
    }

    private void solveScene(ExploreRequestSignal request) {
        ViewModeUpdate update = (ViewModeUpdate) request.sceneUpdate;
        VMESceneContext scene = sceneContext;
        // With neither a dataset nor a scene name, the current scene is kept and only the mode can
        // change.
        if (update.getDatasetName() != null || update.getSceneName() != null) {
            // One-element arrays act as out parameters that resolveSelection fills.
            Building[] building = new Building[1];
            FloorInfo[] floor = new FloorInfo[1];
            // A building or floor the site does not have leaves the view as it is.
            if (!site.resolveSelection(update.getDatasetName(), update.getSceneName(), building, floor)) {
                return;
            }
            scene = new VMESceneContext(building[0].buildingId, floor[0].key);
        }
        VMEViewMode mode = (update.getViewMode() == VMEViewMode.UNKNOWN) ? viewMode : update.getViewMode();
        explore(mode, scene, null, request);
    }

    /**
     * A null camera update leaves the camera as it is.
     */
    private void explore(VMEViewMode mode, VMESceneContext scene, VMECameraUpdate cameraUpdate, ExploreRequestSignal request) {
        // An outside scene always forces GLOBAL, whatever mode was asked for.
        viewMode = scene.isOutside() ? VMEViewMode.GLOBAL : mode;
        sceneContext = scene;
        explored = true;

        CameraUpdateSignal signal = new CameraUpdateSignal();
        signal.viewMode = viewMode;
        signal.sceneContext = sceneContext;
        // False for scene updates, so receivers keep the camera and use only the mode and scene.
        signal.enabled = cameraUpdate != null;
        signal.defaultUpdate = cameraUpdate;
        signal.layersEnabled = request.animated;
        signal.animated = request.animated;
        signal.duration = request.duration;
        signal.callback = request.callback;
        signal.moveReason = request.reason;
        mStateMachine.sendBroadcast(signal);
    }

    @SignalHandler(signal = ExploreRequestSignal.class)
    public class ExploreRequestSignalHandler extends VgAfSignalHandler {
        @Override
        public void handleSignal(Object signal) {
            ExploreRequestSignal request = (ExploreRequestSignal) signal;
            // Nothing can be placed before the venue layout is known.
            if (site == null) {
                return;
            }
            // A request that carries both updates is solved as a camera update. One with neither
            // does nothing.
            if (request.cameraUpdate != null) {
                solveCamera(request);
            } else if (request.sceneUpdate != null) {
                solveScene(request);
            }
        }
    }

    @SignalHandler(signal = ParametersLoaded.class)
    public class SiteSignalHandler extends VgAfSignalHandler {
        @Override
        public void handleSignal(Object signal) {
            site = ((ParametersLoaded) signal).settings;
            // A site with no default context gets an empty one, so sceneContext is never null once
            // the site has loaded.
            sceneContext = site.getDefaultContext();
            if (sceneContext == null) {
                sceneContext = new VMESceneContext();
            }
            // The mode starts as GLOBAL for an outside default and FLOOR otherwise.
            viewMode = sceneContext.isOutside() ? VMEViewMode.GLOBAL : VMEViewMode.FLOOR;
        }
    }

    @SignalHandler(signal = PlaceDataLoaded.class)
    public class PlacesSignalHandler extends VgAfSignalHandler {
        @Override
        public void handleSignal(Object signal) {
            poiLookup = ((PlaceDataLoaded) signal).poiSource;
        }
    }

    /**
     * Frames the default building, at the configured pitch, unless the view was already set.
     */
    @SignalHandler(signal = VgAfStateSignal.class)
    public class StateSignalHandler extends VgAfSignalHandler {
        @Override
        public void handleSignal(Object signal) {
            // Runs only on entering the MAP state and only while nothing has been explored, so a
            // view the app already asked for is kept.
            if (RequestType.MAP == ((VgAfStateSignal) signal).mNewState && !explored) {
                // An outside default has no building to frame. With no targets, solveCamera keeps
                // the current scene and mode.
                List<String> targets = sceneContext.isOutside()
                        ? Collections.<String>emptyList() : Collections.singletonList(sceneContext.getBuildingID());
                VMECameraUpdate update = new VMECameraUpdateBuilder()
                        .setTargets(targets)
                        .setViewMode(viewMode)
                        .setPitch(VMECameraPitch.newDefaultPitch())
                        .build();
                solveCamera(new ExploreRequestSignal(update, false));
            }
        }
    }
}
