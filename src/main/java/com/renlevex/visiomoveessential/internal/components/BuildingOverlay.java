package com.renlevex.visiomoveessential.internal.components;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfStateMachine;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered under VMEBuildingOverlay. Nothing looks it up, and no signal is meant for it or sent by it:
 * building selection goes through BuildingListenerMediator, building layers through
 * LayerVisibilityController.
 */
@Component
public class BuildingOverlay extends VgAfComponent {

    /**
     * Only hands the state machine and parameters to the base class; the component keeps no state
     * of its own.
     */
    public BuildingOverlay(VgAfStateMachine stateMachine, JSONObject params) throws JSONException {
        super(stateMachine, params);
    }
}
