package com.renlevex.visiomoveessential.listeners;

import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.models.VMEPosition;

/**
 * The {@link com.renlevex.visiomoveessential.listeners.VMEPlaceListener} abstract class defines the callbacks for place selection
 */
public abstract class VMEPlaceListener {
  /**
   * Called when a place is selected
   *
   * @param aView       the concerned view
   * @param aPlaceID    the identifier of the tapped place
   * @param aPlaceClick the position where the user tapped
   * @return True if this place tap event was treated, and doesn't need to be further process.
   * The default implementation returns false.
   */
  public boolean mapDidSelectPlace(VMEMapView aView, String aPlaceID, VMEPosition aPlaceClick) {
    // Returning false lets the tap go on to further handling; an override returns true to consume
    // it.
    return false;
  }
}
