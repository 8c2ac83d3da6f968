/*
 * Turns public map calls into signals broadcast on the shared state machine. Each call returns as
 * soon as it posts, and the camera or scene work happens in whichever components handle the
 * signal. Camera and scene calls both build an ExploreRequestSignal. Its second constructor
 * argument is false for the move variants and true for the animate variants.
 */
package com.renlevex.visiomoveessential.internal.components;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.visiomoveessential.callbacks.VMEAnimationCallback;
import com.renlevex.visiomoveessential.enums.VMECameraMoveReason;
import com.renlevex.visiomoveessential.internal.bridges.MapBridge;
import com.renlevex.visiomoveessential.internal.signals.ExploreRequestSignal;
import com.renlevex.visiomoveessential.internal.signals.MapRequest;
import com.renlevex.visiomoveessential.models.VMECameraUpdate;
import com.renlevex.visiomoveessential.models.VMESceneUpdate;

import org.json.JSONException;
import org.json.JSONObject;

@Component
public class MapApiBridge extends VgAfComponent implements MapBridge {

    private static final String TAG = "VisioMoveEssential";

    public MapApiBridge(final VgAfStateMachine stateMachine, final JSONObject config)
            throws JSONException {
        super(stateMachine, config);
    }

    @Override
    public void resetView() {
        // Sends a MapRequest built with no arguments, so the signal's type alone tells handlers
        // what to do.
        mStateMachine.sendBroadcast(new MapRequest());
    }

    @Override
    public void moveCamera(final VMECameraUpdate cameraUpdate) {
        ExploreRequestSignal request = new ExploreRequestSignal(cameraUpdate, false);
        // Camera requests are tagged DEVELOPER_ANIMATION so handlers can tell them apart from
        // other camera moves. The scene variants below leave reason at the signal's default.
        request.reason = VMECameraMoveReason.DEVELOPER_ANIMATION;
        mStateMachine.sendBroadcast(request);
    }

    @Override
    public void animateCameraWithCallback(final VMECameraUpdate cameraUpdate, final
    float duration, VMEAnimationCallback animationCallback) {
        ExploreRequestSignal request = new ExploreRequestSignal(cameraUpdate, true);
        // Only this method sets duration and callback. animateCamera leaves both at the signal's
        // defaults, so it attaches no completion callback.
        request.duration = duration;
        request.callback = animationCallback;
        request.reason = VMECameraMoveReason.DEVELOPER_ANIMATION;
        mStateMachine.sendBroadcast(request);
    }

    @Override
    public void moveScene(final VMESceneUpdate sceneUpdate) {
        ExploreRequestSignal request = new ExploreRequestSignal(sceneUpdate, false);
        mStateMachine.sendBroadcast(request);
    }

    @Override
    public void animateCamera(final VMECameraUpdate cameraUpdate) {
        ExploreRequestSignal request = new ExploreRequestSignal(cameraUpdate, true);
        request.reason = VMECameraMoveReason.DEVELOPER_ANIMATION;
        mStateMachine.sendBroadcast(request);
    }

    @Override
    public void animateScene(final VMESceneUpdate sceneUpdate) {
        ExploreRequestSignal request = new ExploreRequestSignal(sceneUpdate, true);
        mStateMachine.sendBroadcast(request);
    }
}
