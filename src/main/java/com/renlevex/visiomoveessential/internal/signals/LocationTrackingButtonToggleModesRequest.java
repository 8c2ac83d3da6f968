/*
 * Signal named "LocationTrackingButtonToggleModesRequest" that holds a list of tracking modes.
 * Only the reference is final: the constructor keeps the caller's own list object, so later
 * changes to that list show through.
 */
package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.enums.VMELocationTrackingMode;

import java.util.List;

@Signal(name = "LocationTrackingButtonToggleModesRequest")
public class LocationTrackingButtonToggleModesRequest extends AbstractSignal {
    public final List<VMELocationTrackingMode> trackingModes;

    public LocationTrackingButtonToggleModesRequest(List<VMELocationTrackingMode> trackingModes) {
        super();
        this.trackingModes = trackingModes;
    }
}
