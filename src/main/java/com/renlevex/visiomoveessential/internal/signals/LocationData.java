/*
 * Signal named "LocationData" that wraps one VMELocation. The constructor stores the reference as
 * given, and null is not rejected.
 */
package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.models.VMELocation;

@Signal(name = "LocationData")
public class LocationData extends AbstractSignal {
    public VMELocation location;

    public LocationData(VMELocation location)
    {
        super();
        this.location = location;
    }
}
