/*
 * Adds an animate flag and a duration to the position data inherited from PositionInfo.
 */
package com.renlevex.visiomoveessential.internal.data;

public class CameraAnimationOptions extends PositionInfo {
    public boolean animate;
    public double duration;
}
