/*
 * Signal named "NavigationOverlayDestroyed" with no payload, so only its arrival carries meaning.
 */
package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;

@Signal(name = "NavigationOverlayDestroyed")
public class NavigationOverlayDestroyed extends AbstractSignal {
    public NavigationOverlayDestroyed()
    {
        super();
    }
}
