/*
 * Turns location updates into camera moves while the tracking mode is FOLLOW. One handler stores
 * the latest mode from LocationTrackingModeState, which starts as NONE. The other handler builds a
 * camera update for each non-null location that arrives in FOLLOW mode and broadcasts it as an
 * ExploreRequestSignal. That update targets the location, takes its heading from the bearing and
 * limits altitude to 10–100. Locations that arrive in any other mode, and null locations, are
 * ignored.
 */
package com.renlevex.visiomoveessential.internal.components;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.visiomoveessential.enums.VMELocationTrackingMode;
import com.renlevex.visiomoveessential.internal.signals.ExploreRequestSignal;
import com.renlevex.visiomoveessential.internal.signals.LocationData;
import com.renlevex.visiomoveessential.internal.signals.LocationTrackingModeState;
import com.renlevex.visiomoveessential.models.VMECameraDistanceRange;
import com.renlevex.visiomoveessential.models.VMECameraHeading;
import com.renlevex.visiomoveessential.models.VMECameraUpdate;
import com.renlevex.visiomoveessential.models.VMECameraUpdateBuilder;
import com.renlevex.visiomoveessential.models.VMELocation;
import com.renlevex.visiomoveessential.models.VMEPosition;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @hide
 * <p>
 * Handles the "Follow" camera behavior.
 * Listens for location updates and commands the camera to keep the user in view
 * when the tracking mode is set to FOLLOW.
 */
@Component
public class TrackingCameraComponent extends VgAfComponent {
    private static final String TAG = "VisioMoveEssential";
    private VMELocationTrackingMode trackingMode = VMELocationTrackingMode.NONE;

    public TrackingCameraComponent(VgAfStateMachine stateMachine, JSONObject description) throws JSONException {
        super(stateMachine, description);
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    @SignalHandler(signal = LocationData.class)
    public class FollowCameraHandler extends VgAfSignalHandler {
        public FollowCameraHandler() {
        }

        /** Moves the camera to the new location while in FOLLOW mode. */
        public void moveCameraToLocation(LocationData locationDataSignal) {
            // The mode is read when each location arrives, so a mode signal affects only later
            // locations.
            if ((locationDataSignal.location != null) && trackingMode == VMELocationTrackingMode.FOLLOW) {
                VMELocation location = locationDataSignal.location;

                VMECameraHeading heading;
                // A negative bearing keeps the camera's current heading; for example, -1 leaves it
                // unchanged, while 90 turns the camera to 90.
                if (location.getBearing() < 0) {
                    heading = VMECameraHeading.newCurrent();
                } else {
                    heading = VMECameraHeading.newHeading(location.getBearing());
                }

                // The single target is the location's position, and the altitude range sent is 10
                // to 100.
                VMECameraUpdate cameraUpdate = new VMECameraUpdateBuilder()
                        .setTargets(Arrays.asList(new VMEPosition[]{location.getPosition()}))
                        .setHeading(heading)
                        .setDistanceRange(VMECameraDistanceRange.newAltitudeRange(10.0, 100.0))
                        .build();
                ExploreRequestSignal cameraUpdateRequest = new ExploreRequestSignal(cameraUpdate, true);
                // The request goes out through the shared state machine, not straight to a camera
                // component.
                TrackingCameraComponent.this.mStateMachine.sendBroadcast(cameraUpdateRequest);
            }
        }

        @Override
        public void handleSignal(Object signal) {
            moveCameraToLocation((LocationData) signal);
        }
    }

    @SignalHandler(signal = LocationTrackingModeState.class)
    public class TrackingModeHandler extends VgAfSignalHandler {
        public TrackingModeHandler() {

        }

        public void setTrackingMode(LocationTrackingModeState modeState) {
            // The stored mode gates moveCameraToLocation for every later location signal.
            TrackingCameraComponent.this.trackingMode = modeState.mode;
        }

        @Override
        public void handleSignal(Object signal) {
            setTrackingMode((LocationTrackingModeState) signal);
        }
    }
}
