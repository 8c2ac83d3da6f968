/*
 * Maps fixed string keys to the component classes of this package in one static table, filled once
 * when the class is initialized. A caller holding a key gets the class to use for it. Keys and
 * class names do not line up by spelling: the key VMEStatisticsManager yields PositionReporter,
 * for example. So the key, not the class name, is what must be looked up. The table has no
 * methods, and all access goes through the public static field.
 */
package com.renlevex.visiomoveessential.internal.components;

import com.renlevex.abaf.api.AbstractComponent;

import java.util.HashMap;

/**
 * Holds only static state; nothing here needs an instance.
 */
public class ComponentRegistry {

    /**
     * Public and mutable, so any code can put or remove entries after static initialization, and
     * lookups see whatever the table holds at that moment. A get for a key that was never put
     * returns null, as HashMap does for absent keys.
     */
    public static HashMap<String, Class<? extends AbstractComponent>> classes = new HashMap<>();

    static {
        // Sixty-one puts follow, all with distinct keys. If two puts ever shared a key, HashMap
        // would keep only the later class and drop the earlier mapping without notice. Each value
        // must extend AbstractComponent to match the map's bounded type, so a class outside that
        // hierarchy fails to compile here.
        classes.put("VMEBundleFactory", BundleFactory.class);
        classes.put("VMELocationTrackingModeListenerMediator", TrackingModeNotifier.class);
        classes.put("VMEStatisticsManager", PositionReporter.class);
        classes.put("VMEStatisticsAPIBridge", SettingsComponent.class);
        classes.put("VMEPlaceListenerMediator", PlaceSelectionComponent.class);
        classes.put("VMESplashView", SplashViewComponent.class);
        classes.put("VMEPlaceDataSource", PlaceComponent.class);
        // The key VMEMapAPIBridge resolves to MapApiBridge, which turns camera and scene calls
        // into state machine broadcasts.
        classes.put("VMEMapAPIBridge", MapApiBridge.class);
        classes.put("VMESelectorView", BuildingSelector.class);
        classes.put("VMEPlaceInfoAPIBridge", PlaceInfoAPIBridge.class);
        classes.put("VMEPlaceSelectedDispatcher", PlaceListenerComponent.class);
        classes.put("VMEBuildingManager", BuildingManager.class);
        classes.put("VMEPlaceSelectedSolver", PlaceSelectionRouter.class);
        classes.put("VMERouteComputer", RoutingComponent.class);
        classes.put("VMEPlaceOverlay", PlaceMapLabelComponent.class);
        classes.put("VMESafeAreaDispatcher", MapInsetsComponent.class);
        classes.put("VMERouteSetupView", RouteSetupView.class);
        classes.put("VMEBuildingListenerMediator", BuildingListenerMediator.class);
        // VMEMapListenerMediator resolves to MapListenerMediator, which forwards scene-update and
        // tap signals to the registered VMEMapListener.
        classes.put("VMEMapListenerMediator", MapListenerMediator.class);
        classes.put("VMEUtilsController", MapBindingComponent.class);
        classes.put("VMENavigationOverlay", InstructionManager.class);
        classes.put("VMELocatePlaceView", LocatePlaceView.class);
        classes.put("VMEResourceManager", TextureCache.class);
        classes.put("VMENavigationInstructionSource", RouteInstructionList.class);
        classes.put("VMEComputeRouteAPIBridge", RouteComputeComponent.class);
        classes.put("VMELocationTrackerView", LocationTrackerButton.class);
        classes.put("VMETopSafeMarginView", SafeMarginView.class);
        classes.put("VMEManipulator", ViewpointValidator.class);
        classes.put("VMECameraDrivenExplorer", CameraViewModeController.class);
        classes.put("VMEErrorView", ErrorView.class);
        classes.put("VMEOverlayViewManager", OverlayViewManager.class);
        classes.put("VMECompassDataSource", OrientationTracker.class);
        classes.put("VMEMapInteractionDispatcher", MapInteractionDispatcher.class);
        classes.put("VMEStyleAPIBridge", FontSelector.class);
        classes.put("VMELocationTrackingModeAPIBridge", TrackingModeController.class);
        classes.put("VMELocationAPIBridge", LocationResolverComponent.class);
        classes.put("VMESceneView", SceneViewComponent.class);
        classes.put("VMERouteController", RouteTracker.class);
        classes.put("VMECameraManager", CameraController.class);
        classes.put("VMECameraListenerMediator", CameraListenerBridge.class);
        classes.put("VMENavigationController", RouteGuidance.class);
        classes.put("VMEParametersLoader", ParametersLoader.class);
        classes.put("VMERouteView", RouteViewComponent.class);
        classes.put("VMEMarkerOverlay", PlaceMarkerComponent.class);
        classes.put("VMERouteSetupController", RouteRelay.class);
        classes.put("VMECompassView", CompassView.class);
        classes.put("VMEBundleSelector", BundleUpdater.class);
        classes.put("VMELifeCycleListenerMediator", MapEventDispatcher.class);
        classes.put("VMELocatePlaceButtonView", LocatePlaceButton.class);
        classes.put("VMELocationOverlay", LocationOverlayComponent.class);
        classes.put("VMENavigationView", NavigationView.class);
        classes.put("VMEThemeLoader", ThemeManager.class);
        classes.put("VMEBuildingOverlay", BuildingOverlay.class);
        classes.put("VMELocationTracker", TrackingCameraComponent.class);
        classes.put("VMEDeviceOrientationDispatcher", DeviceOrientationDispatcher.class);
        classes.put("VMEExploreSolver", ExploreSolver.class);
        classes.put("VMELocatePlaceAPIBridge", SearchViewController.class);
        classes.put("VMEPlaceInfoView", PlaceInfoComponent.class);
        // VMEMapLoader resolves to MapLoader, which owns the map surface view and drives
        // configuration loading and dataset selection.
        classes.put("VMEMapLoader", MapLoader.class);
        classes.put("VMELayerManager", LayerVisibilityController.class);
        // A new component can only be found through this table once a put with its key is added to
        // this block.
        classes.put("VMEUiChoreographer", LayoutComponent.class);
    }
}
