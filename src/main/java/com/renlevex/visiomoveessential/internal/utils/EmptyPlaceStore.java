/*
 * Null-object place repository: every lookup finds nothing and reports no place, and additions and
 * removals are ignored, so nothing is ever kept.
 */
package com.renlevex.visiomoveessential.internal.utils;

import com.renlevex.visiomoveessential.models.VMEPlace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An empty place store that immediately forgets about places
 */
public class EmptyPlaceStore implements PlaceRepository {
    @Override
    public VMEPlace getPlace(String pPlaceID) {
        return null;
    }

    @Override
    public List<String> getAllPlaceIds() {
        // Each call returns a new, unmodifiable empty list, so callers that try to add to it get
        // an UnsupportedOperationException.
        return Collections.unmodifiableList(new ArrayList<String>());
    }

    @Override
    public void addPlace(VMEPlace pPlace) {

    }

    @Override
    public List<String> getMapPlaceIds() {
        return Collections.unmodifiableList(new ArrayList<String>());
    }

    @Override
    public void removePlace(String pPlaceID) {

    }

    @Override
    public boolean containsPlace(String pPlaceID) {
        return false;
    }
}
