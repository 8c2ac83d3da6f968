/*
 * Attaches a place listener to the map once every dependency has arrived, and turns each map place
 * selection into a selection broadcast. Four signal handlers fill in the converter, site, POI
 * index, render view and map module, and each one then calls startIfReady, so the order in which
 * the signals arrive does not matter. Registration runs on the render thread. Each selection is
 * turned into a scene position on that thread, and the broadcast itself is posted back through the
 * state machine. dispose drops the listener reference, module and view so that a registration
 * still waiting in the queue does nothing.
 */
package com.renlevex.visiomoveessential.internal.components;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.libVisioMove.VgIApplication;
import com.renlevex.libVisioMove.VgIMapModule;
import com.renlevex.libVisioMove.VgIPlaceListener;
import com.renlevex.libVisioMove.VgIPlaceListenerRefPtr;
import com.renlevex.libVisioMove.VgPOIDescriptor;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.visiomoveessential.internal.data.Site;
import com.renlevex.visiomoveessential.internal.signals.DidSelectBuildingSignal;
import com.renlevex.visiomoveessential.internal.signals.DidSelectPlaceSignal;
import com.renlevex.visiomoveessential.internal.signals.MapLoaded;
import com.renlevex.visiomoveessential.internal.signals.ParametersLoaded;
import com.renlevex.visiomoveessential.internal.signals.PlaceDataLoaded;
import com.renlevex.visiomoveessential.internal.signals.PositionUtilsReady;
import com.renlevex.visiomoveessential.internal.utils.PoiDescriptorSource;
import com.renlevex.visiomoveessential.internal.utils.PositionHelper;
import com.renlevex.visiomoveessential.internal.views.VMEMapSurfaceView;
import com.renlevex.visiomoveessential.models.VMEPosition;

import org.json.JSONException;
import org.json.JSONObject;

// Listens for place selections on the map and broadcasts whether a building
// or another place was selected.

@Component
public class PlaceListenerComponent extends VgAfComponent {

    final static private String TAG = "VisioMoveEssential";
    /**
     * Set by PoiIndexSignalHandler and used to look up a selected place's descriptor, whose layer
     * name the conversion needs.
     */
    private PoiDescriptorSource poiIndex;
    /**
     * Set by ConverterSignalHandler; turns an engine position plus layer name into a VMEPosition.
     */
    private PositionHelper converter;

    /**
     * Set by PlaceStoreSignalHandler; its buildings map decides which of the two signals a
     * selection produces.
     */
    private Site site;
    private VMEMapSurfaceView renderView;

    /**
     * Stays null until the render-thread job in register runs, and serves as the marker that a
     * listener was added.
     */
    private VgIPlaceListenerRefPtr placeListenerRef;

    private VgIMapModule mapModule;

    public PlaceListenerComponent(VgAfStateMachine stateMachine, JSONObject description) throws JSONException {
        super(stateMachine, description);
    }

    /**
     * Called after every dependency signal, so it can call register more than once if a signal
     * arrives again after all are set.
     */
    private void startIfReady() {
        if (isReady()) {
            //start responding to map events
            register();
        }
    }

    private boolean isReady() {
        return site != null && poiIndex != null  && renderView != null && mapModule != null && converter != null;
    }

    /**
     * Only queues work; the listener is added later, when the render view runs the event on its
     * thread.
     */
    void register() {
        //set up listening for place selection from the map View in Render Thread
        renderView.queueEvent(new Runnable() {
            @Override
            public void run() {
                // The module is cleared by dispose, which can come before this queued event runs.
                if (placeListenerRef == null && mapModule != null) {
                    // Storing the ref here makes any later queued run see it non-null and skip
                    // adding a second listener.
                    placeListenerRef = new VgIPlaceListenerRefPtr(new PlaceSelectionListener());
                    mapModule.addListener(placeListenerRef);
                }
            }
        });
    }

    public void dispose() {
        super.dispose();

        // Only the reference is released here; nothing in this method calls the module to take the
        // listener off.
        if (placeListenerRef != null && placeListenerRef.isValid()) {
            placeListenerRef = null;
        }

        mapModule = null;

        renderView = null;
    }

    private class PlaceSelectionListener extends VgIPlaceListener {

        @Override
        public void notifyMapDatabaseLoaded(VgIApplication application) {}
        @Override
        public void notifyPlaceSelected(VgIApplication application, final String placeId, VgPosition geomRef) {

            // An id with no descriptor leaves placePosition null, so that selection produces no
            // broadcast.
            VgPOIDescriptor descriptor = poiIndex.getDescriptor(placeId);
            final VMEPosition placePosition;
            if (descriptor != null) {
                // The descriptor's layer name picks the layer for the conversion; a null result
                // from the converter also drops the selection.
                placePosition = converter.toScenePosition(geomRef, descriptor.getMLayerName());
            } else {
                placePosition = null;
            }

            if (placePosition != null) {

                // the broadcast is posted through the state machine rather than sent from the render thread.

                mStateMachine.post(new Runnable() {

                    @Override
                    public void run() {
                        // Runs on the state machine's thread, so site is read there and not on the
                        // render thread. An id that is a key of site.buildings gives
                        // DidSelectBuildingSignal; any other id gives DidSelectPlaceSignal.
                        if (site.buildings.containsKey(placeId)) {
                            //now broadcast that a building was selected
                            mStateMachine.sendBroadcast(new DidSelectBuildingSignal(placeId, placePosition));
                        } else {
                            //broadcast that an undetermined place was selected.
                            mStateMachine.sendBroadcast(new DidSelectPlaceSignal(placeId, placePosition));
                        }
                    }


                });
            }
        }
    }

    /**
     * Each of the four handlers stores its payload in a field and retries startIfReady.
     */
    @SignalHandler(signal = PositionUtilsReady.class)
    public class ConverterSignalHandler extends VgAfSignalHandler {

        public void applyConverter(PositionUtilsReady sig) {
            converter = sig.positionUtils;
            startIfReady();
        }

        @Override
        public void handleSignal(Object signal) {
            applyConverter((PositionUtilsReady) signal);
        }
    }

    @SignalHandler(signal = ParametersLoaded.class)
    public class PlaceStoreSignalHandler extends VgAfSignalHandler {

        public void applyPlaceStore(ParametersLoaded sig) {
            site = sig.settings;
            startIfReady();
        }

        @Override
        public void handleSignal(Object signal) {
            applyPlaceStore((ParametersLoaded) signal);
        }
    }

    @SignalHandler(signal = PlaceDataLoaded.class)
    public class PoiIndexSignalHandler extends VgAfSignalHandler {

        public void applyPoiIndex(PlaceDataLoaded sig) {
            poiIndex = sig.poiSource;
            startIfReady();
        }

        @Override
        public void handleSignal(Object signal) {
            applyPoiIndex((PlaceDataLoaded) signal);
        }
    }

    @SignalHandler(signal = MapLoaded.class)
    public class MapSignalHandler extends VgAfSignalHandler {

        /**
         * One MapLoaded signal supplies both the render view and the map module that register
         * needs.
         */
        public void applyMapState(MapLoaded sig) {
            renderView = sig.surfaceView;
            mapModule = sig.mapModule;
            startIfReady();
        }

        @Override
        public void handleSignal(Object signal) {
            applyMapState((MapLoaded) signal);
        }
    }

}
