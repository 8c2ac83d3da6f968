/*
 * A "DidSelectPlaceMediatorRequest" signal carrying a place id and a VMEPosition. The reply signal
 * has the same two fields plus found.
 */
package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.models.VMEPosition;

@Signal(name = "DidSelectPlaceMediatorRequest")
public class DidSelectPlaceMediatorRequestSignal extends AbstractSignal {

    public DidSelectPlaceMediatorRequestSignal(String placeId, VMEPosition position) {
        this.placeId = placeId;
        this.position = position;
    }

    public String placeId;

    public VMEPosition position;
}
