package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.callbacks.VMEAnimationCallback;
import com.renlevex.visiomoveessential.enums.VMECameraMoveReason;
import com.renlevex.visiomoveessential.enums.VMEViewMode;
import com.renlevex.visiomoveessential.models.VMECameraUpdate;
import com.renlevex.visiomoveessential.models.VMESceneContext;

/**
 * The explored view: the scene and view mode to show, and the camera move that shows them.
 * Defaults apply unless the sender overrides them: enabled, layers enabled and animated are true,
 * duration is 0 and the other fields are null.
 */
@Signal(name = "Explore")
public class CameraUpdateSignal extends AbstractSignal {

    /**
     * There is no constructor taking values. A sender creates it and assigns only the public
     * fields it needs.
     */
    public CameraUpdateSignal() {
    }

    public VMEViewMode viewMode;
    public VMESceneContext sceneContext;
    public boolean layersEnabled = true;
    public boolean enabled = true;
    public VMECameraUpdate defaultUpdate;
    public float duration;
    public boolean animated = true;
    public VMEAnimationCallback callback;
    public VMECameraMoveReason moveReason;
}
