package com.renlevex.visiomoveessential.internal.components;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.visiomoveessential.internal.data.Site;
import com.renlevex.visiomoveessential.internal.signals.CameraUpdateSignal;
import com.renlevex.visiomoveessential.internal.signals.MapDragGesture;
import com.renlevex.visiomoveessential.internal.signals.MapLoaded;
import com.renlevex.visiomoveessential.internal.signals.MapTapGesture;
import com.renlevex.visiomoveessential.internal.signals.ParametersLoaded;
import com.renlevex.visiomoveessential.internal.signals.PositionUtilsReady;
import com.renlevex.visiomoveessential.internal.utils.PositionHelper;
import com.renlevex.visiomoveessential.models.VMEPosition;
import com.renlevex.visiomoveessential.models.VMESceneContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns touches on the map surface into MapTapGesture, with the tapped position on the floor
 * shown, and MapDragGesture. The surface still gets every touch for its own camera handling.
 */
@Component
public class MapInteractionDispatcher extends VgAfComponent {

    private final GestureDetector gestureDetector;
    private View mapView;
    private PositionHelper converter;
    private Site site;
    private VMESceneContext sceneContext;

    public MapInteractionDispatcher(VgAfStateMachine stateMachine, JSONObject params) throws JSONException {
        super(stateMachine, params);
        // Built here, on the thread that builds the machine, because the detector needs a looper.
        gestureDetector = new GestureDetector(mStateMachine.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent event) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                // Sent even when the position is null, so receivers must expect taps that hit
                // nothing.
                mStateMachine.sendBroadcast(new MapTapGesture(pickPosition(event)));
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent start, MotionEvent event, float distanceX, float distanceY) {
                // onScroll fires for each step of a drag, so one drag sends many MapDragGesture
                // signals.
                mStateMachine.sendBroadcast(new MapDragGesture());
                return true;
            }
        });
    }

    /**
     * The position under the touch on the floor shown, or null when nothing is there or the map
     * is not ready yet.
     */
    private VMEPosition pickPosition(MotionEvent event) {
        // Returns null until the converter, the site and the first shown scene are all known.
        if (converter == null || site == null || sceneContext == null) {
            return null;
        }
        VgPosition picked = new VgPosition();
        // The engine takes screen points as fractions of the surface size.
        if (!Boolean.TRUE.equals(converter.pickPoint(event.getX() / mapView.getWidth(), event.getY() / mapView.getHeight(), picked))) {
            return null;
        }
        // The position is placed on the floor currently shown, not on whatever floor the picked
        // point belongs to.
        return converter.toScenePosition(picked, site.resolveFloorId(sceneContext));
    }

    @SignalHandler(signal = MapLoaded.class)
    public class MapLoadedSignalHandler extends VgAfSignalHandler {
        @Override
        public void handleSignal(Object signal) {
            mapView = ((MapLoaded) signal).surfaceView;
            // Replaces any touch listener already on the surface, once per MapLoaded.
            mapView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // The whole touch sequence is taken here and handed to the surface too, so
                    // each event reaches it once.
                    gestureDetector.onTouchEvent(event);
                    view.onTouchEvent(event);
                    // Returning true keeps the rest of the touch sequence coming through this
                    // listener.
                    return true;
                }
            });
        }
    }

    @SignalHandler(signal = PositionUtilsReady.class)
    public class ConverterSignalHandler extends VgAfSignalHandler {
        @Override
        public void handleSignal(Object signal) {
            converter = ((PositionUtilsReady) signal).positionUtils;
        }
    }

    @SignalHandler(signal = ParametersLoaded.class)
    public class SiteSignalHandler extends VgAfSignalHandler {
        @Override
        public void handleSignal(Object signal) {
            site = ((ParametersLoaded) signal).settings;
        }
    }

    @SignalHandler(signal = CameraUpdateSignal.class)
    public class SceneSignalHandler extends VgAfSignalHandler {
        @Override
        public void handleSignal(Object signal) {
            // Kept in step with every camera update, so a tap resolves on the floor being shown.
            sceneContext = ((CameraUpdateSignal) signal).sceneContext;
        }
    }
}
