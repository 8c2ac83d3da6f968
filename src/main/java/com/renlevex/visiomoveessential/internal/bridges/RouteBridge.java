package com.renlevex.visiomoveessential.internal.bridges;

import com.renlevex.visiomoveessential.callbacks.VMEComputeRouteCallback;
import com.renlevex.visiomoveessential.models.VMERouteRequest;

import java.util.List;

/**
 * Route requests and the modalities and attributes of multimodal routes, for the
 * "computeRouteAPIBridge" component.
 */
public interface RouteBridge {

    /**
     * The result arrives through the callback, not a return value.
     */
    public void computeRoute(VMERouteRequest request, VMEComputeRouteCallback routeCallback);

    public List<String> getModalityNames();

    /**
     * Exclusions take names as strings, in the form getModalityNames and getAttributeNames return
     * them.
     */
    public void setExcludedModalities(List<String> modalities);

    public List<String> getAttributeNames();

    public void setExcludedAttributes(List<String> attributes);
}
