/*
 * A "SurfaceRenderRequest" signal with one flag, renderNow, which its only constructor sets.
 */
package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;

@Signal(name = "SurfaceRenderRequest")
public class SurfaceRenderRequestSignal extends AbstractSignal {

    public boolean renderNow;

    public SurfaceRenderRequestSignal(boolean renderNow) {
        this.renderNow = renderNow;
    }
}
