/*
 * Places are addressed by string IDs, and getPlaceIds returns the list of them. A custom place is
 * added with an icon URI, JSON data and a position. It can then be moved, scaled, updated,
 * coloured or removed under the same ID. Categories are looked up by name from getCategoryIds.
 */
package com.renlevex.visiomoveessential.internal.bridges;

import android.net.Uri;

import com.renlevex.visiomoveessential.callbacks.VMEPlaceFilterCallback;
import com.renlevex.visiomoveessential.enums.VMEPlaceAltitudeMode;
import com.renlevex.visiomoveessential.enums.VMEPlaceAnchorMode;
import com.renlevex.visiomoveessential.enums.VMEPlaceDisplayMode;
import com.renlevex.visiomoveessential.models.VMECategory;
import com.renlevex.visiomoveessential.models.VMEPlace;
import com.renlevex.visiomoveessential.models.VMEPlaceFilter;
import com.renlevex.visiomoveessential.models.VMEPlaceOrientation;
import com.renlevex.visiomoveessential.models.VMEPlaceSize;
import com.renlevex.visiomoveessential.models.VMEPlaceVisibilityRamp;
import com.renlevex.visiomoveessential.models.VMEPosition;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Places and categories of the "placeDataSource" component: queries, custom places, colours and
 * place data.
 */
public interface PlaceApi {

    public VMEPosition getPlaceCenter(String placeID);

    public List<VMEPosition> getPlaceBounds(String placeID);

    /**
     * Results come through the callback rather than a return value.
     */
    public void computeRoutes(VMEPlaceFilter filter, VMEPlaceFilterCallback filterCallback);

    public void addLocalizedJson(JSONObject localizedJSON);

    public boolean resetPlaceColor(String placeID);

    /**
     * Colours are passed as int values. setPlaceColors applies a whole map from place ID to
     * colour, and resetPlaceColors takes a list of IDs.
     */
    public boolean colorPlace(String placeID, int color);

    public boolean addPlace(String placeID, Uri iconUri, JSONObject json, VMEPosition position);

    /**
     * The full form of addPlace, which also sets size, anchor, altitude, display mode, orientation
     * and visibility ramp.
     */
    public boolean addPlace(String placeID, Uri iconUri, JSONObject json, VMEPosition position, VMEPlaceSize size, VMEPlaceAnchorMode anchorMode, VMEPlaceAltitudeMode altitudeMode, VMEPlaceDisplayMode displayMode, VMEPlaceOrientation orientation, VMEPlaceVisibilityRamp visibilityRamp);

    /**
     * The boolean flag chooses whether the change is animated.
     */
    public boolean scalePlace(String placeID, VMEPlaceSize size, boolean animated);

    public boolean movePlace(String placeID, VMEPosition position, boolean animated);

    public boolean updatePlace(String placeID, JSONObject json);

    public boolean resetPlaceColors(List<String> placeIDs);

    public boolean setPlaceColors(Map<String, Integer> colorMap);

    public boolean removePlace(String placeID);

    public VMEPlace getPlace(String placeID);

    public List<String> getPlaceIds();

    public VMECategory getCategory(String categoryName);

    public List<String> getCategoryIds();
}
