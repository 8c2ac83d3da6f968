/*
 * Signal named "PlaceDataPosition" that pairs a VMEPlace with a VMEPosition. Both are stored
 * unchecked in public, mutable fields, so either may be null.
 */
package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.models.VMEPlace;
import com.renlevex.visiomoveessential.models.VMEPosition;

@Signal(name = "PlaceDataPosition")
public class PlaceDataPosition extends AbstractSignal {
    public VMEPlace place;
    public VMEPosition position;

    public PlaceDataPosition(VMEPlace place, VMEPosition position)
    {
        super();
        this.place = place;
        this.position = position;
    }
}
