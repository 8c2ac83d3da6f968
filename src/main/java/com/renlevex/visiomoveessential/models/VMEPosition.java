package com.renlevex.visiomoveessential.models;

import com.renlevex.visiomoveessential.internal.math.DecimalRounder;
import com.renlevex.visiomoveessential.internal.utils.Tolerance;

/**
 * Class representing a geographical position plus the scene in which the position is.
 */
public class VMEPosition {

  private double latitude;
  private double longitude;
  private double altitude;
  private VMESceneContext scene;

  /**
   * Gets the altitude of the position. It is the altitude from the Scene reference plane.
   *
   * @return the altitude
   */
  public double getAltitude() {
    return altitude;
  }

  /**
   * Create a geographical point with latitude and longitude coordinates, in a default scene context.
   *
   * @param aLatitude  is the latitude in degree.
   * @param aLongitude is the longitude in degree.
   * @param anAltitude is the altitude (or height) from a reference plane.
   *
   * @see VMESceneContext
   */
  public VMEPosition(double aLatitude, double aLongitude, double anAltitude) {
    latitude = aLatitude;
    longitude = aLongitude;
    altitude = anAltitude;
    // Each call makes its own default scene context, so positions built this way do not share one.
    scene = new VMESceneContext();
  }

  /**
   * Create a geographical point with latitude and longitude coordinates within a specific scene.
   *
   * @param aLatitude  is the latitude in degree.
   * @param aLongitude is the longitude in degree.
   * @param anAltitude is the altitude (or height) from a reference plane.
   * @param aScene     is the scene (or level) where the point is on.
   *
   * @see VMESceneContext
   */
  public VMEPosition(double aLatitude, double aLongitude, double anAltitude, VMESceneContext aScene) {
    latitude = aLatitude;
    longitude = aLongitude;
    altitude = anAltitude;
    // The scene is kept by reference; null leads to a throw in equals and toString.
    scene = aScene;
  }

  /**
   * Copy constructor from another VMEPosition object
   */
  public VMEPosition(VMEPosition aPosition) {
    // Coordinates are copied, but the scene object is shared with the source.
    this(aPosition.getLatitude(), aPosition.getLongitude(), aPosition.getAltitude(), aPosition.getScene());
  }

  @Override
  public boolean equals(Object aOther) {
    if (this == aOther) {
      return true;
    }
    if (aOther instanceof VMEPosition) {
      final VMEPosition other = (VMEPosition) aOther;
      // Coordinates match within Tolerance.epsilon, but the scene must be equal by its own equals.
      // hashCode is not overridden, so equal positions may hash differently.
      if (!DecimalRounder.isEqual(getLatitude(), other.getLatitude(), Tolerance.epsilon)) {
        return false;
      }
      if (!DecimalRounder.isEqual(getLongitude(), other.getLongitude(), Tolerance.epsilon)) {
        return false;
      }
      if (!DecimalRounder.isEqual(getAltitude(), other.getAltitude(), Tolerance.epsilon)) {
        return false;
      }
      if (!getScene().equals(other.getScene())) {
        return false;
      }
      return true;
    }
    return false;
  }

  /**
   * Gets the latitude of the point
   *
   * @return the latitude in degree
   */
  public double getLatitude() {
    return latitude;
  }

  /**
   * Gets the longitude of the point
   *
   * @return the longitude in degree
   */
  public double getLongitude() {
    return longitude;
  }

  /**
   * Gets the scene.
   *
   * @return the scene
   */
  public VMESceneContext getScene() {
    return scene;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "{lat=" + getLatitude() + ", lon=" + getLongitude() + ", alt=" + getAltitude() + ", scene=" + getScene().toString() + "}";
  }
}
