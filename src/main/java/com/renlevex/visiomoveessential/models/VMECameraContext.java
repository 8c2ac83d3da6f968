package com.renlevex.visiomoveessential.models;

import java.util.Objects;

/**
 * Class that contains the context of the camera.
 * The VMECameraContext is a way to put together the parameters that are dealt by the camera.
 */
public class VMECameraContext {
  private VMELatLng target;
  private double pitch;
  private double bearing;
  private double altitude;
  private double radius;

  /**
   * Constructor of a cameraContext.
   *
   * @param aTarget   is the point of interest of the camera.
   * @param anAltitude is the altitude of the camera.
   * @param aRadius   is the distance of the camera to the point of interest of the camera.
   * @param aPitch    is the pitch (tilt) of the camera expressed in degree.
   * @param aBearing  is the bearing of the camera: an angle from the north axis that defines the direction of the view.
   */
  public VMECameraContext(VMELatLng aTarget, double anAltitude, double aRadius, double aPitch, double aBearing) {
    target = aTarget;
    pitch = aPitch;
    bearing = aBearing;
    altitude = anAltitude;
    radius = aRadius;
  }

  /**
   * Doubles are compared exactly, so two contexts that differ by any rounding are unequal. The
   * target must be non-null or this throws.
   */
  @Override
  public boolean equals(Object aOther) {
    if (this == aOther) {
      return true;
    }
    if (aOther instanceof VMECameraContext) {
      final VMECameraContext other = (VMECameraContext) aOther;
      // The target is compared first and by value, through VMELatLng.equals.
      if (!target.equals(other.target)) {
        return false;
      }
      if (altitude != other.altitude) {
        return false;
      }
      if (bearing != other.bearing) {
        return false;
      }
      if (pitch != other.pitch) {
        return false;
      }
      if (radius != other.radius) {
        return false;
      }
      return true;
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Equal contexts have equal targets, so the target's hash is enough.
    return Objects.hashCode(target);
  }

  /**
   * Gets the altitude of the camera
   *
   * @return the altitude
   */
  public double getAltitude() {
    return altitude;
  }

  /**
   * Gets the bearing of the camera
   *
   * @return the bearing
   */
  public double getBearing() {
    return bearing;
  }

  /**
   * Gets the pitch of the camera
   *
   * @return the pitch
   */
  public double getPitch() {
    return pitch;
  }

  /**
   * Gets the radius of the camera
   *
   * @return the radius
   */
  public double getRadius() {
    return radius;
  }

  /**
   * Gets the target of the camera
   *
   * @return the target
   */
  public VMELatLng getTarget() {
    return target;
  }

  @Override
  public String toString() {
    // Throws if the target is null, since toString is called on it directly.
    return getClass().getSimpleName() + "{target=" + getTarget().toString() + ", alt=" + getAltitude() + ", radius=" + getRadius() + ", pitch=" + getPitch() + ", bearing=" + getBearing() + "}";
  }

}
