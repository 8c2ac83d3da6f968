package com.renlevex.visiomoveessential.listeners;

import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.models.VMERouteResult;

/**
 * The {@link com.renlevex.visiomoveessential.listeners.VMELifeCycleListener} abstract class defines the callbacks for MapView life cycle
 * events.
 */
public abstract class VMELifeCycleListener {
  /**
   * Called when the map is initialized.
   *
   * @param view the instance of the map that called the listener
   */
  public void mapDidInitializeEngine(VMEMapView view) {
  }

  /**
   * Called when the map is fully loaded.
   *
   * @param view the instance of the map that called the listener
   */
  public void mapDidLoad(VMEMapView view) {
  }

  /**
   * Called when the display of the route request did occur
   *
   * @param view  the instance of the map that called the listener
   */
  public void mapDidDisplayRouteSetup(VMEMapView view) {
  }

  /**
   * Called when the display of the route is shown
   *
   * @param view  the instance of the map that called the listener
   * @param route the route result corresponding to the displayed route
   */
  public void mapDidDisplayRoute(VMEMapView view, VMERouteResult route) {
  }

  /**
   * Called when the display of the search is shown
   *
   * @param view the instance of the map that called the listener
   */
  public void mapDidDisplaySearch(VMEMapView view) {
  }

  /**
   * Called when the display of a place info is shown
   *
   * @param aView    the instance of the map that called the listener
   * @param aPlace   the identifier of the place
   */
  public void mapDidDisplayPlaceInfo(VMEMapView aView, String aPlace) {
  }

  /**
   * Called when the map did gain focus
   *
   * @param view the instance of the map that called the listener
   */
  public void mapDidGainFocus(VMEMapView view) {
  }

  /**
   * Called when the place data are loaded by visiomove engine and ready to perform actions on them.
   *
   * @param view the instance of the map that called the listener
   */
  @Deprecated
  public void mapReadyForPlaceUpdate(VMEMapView view) {
  }
}
