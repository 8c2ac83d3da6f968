package com.renlevex.visiomoveessential.models;

import com.renlevex.visiomoveessential.internal.data.AutoCameraHeading;
import com.renlevex.visiomoveessential.internal.data.FloatCameraHeading;
import com.renlevex.visiomoveessential.internal.data.NamedCameraHeading;

/**
 * The class defining the heading (setup) of the camera. The heading can be defined either :
 * <ul>
 * <li>as a numeric value</li>
 * <li>as the heading corresponding to a specific place</li>
 * </ul>
 * It can also be left at its current value in order to keep the heading set by the user.
 */
public class VMECameraHeading {

  /**
   * Instances come from the static factories, which each return a different subclass.
   */
  protected VMECameraHeading() {
    // Constructor to be difined in subclasses
  }

  /**
   * Returns a VMECameraHeading using the current orientation of the camera.
   * Use this to keep the camera heading unchanged
   *
   * @return the instantiation of an VMECameraHeading
   */
  public static VMECameraHeading newCurrent() {
    return new AutoCameraHeading();
  }

  /**
   * Returns a CameraHeading set as numeric value
   *
   * @param aHeading a numeric value
   * @return the instantiation of an VMECameraHeading
   */
  public static VMECameraHeading newHeading(float aHeading) {
    return new FloatCameraHeading(aHeading);
  }

  /**
   * Returns a CameraHeading set as the heading of a place
   *
   * @param aPlaceID the place identifier
   * @return the instantiation of an VMECameraHeading
   */
  public static VMECameraHeading newPlaceID(String aPlaceID) {
    // The place ID is stored as given; it is not checked against existing places here.
    return new NamedCameraHeading(aPlaceID);
  }

  /**
   * Method to redefined in subclasses to describe the heading format.
   *
   * @param aHeading a heading to deal with
   * @return true if the aHeading is equals to the one described by this VMECameraHeading.
   */
  public boolean equals(VMECameraHeading aHeading) {
    // Overload on the static type VMECameraHeading; the base version compares references only.
    return super.equals(aHeading);
  }

}
