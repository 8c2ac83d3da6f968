/*
 * Two signal handlers share the map view and listener fields. A BuildingListener signal stores
 * both, replacing any earlier pair. Each DidSelectBuildingSignal then offers the building ID and
 * position to that listener. When the listener returns false, or none has arrived yet, the handler
 * broadcasts an ExploreRequestSignal carrying a FLOOR-mode scene update for that building, which
 * ExploreSolver applies.
 */
package com.renlevex.visiomoveessential.internal.components;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.enums.VMEViewMode;
import com.renlevex.visiomoveessential.internal.signals.BuildingListener;
import com.renlevex.visiomoveessential.internal.signals.DidSelectBuildingSignal;
import com.renlevex.visiomoveessential.internal.signals.ExploreRequestSignal;
import com.renlevex.visiomoveessential.listeners.VMEBuildingListener;
import com.renlevex.visiomoveessential.models.VMESceneUpdate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands building selections to the app's building listener. A selection the listener does not
 * consume, or one made with no listener set, opens the building's floors.
 */
@Component
public class BuildingListenerMediator extends VgAfComponent {

    /**
     * Set together with the listener by the BuildingListener signal, and passed back to the
     * listener on each selection.
     */
    private VMEMapView mapView;
    /**
     * Null until a BuildingListener signal arrives; while null, every selection goes straight to
     * the floor view.
     */
    private VMEBuildingListener listener;

    public BuildingListenerMediator(VgAfStateMachine stateMachine, JSONObject params) throws JSONException {
        super(stateMachine, params);
    }

    @SignalHandler(signal = BuildingListener.class)
    public class ListenerSignalHandler extends VgAfSignalHandler {
        @Override
        public void handleSignal(Object signal) {
            mapView = ((BuildingListener) signal).mapView;
            // A signal carrying a null listener clears it, so later selections open the floor view
            // without asking anyone.
            listener = ((BuildingListener) signal).listener;
        }
    }

    @SignalHandler(signal = DidSelectBuildingSignal.class)
    public class BuildingSelectedSignalHandler extends VgAfSignalHandler {
        @Override
        public void handleSignal(Object signal) {
            DidSelectBuildingSignal selection = (DidSelectBuildingSignal) signal;
            // Short-circuits: with no listener, mapDidSelectBuilding is never called and consumed
            // stays false.
            boolean consumed = listener != null
                    && listener.mapDidSelectBuilding(mapView, selection.buildingId, selection.position);
            if (!consumed) {
                mStateMachine.sendBroadcast(new ExploreRequestSignal(
                        VMESceneUpdate.newViewModeBuildingID(VMEViewMode.FLOOR, selection.buildingId), true));
            }
        }
    }
}
