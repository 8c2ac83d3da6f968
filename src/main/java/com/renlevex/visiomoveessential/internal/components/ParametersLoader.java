/*
 * Turns the bundle's parameter and layout files into configuration objects for the rest of the
 * state machine. A BundleReadySignal stores the bundle. A later switch to the LOAD_PARAMETERS
 * state reads both files through the stored bundle and broadcasts the result as ParametersLoaded.
 */
package com.renlevex.visiomoveessential.internal.components;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.abaf.runtime.VgAfStateSignal;
import com.renlevex.visiomoveessential.internal.data.AppConfig;
import com.renlevex.visiomoveessential.internal.data.RequestType;
import com.renlevex.visiomoveessential.internal.data.Site;
import com.renlevex.visiomoveessential.internal.data.VenueStore;
import com.renlevex.visiomoveessential.internal.signals.BundleReadySignal;
import com.renlevex.visiomoveessential.internal.signals.ParametersLoaded;
import com.renlevex.visiomoveessential.internal.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * On LOAD_PARAMETERS, reads the bundle's app parameters (vg_app_params.json) and venue layout
 * (vg_venue_layout.json) and broadcasts them. A missing file gives the defaults: default
 * parameters, and a site with no buildings.
 */
@Component
public class ParametersLoader extends VgAfComponent {

    /**
     * Set only by BundleSignalHandler. loadParameters reads it without a null check, so the bundle
     * signal must arrive before the LOAD_PARAMETERS state.
     */
    private VenueStore bundle;

    public ParametersLoader(VgAfStateMachine stateMachine, JSONObject params) throws JSONException {
        super(stateMachine, params);
    }

    /**
     * Runs synchronously inside the state handler. readFile returns null for a missing or
     * unparsable file. AppConfig receives that null as it is, while a null layout is replaced by
     * an empty object before the Site is built.
     */
    private void loadParameters() {
        AppConfig parameters = new AppConfig(JsonUtils.readFile(bundle.getParamsPath()));
        JSONObject layout = JsonUtils.readFile(bundle.getLayoutPath());
        Site settings = new Site(layout != null ? layout : new JSONObject());
        mStateMachine.sendBroadcast(new ParametersLoaded(parameters, settings));
    }

    @SignalHandler(signal = BundleReadySignal.class)
    public class BundleSignalHandler extends VgAfSignalHandler {
        @Override
        public void handleSignal(Object signal) {
            // A later bundle signal replaces the stored bundle, so the next load reads the newer
            // paths.
            bundle = ((BundleReadySignal) signal).getBundle();
        }
    }

    @SignalHandler(signal = VgAfStateSignal.class)
    public class StateSignalHandler extends VgAfSignalHandler {
        @Override
        public void handleSignal(Object signal) {
            // Every other state change is ignored. Entering LOAD_PARAMETERS again reads both files
            // again and sends a fresh broadcast.
            if (RequestType.LOAD_PARAMETERS == ((VgAfStateSignal) signal).mNewState) {
                loadParameters();
            }
        }
    }
}
