package com.renlevex.visiomoveessential.internal.components;

import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.visiomoveessential.enums.VMELocationTrackingMode;
import com.renlevex.visiomoveessential.internal.bridges.LocationTrackingBridge;
import com.renlevex.visiomoveessential.internal.signals.CompassRequestSignal;
import com.renlevex.visiomoveessential.internal.signals.LocationTrackingButtonToggleModesRequest;
import com.renlevex.visiomoveessential.internal.signals.LocationTrackingModeRequest;
import com.renlevex.visiomoveessential.internal.signals.LocationTrackingModeState;
import com.renlevex.visiomoveessential.internal.signals.MapTapGesture;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns the allowed modes list and the confirmed current mode. All changes go through
 * LocationTrackingModeRequest broadcasts, so external calls, map taps and button taps share one
 * path.
 */
@com.renlevex.abaf.api.Component
public class TrackingModeController extends VgAfComponent implements LocationTrackingBridge {

    private List<VMELocationTrackingMode> modes;
    private VMELocationTrackingMode currentMode = VMELocationTrackingMode.NONE;

    public TrackingModeController(VgAfStateMachine stateMachineRef, JSONObject recipe) throws JSONException {
        super(stateMachineRef, recipe);
        initialize();
    }

    /**
     * Normalizes a modes list
     * @param modes Tracking modes list to be normalized
     * @return Tracking mode list with no duplicates, or the default list if none given
     */
    private List<VMELocationTrackingMode> normalizeModes(List<VMELocationTrackingMode> modes) {
        // Requested list
        List<VMELocationTrackingMode> requestedModesList = modes;

        // Build list if null
        if (requestedModesList == null) {
            // Create default modes list
            requestedModesList = defaultModes();
        } else {
            // Remove duplicates
            LinkedHashSet<VMELocationTrackingMode> hashSet = new LinkedHashSet<VMELocationTrackingMode>(modes);
            // LinkedHashSet drops duplicates while keeping first-seen order, e.g. [FOLLOW, NONE,
            // FOLLOW] becomes [FOLLOW, NONE]. The order is the button's cycling order.
            requestedModesList = new ArrayList<VMELocationTrackingMode>(hashSet);
        }

        return requestedModesList;
    }

    /**
     * Switches tracking mode
     * @param mode Tracking mode to switch to
     */
    private void applyMode(VMELocationTrackingMode mode) {
        // Update current mode
        this.currentMode = mode;

        // Notify on mode update
        LocationTrackingModeState res = new LocationTrackingModeState(mode);
        // Both the button and TrackingModeNotifier react to this state broadcast.
        mStateMachine.sendBroadcast(res);
    }

    /**
     * Broadcasts a compass request according to the selected mode
     * @param mode Tracking mode
     */
    private void broadcastFollowState(VMELocationTrackingMode mode) {
        // Set compass state
        final CompassRequestSignal compassReq = new CompassRequestSignal(mode == VMELocationTrackingMode.FOLLOW);
        // Compass request is true only for FOLLOW. Any other mode turns it off.
        mStateMachine.sendBroadcast(compassReq);
    }

    /**
     * Initializes the tracking controller
     */
    private void initialize() {
        // Default modes
        setModes(defaultModes());

        // Default state (null so currentMode != request.mode)
        currentMode = null;
        // currentMode is null at this point, so the NONE request is not filtered as unchanged and
        // an initial state and compass broadcast go out.
        requestMode(VMELocationTrackingMode.NONE);
    }

    /**
     * Generates the default tracking mode list
     * @return Default tracking mode list
     */
    List<VMELocationTrackingMode> defaultModes() {
        // Default modes list containing none and follow
        final List<VMELocationTrackingMode> l = new ArrayList<VMELocationTrackingMode>();
        l.add(VMELocationTrackingMode.NONE);
        l.add(VMELocationTrackingMode.FOLLOW);

        return l;
    }

    /**
     * Signal handler used to react to map taps
     * Triggers a reset request
     */
    @com.renlevex.abaf.api.SignalHandler(
            signal = MapTapGesture.class
    )
    public class ResetSignalHandler extends VgAfSignalHandler {

        /**
         * Handles taps on the map
         * @param mapTapGesture Signal indicating a tap
         */
        public void onResetRequested(MapTapGesture mapTapGesture) {
            // Broadcast tracking mode request as NONE
            requestMode(VMELocationTrackingMode.NONE);
        }

        @Override
        public void handleSignal(Object signal) {
            onResetRequested((MapTapGesture)signal);
        }
    }

    /**
     * Signal handler used to handle tracking mode change requests
     */
    @com.renlevex.abaf.api.SignalHandler(
            signal = LocationTrackingModeRequest.class
    )
    public class ModeRequestSignalHandler extends VgAfSignalHandler {

        /**
         * Handles modes change requests
         * @param req Request object containing next tracking mode
         */
        public void onModeRequested(LocationTrackingModeRequest req) {
            // Repeated requests for the current mode, e.g. every map tap while in NONE, broadcast
            // nothing, so listeners see only real changes.
            if (currentMode != req.mode) {
                // Apply tracking mode
                applyMode(req.mode);

                // Handle center state
                broadcastFollowState(req.mode);
            }
        }

        @Override
        public void handleSignal(Object trackingSignal) {
            onModeRequested((LocationTrackingModeRequest) trackingSignal);
        }
    }

    /**
     * Externally switches tracking mode
     * @param mode Tracking mode to be set
     */
    @Override
    public void requestMode(VMELocationTrackingMode mode) {
        // Notify observers on mode update
        LocationTrackingModeRequest req = new LocationTrackingModeRequest(mode);
        mStateMachine.sendBroadcast(req);
    }

    @Override
    public void setModes(List<VMELocationTrackingMode> modes) {
        // Normalize modes list
        List<VMELocationTrackingMode> validatedModesList = normalizeModes(modes);

        // Return if single mode requested
        if (validatedModesList.size() <= 1) {
            // Return
            return;
        }

        // Modes alright, assign
        this.modes = validatedModesList;

        // Notify observers to build UI on modes update
        LocationTrackingButtonToggleModesRequest req = new LocationTrackingButtonToggleModesRequest(this.modes);
        // The button resets its index to 0 on this signal, while currentMode here is left as is.
        mStateMachine.sendBroadcast(req);
    }

    @Override
    public VMELocationTrackingMode getCurrentMode() {
        return this.currentMode;
    }

    @Override
    public List<VMELocationTrackingMode> getModes() {
        // Returns the internal list itself, so a caller that changes it changes the controller's
        // list as well.
        return this.modes;
    }
}
