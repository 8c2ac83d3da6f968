/*
 * Holds a static map from signal name strings to the signal classes that carry them, filled once
 * when this class is initialized. Every signal class in this package that appears in the map is
 * keyed by the same string as its @Signal annotation name. A few keys map to classes whose simple
 * name differs from the key. A lookup with an unregistered name returns null, as HashMap.get does
 * for a missing key.
 */
package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.runtime.VgAfStateSignal;

import java.util.HashMap;

public class SignalRegistry {

    /**
     * Public, static and non-final, so any code can add, replace or remove entries, or even
     * reassign the map. The entries put by the static block below exist from class initialization
     * onward.
     */
    static public HashMap<String, Class<? extends AbstractSignal>> signalClasses = new HashMap<>();

    static {
        signalClasses.put("CompassData", CompassDataSignal.class);
        signalClasses.put("LifeCycleListener", LifeCycleListenerSignal.class);
        signalClasses.put("CompassRequest", CompassRequestSignal.class);
        // To add a signal, put its @Signal name with its class anywhere in this block; the entry's
        // position does not matter.
        signalClasses.put("MapReadyForPlaceUpdateReply", MapReadyForPlaceUpdateReply.class);
        signalClasses.put("Instruction", InstructionSignal.class);
        signalClasses.put("LocatePlaceRequest", LocatePlaceRequest.class);
        signalClasses.put("PlaceDataUpdated", PlaceDataUpdated.class);
        signalClasses.put("InstructionsGenerated", InstructionsGeneratedSignal.class);
        signalClasses.put("PlaceDataLoaded", PlaceDataLoaded.class);
        signalClasses.put("PlaceDataAdded", PlaceDataAdded.class);
        signalClasses.put("CameraListener", CameraListenerSignal.class);
        signalClasses.put("BundleReady", BundleReadySignal.class);
        signalClasses.put("LocationTrackingButtonToggleModesRequest", LocationTrackingButtonToggleModesRequest.class);
        signalClasses.put("DatasetSelected", DatasetSelectedSignal.class);
        signalClasses.put("BuildingListener", BuildingListener.class);
        // The key and class name differ here: "NavigationDisplayReady" resolves to
        // GeneratingSignal, so searching by class name would not find this entry.
        signalClasses.put("NavigationDisplayReady", GeneratingSignal.class);
        signalClasses.put("CompassState", CompassStateSignal.class);
        signalClasses.put("PlaceDataPosition", PlaceDataPosition.class);
        signalClasses.put("StatisticsParamsUpdated", StatisticsParamsUpdatedSignal.class);
        signalClasses.put("LocationData", LocationData.class);
        signalClasses.put("PositionUtilsReady", PositionUtilsReady.class);
        signalClasses.put("RouteSetupViewRequest", RouteSetupViewRequestSignal.class);
        signalClasses.put("MapView", MapView.class);
        signalClasses.put("RouteRequest", RouteRequest.class);
        signalClasses.put("SurfaceRenderRequest", SurfaceRenderRequestSignal.class);
        signalClasses.put("NavigationDisplayRequest", NavigationDisplayRequest.class);
        signalClasses.put("SurfaceStable", SurfaceStableSignal.class);
        signalClasses.put("DidSelectPlace", DidSelectPlaceSignal.class);
        signalClasses.put("PlaceListener", PlaceListener.class);
        signalClasses.put("CameraReady", CameraReadySignal.class);
        signalClasses.put("PlaceConsumedMapRequest", PlaceConsumedMapRequest.class);
        signalClasses.put("RouteSetupRequest", RouteSetupRequest.class);
        signalClasses.put("LocationTrackingModeRequest", LocationTrackingModeRequest.class);
        signalClasses.put("NavigationOverlayDestroyed", NavigationOverlayDestroyed.class);
        signalClasses.put("IssueReportListener", IssueReportListenerSignal.class);
        signalClasses.put("PlaceDataRemoved", PlaceDataRemoved.class);
        signalClasses.put("MapLoaded", MapLoaded.class);
        signalClasses.put("NavigationDestroyFinish", NavigationDestroyFinish.class);
        signalClasses.put("RouteSetupViewFinish", RouteSetupViewFinishSignal.class);
        signalClasses.put("PlaceInfo", PlaceInfo.class);
        signalClasses.put("RouteSetupFinish", RouteSetupFinish.class);
        signalClasses.put("CameraContextUpdate", CameraContextUpdateSignal.class);
        signalClasses.put("DidSelectPlaceMediatorRequest", DidSelectPlaceMediatorRequestSignal.class);
        // "Explore" resolves to CameraUpdateSignal, while "ExploreRequest" further down maps to
        // ExploreRequestSignal; the two are separate, unrelated entries.
        signalClasses.put("Explore", CameraUpdateSignal.class);
        signalClasses.put("Error", ErrorSignal.class);
        signalClasses.put("ComputeRouteRequest", ComputeRouteRequestSignal.class);
        signalClasses.put("NavigationDestroyRequest", NavigationDestroyRequest.class);
        signalClasses.put("ComputeRouteFinish", ComputeRouteFinishSignal.class);
        signalClasses.put("MapTapGesture", MapTapGesture.class);
        signalClasses.put("MapRequest", MapRequest.class);
        signalClasses.put("FrameDrawn", FrameDrawnSignal.class);
        signalClasses.put("MapListener", MapListener.class);
        signalClasses.put("MapReadyForPlaceUpdate", MapReadyForPlaceUpdate.class);
        signalClasses.put("DeviceOrientation", DeviceOrientationSignal.class);
        signalClasses.put("DidSelectBuilding", DidSelectBuildingSignal.class);
        signalClasses.put("LocationTrackingModeState", LocationTrackingModeState.class);
        signalClasses.put("LocationTrackingModeListener", LocationTrackingModeListener.class);
        signalClasses.put("NavigationOverlayGenerated", NavigationOverlayGenerated.class);
        signalClasses.put("SurfaceChanged", SurfaceChangedSignal.class);
        signalClasses.put("ParametersLoaded", ParametersLoaded.class);
        signalClasses.put("ThemeUpdated", ThemeUpdatedSignal.class);
        signalClasses.put("ManipulatorReady", ManipulatorReady.class);
        // "SafeArea" resolves to PaddingSignal, another entry whose key does not follow the class
        // name.
        signalClasses.put("SafeArea", PaddingSignal.class);
        signalClasses.put("InstructionRequest", InstructionRequestSignal.class);
        signalClasses.put("LocatePlaceFinish", LocatePlaceFinish.class);
        signalClasses.put("ExploreRequest", ExploreRequestSignal.class);
        signalClasses.put("DidSelectPlaceMediatorReply", DidSelectPlaceMediatorReplySignal.class);
        signalClasses.put("MapDragGesture", MapDragGesture.class);
        // "State" maps to VgAfStateSignal, which comes from the abaf runtime package rather than
        // from this package.
        signalClasses.put("State", VgAfStateSignal.class);
    }
}
