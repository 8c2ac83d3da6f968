/*
 * A "CompassRequest" signal with a single enabled flag. The no-argument constructor leaves enabled
 * at its default of false.
 */
package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;

@Signal(name = "CompassRequest")
public class CompassRequestSignal extends AbstractSignal {

    public CompassRequestSignal() {
    }

    public CompassRequestSignal(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean enabled;
}
