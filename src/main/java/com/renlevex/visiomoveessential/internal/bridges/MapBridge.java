/*
 * Camera updates can be applied at once, animated, or animated with a duration and a completion
 * callback. Scene updates can be applied at once or animated. resetView takes no arguments.
 */
package com.renlevex.visiomoveessential.internal.bridges;

import com.renlevex.visiomoveessential.callbacks.VMEAnimationCallback;
import com.renlevex.visiomoveessential.models.VMECameraUpdate;
import com.renlevex.visiomoveessential.models.VMESceneUpdate;

/**
 * Camera and scene requests that VMEMapView passes to the "mapAPIBridge" component.
 */
public interface MapBridge {

    public void resetView();

    public void moveCamera(VMECameraUpdate cameraUpdate);

    public void animateCameraWithCallback(VMECameraUpdate cameraUpdate, float duration, VMEAnimationCallback animationCallback);

    public void moveScene(VMESceneUpdate sceneUpdate);

    public void animateCamera(VMECameraUpdate cameraUpdate);

    public void animateScene(VMESceneUpdate sceneUpdate);
}
