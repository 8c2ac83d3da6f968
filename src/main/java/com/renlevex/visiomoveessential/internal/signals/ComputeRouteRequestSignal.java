/*
 * Asks for a route to be computed for a VMERouteRequest as a "ComputeRouteRequest" signal. The
 * request is tagged with a requestId, which the finish signal also carries.
 */
package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.callbacks.VMEComputeRouteCallback;
import com.renlevex.visiomoveessential.models.VMERouteRequest;

import java.util.UUID;

@Signal(name = "ComputeRouteRequest")
public class ComputeRouteRequestSignal extends AbstractSignal {

    public UUID requestId;
    public VMERouteRequest request;
    public VMEComputeRouteCallback callback;

    /**
     * The two-argument form delegates with a null callback, so receivers must allow callback to be
     * null.
     */
    public ComputeRouteRequestSignal(UUID requestId,
                                     VMERouteRequest request) {
        this(requestId, request, null);
    }
    public ComputeRouteRequestSignal(UUID requestId,
                                     VMERouteRequest request,
                                     VMEComputeRouteCallback callback) {
        this.requestId = requestId;
        this.request = request;
        this.callback = callback;
    }
}
