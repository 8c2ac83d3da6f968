/*
 * Signal named "LocationTrackingModeState" that carries a single tracking mode. The field is
 * final, so it cannot be reassigned once set, and null is not rejected.
 */
package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.enums.VMELocationTrackingMode;

@Signal(name = "LocationTrackingModeState")
public class LocationTrackingModeState extends AbstractSignal {
    public final VMELocationTrackingMode mode;

    public LocationTrackingModeState(VMELocationTrackingMode mode) {
        super();
        this.mode = mode;
    }
}
