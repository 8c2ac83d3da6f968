/*
 * A "CompassState" signal with a single enabled flag. The no-argument constructor leaves enabled
 * at its default of false.
 */
package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;

@Signal(name = "CompassState")
public class CompassStateSignal extends AbstractSignal {

    public CompassStateSignal() {
    }

    public CompassStateSignal(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean enabled;
}
