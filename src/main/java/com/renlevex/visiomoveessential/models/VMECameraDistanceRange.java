package com.renlevex.visiomoveessential.models;

import com.renlevex.visiomoveessential.internal.data.BoundedCameraDistanceRange;
import com.renlevex.visiomoveessential.internal.data.DefaultCameraDistanceRange;
import com.renlevex.visiomoveessential.internal.data.InfiniteCameraDistanceRange;
import com.renlevex.visiomoveessential.internal.data.ZeroBasedCameraDistanceRange;

/**
 * The class defining the range of distances between the target of the camera and the camera
 * <p/>
 * Depending on the way the distance between the target and the position of the camera is set, the following
 * factory methods exist for this class:
 * <ol>
 * <li>either you keep the range based on the current altitude of the camera: {@link com.renlevex.visiomoveessential.models.VMECameraDistanceRange#newCurrentAltitudeRange()}</li>
 * <li>either you use the default range known by the Camera engine: {@link com.renlevex.visiomoveessential.models.VMECameraDistanceRange#newDefaultAltitudeRange()}</li>
 * <li>either you choose to use a range expressed directly in altitude, ie the distance between the camera and the point it is looking at
 * along an axis orthogonal to the
 * screen: {@link com.renlevex.visiomoveessential.models.VMECameraDistanceRange#newAltitudeRange(double, double)}</li>
 * <li>either you choose to use a range expressed in radius, ie the distance between the camera and the point it is targeting: {@link com
 * .renlevex.visiomoveessential.models.VMECameraDistanceRange#newRadiusRange(double, double)}</li>
 * </ol>
 */

public class VMECameraDistanceRange {

  /**
   * Instances come from the static factories; each factory returns a different subclass.
   */
  protected VMECameraDistanceRange() {
    // Constructor to be difined in subclasses
  }

  /**
   * Returns a VMECameraDistanceRange set with the given altitudes
   *
   * @param aMinAltitude the minimum altitude
   * @param aMaxAltitude the maximum altitude
   * @return the instantiation of an VMECameraDistanceRange
   */
  public static VMECameraDistanceRange newAltitudeRange(final double aMinAltitude, final double aMaxAltitude) {
    // Both bounds are passed through unchecked; min is not required to be below max here.
    return new BoundedCameraDistanceRange(aMinAltitude, aMaxAltitude);
  }

  /**
   * Returns a VMECameraDistanceRange set based on the current altitude of the camera
   *
   * @return the instantiation of an VMECameraDistanceRange
   */
  public static VMECameraDistanceRange newCurrentAltitudeRange() {
    return new DefaultCameraDistanceRange();
  }

  /**
   * Returns a VMECameraDistanceRange set based on the default values used in the Camera engine.
   *
   * @return the instantiation of an VMECameraDistanceRange
   */
  public static VMECameraDistanceRange newDefaultAltitudeRange() {
    return new InfiniteCameraDistanceRange();
  }

  /**
   * Returns a VMECameraDistanceRange set with the given radius
   *
   * @param aMinRadius the minimum radius
   * @param aMaxRadius the maximum radius
   * @return the instantiation of an VMECameraDistanceRange
   */
  public static VMECameraDistanceRange newRadiusRange(final double aMinRadius, final double aMaxRadius) {
    // A radius range is a separate subclass from an altitude range, so the two never share an
    // instance type.
    return new ZeroBasedCameraDistanceRange(aMinRadius, aMaxRadius);
  }

  /**
   * Method to redefined in subclasses to describe the range.
   *
   * @param aRange a range to deal with
   * @return true if the aRange is equals to the one to be described by this VMECameraDistanceRange.
   */
  public boolean equals(VMECameraDistanceRange aRange) {
    // This is an overload taking a range, not Object, so it is picked only when the argument's
    // static type is VMECameraDistanceRange. The base version falls back to reference identity.
    return super.equals(aRange);
  }
}
