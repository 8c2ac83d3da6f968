/*
 * Signal named "PlaceDataRemoved" that wraps one VMEPlace; the reference is stored as given and
 * null is accepted.
 */
package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.models.VMEPlace;

@Signal(name = "PlaceDataRemoved")
public class PlaceDataRemoved extends AbstractSignal {
    public VMEPlace place;

    public PlaceDataRemoved(VMEPlace place)
    {
        super();
        this.place = place;
    }
}
