package com.renlevex.visiomoveessential.models;

/**
 * The visibility of a place is defined by the device's rendering capability of the device and this range. This object defines the distance to
 * camera when the place starts to appear and when it is totally visible.
 * <p />
 * The Places are rendered on a map according to their distance to the camera.
 * A place will start to appear when the distance to the camera is bellow startVisible and will be drawn in white.
 * Once the distance to the camera is bellow fullyVisible its color is pure.
 * <p />
 * The Places become dim when the distance to the camera is above startInvisible and is not rendered not rendered above fullyInvisible.
 * Note that fullyInvisible is clamped by the distance visibility of the renderer.
 */
public class VMEPlaceVisibilityRamp {
  /**
   * Minimum distance to the camera at which a place is totally invisible.
   */
  private double fullyInvisible = 5000.0;
  /**
   * Minimum distance to the camera at which a place is totally visible.
   */
  private double fullyVisible = 5.0;
  /**
   * Maximum distance to the camera at which a place starts to be not visible.
   */
  private double startInvisible = 3000.0;
  /**
   * Maximum distance to the camera at which a place starts to be visible.
   */
  private double startVisible = 2.0;

  /**
   * Constructor with default values.
   */
  public VMEPlaceVisibilityRamp() {
  }

  /**
   * Constructor to initialize the VMEPlaceVisibilityRamp
   *
   * @param aStartVisible The maximum distance to the camera at which a place starts to be displayed.
   * @param aFullyVisible The minimum distance to the camera at which a place is totally visible.
   * @param aStartInvisible The maximum distance to the camera at which a place starts to be not visible.
   * @param aFullyInvisible The minimum distance to the camera at which a place is totally invisible.
   */
  public VMEPlaceVisibilityRamp(double aStartVisible, double aFullyVisible,
                                double aStartInvisible, double aFullyInvisible) {
    // No ordering among the four distances is checked here or in the setters.
    startVisible = aStartVisible;
    fullyVisible = aFullyVisible;
    startInvisible = aStartInvisible;
    fullyInvisible = aFullyInvisible;
  }

  /**
   * Gets the distance to the camera at which a place should be totally hidden.
   *
   * @return the distance to the camera at which a place should be totally hidden.
   */
  public double getFullyInvisible() {
    return fullyInvisible;
  }

  /**
   * Gets the distance to the camera at which a place should be totally visible.
   *
   * @return the distance to the camera at which a place should be totally visible.
   */
  public double getFullyVisible() {
    return fullyVisible;
  }

  /**
   * Gets the distance to the camera at which a place should start to be invisible.
   *
   * @return the distance to the camera at which a place should start to be invisible.
   */
  public double getStartInvisible() {
    return startInvisible;
  }

  /**
   * Gets the distance to the camera at which a place should start to be visible.
   *
   * @return the distance to the camera at which a place should start to be visible.
   */
  public double getStartVisible() {
    return startVisible;
  }

  /**
   * Sets the distance to the camera at which a place should be totally hidden.
   *
   * @param aFullyInvisible is the max distance at which the place is totally invisible
   */
  public void setFullyInvisible(double aFullyInvisible) {
    fullyInvisible = aFullyInvisible;
  }

  /**
   * Sets the distance to the camera at which a place should be totally visible.
   *
   * @param aFullyVisible is the min distance at which the place is totally visible.
   */
  public void setFullyVisible(double aFullyVisible) {
    fullyVisible = aFullyVisible;
  }

  /**
   * Sets the distance to the camera at which a place should start to be not visible.
   *
   * @param aStartInvisible is the distance at which the place starts to be not visible
   */
  public void setStartInvisible(double aStartInvisible) {
    startInvisible = aStartInvisible;
  }

  /**
   * Sets the distance to the camera at which a place should start to be visible.
   *
   * @param aStartVisible is the distance at which the place starts to be visible
   */
  public void setStartVisible(double aStartVisible) {
    startVisible = aStartVisible;
  }
}
