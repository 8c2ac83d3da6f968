/*
 * Copies an engine viewpoint's position, heading and pitch into plain fields. toViewPoint builds a
 * new VgIViewPoint from those fields, so a camera view can be stored and restored.
 */
package com.renlevex.visiomoveessential.internal.data;

import com.renlevex.libVisioMove.VgIViewPoint;
import com.renlevex.libVisioMove.VgPosition;

public class ViewPointSnapshot {
    public Double longitude;
    public Double latitude;
    public Double altitude;
    public Double heading;
    public Double pitch;

    public ViewPointSnapshot(VgIViewPoint viewPoint) {
        this.longitude = viewPoint.getMPosition().getMXOrLongitude();
        this.latitude = viewPoint.getMPosition().getMYOrLatitude();
        this.altitude = viewPoint.getMPosition().getMZOrAltitude();
        this.heading = viewPoint.getMHeading();
        this.pitch = viewPoint.getMPitch();
    }

    public VgIViewPoint toViewPoint() {
        VgIViewPoint viewPoint = new VgIViewPoint();
        // The fields are boxed Doubles, so a field set to null would throw here when unboxed.
        viewPoint.setMPosition(new VgPosition(this.longitude, this.latitude, this.altitude));
        viewPoint.setMHeading(this.heading);
        viewPoint.setMPitch(this.pitch);
        return viewPoint;
    }
}
