/*
 * Keeps places in memory in two maps, one for PlaceDescriptor instances and one for all other
 * places, alongside a snapshot of the place ids that the map module reported when the repository
 * was built. Lookups and removal check both maps. The place ids known to the map combine the
 * module snapshot with the descriptor ids only, so other places that are added are not counted.
 */
package com.renlevex.visiomoveessential.internal.utils;

import com.renlevex.libVisioMove.VgIMapModule;
import com.renlevex.libVisioMove.VgStringVector;
import com.renlevex.visiomoveessential.internal.data.PlaceDescriptor;
import com.renlevex.visiomoveessential.models.VMEPlace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** {@link VMEPlace} Repository connected to the {@link VgIMapModule}. */
public class MapPlaceRepository implements PlaceRepository {
    /**
     * Places added through addPlace that are not PlaceDescriptor instances, keyed by their ID.
     */
    private Map<String, VMEPlace> places;
    private Map<String, PlaceDescriptor> externalPlaces;
    /**
     * Ids queried from the map module once in the constructor; nothing updates this list
     * afterwards.
     */
    private List<String> placeIds;
    private VgIMapModule mapModule;

    public MapPlaceRepository(VgIMapModule mapModule) {
        this.places = new HashMap<>();
        this.externalPlaces = new HashMap<>();
        this.placeIds = new ArrayList<>();
        this.mapModule = mapModule;
        // With a null module the snapshot stays empty, so the map ids consist only of the added
        // descriptors.
        if (mapModule != null) {
            VgStringVector rawMapPlaceIds = new VgStringVector();
            this.mapModule.queryAllPlaceIDs(rawMapPlaceIds);

            for (int i = 0; i < rawMapPlaceIds.size(); i++) {
                this.placeIds.add(rawMapPlaceIds.get(i));
            }
        }
    }

    @Override
    public VMEPlace getPlace(String id) {
        // The plain place map is checked first, so if the same id exists in both maps, the plain
        // place wins.
        VMEPlace place = this.places.get(id);

        if (place == null) {
            place = externalPlaces.get(id);
        }

        return place;
    }

    @Override
    public List<String> getAllPlaceIds() {
        List<String> allPlaceIds = new ArrayList<>();
        // Module ids are not included here; an id stored in both maps appears twice.
        allPlaceIds.addAll(places.keySet());
        allPlaceIds.addAll(externalPlaces.keySet());

        return Collections.unmodifiableList(allPlaceIds);
    }

    @Override
    public void addPlace(VMEPlace place) {
        // The runtime type picks the map, so re-adding an id as the other type leaves both entries
        // in place.
        if (place instanceof PlaceDescriptor) {
            externalPlaces.put(place.getID(), (PlaceDescriptor) place);
        } else {
            places.put(place.getID(), place);
        }
    }

    @Override
    public List<String> getMapPlaceIds() {
        List<String> mapPlaceIds = new ArrayList<>();
        mapPlaceIds.addAll(placeIds);
        mapPlaceIds.addAll(externalPlaces.keySet());

        return Collections.unmodifiableList(mapPlaceIds);
    }

    @Override
    public void removePlace(String id) {
        places.remove(id);
        externalPlaces.remove(id);
    }

    @Override
    public boolean containsPlace(String id) {
        // Builds the combined list on every call and scans it, so plain places added through
        // addPlace report false unless their id is also a module id.
        List<String> ids = getMapPlaceIds();
        return ids.contains(id);
    }
}
