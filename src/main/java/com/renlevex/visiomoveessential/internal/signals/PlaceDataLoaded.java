/*
 * Signal named "PlaceDataLoaded" that carries a place repository, a category repository and a POI
 * descriptor source together.
 */
package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.internal.utils.CategoryRepository;
import com.renlevex.visiomoveessential.internal.utils.PlaceRepository;
import com.renlevex.visiomoveessential.internal.utils.PoiDescriptorSource;

/**
 * Sent once place data is loaded.
 */
@Signal(name = "PlaceDataLoaded")
public class PlaceDataLoaded extends AbstractSignal {
    public PlaceRepository places;
    public CategoryRepository categories;
    public PoiDescriptorSource poiSource;

    /**
     * All three references are stored without checks, so handlers receive the same objects the
     * sender holds, and a null argument passes through unchanged.
     */
    public PlaceDataLoaded(PlaceRepository places, CategoryRepository categories, PoiDescriptorSource poiSource)
    {
        super();
        this.places = places;
        this.categories = categories;
        this.poiSource = poiSource;
    }
}
