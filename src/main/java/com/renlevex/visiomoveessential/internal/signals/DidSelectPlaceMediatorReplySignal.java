/*
 * Repeats the place id and position of DidSelectPlaceMediatorRequestSignal and adds a found flag,
 * as a "DidSelectPlaceMediatorReply" signal. The constructor sets all three public fields.
 */
package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.models.VMEPosition;

@Signal(name = "DidSelectPlaceMediatorReply")
public class DidSelectPlaceMediatorReplySignal extends AbstractSignal {

    public DidSelectPlaceMediatorReplySignal(String placeId, VMEPosition position, boolean found) {
        this.placeId = placeId;
        this.position = position;
        this.found = found;
    }

    public String placeId;

    public VMEPosition position;

    public boolean found;
}
