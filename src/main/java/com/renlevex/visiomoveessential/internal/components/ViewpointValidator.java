package com.renlevex.visiomoveessential.internal.components;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.visiomoveessential.internal.data.ViewPointSnapshot;
import com.renlevex.visiomoveessential.internal.signals.ManipulatorReady;
import com.renlevex.visiomoveessential.internal.signals.MapLoaded;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The camera manipulator's limits: the outer bounds of the distance from the camera to the point
 * it looks at, in metres, and the check a computed viewpoint must pass before the camera moves to
 * it. It is handed to the camera once the map is loaded.
 */
@Component
public class ViewpointValidator extends VgAfComponent {

    /**
     * Public, so the limits can be changed after construction. Both are in metres.
     */
    public double minDistance = 1.0;
    public double maxDistance = 10000.0;

    public ViewpointValidator(VgAfStateMachine stateMachine, JSONObject params) throws JSONException {
        super(stateMachine, params);
    }

    /**
     * A viewpoint is valid when it looks down from above the ground, from a distance within the
     * limits. The distance is the altitude over the sine of the pitch, as for the camera context.
     */
    public boolean isValid(ViewPointSnapshot viewPoint) {
        // Pitch 0 would also divide by zero below. A NaN pitch or altitude passes this test, but
        // the distance is then NaN and fails both comparisons.
        if (Double.isNaN(viewPoint.longitude) || Double.isNaN(viewPoint.latitude)
                || Double.isNaN(viewPoint.heading) || viewPoint.pitch >= 0 || viewPoint.altitude <= 0) {
            return false;
        }
        // Altitude 100 m at pitch -30 degrees gives 100 / 0.5 = 200 m. With the default limits the
        // accepted range is 0.999 to 10010 m.
        double distance = viewPoint.altitude / Math.abs(Math.sin(Math.toRadians(viewPoint.pitch)));
        // A viewpoint framed at a limit lands on it only up to rounding, so a thousandth is allowed.
        return distance >= minDistance * 0.999 && distance <= maxDistance * 1.001;
    }

    @SignalHandler(signal = MapLoaded.class)
    public class MapLoadedSignalHandler extends VgAfSignalHandler {
        @Override
        public void handleSignal(Object signal) {
            // Sends the component itself, not a copy, so later changes to the limits are seen by
            // whoever holds it.
            mStateMachine.sendBroadcast(new ManipulatorReady(ViewpointValidator.this));
        }
    }
}
