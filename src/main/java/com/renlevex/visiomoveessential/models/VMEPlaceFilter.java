package com.renlevex.visiomoveessential.models;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is a filter used when searching for places
 */
public class VMEPlaceFilter {
  /**
   * An empty list means no restriction. The radius defaults to unlimited, and the search stays on
   * the target's layer.
   */
  private List<String> restrictToPlaceIDs = new ArrayList<>();
  private Boolean restrictToTargetLayer = true;
  private Double radius = Double.POSITIVE_INFINITY;
  /**
   * This holds either a VMEPosition or a place ID string, and is set only by the constructors.
   */
  private Object target;

  /**
   * Creates a new Place filter based on the position from where the search is done.
   * <p/>
   * The radius of the search is not limited by default.
   *
   * @param aTarget is the VMEPosition from where the research will be done on.
   */
  public VMEPlaceFilter(VMEPosition aTarget) {
    target = aTarget;
  }

  /**
   * Creates a new Place filter based on a place identifier from where the search is done.
   * <p/>
   * The radius of the search is not limited by default.
   *
   * @param aTarget is the VMEPlace identifier from where the research will be done from.
   */
  public VMEPlaceFilter(String aTarget) {
    target = aTarget;
  }

  /**
   * Gets the radius of the search
   *
   * @return the radius in meter
   */
  public Double getRadius() {
    return radius;
  }

  /**
   * Gets the place identifiers in which the search is restricted to.
   *
   * @return a list of place identifier. A empty list of place identifiers means no restriction.
   */
  public List<String> getRestrictToPlaceIDs() {
    // The live list is returned, so changes made by the caller alter the filter.
    return restrictToPlaceIDs;
  }

  /**
   * Boolean telling if the search is done on the level from which the research takes place.
   *
   * @return true if the search is restricted to the same level, false otherwise
   */
  public Boolean getRestrictToTargetLayer() {
    return restrictToTargetLayer;
  }

  /**
   * Gets the starting point of the search
   * @return an object that can be a VMEPosition or a place identifier
   */
  public Object getTarget() {
    return target;
  }

  /**
   * Sets how far the research will be done.
   *
   * @param aRadius is the radius in meter around the starting point to do the research.
   */
  public void setRadius(Double aRadius) {
    // Null is accepted and stored, replacing the unlimited default.
    radius = aRadius;
  }

  /**
   * Sets the restriction of the search to specific places.
   *
   * @param aPlaceIDs the list of identifier of the places to search in (relates to {@link VMEPlace#getID()})
   */
  public void setRestrictToPlaceIDs(List<String> aPlaceIDs) {
    // The caller's list is stored by reference, not copied.
    restrictToPlaceIDs = aPlaceIDs;
  }

  /**
   * Sets the boolean telling the research to be restricted to the localisation level.
   *
   * @param aRestrictToTargetLayer - true to restrict the research to the localisation level. False otherwise.
   */
  public void setRestrictToTargetLayer(Boolean aRestrictToTargetLayer) {
    restrictToTargetLayer = aRestrictToTargetLayer;
  }
}
