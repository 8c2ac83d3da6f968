/*
 * A "FrameDrawn" signal carrying a camera context and a VgPosition, both left null by the
 * no-argument constructor. The drawn flag starts true in every form.
 */
package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.visiomoveessential.models.VMECameraContext;

@Signal(name = "FrameDrawn")
public class FrameDrawnSignal extends AbstractSignal {

    public FrameDrawnSignal() {
    }

    public FrameDrawnSignal(VMECameraContext cameraContext, VgPosition position) {
        this.cameraContext = cameraContext;
        this.position = position;
    }

    public VMECameraContext cameraContext = null;
    public VgPosition position = null;
    public boolean drawn = true;


}
