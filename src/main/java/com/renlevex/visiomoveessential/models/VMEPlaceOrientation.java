package com.renlevex.visiomoveessential.models;

import com.renlevex.visiomoveessential.internal.data.AngleOrientation;
import com.renlevex.visiomoveessential.internal.data.DefaultPlaceOrientation;
import com.renlevex.visiomoveessential.internal.data.FixedPlaceOrientation;

/**
 * Defines the rotation of a place.
 * <p/>
 * Several sub classes exist to define the different rotations that can be defined in this specification.
 * <p/>
 * Among them:
 * <ul>
 * <li>the orientation of a place can be oriented towards the viewer: {@link com
 * .renlevex.visiomoveessential.models.VMEPlaceOrientation#newPlaceOrientationFacing()}</li>
 * <li>the orientation of a place can be fixed by a unique value:  {@link com.renlevex.visiomoveessential.models.VMEPlaceOrientation#newPlaceOrientationFixed(float)}</li>
 * <li>the place can be laid flat on the ground: {@link com
 * .renlevex.visiomoveessential.models.VMEPlaceOrientation#newPlaceOrientationFlat()}</li>
 * </ul>
 */
public class VMEPlaceOrientation {

  protected VMEPlaceOrientation() {
    // Constructor to be difined in subclasses
  }

  /**
   * Returns a VMEPlaceOrientation that orients the place towards the view
   *
   * @return the instantiation of an VMEPlaceOrientation  oriented towards the viewer
   */
  public static VMEPlaceOrientation newPlaceOrientationFacing() {
    // The factory names differ from the class names: facing maps to the default orientation and
    // flat maps to the fixed one.
    return new DefaultPlaceOrientation();
  }

  /**
   * Returns a VMEPlaceOrientation that fixes the orientation of the place as a unique value to an angle
   *
   * @param anAngle the angle representing the orientation of the place in degree
   * @return the instantiation of an VMEPlaceOrientation with a fix orientation
   */
  public static VMEPlaceOrientation newPlaceOrientationFixed(final float anAngle) {
    // The angle is in degrees.
    return new AngleOrientation(anAngle);
  }

  /**
   * Returns a VMEPlaceOrientation that fixes the orientation of the place as to be parallel to the floor
   *
   * @return the instantiation of an VMEPlaceOrientation corresponding to a flat orientation
   */
  public static VMEPlaceOrientation newPlaceOrientationFlat() {
    return new FixedPlaceOrientation();
  }

}
