package com.renlevex.visiomoveessential.listeners;

import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.models.VMEPosition;

/**
 * The {@link com.renlevex.visiomoveessential.listeners.VMEBuildingListener} abstract class defines the callback for building selection
 */
public abstract class VMEBuildingListener {
  /**
   * Called when a building is selected
   *
   * @param aView    the concerned view
   * @param aBuildId the identifier of the tapped building
   * @param aPos     the position where the user tapped
   * @return True if this building tap event was treated, and doesn't need to be further process.
   * The default implementation returns false.
   */
  public boolean mapDidSelectBuilding(VMEMapView aView, String aBuildId, VMEPosition aPos) {
    // Returning false lets the tap go on to further handling; an override returns true to consume
    // it.
    return false;
  }
}
