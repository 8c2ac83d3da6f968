package com.renlevex.visiomoveessential.models;

/**
 * Defines the scale of a place.
 * <p/>
 * The scale is a real number that relates to the size of the place's icon.
 * ie: if scale is 2.0, the size to display in pixels is 2.0 times the size in pixels of it original size (without
 * scaling).
 *
 */
public class VMEPlaceSize {
  private float scale;
  private float sizeDistance;

  /**
   * Sets the size of a place with a specific scale factor.
   *
   * @param aScale the new scale to apply to the place
   */
  public VMEPlaceSize(float aScale) {
    scale = aScale;
    // Zero stands for no size distance given.
    sizeDistance = 0;
  }

  /**
   * Sets the size of a place with a specific scale factor and a size distance.
   *
   * @param aScale          the new scale to apply to the place
   * @param aSizeDistance the size distance
   */
  public VMEPlaceSize(float aScale, float aSizeDistance) {
    scale = aScale;
    sizeDistance = aSizeDistance;
  }

  /**
   * Returns the scale already set.
   *
   * @return the scale set for this place
   */
  public float getScale() {
    return scale;
  }

  /**
   * Returns the size distance.
   *
   * @return the second argument indicated when calling this object, 0 if none was given
   */
  public float getSizeDistance() {
    return sizeDistance;
  }

}
