/*
 * Signal named "MapTapGesture" that carries an optional map position for a tap, held in a public,
 * mutable field.
 */
package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.models.VMEPosition;

@Signal(name = "MapTapGesture")
public class MapTapGesture extends AbstractSignal {
    public VMEPosition position;

    /**
     * Sets position to null explicitly, so handlers must allow a tap that has no position.
     */
    public MapTapGesture()
    {
        super();
        position = null;
    }

    public MapTapGesture(VMEPosition position)
    {
        super();
        this.position = position;
    }
}
