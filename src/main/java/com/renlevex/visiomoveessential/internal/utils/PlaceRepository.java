package com.renlevex.visiomoveessential.internal.utils;

import com.renlevex.visiomoveessential.models.VMEPlace;

import java.util.List;

/** Repository of {@link VMEPlace}s used inside a map. */
public interface PlaceRepository {
    /**
     * Retrieves a {@link VMEPlace} with the given id.
     *
     * @param id String with the id of the {@link VMEPlace} to retrieve.
     * @return The place that matches with the given id or null if not found.
     */
    VMEPlace getPlace(String id);

    /**
     * Gets a List of the ids of all the {@link VMEPlace}s added to this repository.
     *
     * @return List of the ids of the places added to this repository.
     */
    List<String> getAllPlaceIds();

    /**
     * Adds a {@link VMEPlace} to the repository.
     *
     * @param place {@link VMEPlace} to add to the repository.
     */
    void addPlace(VMEPlace place);

    /**
     * Gets a List of the place ids known to the map.
     *
     * @return List of the place ids known to the map.
     */
    List<String> getMapPlaceIds();

    /**
     * Removes the place with the given id from the repository.
     *
     * @param id String with the place id to remove.
     */
    void removePlace(String id);

    /**
     * Checks if the given place id is among the map place ids.
     *
     * @param id String with the place id to check.
     * @return true if the place id is among the map place ids, false otherwise.
     */
    boolean containsPlace(String id);
}
