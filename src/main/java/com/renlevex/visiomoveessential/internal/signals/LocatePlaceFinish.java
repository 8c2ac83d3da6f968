/*
 * Signal named "LocatePlaceFinish" that pairs a request id with a place id, both kept in public,
 * mutable fields.
 */
package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;

import java.util.UUID;

@Signal(name = "LocatePlaceFinish")
public class LocatePlaceFinish extends AbstractSignal {
    public UUID requestId;
    public String placeId;

    /**
     * Leaves both fields null. Java still runs the superclass no-argument constructor even though
     * super() is not written here.
     */
    public LocatePlaceFinish() {}
    public LocatePlaceFinish(UUID requestId, String placeId) {
        super();
        this.requestId = requestId;
        this.placeId = placeId;
    }
}
