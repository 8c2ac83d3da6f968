/*
 * Chains the time throttle, change and position filters in that order, and accepts a location only
 * if all three accept it.
 */
package com.renlevex.visiomoveessential.internal.utils;

import com.renlevex.visiomoveessential.models.VMELocation;

import java.util.ArrayList;
import java.util.List;

public class LocationValidator implements LocationFilter {
    List<LocationFilter> filters;

    public LocationValidator(PositionHelper positionHelper) {
        filters = new ArrayList<>();
        filters.add(new TimeThrottleFilter());
        filters.add(new ChangedLocationFilter());
        filters.add(new PositionLocationFilter(positionHelper));
    }

    @Override
    public boolean accept(VMELocation location) {
        boolean ret = true;
        for (LocationFilter filter : filters) {
            ret = filter.accept(location);
            // Stopping at the first rejection means later filters never see it, so a throttled
            // location is not recorded as the last location.
            if (ret == false) {
                break;
            }
        }
        return ret;
    }
}
