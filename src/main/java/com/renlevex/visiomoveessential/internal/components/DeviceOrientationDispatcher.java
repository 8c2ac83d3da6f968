/*
 * The constructor records the current configuration orientation and registers a ComponentCallbacks
 * with the context. Each configuration change whose orientation differs from the recorded one
 * updates it and broadcasts one signal. dispose unregisters the callback. Comparing against the
 * recorded value is what keeps configuration changes that don't rotate the device from producing a
 * signal.
 */
package com.renlevex.visiomoveessential.internal.components;

import android.content.ComponentCallbacks;
import android.content.res.Configuration;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.visiomoveessential.internal.signals.DeviceOrientationSignal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Broadcasts DeviceOrientationSignal each time the device turns between portrait and landscape.
 */
@Component
public class DeviceOrientationDispatcher extends VgAfComponent {

    /**
     * The last orientation seen, as a Configuration orientation constant; seeded in the
     * constructor so the first change is compared with the real starting state.
     */
    private int orientation;

    private final ComponentCallbacks configurationListener = new ComponentCallbacks() {
        @Override
        public void onConfigurationChanged(Configuration configuration) {
            if (configuration.orientation != orientation) {
                // Updated before broadcasting, so a repeated callback with the same orientation
                // sends nothing.
                orientation = configuration.orientation;
                mStateMachine.sendBroadcast(new DeviceOrientationSignal());
            }
        }

        @Override
        public void onLowMemory() {
        }
    };

    public DeviceOrientationDispatcher(VgAfStateMachine stateMachine, JSONObject params) throws JSONException {
        super(stateMachine, params);
        // Read before registering, so the callback never compares against the field's default of
        // 0.
        orientation = mStateMachine.getContext().getResources().getConfiguration().orientation;
        mStateMachine.getContext().registerComponentCallbacks(configurationListener);
    }

    @Override
    public void dispose() {
        // Without this the context keeps the callback, and through it this component, alive after
        // disposal.
        mStateMachine.getContext().unregisterComponentCallbacks(configurationListener);
        super.dispose();
    }
}
