/*
 * Holds the tracking settings and broadcasts them as a StatisticsParamsUpdatedSignal. Setters
 * update the config and mark it changed, but nothing is broadcast until a ParametersLoaded signal
 * arrives. That signal replaces the config with the loaded statistics params only if no setter ran
 * before it, then broadcasts. After loading, each setter broadcasts straight away.
 */
package com.renlevex.visiomoveessential.internal.components;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.visiomoveessential.internal.data.TrackingConfig;
import com.renlevex.visiomoveessential.internal.bridges.SettingsSink;
import com.renlevex.visiomoveessential.internal.signals.ParametersLoaded;
import com.renlevex.visiomoveessential.internal.signals.StatisticsParamsUpdatedSignal;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Component
public class SettingsComponent extends VgAfComponent implements SettingsSink {

    private TrackingConfig trackingConfig = null;
    /**
     * Once true it stays true; it gates every broadcast.
     */
    private boolean settingsLoaded;
    /**
     * Once any setter has run, loaded parameters no longer replace the config.
     */
    private boolean settingsChanged;

    public SettingsComponent(VgAfStateMachine stateMachine, JSONObject params) throws JSONException {
        super(stateMachine, params);
        trackingConfig = new TrackingConfig();
        settingsLoaded = false;
        settingsChanged = false;
    }

    private void publishSettings() {
        // Example: setStatisticsEnabled(false) called before loading only stores the flag; the
        // broadcast happens when the parameters arrive.
        if (settingsLoaded) {
            StatisticsParamsUpdatedSignal signal = new StatisticsParamsUpdatedSignal(trackingConfig);
            mStateMachine.sendBroadcast(signal);
        }
    }

    @Override
    public void setTrackedPlaceIds(List<String> placeIds) {
        // A null list becomes an empty array, so getTrackedPlaceIds never wraps null.
        trackingConfig.trackedPlaceIds = placeIds != null ? placeIds.
                toArray(new String[placeIds.size()]) : new String[0];
        settingsChanged = true;
        publishSettings();
    }

    @Override
    public void setStatisticsEnabled(boolean flag) {
        trackingConfig.enabled = flag;
        settingsChanged = true;
        publishSettings();
    }

    @Override
    public boolean isStatisticsEnabled() {
        return trackingConfig.enabled;
    }

    @Override
    public void setCameraLogged(boolean flag) {
        trackingConfig.logCamera = flag;
        settingsChanged = true;
        publishSettings();
    }

    @Override
    public boolean isCameraLogged() {
        return trackingConfig.logCamera;
    }

    @Override
    public void setLocationLogged(boolean flag) {
        trackingConfig.logLocation = flag;
        settingsChanged = true;
        publishSettings();
    }

    @Override
    public boolean isLocationLogged() {
        return trackingConfig.logLocation;
    }

    @Override
    public void setInterestLogged(boolean flag) {
        trackingConfig.logInterest = flag;
        settingsChanged = true;
        publishSettings();
    }

    @Override
    public boolean isInterestLogged() {
        return trackingConfig.logInterest;
    }

    @Override
    public List<String> getTrackedPlaceIds() {
        // Returns a fixed-size list backed by the stored array. Adding to it throws, and setting
        // an entry writes through to the config.
        return Arrays.asList(trackingConfig.trackedPlaceIds);
    }

    @SignalHandler(signal = ParametersLoaded.class)
    public class SettingsSignalHandler extends VgAfSignalHandler {
        @Override
        public void handleSignal(Object signal) {
            handleSettingsSignal((ParametersLoaded) signal);
        }

        public void handleSettingsSignal(ParametersLoaded parameters) {
            settingsLoaded = true;
            if (!settingsChanged) {
                // Replaces the whole config, not single fields. If setCameraLogged ran before
                // loading, all loaded place ids and flags are dropped, and the constructor's
                // defaults stay except for the camera flag.
                trackingConfig = parameters.parameters.statisticsParams;
            }
            publishSettings();
        }
    }
}
