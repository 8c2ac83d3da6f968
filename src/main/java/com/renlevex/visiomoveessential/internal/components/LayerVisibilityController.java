package com.renlevex.visiomoveessential.internal.components;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.libVisioMove.VgAnimationChannels;
import com.renlevex.libVisioMove.VgAnimationDescriptor;
import com.renlevex.libVisioMove.VgAnimationDescriptorRefPtr;
import com.renlevex.libVisioMove.VgAnimationRefPtr;
import com.renlevex.libVisioMove.VgFloatInterpolationFunctorDescriptor;
import com.renlevex.libVisioMove.VgFloatInterpolationFunctorDescriptorRefPtr;
import com.renlevex.libVisioMove.VgFunctorDescriptorRefPtr;
import com.renlevex.libVisioMove.VgIAnimationCallbackRefPtr;
import com.renlevex.libVisioMove.VgLayerManager;
import com.renlevex.libVisioMove.VgLayerRefPtr;
import com.renlevex.libVisioMove.VgLayerVector;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgSpatialRefPtr;
import com.renlevex.libVisioMove.VgStringPair;
import com.renlevex.libVisioMove.VgVectorInterpolationFunctorDescriptor;
import com.renlevex.libVisioMove.VgVectorInterpolationFunctorDescriptorRefPtr;
import com.renlevex.visiomoveessential.enums.VMEViewMode;
import com.renlevex.visiomoveessential.internal.data.Building;
import com.renlevex.visiomoveessential.internal.data.CameraAnimationOptions;
import com.renlevex.visiomoveessential.internal.data.FloorInfo;
import com.renlevex.visiomoveessential.internal.data.Site;
import com.renlevex.visiomoveessential.internal.signals.CameraUpdateSignal;
import com.renlevex.visiomoveessential.internal.signals.DatasetSelectedSignal;
import com.renlevex.visiomoveessential.internal.signals.MapLoaded;
import com.renlevex.visiomoveessential.internal.signals.ParametersLoaded;
import com.renlevex.visiomoveessential.internal.signals.PositionUtilsReady;
import com.renlevex.visiomoveessential.internal.utils.AnimationEndCallback;
import com.renlevex.visiomoveessential.internal.utils.PositionHelper;
import com.renlevex.visiomoveessential.internal.views.VMEMapSurfaceView;
import com.renlevex.visiomoveessential.models.VMESceneContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Translates a camera / scene state update into per-layer visibility,
 * opacity, and offset decisions on the underlying engine.
 *
 * <p>{@link ParametersLoaded} delivers the dataset hierarchy, and each
 * {@link CameraUpdateSignal} triggers a recomputation of the layer
 * configuration for the current scene context. Floors of the current
 * building that lie above the active one, or below level 0, are hidden
 * and offset away from it.
 */
@Component
public class LayerVisibilityController extends VgAfComponent {
    private static final String TAG = "VisioMoveEssential";

    // ------------------------------------------------------------------
    // State
    // ------------------------------------------------------------------

    /** Current dataset hierarchy. */
    private Site dataset;
    /** Last-loaded map view; layers live on this view. */
    private VMEMapSurfaceView mapView = null;
    /** Last-seen scene context. */
    private VMESceneContext sceneContext;
    /** Last-known view mode. */
    private VMEViewMode viewMode = VMEViewMode.UNKNOWN;
    /** Per-layer LOD factor snapshot, taken when a dataset is selected. */
    private HashMap<String, Float> lodFactors = new HashMap<>();
    /** Helper for creating and comparing positions. */
    private PositionHelper projector;
    /** Last-seen latest camera update. */
    private CameraUpdateSignal mapState;
    /** Layer states computed by the last update. */
    private ArrayList<CameraAnimationOptions> layerStates;

    public LayerVisibilityController(VgAfStateMachine stateMachine, JSONObject jsonObject) throws JSONException {
        super(stateMachine, jsonObject);
    }

    // ------------------------------------------------------------------
    // Signal handlers
    // ------------------------------------------------------------------

    /** Stores the dataset. */
    @SignalHandler(signal = ParametersLoaded.class)
    public class SceneSignalHandler extends VgAfSignalHandler {
        public void setDataset(ParametersLoaded parameters) {
            dataset = parameters.settings;
        }

        @Override
        public void handleSignal(Object signal) {
            setDataset((ParametersLoaded) signal);
        }
    }

    /** Snapshots the layer LOD factors when a dataset is selected. */
    @SignalHandler(signal = DatasetSelectedSignal.class)
    public class LayerSnapshotHandler extends VgAfSignalHandler {
        public void onLayerSnapshot(DatasetSelectedSignal signal) {
            captureLodFactors();
        }

        @Override
        public void handleSignal(Object signal) {
            onLayerSnapshot((DatasetSelectedSignal) signal);
        }
    }

    /** Saves the map view so layer manager access can be obtained. */
    @SignalHandler(signal = MapLoaded.class)
    public class ViewSignalHandler extends VgAfSignalHandler {
        public void setMapView(MapLoaded signal) {
            mapView = signal.surfaceView;
        }

        @Override
        public void handleSignal(Object signal) {
            setMapView((MapLoaded) signal);
        }
    }

    /** Stores the position helper. */
    @SignalHandler(signal = PositionUtilsReady.class)
    public class ProjectionSignalHandler extends VgAfSignalHandler {
        public void setProjection(PositionUtilsReady signal) {
            projector = signal.positionUtils;
        }

        @Override
        public void handleSignal(Object signal) {
            setProjection((PositionUtilsReady) signal);
        }
    }

    /**
     * Reacts to a new {@link CameraUpdateSignal} by rebuilding the
     * per-layer state and applying the resulting transitions.
     */
    @SignalHandler(signal = CameraUpdateSignal.class)
    public class FloorChangeHandler extends VgAfSignalHandler {
        public void applyMapState(final CameraUpdateSignal signal) {
            // All layer work is deferred to the map view's thread. This requires MapLoaded to have
            // been received, because mapView is null before that.
            mapView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    // The order matters: buildLayerStates reads the new mapState while
                    // isFloorViewInScene still compares it with the old context, and only
                    // afterwards does setSceneAndMode advance that context.
                    setMapState(signal);
                    layerStates = buildLayerStates();
                    applyLayerStates();
                    setSceneAndMode(mapState.sceneContext, mapState.viewMode);
                }
            });
        }

        @Override
        public void handleSignal(Object signal) {
            applyMapState((CameraUpdateSignal) signal);
        }
    }

    // ------------------------------------------------------------------
    // Core logic
    // ------------------------------------------------------------------

    /** Caches the latest map state for use on the GL thread. */
    private void setMapState(CameraUpdateSignal signal) {
        mapState = signal;
    }

    /** Refreshes the cached scene context and view mode. */
    private void setSceneAndMode(VMESceneContext newSceneContext, VMEViewMode newMode) {
        viewMode = newMode;
        sceneContext = newSceneContext;
    }

    /**
     * Returns the layer configurations for the active context, to be
     * stored in {@link #layerStates} and applied by {@link #applyLayerStates()}.
     */
    private ArrayList<CameraAnimationOptions> buildLayerStates() {
        // Every input is read from mapState, the signal just cached, and not from sceneContext or
        // viewMode, which still hold the previous update until setSceneAndMode runs.
        VMEViewMode mode = mapState.viewMode;
        Building building = dataset.buildings.get(mapState.sceneContext.getBuildingID());
        FloorInfo floor = building != null ? building.floors.get(mapState.sceneContext.getFloorID()) : null;
        // A null building or floor is passed on unchanged; the FLOOR branches below then read
        // floor.stackBase, so FLOOR mode relies on the scene context naming a known building and
        // floor.
        List<Building> targetBuildings = dataset.collectBuildings(building, floor);
        List<FloorInfo> targetFloors = dataset.collectFloors(floor);
        // This has to be read before setSceneAndMode overwrites sceneContext, because it compares
        // the new context with the old one.
        boolean cameraInScene = isFloorViewInScene();
        ArrayList<CameraAnimationOptions> states = new ArrayList<>();

        // Update the state of shared layers

        if (dataset.layer.length() > 0) {
            CameraAnimationOptions sharedLayerOptions = new CameraAnimationOptions();

            sharedLayerOptions.layerName = dataset.layer;
            sharedLayerOptions.visible = true;
            sharedLayerOptions.animate = true;
            sharedLayerOptions.enabled = cameraInScene;
            if (lodFactors.containsKey(dataset.layer)) {
                // Duration is also the value applyLayerState writes as the LOD and load factor, so
                // the shared layer keeps the factor snapshotted when the dataset was selected.
                sharedLayerOptions.duration = lodFactors.get(dataset.layer);
            }

            // Prepare opacity state according to view mode

            switch (mode) {
                case FLOOR:
                    // The shared layer moves down by the active floor's stack base, so the active
                    // floor itself ends up at altitude 0.
                    sharedLayerOptions.position = projector.createPosition(0, 0, -floor.stackBase);
                    sharedLayerOptions.visible = true;

                    // When a displayed floor is below level 0, move the shared layer up and hide it

                    for (FloorInfo element : targetFloors) {
                        if (element.levelIndex < 0) {
                            sharedLayerOptions.position = projector.createPosition(0, 0, getHalfCameraAltitude());
                            sharedLayerOptions.visible = false;
                            sharedLayerOptions.duration = 0;
                            sharedLayerOptions.animate = false;
                            break;
                        }
                    }
                    break;
                case GLOBAL:
                    sharedLayerOptions.position = projector.createPosition(0, 0, 0);
                    break;
            }
            states.add(sharedLayerOptions);
        }

        // Update the state of all floor layers

        for (Building element : dataset.buildings.values()) {
            FloorInfo mapViewFloor = null;
            // mapViewFloor stays null for a building that has no target floor. The FLOOR branch
            // only dereferences it when viewBuilding is true, so it relies on every target
            // building also owning a target floor.
            boolean viewBuilding = targetBuildings.contains(element);

            // Find the current floor of the building

            for (FloorInfo mapViewFloorCandidate : targetFloors) {
                if (dataset.findBuildingOfFloor(mapViewFloorCandidate.key).equals(element)) {
                    mapViewFloor = mapViewFloorCandidate;
                    break;
                }
            }

            for (FloorInfo elementFloor : element.floors.values()) {
                boolean viewFloor = targetFloors.contains(elementFloor);
                CameraAnimationOptions options = new CameraAnimationOptions();

                options.layerName = elementFloor.layer;
                // Floors start disabled, and only floors of a viewed building in FLOOR mode get
                // enabled. Disabled states are always applied immediately, with no animation.
                options.enabled = false;

                // Prepare opacity state according to view mode

                switch (mode) {
                    case FLOOR:
                        if (viewBuilding) {
                            options.enabled = cameraInScene;
                            // Target floors, plus floors between level 0 and the current floor,
                            // stay visible and are stacked relative to the active floor. For
                            // example, stackBase 12 against an active stackBase 8 gives an offset
                            // of +4.
                            if (viewFloor || (elementFloor.levelIndex <= mapViewFloor.levelIndex && elementFloor.levelIndex >= 0)) {
                                options.position = projector.createPosition(0, 0, elementFloor.stackBase - floor.stackBase);
                                options.visible = true;
                                options.animate = viewFloor;
                                // The lookup is unboxed straight into duration, so a target floor
                                // whose layer is missing from lodFactors throws a
                                // NullPointerException.
                                options.duration = viewFloor ? lodFactors.get(elementFloor.layer) : 0;
                            } else {
                                // Floors above the current one are pushed up by half the camera
                                // altitude, and floors below level 0 are pushed down by the same
                                // amount, so they are out of sight when hidden.
                                options.position = projector.createPosition(0, 0, (elementFloor.levelIndex > mapViewFloor.levelIndex) ? getHalfCameraAltitude() : -getHalfCameraAltitude());
                                options.visible = false;
                                options.animate = false;
                                options.duration = 0;
                            }
                        } else {
                            options.position = projector.createPosition(0, 0, elementFloor.stackBase - floor.stackBase);
                            options.visible = false;
                            options.animate = false;
                            options.duration = 0;
                        }
                        break;
                    case GLOBAL:
                        // In GLOBAL mode every floor layer is parked at height 1000 and hidden at
                        // once.
                        options.position = projector.createPosition(0, 0, 1000);
                        options.visible = false;
                        options.animate = false;
                        break;
                }

                states.add(options);
            }
        }
        return states;
    }

    /** Applies the stored layer states to the engine's layers. */
    private void applyLayerStates() {
        VgLayerManager layerManager = mapView.getApplication().editEngine().editLayerManager();

        for (CameraAnimationOptions state : layerStates) {
            // A state whose layer name has no engine layer is skipped without an error.
            VgLayerRefPtr layer = layerManager.editLayer(state.layerName);

            if (layer.isValid()) {
                applyLayerState(layer, state);
            }
        }
    }

    /**
     * Applies the new state to the layer. Plays an animation when layer
     * transitions and the state are enabled, the position or alpha
     * changes, and the layer is or becomes visible; otherwise updates
     * the layer immediately.
     */
    private void applyLayerState(VgLayerRefPtr layer, CameraAnimationOptions newState) {
        String id = newState.layerName;
        VgPosition currentPos = layer.getPosition();
        VgPosition futurePos = newState.position;
        // Both the position distance and the alpha change are compared against 0.001, so very
        // small differences are applied directly rather than animated.
        double distance = projector.distanceBetween(currentPos, futurePos);
        float[] floatBuffer = new float[1];
        layer.getAnimationChannelValue(VgAnimationChannels.getMscAlpha()).getFloat(floatBuffer);
        float alpha = floatBuffer[0];
        float futureAlpha = (newState.visible ? 1.0f : 0.0f);
        double dAlpha = Math.abs(futureAlpha - alpha);
        VgAnimationRefPtr layerAnim = layer.editAnimation(id);

        // A running transition on this layer is stopped first, so a new update never competes with
        // a stale animation.
        if (layerAnim.isValid() && layerAnim.isPlaying()) {
            layerAnim.stop();
        }

        // The change is animated only when the update allows layers, the state is enabled,
        // something actually changes, and the layer ends up visible or is visible now. Hiding an
        // already hidden layer is therefore applied immediately.
        boolean animate = mapState.layersEnabled && newState.enabled && (distance > 0.001 || dAlpha > 0.001) && (newState.visible || layer.isVisible());

        // Duration doubles as both the LOD factor and the load factor. Hidden states use duration
        // 0.
        layer.setLODFactor((float) newState.duration);
        layer.setLoadFactor((float) newState.duration);
        // The animate flag drives the hosted visibility, separately from the layer's own
        // visibility.
        layer.setHostedVisible(newState.animate);

        if (animate) {
            VgAnimationDescriptorRefPtr animDesc = VgAnimationDescriptor.create();
            // The 0.6 s duration must match the alpha interpolation end time set below.
            animDesc.setMDuration(0.6f);

            if (distance > 0.001) {
                VgVectorInterpolationFunctorDescriptorRefPtr positionFunctor = VgVectorInterpolationFunctorDescriptor.create();
                positionFunctor.setMStartPosition(currentPos);
                positionFunctor.setMEndPosition(futurePos);
                positionFunctor.setMCubic(true);
                animDesc.getMFunctorDescriptors().set(VgAnimationChannels.getMscPositionChannel(), new VgFunctorDescriptorRefPtr(positionFunctor));
            }

            if (dAlpha > 0.001) {
                VgFloatInterpolationFunctorDescriptorRefPtr alphaFunctor = VgFloatInterpolationFunctorDescriptor.create();
                alphaFunctor.setMStartValue(alpha);
                alphaFunctor.setMEndValue(futureAlpha);
                alphaFunctor.setMStartTime(0.0f);
                alphaFunctor.setMEndTime(0.6f);
                animDesc.getMFunctorDescriptors().set(new VgStringPair("", VgAnimationChannels.getMscAlpha()), new VgFunctorDescriptorRefPtr(alphaFunctor));
            }

            // Set visibility after the animation, except when it's becoming visible
            if (newState.visible) {
                layer.setVisible(true);
            } else {
                // The layer stays visible while it fades out, and the end callback is expected to
                // hide it.
                AnimationEndCallback callback = new AnimationEndCallback(new VgSpatialRefPtr(layer));
                animDesc.setMCallback(new VgIAnimationCallbackRefPtr(callback));
            }

            VgAnimationRefPtr animation = mapView.getApplication().editEngine().editInstanceFactory().instantiate(animDesc);

            layer.setAnimation(id, animation);
            animation.start();
        } else {
            // Without animation, position and visibility are set directly, but alpha only changes
            // through an animation.
            layer.setPosition(newState.position);
            layer.setVisible(newState.visible);
            if (dAlpha > 0.001) {
                fadeLayerAlpha(layer, id, futureAlpha);
            }
        }
    }

    /** Forces a near-immediate alpha assignment via a tiny animation. */
    private void fadeLayerAlpha(VgLayerRefPtr layer, String id, float futureAlpha) {
        VgAnimationDescriptorRefPtr animDesc = VgAnimationDescriptor.create();
        // A start value equal to the end value over 1 ms makes this an effectively instant alpha
        // set through the animation channel.
        float duration = 0.001f;

        animDesc.setMDuration(duration);

        VgFloatInterpolationFunctorDescriptorRefPtr alphaFunctor = VgFloatInterpolationFunctorDescriptor.create();
        alphaFunctor.setMStartValue(futureAlpha);
        alphaFunctor.setMEndValue(futureAlpha);
        alphaFunctor.setMStartTime(0.0f);
        alphaFunctor.setMEndTime(duration);

        animDesc.getMFunctorDescriptors().set(new VgStringPair("", VgAnimationChannels.getMscAlpha()), new VgFunctorDescriptorRefPtr(alphaFunctor));

        VgAnimationRefPtr animation = mapView.getApplication().editEngine().editInstanceFactory().instantiate(animDesc);

        layer.setAnimation(id, animation);
        animation.start();
    }

    // ------------------------------------------------------------------
    // Queries
    // ------------------------------------------------------------------

    /**
     * Returns whether the previous view was a floor view of the building
     * that the new, indoor scene context shows.
     */
    private boolean isFloorViewInScene() {
        // sceneContext holds the previous context here. If no update has been applied yet,
        // viewMode is UNKNOWN and the check short-circuits before sceneContext, which is still
        // null, is read.
        return (viewMode == VMEViewMode.FLOOR && !mapState.sceneContext.isOutside() && mapState.sceneContext.getBuildingID().equals(sceneContext.getBuildingID()));
    }

    /** Returns half of the current camera altitude. */
    private double getHalfCameraAltitude() {
        return mapView.getApplication().editEngine().editCamera().getPosition().getMZOrAltitude() / 2.0;
    }

    /** Snapshots the per-layer LOD factors on the GL thread. */
    private void captureLodFactors() {
        // Runs on the map view's event queue, like applyMapState, so the engine layers are only
        // touched from that thread.
        mapView.queueEvent(new Runnable() {
            @Override
            public void run() {
                VgLayerVector layers = mapView.getApplication().editEngine().editLayerManager().editLayers();

                for (int i = 0; i < layers.size(); i++) {
                    lodFactors.put(layers.get(i).getName(), layers.get(i).getLODFactor());
                }
            }
        });
    }

    // ------------------------------------------------------------------
    // Lifecycle
    // ------------------------------------------------------------------

    /** Removes any pending layer animations and detaches from the view. */
    @Override
    public void dispose() {
        // layerStates is null until the first camera update has been applied.
        for (CameraAnimationOptions state : orEmpty(layerStates)) {
            VgLayerRefPtr layer = mapView.getApplication().editEngine().editLayerManager().editLayer(state.layerName);

            if (layer.isValid()) {
                // The animations were registered under the layer name, so clearing that slot
                // detaches any running transition.
                layer.setAnimation(state.layerName, VgAnimationRefPtr.getNull());
            }
        }
        super.dispose();
        // mapView is cleared on its own thread, after the handlers still queued there have used it.
        if (mapView != null) {
            mapView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    mapView = null;
                }
            });
        }
    }

    // ------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------

    public static <T> Iterable<T> orEmpty(Iterable<T> iterable) {
        return iterable == null ? Collections.<T>emptyList() : iterable;
    }
}
