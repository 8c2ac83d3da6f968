package com.renlevex.visiomoveessential.internal.bridges;

import com.renlevex.visiomoveessential.enums.VMECameraMoveReason;
import com.renlevex.visiomoveessential.models.VMECameraContext;

/**
 * The camera state that VMEMapView reads back from the "cameraManager" component.
 */
public interface CameraBridge {

    /**
     * Read-only here; camera moves go through MapBridge.
     */
    public VMECameraContext getContext();

    public VMECameraMoveReason getMoveReason();
}
