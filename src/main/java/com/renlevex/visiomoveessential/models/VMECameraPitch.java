package com.renlevex.visiomoveessential.models;

import com.renlevex.visiomoveessential.internal.data.AutoCameraPitch;
import com.renlevex.visiomoveessential.internal.data.ClampedCameraPitch;
import com.renlevex.visiomoveessential.internal.data.FixedCameraPitch;

/**
 * The class defining the pitch of the camera. The pitch can be defined in three ways :
 * <ul>
 * <li>either it keeps its current value and the Camera engine will let it the way it is</li>
 * <li>either it is right set up with a default value</li>
 * <li>either it is set to a specific value</li>
 * </ul>
 */
public class VMECameraPitch {

  /**
   * Instances come from the static factories, which each return a different subclass.
   */
  protected VMECameraPitch() {
    // Constructor to be difined in subclasses
  }

  /**
   * Returns a VMECameraPitch set at the current level
   *
   * @return the instantiation of an VMECameraPitch
   */
  public static VMECameraPitch newCurrent() {
    return new AutoCameraPitch();
  }

  /**
   * Returns a VMECameraPitch set as the default level of the Camera engine.
   *
   * @return the instantiation of an VMECameraPitch
   */
  public static VMECameraPitch newDefaultPitch() {
    return new FixedCameraPitch();
  }

  /**
   * Method to return a VMECameraPitch set to a specific value.
   *
   * @param aPitch the pitch value of the new VMECameraPitch instance
   * @return the instantiation of an VMECameraPitch
   */
  public static VMECameraPitch newPitch(double aPitch) {
    // The value is passed through as given.
    return new ClampedCameraPitch(aPitch);
  }

  /**
   * Method to redefined in subclasses to describe the pitch range.
   *
   * @param aPitch a pitch range to deal with
   * @return true if the Pitch range is equals to the one described by this VMECameraPitch.
   */
  public boolean equals(VMECameraPitch aPitch) {
    // Overload on the static type VMECameraPitch; the base version compares references only.
    return super.equals(aPitch);
  }
}
