package com.renlevex.visiomoveessential.models;

import org.json.JSONObject;

/**
 * An object that contains the information about a place category
 */
public class VMECategory {
  /**
   * Key for the icon
   */
  public static final String kIconKey = "icon";
  /**
   * Key for the name
   */
  public static final String kNameKey = "name";

  private final String id;
  private final String name;
  private final String icon;

  /**
   * Creating a VMECategory instance.
   *
   * @param aID           is the identifer of the category
   * @param aTypeMapObject is the object containing all information about this category
   */
  public VMECategory(String aID, JSONObject aTypeMapObject) {
    id = aID;
    // A missing name or icon becomes an empty string, never null. aTypeMapObject must not be null.
    name = aTypeMapObject.optString(kNameKey, "");
    icon = aTypeMapObject.optString(kIconKey, "");
  }

  /**
   * Gets the identifier of this category.
   *
   * @return the identifier of the category
   */
  public String getID() {
    return id;
  }

  /**
   * Gets the icon name of this category
   *
   * @return the name of the icon's image
   */
  public String getIcon() {
    return icon;
  }

  /**
   * Gets the readable name of the category. Please note this not an unique name.
   *
   * @return the name of the category
   */
  public String getName() {
    return name;
  }
}
