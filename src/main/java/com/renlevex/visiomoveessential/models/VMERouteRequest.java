package com.renlevex.visiomoveessential.models;

import com.renlevex.visiomoveessential.enums.VMERouteDestinationsOrder;
import com.renlevex.visiomoveessential.enums.VMERouteRequestType;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * The route request specifies the different elements to calculate the route, which are an origin and one or several destinations.
 * The origin and the destinations can each be either a place identifier or a {@link VMEPosition}.
 */
public class VMERouteRequest {
  private boolean accessible;

  private VMERouteDestinationsOrder routeDestinationOrder;

  private VMERouteRequestType requestType;

  private List<Object> destinations;

  private Object origin;

  /**
   * Constructor for the basic route request
   * <p/>
   * It uses the fastest request type, destinations in order and no accessibility constraint.
   */
  public VMERouteRequest() {
    // Defaults are FASTEST, IN_ORDER and not accessible.
    this(VMERouteRequestType.FASTEST, VMERouteDestinationsOrder.IN_ORDER);
  }

  /**
   * Initialises a route request with the minimal information to calculate a route.
   * <p/>
   * This method doesn't take into account the accessibilty.  It is set to false.
   *
   * @param aRequestType           the type of request
   * @param aRouteDestinationOrder the order in which the route have to pass destinations.
   */
  public VMERouteRequest(VMERouteRequestType aRequestType, VMERouteDestinationsOrder aRouteDestinationOrder) {
    this(aRequestType, aRouteDestinationOrder, false);
  }

  /**
   * Initialises a route request with accessibilty option.
   *
   * @param aRequestType           the type of request
   * @param aRouteDestinationOrder the order in which the route have to pass destinations.
   * @param aAccessible            True to get a request that can only passes within accessible places in the main route network.  False for no restrictions.
   */
  public VMERouteRequest(VMERouteRequestType aRequestType, VMERouteDestinationsOrder aRouteDestinationOrder, boolean aAccessible) {
    accessible = aAccessible;
    routeDestinationOrder = aRouteDestinationOrder;
    requestType = aRequestType;
    // A LinkedList gives cheap add and clear; indexed removal and replacement walk the list.
    destinations = new LinkedList<>();
  }

  /**
   * Copy constructor
   *
   * @param aRouteRequest the VMERouteRequest to copy from
   */
  public VMERouteRequest(VMERouteRequest aRouteRequest) {
    this(aRouteRequest.getRequestType(), aRouteRequest.getRouteDestinationOrder(), aRouteRequest.isAccessible());
    // The origin is shared with the source, not copied, even when it is a VMEPosition.
    origin = aRouteRequest.getOrigin();
    List<Object> routeRequestDestinations = aRouteRequest.getDestinations();
    for (final Object theDestination : routeRequestDestinations) {
      // Positions are deep-copied and strings are kept as they are. Any other type, including
      // null, is dropped, so the copy can be shorter than the source.
      if (theDestination instanceof VMEPosition) {
        destinations.add(new VMEPosition((VMEPosition) theDestination));
      } else if (theDestination instanceof String) {
        destinations.add(theDestination);
      }
    }
  }

  /**
   * Add a {@link VMEPosition} destination.
   *
   * @param aDestination a position
   */
  public void addDestination(VMEPosition aDestination) {
    destinations.add(aDestination);
  }

  /**
   * Add a {@link String} destination. A string is considered as destination Id.
   *
   * @param aDestination a destination ID
   */
  public void addDestination(String aDestination) {
    destinations.add(aDestination);
  }

  /**
   * Adds all the destinations to this route request
   *
   * @param aDestinations destinations to add to this request
   *
   * @see VMERouteRequest#addDestination(String)
   * @see VMERouteRequest#addDestination(VMEPosition)
   */
  public void addDestinations(Collection<Object> aDestinations) {
    // The collection is not type-checked, so any object type can enter the destinations through
    // here.
    destinations.addAll(aDestinations);
  }

  /**
   * Gets the destinations of this request
   *
   * @return an unmodifiable view of all the destinations
   */
  public List<Object> getDestinations() {
    // This view is read-only but live; later changes to this request show through it.
    return Collections.unmodifiableList(destinations);
  }

  /**
   * @return the origin point
   *
   * @see VMERouteRequest#setOrigin(String)
   * @see VMERouteRequest#setOrigin(VMEPosition)
   */
  public Object getOrigin() {
    return origin;
  }

  /**
   * Gets the type of request
   *
   * @return the type of request
   *
   * @see VMERouteRequest#setRequestType(VMERouteRequestType)
   */
  public VMERouteRequestType getRequestType() {
    return requestType;
  }

  /**
   * Gets the order of destinations
   *
   * @return the order of destinations
   *
   * @see VMERouteRequest#setRouteDestinationOrder(VMERouteDestinationsOrder)
   */
  public VMERouteDestinationsOrder getRouteDestinationOrder() {
    return routeDestinationOrder;
  }

  /**
   * Gets the accessibilty
   *
   * @return the accessibilty
   */
  public boolean isAccessible() {
    return accessible;
  }

  /**
   * Removes all the destinations defined in this request
   */
  public void removeAllDestinations() {
    destinations.clear();
  }

  /**
   * Removes the location on the ordered path at a certain position
   *
   * @param aIndex the index to remove the destination from
   */
  public void removeDestinationAtIndex(int aIndex) {
    // An index outside 0 to size-1 throws IndexOutOfBoundsException.
    destinations.remove(aIndex);
  }

  /**
   * Replaces the location on the ordered path at a certain position with the given location.
   * The previous destination is erased and the new one has the same position as the previous one in the destination path.
   *
   * @param aIndex       the index to remove the destination from
   * @param aDestination the new destination to replace the old one with
   */
  public void replaceDestination(int aIndex, Object aDestination) {
    // The index must already exist; set does not append. Any object type is accepted.
    destinations.set(aIndex, aDestination);
  }

  /**
   * Sets the accessibilty
   *
   * @param aAccessible the accessibilty
   */
  public void setAccessible(boolean aAccessible) {
    accessible = aAccessible;
  }

  /**
   * Sets the origin as a position
   *
   * @param aOrigin the position to start the route from
   */
  public void setOrigin(VMEPosition aOrigin) {
    origin = aOrigin;
  }

  /**
   * Sets the origin as a feature ID
   *
   * @param aOrigin the identifier of the place to start the route from
   */
  public void setOrigin(String aOrigin) {
    origin = aOrigin;
  }

  /**
   * Sets the type of request
   *
   * @param aRequestType the type of request
   */
  public void setRequestType(VMERouteRequestType aRequestType) {
    requestType = aRequestType;
  }

  /**
   * Sets the order of destinations
   *
   * @param aRouteDestinationOrder the order of destinations
   */
  public void setRouteDestinationOrder(VMERouteDestinationsOrder aRouteDestinationOrder) {
    routeDestinationOrder = aRouteDestinationOrder;
  }
}
