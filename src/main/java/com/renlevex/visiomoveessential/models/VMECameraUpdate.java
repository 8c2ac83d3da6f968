package com.renlevex.visiomoveessential.models;

import com.renlevex.visiomoveessential.enums.VMEViewMode;

import java.util.List;

/**
 * Class representing a camera update: the targets to show, the view mode, the paddings around the
 * targets and the pitch, heading and distance range of the camera.
 * It is built with {@link VMECameraUpdateBuilder}.
 */
public class VMECameraUpdate {
  /**
   * Items may be positions or place IDs, so readers have to check the type of each one.
   */
  private final List<?> targets;
  private final VMEViewMode viewMode;
  private final VMECameraHeading heading;
  private final int paddingTop;
  private final int paddingBottom;
  private final int paddingLeft;
  private final int paddingRight;
  private final VMECameraPitch pitch;
  private final VMECameraDistanceRange distanceRange;

  /**
   * Copies the builder's values, so later changes to the builder do not show here. The target
   * list itself is shared with the builder.
   *
   * @param aBuilder the builder holding the values
   */
  VMECameraUpdate(VMECameraUpdateBuilder aBuilder) {
    targets = aBuilder.getTargets();
    viewMode = aBuilder.getViewMode();
    heading = aBuilder.getHeading();
    paddingTop = aBuilder.getPaddingTop();
    paddingBottom = aBuilder.getPaddingBottom();
    paddingLeft = aBuilder.getPaddingLeft();
    paddingRight = aBuilder.getPaddingRight();
    pitch = aBuilder.getPitch();
    distanceRange = aBuilder.getDistanceRange();
  }

  /**
   * Gets targets (position or place IDs)
   *
   * @return the targets
   */
  public List<?> getTargets() {
    // The list is returned as it is, so a change made through it shows in both this update and the
    // builder.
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
   * Gets heading
   *
   * @return the heading of the camera
   */
  public VMECameraHeading getHeading() {
    return heading;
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
   * Gets pitch
   *
   * @return the pitch
   */
  public VMECameraPitch getPitch() {
    return pitch;
  }

  /**
   * Gets distance range
   *
   * @return the distance range
   */
  public VMECameraDistanceRange getDistanceRange() {
    return distanceRange;
  }
}
