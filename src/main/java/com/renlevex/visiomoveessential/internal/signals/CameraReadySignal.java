/*
 * Hands a CameraController to receivers of a "CameraReady" signal through the public camera field,
 * which the constructor sets.
 */
package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.internal.components.CameraController;

@Signal(name = "CameraReady")
public class CameraReadySignal extends AbstractSignal {

    public CameraReadySignal(CameraController camera) {
        this.camera = camera;
    }

    public CameraController camera;
}
