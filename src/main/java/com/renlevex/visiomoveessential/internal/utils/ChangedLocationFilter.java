/*
 * Lets a location through only when it is not equal to the last location let through, so repeated
 * identical locations are dropped.
 */
package com.renlevex.visiomoveessential.internal.utils;

import com.renlevex.visiomoveessential.models.VMELocation;
import com.renlevex.visiomoveessential.models.VMEPosition;
import com.renlevex.visiomoveessential.models.VMESceneContext;

public class ChangedLocationFilter implements LocationFilter {
    VMELocation lastLocation;
    public ChangedLocationFilter() {
        VMESceneContext sceneContext = new VMESceneContext();
        VMEPosition vmePosition = new VMEPosition(0.0,0.0, 0.0, sceneContext);
        // The all-zero seed gives the first call something to compare against; a first location
        // equal to this seed is rejected.
        lastLocation = new VMELocation(vmePosition, 0.0f, 0.0f);
    }

    @Override
    public boolean accept(VMELocation location) {
        boolean ret = false;
        if (!lastLocation.equals(location)) {
            ret = true;
            lastLocation = location;
        }
        return ret;
    }
}
