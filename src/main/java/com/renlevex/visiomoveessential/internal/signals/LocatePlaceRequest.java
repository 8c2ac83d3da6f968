/*
 * Signal named "LocatePlaceRequest" that carries a request id, a text hint and an optional item
 * state checker. The two filled constructors differ only in whether that checker is set.
 */
package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.internal.utils.ItemStateChecker;
import com.renlevex.visiomoveessential.internal.utils.ItemPredicate;

import java.util.UUID;

@Signal(name = "LocatePlaceRequest")
public class LocatePlaceRequest extends AbstractSignal {
    public UUID requestId;
    public String queryHint;
    public ItemStateChecker viewListener;
    public ItemPredicate searchFilter;

    /**
     * Leaves every field null, including requestId, so a handler can receive a request that has no
     * id at all.
     */
    public LocatePlaceRequest() {}

    /**
     * Without a view listener, both viewListener and searchFilter stay null.
     */
    public LocatePlaceRequest(UUID requestId, String queryHint) {
        // Assigned without checks, so a null requestId or queryHint passes through to handlers
        // unchanged; the same holds in the three-argument constructor below.
        this.requestId = requestId;
        this.queryHint = queryHint;
        this.viewListener = null;
        this.searchFilter = null;
    }

    /**
     * searchFilter is always left null by these constructors.
     */
    public LocatePlaceRequest(UUID requestId, String queryHint, ItemStateChecker viewListener) {
        this.requestId = requestId;
        this.queryHint = queryHint;
        this.viewListener = viewListener;
        this.searchFilter = null;
    }

}
