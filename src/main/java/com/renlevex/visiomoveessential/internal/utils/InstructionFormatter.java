package com.renlevex.visiomoveessential.internal.utils;

import android.content.Context;

import com.renlevex.libVisioMove.VgINavigationInstructionConstRefPtr;
import com.renlevex.libVisioMove.VgINavigationRefPtr;
import com.renlevex.libVisioMove.VgManeuverType;
import com.renlevex.visiomoveessential.internal.data.Site;
import com.renlevex.visiomoveessential.models.VMEPlace;
import com.renlevex.visiomoveessential.models.VMERouteRequest;

import java.util.List;

/**
 * Writes the text of a route instruction: the maneuver's description, followed by the floor it
 * leads to for a floor change, or by the place it reaches for the start, a waypoint or the end.
 * The floor comes from the venue settings and the places from the route request and the place
 * store; without them the description stands alone.
 */
public class InstructionFormatter {
    private final Context context;
    /**
     * All three setters are optional. While one of these values is null, the detail that needs it
     * is left off.
     */
    private Site settings;
    private PlaceRepository places;
    private VMERouteRequest routeRequest;

    public InstructionFormatter(Context context) {
        this.context = context;
    }

    public void setSettings(Site settings) {
        this.settings = settings;
    }

    public void setPlaces(PlaceRepository places) {
        this.places = places;
    }

    public void setRouteRequest(VMERouteRequest routeRequest) {
        this.routeRequest = routeRequest;
    }

    public String format(VgINavigationRefPtr navigation, int index) {
        VgManeuverType type = ManeuverUtils.getManeuverType(navigation, index);
        String text = context.getString(ManeuverUtils.getDescriptionRes(type));
        VgINavigationInstructionConstRefPtr instruction = new VgINavigationInstructionConstRefPtr(navigation.getInstruction(index));
        String detail = null;
        if (type == VgManeuverType.eVgManeuverTypeGoUp || type == VgManeuverType.eVgManeuverTypeGoDown
                || type == VgManeuverType.eVgManeuverTypeChangeLayer) {
            // The floor reached is the layer of the next instruction. When that instruction is not
            // valid, no floor is added.
            VgINavigationInstructionConstRefPtr next = new VgINavigationInstructionConstRefPtr(navigation.getInstruction(index + 1));
            if (next.isValid()) {
                detail = floorName(next.getLayer());
            }
        } else if (type == VgManeuverType.eVgManeuverTypeStart) {
            // The start names the request's origin.
            detail = placeName(routeRequest != null ? routeRequest.getOrigin() : null);
        } else if (type == VgManeuverType.eVgManeuverTypeWaypoint || type == VgManeuverType.eVgManeuverTypeEnd) {
            // The instruction's destination index points into the request's destinations. An index
            // out of range gives no name.
            detail = placeName(destination((int) instruction.getDestinationIndex()));
        }
        // An empty name counts as none, so the text never ends in a bare " - ".
        return detail == null || detail.isEmpty() ? text : text + " - " + detail;
    }

    private String floorName(String layer) {
        // A layer the settings do not know gets no label.
        if (settings == null || settings.findContext(layer) == null) {
            return null;
        }
        return settings.getFloorLabel(layer);
    }

    private Object destination(int index) {
        if (routeRequest == null) {
            return null;
        }
        List<Object> destinations = routeRequest.getDestinations();
        // Destinations mix place IDs and positions, hence Object.
        return index >= 0 && index < destinations.size() ? destinations.get(index) : null;
    }

    /**
     * Only a place ID names a place; a position has no name.
     */
    private String placeName(Object target) {
        if (!(target instanceof String) || places == null) {
            return null;
        }
        VMEPlace place = places.getPlace((String) target);
        return place != null ? place.getName() : null;
    }
}
