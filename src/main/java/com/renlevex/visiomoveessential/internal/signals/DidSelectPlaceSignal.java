/*
 * A "DidSelectPlace" signal carrying a place id and a position that may be absent.
 */
package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.models.VMEPosition;

@Signal(name = "DidSelectPlace")
public class DidSelectPlaceSignal extends AbstractSignal {

    /**
     * The id-only form delegates with a null position, so receivers must allow position to be
     * null.
     */
    public DidSelectPlaceSignal(String id) {
        this(id, null);
    }

    public DidSelectPlaceSignal(String id, VMEPosition position) {
        this.placeId = id;
        this.position = position;

    }

    public String placeId;
    public VMEPosition position;
}
