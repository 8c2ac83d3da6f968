/*
 * Mutable record of a layer name, a position, and enabled and visible flags.
 */
package com.renlevex.visiomoveessential.internal.data;

import com.renlevex.libVisioMove.VgPosition;

public class PositionInfo {
    public String layerName;
    public VgPosition position;

    public boolean enabled;

    public boolean visible;
}
