/*
 * Switches the map between global and floor view mode as the user drags the camera. Separate
 * signals hand over the scene data and its config, the engine camera, the camera controller, the
 * POI loader and the projection helper. SurfaceStableSignal derives a building radius and a global
 * radius from the building bounds. CameraUpdateSignal records the current mode, building and
 * floor. Each MapDragGesture compares the camera radius with those radii and may broadcast an
 * ExploreRequestSignal. isSceneReady reads the scene config and data without null checks, so
 * ParametersLoaded has to arrive before the other signals are handled.
 */
package com.renlevex.visiomoveessential.internal.components;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.libVisioMove.VgICamera;
import com.renlevex.libVisioMove.VgIViewPoint;
import com.renlevex.libVisioMove.VgPOIDescriptor;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgPositionVector;
import com.renlevex.libVisioMove.VgSurfaceView;
import com.renlevex.visiomoveessential.enums.VMEViewMode;
import com.renlevex.visiomoveessential.internal.data.AppConfig;
import com.renlevex.visiomoveessential.internal.data.Building;
import com.renlevex.visiomoveessential.internal.data.FloorInfo;
import com.renlevex.visiomoveessential.internal.data.Site;
import com.renlevex.visiomoveessential.internal.data.ViewModeUpdate;
import com.renlevex.visiomoveessential.internal.signals.CameraReadySignal;
import com.renlevex.visiomoveessential.internal.signals.CameraUpdateSignal;
import com.renlevex.visiomoveessential.internal.signals.ExploreRequestSignal;
import com.renlevex.visiomoveessential.internal.signals.MapDragGesture;
import com.renlevex.visiomoveessential.internal.signals.MapLoaded;
import com.renlevex.visiomoveessential.internal.signals.ParametersLoaded;
import com.renlevex.visiomoveessential.internal.signals.PlaceDataLoaded;
import com.renlevex.visiomoveessential.internal.signals.PositionUtilsReady;
import com.renlevex.visiomoveessential.internal.signals.SurfaceStableSignal;
import com.renlevex.visiomoveessential.internal.utils.PoiDescriptorSource;
import com.renlevex.visiomoveessential.internal.utils.PositionHelper;
import com.renlevex.visiomoveessential.models.VMECameraContext;
import com.renlevex.visiomoveessential.models.VMESceneUpdate;

import java.util.Map;
import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;

@Component
public class CameraViewModeController extends VgAfComponent {

    private final static String TAG = "VisioMoveEssential";
    private VgICamera camera;
    private VgSurfaceView surfaceView;
    private Site sceneData;
    private PositionHelper projectionHelper;
    private AppConfig sceneConfig;
    private PoiDescriptorSource poiLoader;

    /**
     * Supplies the camera context radius and, when it has one, the position used for building
     * lookup.
     */
    private CameraController cameraState;

    /**
     * Below this camera radius a drag may enter floor mode; otherwise it may fall back to global
     * mode.
     */
    private double globalRadius;
    /**
     * Twice the largest ground distance needed to fit any single building at the explore pitch.
     */
    private double buildingRadius;

    /**
     * Cleared when a view-mode request is sent, so drags request nothing more until a camera
     * update or a radius recomputation sets it again.
     */
    private boolean hasViewState;
    private VMEViewMode viewMode;

    private Building currentBuilding;
    private FloorInfo currentFloor;

    public CameraViewModeController(VgAfStateMachine fsm, JSONObject data)
    throws JSONException {
        super(fsm, data);
        resetState();
    }

    private void resetState() {
        hasViewState = false;
        buildingRadius = 0.0;
        viewMode = VMEViewMode.UNKNOWN;
    }

    @SignalHandler(signal=ParametersLoaded.class)
    public class SceneDataSignalHandler extends VgAfSignalHandler {

        @Override
        public void handleSignal(final Object signal) {
            // Get the scene data
            ParametersLoaded tSignal = (ParametersLoaded) signal;
            sceneData = tSignal.settings;
            sceneConfig = tSignal.parameters;
        }
    }

    @SignalHandler(signal = MapLoaded.class)
    public class CameraSignalHandler extends VgAfSignalHandler {

        @Override
        public void handleSignal(final Object signal) {
            // Get the camera
            MapLoaded tSignal = (MapLoaded) signal;
            CameraViewModeController.this.camera = tSignal.application.editEngine().editCamera();
            CameraViewModeController.this.camera.getPosition();
            surfaceView = tSignal.surfaceView;
        }
    }

    @SignalHandler(signal = CameraReadySignal.class)
    public class ViewpointSignalHandler extends VgAfSignalHandler {
        @Override
        public void handleSignal(final Object signal) {
              // Get the camera controller
            CameraReadySignal tSignal = (CameraReadySignal) signal;
            cameraState = tSignal.camera;
        }
    }

    @SignalHandler(signal = SurfaceStableSignal.class)
    public class FitDistanceSignalHandler extends VgAfSignalHandler {
        @Override
        public void handleSignal(final Object signal) {

            if (!isSceneReady()) {
                return;
            }

            // Reset so that each recomputation starts over and takes the largest distance from the
            // current buildings only.
            buildingRadius = 0.0;

            for (Map.Entry<String, Building> entry : sceneData.buildings.entrySet()) {
                Building building = entry.getValue();
                String primaryKey = building.buildingId;
                // Get the data for this POI from the loader
                VgPOIDescriptor data = poiLoader.getDescriptor(primaryKey);
                // Buildings that have no POI descriptor do not affect the radius.
                if (data != null) {
                    // Get exploreParams camera position
                    double explorePitch = sceneConfig.exploreParams.pitch;
                    VgPositionVector boundingVectors = data.getMBoundingPositions();
                    // The viewpoint is framed on the building's bounding positions at the
                    // configured explore pitch.
                    VgIViewPoint cameraViewpoint = camera.getViewpointFromPositions(boundingVectors, 0, 0, 0, 0, explorePitch, 0);
                    // Ground distance of that viewpoint
                    double distance = projectionHelper.groundDistance(cameraViewpoint);
                    // Keep the largest distance
                    if (distance > buildingRadius) {
                        buildingRadius = distance;
                    }
                }
            }
            // For example, a largest fit distance of 150 gives a buildingRadius of 300.
            buildingRadius = buildingRadius * 2;

            // Process global fit distance
            globalRadius = (sceneConfig.cameraDrivenExplorer.distanceThreshold == 0) ? buildingRadius : sceneConfig.cameraDrivenExplorer.distanceThreshold;

            hasViewState = true;
        }
    }

    @SignalHandler(signal=CameraUpdateSignal.class)
    public class ViewModeSignalHandler extends VgAfSignalHandler {

        @Override
        public void handleSignal(final Object signal) {

            // Scene is not ready
            if (!isSceneReady()) {
                return;
            }

            // Get the data
            final CameraUpdateSignal tSignal= (CameraUpdateSignal) signal;

            // Update current view mode
            viewMode = tSignal.viewMode;

            // Find corresponding building
            currentBuilding = sceneData.buildings.get(tSignal.sceneContext.getBuildingID());
            // For a building ID that isn't in the scene, currentBuilding becomes null and
            // currentFloor keeps its old value. The next drag then returns early.
            if (currentBuilding != null) {
                currentFloor = currentBuilding.findFloor(tSignal.sceneContext.getFloorID());
            }

            hasViewState = true;
        }
    }

    @SignalHandler(signal=MapDragGesture.class)
    public class CameraMoveSignalHandler extends VgAfSignalHandler {

        @Override
        public void handleSignal(final Object signal) {

            // Scene is not ready
            if (!isSceneReady()) {
                return;
            }

            // Check preconditions for going global
            if ((currentBuilding == null) || (currentFloor == null) || !hasViewState) {
                return;
            }

            // Get current camera parameters
            final VMECameraContext cameraContext = cameraState.getContext();

            // Get current building as seen by the loader
            String buildingID = getCurrentBuildingId();

            // detect and update viewmode
            double radius = cameraContext.getRadius();
            // Worked case with globalRadius 300: at radius 200 over an explorable building, floor
            // mode is requested for it. At radius 200 outside all buildings, with a current floor
            // levelIndex of 0 or more, global mode is requested. At radius 400, global mode is
            // requested when outside any building, or when over the current building with radius
            // above buildingRadius.
            if (radius < globalRadius) {

                if ((buildingID != null) && (buildingID.length() > 0)) {

                    // Check if we are currently exploring the correct building
                    if (currentBuilding.exploreFrom && (currentFloor.levelIndex >= 0 || viewMode == VMEViewMode.GLOBAL) && sceneData.buildings.get(buildingID).exploreTo) {
                        sendFloorViewMode(buildingID);
                    }

                } else if (currentFloor.levelIndex >= 0 && currentBuilding.exploreFrom) {

                    sendGlobalViewMode();

                }

            } else if (currentBuilding.exploreFrom && ((buildingID == null) || (buildingID.length() == 0) || ((currentBuilding.buildingId.equals(buildingID)) && (radius > buildingRadius)))) {

                sendGlobalViewMode();
            }

        }
    }

    private void sendFloorViewMode(final String buildingId) {

        // Only send when the view mode or the building changes
        if (viewMode != VMEViewMode.FLOOR || buildingId != currentBuilding.buildingId) {

            // The flag is cleared first, so the drags that follow do not broadcast the same
            // request again.
            hasViewState = false;
            VMESceneUpdate viewModeRequest = VMESceneUpdate.newViewModeBuildingID(VMEViewMode.FLOOR, buildingId);

            // Floor-mode requests are always animated.
            ExploreRequestSignal signal = new ExploreRequestSignal(viewModeRequest,  true);
            mStateMachine.sendBroadcast(signal);
        }
    }

    private void sendGlobalViewMode() {

        // Only send when the view mode changes
        if (viewMode != VMEViewMode.GLOBAL) {

            hasViewState = false;
            VMESceneUpdate viewModeRequest = ViewModeUpdate.newViewMode(VMEViewMode.GLOBAL);

            // The change is animated only when leaving a floor whose levelIndex is 0 or more;
            // lower levels switch without animation.
            boolean animated = (currentFloor.levelIndex >= 0) ? true : false;

            ExploreRequestSignal signal = new ExploreRequestSignal(viewModeRequest,  animated);
            mStateMachine.sendBroadcast(signal);
        }
    }

    private String getCurrentBuildingId() {

        // The lookup runs on the render thread: the position comes from the CameraController
        // when it has one, otherwise the current viewpoint is read and converted to a position.

        return queryBuildingOnRenderThread();

    }

    private String queryBuildingOnRenderThread() {

        // The final array lets the anonymous runnable write the building ID from the render
        // thread.
        final String[] buildingIdHolder = new String[1];
        // The runnable writes into buildingIdHolder, and the same array is returned by get(), so
        // the result is passed back through its first slot.
        FutureTask<String[]> buildingQuery = new FutureTask<String[]>(new Runnable() {
            @Override
            public void run() {
                // Getting current position
                buildingIdHolder[0] = findBuildingAtViewpoint();
            }
        }, buildingIdHolder);

        // The task is handed to the surface view. The get below blocks the calling thread until
        // the task has run.
        surfaceView.runOrQueueEvent(buildingQuery);

        String[] result = new String[1];
        try {

            // If get throws, result stays the fresh array, so null is returned.
            result = buildingQuery.get();

        } catch (final Exception e) {

            e.printStackTrace();

        }

        return result[0];
    }

    private String findBuildingAtViewpoint() {

        // Get current position
        VgPosition currentPosition;
        // The controller's position is preferred; the engine viewpoint is converted only when the
        // controller has none.
        if (cameraState.getPosition() != null) {

            currentPosition = cameraState.getPosition();

        } else {

            VgIViewPoint viewPoint =  camera.getViewpoint();
            currentPosition = projectionHelper.toViewPointPosition(viewPoint);

        }

        // Loop scene data buildings
        for (Map.Entry<String, Building> entry : sceneData.buildings.entrySet()) {
            Building building = entry.getValue();
            // Find current building
            if (isPositionInBuilding(currentPosition, building.buildingId)) {
                return building.buildingId;
            }
        }

        return "";
    }

    /**
     * Returns false when the loader has no descriptor for the building, and otherwise tests the
     * position against the descriptor's bounding positions.
     */
    public boolean isPositionInBuilding(VgPosition currentPosition, String buildingIdentifier) {

        boolean isInBuilding = false;

        // Get the data for this POI from the loader
        VgPOIDescriptor data = poiLoader.getDescriptor(buildingIdentifier);
        if (data != null) {

            final VgPositionVector boundingVectors = data.getMBoundingPositions();
            isInBuilding = projectionHelper.isInsideVector(currentPosition,  boundingVectors);

        }

        return isInBuilding;
    }

    @SignalHandler(signal=PlaceDataLoaded.class)
    public class PoiSignalHandler extends VgAfSignalHandler {

        @Override
        public void handleSignal(final Object signal) {
            PlaceDataLoaded tSignal = (PlaceDataLoaded) signal;
            // Get the POI loader
            CameraViewModeController.this.poiLoader = tSignal.poiSource;
        }
    }

    @SignalHandler(signal=PositionUtilsReady.class)
    public class ProjectionSignalHandler extends VgAfSignalHandler {

        @Override
        public void handleSignal(final Object signal) {
            // Get the map projection-helper
            PositionUtilsReady tSignal = (PositionUtilsReady) signal;
            projectionHelper = tSignal.positionUtils;
        }
    }

    private boolean isSceneReady() {
        // Every signal handler that calls this depends on sceneConfig and sceneData already being
        // set by ParametersLoaded.
        return sceneConfig.cameraDrivenExplorer.enabled && sceneData.hasLayer();
    }

    @Override
    public void dispose() {

        // Nothing beyond the base class disposal is released here.
        super.dispose();
    }
}
