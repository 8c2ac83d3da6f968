/*
 * Signal named "PlaceDataAdded" that wraps one VMEPlace, stored as given; a null place is not
 * rejected.
 */
package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.models.VMEPlace;

@Signal(name = "PlaceDataAdded")
public class PlaceDataAdded extends AbstractSignal {
    public VMEPlace place;

    public PlaceDataAdded(VMEPlace place)
    {
        super();
        this.place = place;
    }
}
