package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.models.VMEPosition;

/**
 * Carries a place name with its position.
 */
@Signal(name = "PlaceInfo")
public class PlaceInfo extends AbstractSignal {
    public String placeName;
    public VMEPosition position;

    public PlaceInfo(String placeName, VMEPosition position)
    {
        super();
        this.placeName = placeName;
        this.position = position;
    }
}
