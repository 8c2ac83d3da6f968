package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.internal.utils.CategoryRepository;
import com.renlevex.visiomoveessential.internal.utils.PlaceRepository;
import com.renlevex.visiomoveessential.internal.utils.PoiDescriptorSource;

/**
 * Sent once place data is loaded; field names differ from their types.
 */
@Signal(name = "PlaceDataLoaded")
public class PlaceDataLoaded extends AbstractSignal {
    /**
     * The field name placeSource holds a CategoryRepository and placeQuery holds a
     * PoiDescriptorSource.
     */
    public PlaceRepository places;
    public CategoryRepository placeSource;
    public PoiDescriptorSource placeQuery;

    public PlaceDataLoaded(PlaceRepository places, CategoryRepository placeSource, PoiDescriptorSource placeQuery)
    {
        super();
        this.places = places;
        this.placeSource = placeSource;
        this.placeQuery = placeQuery;
    }
}
