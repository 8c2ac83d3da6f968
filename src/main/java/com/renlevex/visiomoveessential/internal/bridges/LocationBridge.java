package com.renlevex.visiomoveessential.internal.bridges;

import android.location.Location;

import com.renlevex.visiomoveessential.models.VMELocation;
import com.renlevex.visiomoveessential.models.VMEPosition;

/**
 * Converts Android locations and passes the user's location on, for the "locationAPIBridge"
 * component.
 */
public interface LocationBridge {

    /**
     * Two conversions of the same Android Location: the full VMELocation, or just its VMEPosition.
     */
    public VMELocation computeLocation(Location loc);

    public VMEPosition computePosition(Location loc);

    public void broadcastLocation(VMELocation location);
}
