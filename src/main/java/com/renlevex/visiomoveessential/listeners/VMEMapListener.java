package com.renlevex.visiomoveessential.listeners;

import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.enums.VMEViewMode;
import com.renlevex.visiomoveessential.models.VMEPosition;
import com.renlevex.visiomoveessential.models.VMESceneContext;

/**
 * The {@link com.renlevex.visiomoveessential.listeners.VMEMapListener} abstract class defines the callbacks for map taps and scene
 * changes.
 */
public abstract class VMEMapListener {

  /**
   * Called when mapView tap a new position.
   *
   * @param aView             is the concerned view.
   * @param aPosition is the position where the user tapped.
   */
  public void mapDidReceiveTapGesture(VMEMapView aView, VMEPosition aPosition) {
  }

  /**
   * Called when the scene context of the view changes.
   *
   * @param view        the instance of the map that called the listener
   * @param sceneContext the new scene context displayed in the view
   * @param viewMode the view mode of the view.
   */
  public void mapSceneDidUpdate(VMEMapView view, VMESceneContext sceneContext, VMEViewMode viewMode) {

  }
}
