package com.renlevex.visiomoveessential.internal.data;

import android.net.Uri;

import com.renlevex.visiomoveessential.enums.VMEPlaceAltitudeMode;
import com.renlevex.visiomoveessential.enums.VMEPlaceAnchorMode;
import com.renlevex.visiomoveessential.enums.VMEPlaceDisplayMode;
import com.renlevex.visiomoveessential.models.VMEPlace;
import com.renlevex.visiomoveessential.models.VMEPlaceOrientation;
import com.renlevex.visiomoveessential.models.VMEPlaceSize;
import com.renlevex.visiomoveessential.models.VMEPlaceVisibilityRamp;
import com.renlevex.visiomoveessential.models.VMEPosition;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An immutable set of place properties, passed on top of the label and metadata handled by
 * VMEPlace.
 */
public class PlaceDescriptor extends VMEPlace {
    // Place's icon to display
    private final Uri iconUri;

    // Initial place's position
    private final VMEPosition position;

    // Place's size to set
    private final VMEPlaceSize size;

    // Anchor mode to set
    private final VMEPlaceAnchorMode anchorMode;

    // Altitude mode to set
    private final VMEPlaceAltitudeMode altitudeMode;

    // Display mode to set
    private final VMEPlaceDisplayMode displayMode;

    // Orientation to set
    private final VMEPlaceOrientation orientation;

    // Visibility ramp to set
    private final VMEPlaceVisibilityRamp visibilityRamp;

    public PlaceDescriptor(String label,
                           Uri iconUri,
                           JSONObject metaData,
                           VMEPosition initialPosition,
                           VMEPlaceSize size,
                           VMEPlaceAnchorMode anchorMode,
                           VMEPlaceAltitudeMode altitudeMode,
                           VMEPlaceDisplayMode displayMode,
                           VMEPlaceOrientation orientation,
                           VMEPlaceVisibilityRamp visibilityRamp) throws JSONException {

        // This can throw JSONException from the superclass when the metadata is handled there.
        super(label, metaData);

        this.iconUri = iconUri;
        this.position = initialPosition;
        this.size = size;
        this.anchorMode = anchorMode;
        this.altitudeMode = altitudeMode;
        this.displayMode = displayMode;
        this.orientation = orientation;
        this.visibilityRamp = visibilityRamp;
    }

    /**
     * @return Descriptor's icon uri
     */
    public Uri getIconUri() {
        return this.iconUri;
    }

    /**
     * @return Descriptor's initial position
     */
    public VMEPosition getPosition() {
        return this.position;
    }

    /**
     * @return Place's size to set
     */
    public VMEPlaceSize getSize() {
        return this.size;
    }

    /**
     * @return Anchor mode to set
     */
    public VMEPlaceAnchorMode getAnchorMode() {
        return this.anchorMode;
    }

    /**
     * @return Altitude mode to set
     */
    public VMEPlaceAltitudeMode getAltitudeMode() {
        return this.altitudeMode;
    }

    /**
     * @return Display mode to set
     */
    public VMEPlaceDisplayMode getDisplayMode() {
        return displayMode;
    }

    /**
     * @return Orientation to set
     */
    public VMEPlaceOrientation getOrientation() {
        return this.orientation;
    }

    /**
     * @return Visibility ramp to set
     */
    public VMEPlaceVisibilityRamp getVisibilityRamp() {
        return this.visibilityRamp;
    }
}
