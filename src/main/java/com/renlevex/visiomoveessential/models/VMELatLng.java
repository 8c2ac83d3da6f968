package com.renlevex.visiomoveessential.models;

import java.util.Objects;

/**
 * Class representation a geographical position with its latitude and longitude
 */
public class VMELatLng {
  private double latitude;
  private double longitude;

  /**
   * Create a geographical point locating an object or a map position with latitude and longitude coordinates.
   *
   * @param aLatitude  is the latitude in degree.
   * @param aLongitude is the longitude in degree.
   */
  public VMELatLng(double aLatitude, double aLongitude) {
    latitude = aLatitude;
    longitude = aLongitude;
  }

  /**
   * Exact double comparison: 0.1+0.2 and 0.3 are different points.
   */
  @Override
  public boolean equals(Object aOther) {
    if (this == aOther) {
      return true;
    }
    if (aOther instanceof VMELatLng) {
      final VMELatLng other = (VMELatLng) aOther;
      if (getLatitude() != other.getLatitude()) {
        return false;
      }
      if (getLongitude() != other.getLongitude()) {
        return false;
      }
      return true;
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Adding 0.0 turns -0.0 into 0.0, which equals treats as the same value.
    return Objects.hash(latitude + 0.0, longitude + 0.0);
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

  @Override
  public String toString() {
    // Example: VMELatLng{lat=45.0, lng=5.0}.
    return getClass().getSimpleName() + "{lat=" + getLatitude() + ", lng=" + getLongitude() + "}";
  }
}
