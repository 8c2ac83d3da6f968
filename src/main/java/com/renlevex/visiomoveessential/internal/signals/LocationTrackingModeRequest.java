/*
 * Signal named "LocationTrackingModeRequest" that carries one tracking mode in a final field. The
 * mode cannot be reassigned after construction, but a null mode is accepted.
 */
package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.enums.VMELocationTrackingMode;

@Signal(name = "LocationTrackingModeRequest")
public class LocationTrackingModeRequest extends AbstractSignal {
    public final VMELocationTrackingMode mode;

    public LocationTrackingModeRequest(VMELocationTrackingMode mode) {
        super();
        this.mode = mode;
    }
}
