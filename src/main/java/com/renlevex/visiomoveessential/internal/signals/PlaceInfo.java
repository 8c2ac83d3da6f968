/*
 * Signal named "PlaceInfo". Both values are stored without checks, so a null id or position
 * reaches handlers as is.
 */
package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.models.VMEPosition;

/**
 * Carries a place id with its position.
 */
@Signal(name = "PlaceInfo")
public class PlaceInfo extends AbstractSignal {
    public String placeId;
    public VMEPosition position;

    public PlaceInfo(String placeId, VMEPosition position)
    {
        super();
        this.placeId = placeId;
        this.position = position;
    }
}
