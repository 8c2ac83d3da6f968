/*
 * Signal named "NavigationOverlayGenerated" with no payload, so its type is the whole message.
 */
package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;

@Signal(name = "NavigationOverlayGenerated")
public class NavigationOverlayGenerated extends AbstractSignal {
    public NavigationOverlayGenerated()
    {
        super();
    }
}
