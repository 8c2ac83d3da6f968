/*
 * Reports the end of one route computation, keyed by requestId, as a "ComputeRouteFinish" signal.
 * The success constructor fills the request, the previous request, the result and the native route
 * and navigation refs. The failure constructor carries only the request and an error message. The
 * callback is stored unchanged in both forms, and dispose clears the native pointers that this
 * signal's refs hold.
 */
package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.libVisioMove.VgINavigationRefPtr;
import com.renlevex.libVisioMove.VgIRouteRefPtr;
import com.renlevex.visiomoveessential.callbacks.VMEComputeRouteCallback;
import com.renlevex.visiomoveessential.models.VMERouteRequest;
import com.renlevex.visiomoveessential.models.VMERouteResult;

import java.util.UUID;

@Signal(name = "ComputeRouteFinish")
public class ComputeRouteFinishSignal extends AbstractSignal {

    public final UUID requestId;
    /**
     * Each signal starts with its own null-pointer ref objects, so the success constructor sets
     * pointers into them rather than keeping the caller's ref objects.
     */
    public VgIRouteRefPtr routeRef = VgIRouteRefPtr.getNull();
    public VgINavigationRefPtr navigationRef = VgINavigationRefPtr.getNull();
    public final VMERouteRequest request;
    public final VMERouteRequest previousRequest;
    public final VMERouteResult result;

    public final String errorMessage;

    public final VMEComputeRouteCallback callback;

    /**
     * Success form: the native objects are copied into this signal's own refs, so both pointer
     * arguments must be non-null. errorMessage is set to the empty string.
     */
    public ComputeRouteFinishSignal(UUID requestId,
                                    VMERouteRequest request,
                                    VMERouteRequest previousRequest,
                                    VMERouteResult result,
                                    VgIRouteRefPtr routePointer,
                                    VgINavigationRefPtr navigationPointer,
                                    VMEComputeRouteCallback callback) {
        this.requestId = requestId;
        this.request = request;
        this.previousRequest = previousRequest;
        this.result = result;
        this.routeRef.set(routePointer.get());
        this.navigationRef.set(navigationPointer.get());
        this.callback = callback;

        errorMessage = "";
    }
    /**
     * Failure form: previousRequest and result are null, and the refs keep their null-pointer
     * defaults.
     */
    public ComputeRouteFinishSignal(UUID requestId,
                                    VMERouteRequest request,
                                    VMEComputeRouteCallback callback,
                                    String errorMessage) {
        this.requestId = requestId;
        this.request = request;
        this.previousRequest = null;
        this.result = null;
        this.callback = callback;
        this.errorMessage = errorMessage;
    }
    @Override
    public void dispose() {
        super.dispose();

        // The isValid check skips refs that never received a pointer, as in the failure form.
        // Setting null clears the pointer held in this signal's ref, while the ref object itself
        // stays.
        if (routeRef != null && routeRef.isValid()) {
            routeRef.set(null);
        }

        // This check is independent of the route check, so either ref can be cleared on its own.
        if (navigationRef != null && navigationRef.isValid()) {
            navigationRef.set(null);
        }
    }
}
