/*
 * Signal named "MapDragGesture" with no payload, so the signal's arrival is the only information
 * it carries.
 */
package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;

@Signal(name = "MapDragGesture")
public class MapDragGesture extends AbstractSignal {
    public MapDragGesture()
    {
        super();
    }
}
