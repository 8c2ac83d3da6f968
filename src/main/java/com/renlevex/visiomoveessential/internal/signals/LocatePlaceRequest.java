package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.internal.utils.ItemStateChecker;
import com.renlevex.visiomoveessential.internal.utils.ItemPredicate;

import java.util.UUID;

/**
 * Asks to locate a place by name; requestId lets the matching LocatePlaceFinish be paired with it.
 */
@Signal(name = "LocatePlaceRequest")
public class LocatePlaceRequest extends AbstractSignal {
    public UUID requestId;
    public String placeName;
    public ItemStateChecker searchParams;
    public ItemPredicate searchFilter;

    public LocatePlaceRequest() {}

    /**
     * Without filter parameters, both searchParams and searchFilter stay null.
     */
    public LocatePlaceRequest(UUID requestId, String placeName) {
        this.requestId = requestId;
        this.placeName = placeName;
        this.searchParams = null;
        this.searchFilter = null;
    }

    /**
     * The argument named filterParams is stored in searchParams; searchFilter is always left null
     * by these constructors.
     */
    public LocatePlaceRequest(UUID requestId, String placeName, ItemStateChecker filterParams) {
        this.requestId = requestId;
        this.placeName = placeName;
        this.searchParams = filterParams;
        this.searchFilter = null;
    }

}
