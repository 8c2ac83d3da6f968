/*
 * A LocationFilter whose verdict comes entirely from the injected PositionHelper: accept hands
 * over the location's position and returns the helper's scene check unchanged.
 */
package com.renlevex.visiomoveessential.internal.utils;

import com.renlevex.visiomoveessential.models.VMELocation;

/**
 * Accepts only locations whose position lies inside the map's scene.
 */
public class PositionLocationFilter implements LocationFilter {
    private final PositionHelper positionHelper;

    public PositionLocationFilter(PositionHelper positionHelper) {
        this.positionHelper = positionHelper;
    }

    @Override
    public boolean accept(VMELocation location) {
        return positionHelper.isInsideScene(location.getPosition());
    }
}
