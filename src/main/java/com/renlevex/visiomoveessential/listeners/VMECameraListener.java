package com.renlevex.visiomoveessential.listeners;

import com.renlevex.visiomoveessential.VMEMapView;

/**
 * The {@link com.renlevex.visiomoveessential.listeners.VMECameraListener} abstract class defines the callbacks for camera events.
 */
public abstract class VMECameraListener {
  /**
   * Called when the camera did move
   *
   * @param aView is the concerned view
   */
  public void mapCameraDidMove(VMEMapView aView) {
  }
}
