package com.renlevex.visiomoveessential.models;

/**
 * Class representating a location relative to a Map (VMEMapView).
 */
public class VMELocation {


  /**
   * The accuracy of the location.
   */
  private float accuracy;
  /**
   * The bearing of the movement.
   */
  private float bearing;
  /**
   * The location position (latitude, longitude, altitude, and scene)
   */
  private VMEPosition position;

  /**
   * Constructs a new location
   *
   * @param aLocation a VMELocation object
   */
  public VMELocation(VMELocation aLocation) {
    // The position is copied into a new VMEPosition, which still shares the same scene object.
    // aLocation and its position must not be null.
    this(new VMEPosition(aLocation.position), aLocation.bearing, aLocation.accuracy);
  }

  /**
   * Gets the location accuracy
   *
   * @return the accuracy of this location
   */
  public float getAccuracy() {
    return accuracy;
  }

  /**
   * Gets the bearing of this position
   *
   * @return the bearing
   */
  public float getBearing() {
    return bearing;
  }

  /**
   * The position and scene context of this location
   *
   * @return the position of the location
   */
  public VMEPosition getPosition() {
    return position;
  }

  /**
   * Constructs a new location
   *
   * @param aPosition the position of the location
   * @param aBearing  the bearing to consider for the location
   * @param anAccuracy accuracy of the location
   */
  public VMELocation(VMEPosition aPosition, float aBearing, float anAccuracy) {
    position = aPosition;
    accuracy = anAccuracy;
    bearing = aBearing;
  }

  @Override
  public boolean equals(Object aOther) {
    if (this == aOther) {
      return true;
    }
    if (aOther instanceof VMELocation) {
      final VMELocation other = (VMELocation) aOther;
      // Positions are compared with an epsilon, but accuracy and bearing are compared as exact
      // floats.
      if (!getPosition().equals(other.position)) {
        return false;
      }
      if (getAccuracy() != other.getAccuracy()) {
        return false;
      }
      if (getBearing() != other.getBearing()) {
        return false;
      }
      return true;
    }
    return false;
  }
}
