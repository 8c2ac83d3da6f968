/*
 * Signal named "PlaceDataUpdated" that wraps one VMEPlace, held in a public, mutable field.
 */
package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.models.VMEPlace;

@Signal(name = "PlaceDataUpdated")
public class PlaceDataUpdated extends AbstractSignal {
    public VMEPlace place;

    /**
     * Leaves place null, so handlers can receive this signal without a place.
     */
    public PlaceDataUpdated() {}

    public PlaceDataUpdated(VMEPlace place)
    {
        super();
        this.place = place;
    }
}
