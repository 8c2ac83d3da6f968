/*
 * Tests ChangedLocationFilter on its own: a sequence of locations is fed in, and each one must
 * pass only if it differs from the one before in latitude, floor or accuracy, while an exact
 * repeat is rejected. The blank first location, with an empty scene context, is rejected even
 * though nothing came before it.
 */
package com.renlevex.visiomoveessential.internal.utils;

import static org.junit.Assert.*;

import com.renlevex.visiomoveessential.models.VMELocation;
import com.renlevex.visiomoveessential.models.VMEPosition;
import com.renlevex.visiomoveessential.models.VMESceneContext;

import org.junit.Test;

/** The change filter of the location validator: only a location that differs from the last one passes. */
public class LocationFiltersTest {

    /**
     * Longitude and building are fixed, so each call below changes at most one of latitude, floor
     * or accuracy.
     */
    private static VMELocation at(double latitude, String floor, float accuracy) {
        return new VMELocation(new VMEPosition(latitude, 4.8356, 0, new VMESceneContext("B1", floor)), 0, accuracy);
    }

    @Test
    public void theChangeFilterPassesOnlyAChangedLocation() {
        ChangedLocationFilter filter = new ChangedLocationFilter();
        assertFalse(filter.accept(new VMELocation(new VMEPosition(0, 0, 0, new VMESceneContext()), 0, 0)));
        assertTrue(filter.accept(at(45.7641, "B1-F0", 3)));
        assertFalse(filter.accept(at(45.7641, "B1-F0", 3)));
        assertTrue(filter.accept(at(45.7641, "B1-F1", 3)));
        assertTrue(filter.accept(at(45.7641, "B1-F1", 5)));
        assertTrue(filter.accept(at(45.7642, "B1-F1", 5)));
        assertFalse(filter.accept(at(45.7642, "B1-F1", 5)));
    }
}
