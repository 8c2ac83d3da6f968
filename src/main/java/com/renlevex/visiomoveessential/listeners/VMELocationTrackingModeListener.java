package com.renlevex.visiomoveessential.listeners;

import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.enums.VMELocationTrackingMode;

/**
 * The {@link com.renlevex.visiomoveessential.listeners.VMELocationTrackingModeListener} abstract class defines the callbacks for location
 * tracking events.
 */
public abstract class VMELocationTrackingModeListener {

  /**
   * Called when location tracking  did change with kind of located.
   *
   * @param aView is the concerned view.
   * @param aMode is the type of location centering.
   */
  public void mapDidUpdateLocationTrackingMode(VMEMapView aView, VMELocationTrackingMode aMode) {
  }
}
