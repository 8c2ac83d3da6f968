package com.renlevex.visiomoveessential.models;

import com.renlevex.visiomoveessential.enums.VMEViewMode;

import java.util.Collections;
import java.util.List;

/**
 * Class used to easily define the parameters of a {@link VMECameraUpdate}.
 *
 */
public class VMECameraUpdateBuilder {
  /**
   * Defaults leave every camera setting as it is: no targets, unknown view mode, current heading
   * and pitch, current-altitude range and zero padding.
   */
  private List<?> targets = Collections.emptyList();
  private VMEViewMode viewMode = VMEViewMode.UNKNOWN;
  private VMECameraHeading heading = VMECameraHeading.newCurrent();
  private int paddingTop = 0;
  private int paddingBottom = 0;
  private int paddingLeft = 0;
  private int paddingRight = 0;
  private VMECameraPitch pitch = VMECameraPitch.newCurrent();
  private VMECameraDistanceRange distanceRange = VMECameraDistanceRange.newCurrentAltitudeRange();

  /**
   * Builds a {@link VMECameraUpdate} with the parameters defined in this {@link VMECameraUpdateBuilder}
   *
   * @return a {@link VMECameraUpdate} object
   */
  public VMECameraUpdate build() {
    // The builder itself is handed over, so changing it after build may show through, depending on
    // what VMECameraUpdate copies.
    return new VMECameraUpdate(this);
  }

  /**
   * Gets distance range
   *
   * @return the distance range
   */
  public VMECameraDistanceRange getDistanceRange() {
    return distanceRange;
  }

  /**
   * Gets heading
   * <p/>
   * It should be:
   * <ul>
   * <li>
   * either a float which defines a numeric value of the heading,
   * </li>
   * <li>either a String that relates to a Place. In this case, the heading is adapted to show the target view position of the request</li>
   * </ul>
   * If nothing is to be set up, leaves this parameter untouched or build the heading object with {@link VMECameraHeading#newCurrent()}.
   *
   * @return the heading of the camera.
   */
  public VMECameraHeading getHeading() {
    return heading;
  }

  /**
   * Gets padding bottom
   *
   * @return the padding bottom
   */
  public int getPaddingBottom() {
    return paddingBottom;
  }

  /**
   * Gets padding left
   *
   * @return the padding left
   */
  public int getPaddingLeft() {
    return paddingLeft;
  }

  /**
   * Gets padding right
   *
   * @return the padding right
   */
  public int getPaddingRight() {
    return paddingRight;
  }

  /**
   * Gets padding top
   *
   * @return the padding top
   */
  public int getPaddingTop() {
    return paddingTop;
  }

  /**
   * Gets pitch
   *
   * @return the pitch
   */
  public VMECameraPitch getPitch() {
    return pitch;
  }

  /**
   * Gets targets
   *
   * @return the targets
   */
  public List<?> getTargets() {
    return targets;
  }

  /**
   * Gets view mode
   *
   * @return the view mode
   */
  public VMEViewMode getViewMode() {
    return viewMode;
  }

  /**
   * Set a range to clamp the distance between the position and the target of the camera.
   * By default, the range based on the current altitude is used.
   *
   * @param aDistanceRange a range object corresponding to the range expected for the camera
   * @return this builder, ready to further configuration
   */
  public VMECameraUpdateBuilder setDistanceRange(final VMECameraDistanceRange aDistanceRange) {
    // Null is stored as given; nothing here restores the default.
    distanceRange = aDistanceRange;
    return this;
  }

  /**
   * Here, you set the heading of the camera using an instance of VMECameraHeading.
   * It should be:
   * <ul>
   * <li>
   * either a float which defines a numeric value of the heading,
   * </li>
   * <li>either a String that relates to a Place. In this case, the heading is adapted to show the target view position of the request</li>
   * </ul>
   * If nothing is to be set up, leaves this parameter untouched.
   *
   * @param aHeading the heading of the camera.
   * @return this builder, ready to further configuration
   */
  public VMECameraUpdateBuilder setHeading(VMECameraHeading aHeading) {
    heading = aHeading;
    return this;
  }

  /**
   * Sets padding bottom.
   *
   * @param aPadding the padding bottom
   * @return this builder, ready to further configuration
   */
  public VMECameraUpdateBuilder setPaddingBottom(final int aPadding) {
    paddingBottom = aPadding;
    return this;
  }

  /**
   * Sets padding left.
   *
   * @param aPadding the padding left
   * @return this builder, ready to further configuration
   */
  public VMECameraUpdateBuilder setPaddingLeft(final int aPadding) {
    paddingLeft = aPadding;
    return this;
  }

  /**
   * Sets padding right.
   *
   * @param aPadding the padding right
   * @return this builder, ready to further configuration
   */
  public VMECameraUpdateBuilder setPaddingRight(final int aPadding) {
    paddingRight = aPadding;
    return this;
  }

  /**
   * Sets padding top.
   *
   * @param aPadding the padding top
   * @return this builder, ready to further configuration
   */
  public VMECameraUpdateBuilder setPaddingTop(final int aPadding) {
    paddingTop = aPadding;
    return this;
  }


  /**
   * Set the pitch of the camera
   * By default, the current pitch is kept.
   *
   * @param aPitch the pitch expected for the camera
   * @return this builder, ready to further configuration
   */
  public VMECameraUpdateBuilder setPitch(VMECameraPitch aPitch) {
    pitch = aPitch;
    return this;
  }

  /**
   * Sets the targets (position or place IDs) of this request
   *
   * @param aTargets a list of position or place IDs
   * @return this builder, ready to further configuration
   */
  public VMECameraUpdateBuilder setTargets(final List<?> aTargets) {
    // The list is stored by reference, not copied. It may mix positions and place ID strings,
    // hence the wildcard type.
    targets = aTargets;
    return this;
  }

  /**
   * Sets the view mode
   *
   * @param aViewMode a viewmode
   * @return this builder, ready to further configuration
   */
  public VMECameraUpdateBuilder setViewMode(final VMEViewMode aViewMode) {
    viewMode = aViewMode;
    return this;
  }
}
