/*
 * Relays scene-update and tap signals from the state machine to a single VMEMapListener, together
 * with the VMEMapView it was registered with. A MapListener signal stores both. Until one arrives,
 * or while its listener is null, the other two handlers drop their events.
 */
package com.renlevex.visiomoveessential.internal.components;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.internal.signals.CameraUpdateSignal;
import com.renlevex.visiomoveessential.internal.signals.MapListener;
import com.renlevex.visiomoveessential.internal.signals.MapTapGesture;
import com.renlevex.visiomoveessential.listeners.VMEMapListener;

import org.json.JSONException;
import org.json.JSONObject;

@Component
public class MapListenerMediator extends VgAfComponent {

    /**
     * Only the most recent registration is kept, because each MapListener signal overwrites this
     * field and mapView together.
     */
    private VMEMapListener listener;
    private VMEMapView mapView;

    public MapListenerMediator(VgAfStateMachine stateMachine, JSONObject config)
            throws JSONException {
        super(stateMachine, config);
    }

    /**
     * Inner, non-static handler classes, so they can read and write the enclosing component's
     * listener and mapView fields.
     */
    @SignalHandler(signal = MapListener.class)
    public class ListenerSignalHandler extends VgAfSignalHandler {
        public void onListenersChanged(MapListener listeners)
        {
            mapView = listeners.mapView;
            listener = listeners.listener;
        }

        @Override
        public void handleSignal(Object signal) {
            onListenersChanged((MapListener) signal);
        }
    }

    @SignalHandler(signal = CameraUpdateSignal.class)
    public class SceneSignalHandler extends VgAfSignalHandler {
        public void onSceneUpdate(CameraUpdateSignal update)
        {
            // This null check makes scene updates a no-op before registration instead of throwing.
            if (listener != null)
            {
                listener.mapSceneDidUpdate(mapView, update.sceneContext, update.viewMode);
            }
        }

        @Override
        public void handleSignal(Object signal) {
            onSceneUpdate((CameraUpdateSignal) signal);
        }
    }

    @SignalHandler(signal = MapTapGesture.class)
    public class TapSignalHandler extends VgAfSignalHandler {
        public void onTap(MapTapGesture gesture)
        {
            if (listener != null)
            {
                // The tap position is passed through unchanged from the gesture signal.
                listener.mapDidReceiveTapGesture(mapView, gesture.position);
            }
        }

        @Override
        public void handleSignal(Object signal) {
            onTap((MapTapGesture) signal);
        }
    }
}
