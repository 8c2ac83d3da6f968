package com.renlevex.visiomoveessential.internal.bridges;

import com.renlevex.visiomoveessential.enums.VMELocationTrackingMode;

import java.util.List;

/**
 * The location tracking mode and the modes the tracking button toggles between, for the
 * "locationTrackingModeAPIBridge" component.
 */
public interface LocationTrackingBridge {

    public void requestMode(VMELocationTrackingMode mode);

    /**
     * The list the tracking button toggles between; getModes reads it back.
     */
    public void setModes(List<VMELocationTrackingMode> modes);

    public VMELocationTrackingMode getCurrentMode();

    public List<VMELocationTrackingMode> getModes();
}
