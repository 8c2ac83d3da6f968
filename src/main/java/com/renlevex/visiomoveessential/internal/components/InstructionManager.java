package com.renlevex.visiomoveessential.internal.components;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.libVisioMove.VgINavigation;
import com.renlevex.libVisioMove.VgINavigationInstructionConstRefPtr;
import com.renlevex.libVisioMove.VgINavigationRefPtr;
import com.renlevex.libVisioMove.VgManeuverType;
import com.renlevex.visiomoveessential.internal.signals.ThemeUpdatedSignal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 The Instruction manager component is responsible for creating overlays
 for each instruction of the current navigation.
 */
@Component
public class InstructionManager extends VgAfComponent {
    // Log TAG
    final private static String tag = "VisioMoveEssential";

    /*
    Overlay view manager, passed to the floor label overlays.

     */
    private OverlayViewManager overlayManager;

    private com.renlevex.visiomoveessential.internal.views.VMEMapSurfaceView view;


    private TextureCache resourceManager;
    private ThemeManager themeLoader;
    /**
     * Keeps a copy of the loaded parameters.
     */
    private com.renlevex.visiomoveessential.internal.data.AppConfig appConfig;

    private int selectedIndex;
    /**
     * Keeps a copy of the position utils
     */
    private com.renlevex.visiomoveessential.internal.utils.PositionHelper positionHelper;
    /**
     * keeps a copy of the settings delivered with the loaded parameters
     */
    private com.renlevex.visiomoveessential.internal.data.Site settings;
    /**
     * Map to hold the list of item instructions to render
     */
    private Map<Integer, List<com.renlevex.visiomoveessential.internal.data.InstructionDecorator>> instructionItems = new HashMap<>();

    /**
     * Current navigation
     */
    private VgINavigationRefPtr navigationPtr = VgINavigationRefPtr.getNull();
    /**
     * Flag to designate if the route is active or not
     */
    private boolean routeActive = false;

    private int pendingCount = 0;
    private int disposeCount = 0;

    /**
     * Theme Colors
     */
    HashMap<String,Integer> timeStateColors;
    HashMap<String,Integer> routeColors;
    HashMap<String,Integer> currentColors;
    HashMap<String,Integer> waypointColors;


    /**
     * Constructor
     * @param stateMachine
     * @param jsonParser
     * @throws JSONException
     */
    public InstructionManager(VgAfStateMachine stateMachine, JSONObject jsonParser) throws JSONException {
        super(stateMachine, jsonParser);

        timeStateColors = new HashMap<>();
        routeColors = new HashMap<>();
        currentColors = new HashMap<>();
        waypointColors = new HashMap<>();
    }

    /**
     Creates all overlay items.
     */
    private synchronized void buildInstructionItems() {
        // The counter is reset before any overlay is created; each overlay constructed with
        // onComplete adds one here and calls onComplete once it finishes, so
        // NavigationOverlayGenerated is broadcast only when the count falls back to zero.
        pendingCount = 0;
        Runnable onComplete = new Runnable() {
            @Override
            public void run() {
                pendingCount--;
                if (pendingCount == 0) {
                    mStateMachine.sendBroadcast(new com.renlevex.visiomoveessential.internal.signals.NavigationOverlayGenerated());
                }
            }
        };

        for (long i=0; i < navigationPtr.getNumInstructions(); i++) {
            List<com.renlevex.visiomoveessential.internal.data.InstructionDecorator> instructionDecoratorList = new ArrayList<>();

            VgINavigationInstructionConstRefPtr instructionPtr = navigationPtr.getInstruction(i);
            // The cast to int limits the index to the int range; the same cast is used as the key
            // in instructionItems, so keys run from 0 to the instruction count minus one.
            VgManeuverType maneuverType = com.renlevex.visiomoveessential.internal.utils.ManeuverUtils.getManeuverType(navigationPtr, (int)i);


            // The first instruction gets an extra start marker drawn with currentColors, on top of
            // its own maneuver or endpoint overlay.
            if (i == 0) {
                pendingCount++;
                instructionDecoratorList.add(new com.renlevex.visiomoveessential.internal.data.RouteEndpointOverlay(
                        mStateMachine.getContext(),
                        resourceManager,
                        currentColors,
                        view,
                        instructionPtr,
                        VgManeuverType.eVgManeuverTypeStart,
                        onComplete));
            }
            /**
             If this instruction goes up or down a level, build a floor label
             overlay.  It also needs the next instruction, if there is one.
             */
            if (maneuverType == VgManeuverType.eVgManeuverTypeGoUp || maneuverType == VgManeuverType.eVgManeuverTypeGoDown) {
                // A level change on the last instruction has no following instruction to pair
                // with, so no floor label is built for it; floor labels do not take onComplete and
                // are not counted in pendingCount.
                if (i + 1 < navigationPtr.getNumInstructions()) {
                    VgINavigationInstructionConstRefPtr nextInstructionRef = navigationPtr.getInstruction(i + 1);
                    instructionDecoratorList.add(new com.renlevex.visiomoveessential.internal.data.FloorLabelInstructionDecorator(mStateMachine.getContext(), resourceManager, waypointColors, view, instructionPtr, nextInstructionRef, maneuverType, positionHelper,overlayManager, settings));
                }
            }
            /**
             Waypoints and the last step use an endpoint overlay.
             */
            if (maneuverType == VgManeuverType.eVgManeuverTypeWaypoint || maneuverType == VgManeuverType.eVgManeuverTypeEnd) {
                pendingCount++;
                instructionDecoratorList.add(new com.renlevex.visiomoveessential.internal.data.RouteEndpointOverlay(mStateMachine.getContext(), resourceManager, routeColors, view, instructionPtr, maneuverType, onComplete));
                /**
                 All other instructions use a maneuver overlay.
                 */
            } else {
                pendingCount++;
                instructionDecoratorList.add(new com.renlevex.visiomoveessential.internal.data.ManeuverOverlay(mStateMachine.getContext(), resourceManager, routeColors, view, instructionPtr, maneuverType, positionHelper, appConfig.routingParams.routeWidth, onComplete));
            }
            // Every instruction always gets one track overlay in addition to its endpoint or
            // maneuver overlay, so each index contributes at least two pending completions.
            pendingCount++;
            instructionDecoratorList.add(new com.renlevex.visiomoveessential.internal.data.RouteTrackOverlay(mStateMachine.getContext(), resourceManager, timeStateColors, positionHelper, view, appConfig.routingParams.routeWidth, instructionPtr, onComplete));

            // Items are stored per instruction index so that updateRange can look a group up by
            // index with get(i).
            instructionItems.put((int)i, instructionDecoratorList);
        }
    }


    /**
     Called when the selected instruction is changed

     @param index Provides the current index of the selected instruction.
     */
    private void updateSelection(int index) {
        for (List<com.renlevex.visiomoveessential.internal.data.InstructionDecorator> instructionDecorators : instructionItems.values()) {
            for (com.renlevex.visiomoveessential.internal.data.InstructionDecorator instructionDecorator : instructionDecorators) {
                instructionDecorator.onIndexChanged(index);
            }
        }
    }

    /**
     Attempts to update a group of instructions when a range changes

     @param start - start index of the range
     @param end - ending index of the range

     */
    private void updateRange(int start, int end) {
        // This walks indices from 0 to size minus one and calls get(i), so it relies on the keys
        // being exactly 0..n-1 with no gaps; a missing key would give a null list here.
        for (int i=0; i < instructionItems.size(); i++) {
            // The range is inclusive at both ends and works in either direction, e.g. moving from
            // 5 back to 2 updates indices 2, 3, 4 and 5.
            if (i <= Math.max(start, end) && i >= Math.min(start,end)) {
                for (com.renlevex.visiomoveessential.internal.data.InstructionDecorator overlay : instructionItems.get(i)) {
                    // Every overlay in the range is told the new index (end), not its own index,
                    // so both the left and the entered instructions redraw against the current
                    // position.
                    overlay.onIndexChanged(end);
                }
            }
        }
    }


    /**
     * Sets the navigation ref for the overlay routing items to know which instruction items to generate.
     * @param navigation
     */
    private synchronized void setNavigation(VgINavigationRefPtr navigation) {

        // A null or invalid reference is turned into a null raw pointer, which leaves
        // navigationPtr holding no navigation rather than a stale one.
        VgINavigation rawNav = (navigation != null && navigation.isValid()) ? navigation.get() : null;

        navigationPtr.set(rawNav);
    }

    /**
     * Changes the visibility of the overlay items
     * @param isActive - indicates if the route should be visible
     */
    private void setActive(boolean isActive) {
        for (List<com.renlevex.visiomoveessential.internal.data.InstructionDecorator> instructionDecoratorList : instructionItems.values()) {
            for (com.renlevex.visiomoveessential.internal.data.InstructionDecorator instructionDecorator : instructionDecoratorList) {
                instructionDecorator.setVisible(isActive);
            }
        }
    }


    /**
     Removes all instruction items currently rendered.

     */
    private void clearInstructionItems() {
        // Each overlay is given the same callback; the map is cleared and
        // NavigationOverlayDestroyed is broadcast only after the last overlay reports done. With
        // no overlays the callback is never called, so neither happens.
        disposeCount = 0;
        Runnable onComplete = new Runnable() {
            @Override
            public void run() {
                disposeCount--;
                if (disposeCount == 0) {
                    instructionItems.clear();
                    mStateMachine.sendBroadcast(new com.renlevex.visiomoveessential.internal.signals.NavigationOverlayDestroyed());
                }
            }
        };

        for (List<com.renlevex.visiomoveessential.internal.data.InstructionDecorator> instructionDecoratorList : instructionItems.values()) {
            for (com.renlevex.visiomoveessential.internal.data.InstructionDecorator instructionDecorator : instructionDecoratorList) {
                disposeCount++;
                instructionDecorator.setDoneCallback(onComplete);
            }
        }
    }

    /**
     * Release all resources
     */
    @Override
    public void dispose() {
        super.dispose();

        // Overlays are released before the navigation reference is dropped.
        clearInstructionItems();
        setNavigation(VgINavigationRefPtr.getNull());
    }


    /**
     * Handles resetting the RouteOverlay's
     */
    @SignalHandler(signal = com.renlevex.visiomoveessential.internal.signals.NavigationDestroyRequest.class)
    public class ResetHandler extends VgAfSignalHandler {
        public void onReset(com.renlevex.visiomoveessential.internal.signals.NavigationDestroyRequest resetSignal) {
            // Clearing routeActive first stops PositionChangeHandler from updating overlays while
            // they are being torn down.
            routeActive = false;
            clearInstructionItems();
        }

        @Override
        public void handleSignal(Object abafSignal) {
            onReset(
                    (com.renlevex.visiomoveessential.internal.signals.NavigationDestroyRequest)abafSignal);
        }
    }


    /**
     * Sets the routeActive flag and turns the overlay items on, posted to the signal thread.
     */
    @SignalHandler(signal = com.renlevex.visiomoveessential.internal.signals.GeneratingSignal.class)
    public class RouteActivatedHandler extends VgAfSignalHandler {
        public void onRouteActivated(com.renlevex.visiomoveessential.internal.signals.GeneratingSignal signal) {
            // The activation work is posted to the signal thread, so routeActive, the selection
            // update and visibility change happen after this handler returns, between other
            // handlers.
            mStateMachine.post(new Runnable() {
                public void run() {
                    InstructionManager.this.routeActive = true;
                    // Overlays are first synced to the stored index so they show the right state
                    // before they are made visible.
                    updateSelection(selectedIndex);
                    // turn overlays on.
                    setActive(true);
                }
            });

        }

        public void handleSignal(Object abafSignal) {
            onRouteActivated(
                    (com.renlevex.visiomoveessential.internal.signals.GeneratingSignal)abafSignal);
        }
    }

    /**
     *  Processes the updated NavigationPtr.  This will trigger the
     *  generation of the overlay of the computed route.
     */
    @SignalHandler(signal = com.renlevex.visiomoveessential.internal.signals.NavigationDisplayRequest.class)
    public class NavigationUpdateHandler extends VgAfSignalHandler {
        public void onNavigationUpdate(com.renlevex.visiomoveessential.internal.signals.NavigationDisplayRequest request) {
            InstructionManager.this.setNavigation(request.navigationPtr);
            // The display mode of the request is used as the starting selected index.
            InstructionManager.this.selectedIndex = request.displayMode;

            // With an invalid navigation the reference is cleared above but no overlays are built,
            // so no NavigationOverlayGenerated is sent.
            if (request.navigationPtr.isValid()) {
                buildInstructionItems();
            }
        }

        public void handleSignal(Object abafSignal) {
            onNavigationUpdate(
                    (com.renlevex.visiomoveessential.internal.signals.NavigationDisplayRequest)abafSignal);
        }
    }

    /**
     * Called when position is notified of an update
     */
    @SignalHandler(signal = com.renlevex.visiomoveessential.internal.signals.InstructionSignal.class)
    public class PositionChangeHandler extends VgAfSignalHandler {
        public void onPositionChanged(com.renlevex.visiomoveessential.internal.signals.InstructionSignal instruction) {
            // The old index is kept so the whole span between the old and new positions can be
            // refreshed, not just the two ends.
            int previousIndex = selectedIndex;

            // cast the instruction location as an integer.
            selectedIndex = (int)instruction.startId;

            // Before the route is active, only the index is recorded; RouteActivatedHandler
            // applies it later.
            if (routeActive) {
                updateRange(previousIndex, selectedIndex);
            }
        }

        @Override
        public void handleSignal(Object abafSignal) {
            onPositionChanged(
                    (com.renlevex.visiomoveessential.internal.signals.InstructionSignal)abafSignal);
        }
    }

    /**
     * Stores the position utils when they are ready
     */
    @SignalHandler(signal = com.renlevex.visiomoveessential.internal.signals.PositionUtilsReady.class)
    public class SettingsHandler extends VgAfSignalHandler {
        public void onSettings(com.renlevex.visiomoveessential.internal.signals.PositionUtilsReady signal) {
            positionHelper = signal.positionUtils;
        }

        @Override
        public void handleSignal(Object abafSignal) {
            onSettings(
                    (com.renlevex.visiomoveessential.internal.signals.PositionUtilsReady)abafSignal);
        }
    }

    /**
     * Updates the route colors when the theme is updated.
     */
    @SignalHandler(signal = ThemeUpdatedSignal.class)
    public class ThemeColorHandler extends VgAfSignalHandler {
        public void onThemeColors(ThemeUpdatedSignal signal) {
            // The resource and theme components are fetched on every theme update, so
            // buildInstructionItems needs a theme update to have arrived first or resourceManager
            // is still null.
            resourceManager = (TextureCache) mStateMachine.getComponent("resourceManager");
            themeLoader = (ThemeManager) mStateMachine.getComponent("themeLoader");

            // Time-state colors give the track three looks: future, current and past instructions.
            // Future and past strokes are derived from their background color.
            timeStateColors.put("foreground_future", themeLoader.getAccentInverseColor());
            timeStateColors.put("background_future", themeLoader.getAccentDarkColor());
            timeStateColors.put("stroke_future", com.renlevex.visiomoveessential.internal.utils.ColorUtils.deriveStrokeColor(themeLoader.getAccentDarkColor()));

            timeStateColors.put("foreground_current", themeLoader.getAccentInverseColor());
            timeStateColors.put("background_current", themeLoader.getAccentColor());
            timeStateColors.put("stroke_current", themeLoader.getAccentDarkColor());

            timeStateColors.put("foreground_past", themeLoader.getAccentInverseColor());
            timeStateColors.put("background_past", themeLoader.getButtonDisabledColor());
            timeStateColors.put("stroke_past", com.renlevex.visiomoveessential.internal.utils.ColorUtils.deriveStrokeColor(themeLoader.getButtonDisabledColor()));

            // The maps are filled in place rather than replaced, because overlays hold these same
            // map objects and see new colors on their next redraw.
            routeColors.put("foreground", themeLoader.getAccentInverseColor());
            routeColors.put("background", themeLoader.getAccentColor());
            routeColors.put("stroke", themeLoader.getAccentDarkColor());

            currentColors.put("foreground", themeLoader.getAccentColor());
            currentColors.put("background", themeLoader.getAccentColor());
            currentColors.put("stroke", themeLoader.getAccentDarkColor());

            waypointColors.put("foreground", themeLoader.getAccentInverseColor());
            waypointColors.put("background", themeLoader.getAccentColor());
            waypointColors.put("stroke", themeLoader.getAccentColor());
        }

        @Override
        public void handleSignal(Object abafSignal) {
            onThemeColors(
                    (ThemeUpdatedSignal)abafSignal);
        }
    }

    /**
     * Stores the loaded parameters and the overlay view manager
     */
    @SignalHandler(signal = com.renlevex.visiomoveessential.internal.signals.ParametersLoaded.class)
    public class LayoutHandler extends VgAfSignalHandler {
        public void onLayout(com.renlevex.visiomoveessential.internal.signals.ParametersLoaded params) {
            appConfig = params.parameters;
            settings = params.settings;
            // The overlay view manager is looked up here because floor label overlays need it; it
            // must be set before a navigation is built.
            overlayManager  = (OverlayViewManager)mStateMachine.getComponent("overlayViewManager");
        }

        @Override
        public void handleSignal(Object abafSignal) {
            onLayout(
                    (com.renlevex.visiomoveessential.internal.signals.ParametersLoaded)abafSignal);
        }
    }

    @SignalHandler(signal = com.renlevex.visiomoveessential.internal.signals.MapLoaded.class)
    public class ViewHandler extends VgAfSignalHandler {
        public void onView(com.renlevex.visiomoveessential.internal.signals.MapLoaded signal) {
             // The map view is passed to every overlay, so a MapLoaded signal is needed before any
             // navigation is built.
             view = signal.surfaceView;
        }

        @Override
        public void handleSignal(Object abafSignal) {
            onView(
                    (com.renlevex.visiomoveessential.internal.signals.MapLoaded)abafSignal);
        }
    }
}
