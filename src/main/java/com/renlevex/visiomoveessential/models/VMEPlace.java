package com.renlevex.visiomoveessential.models;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An object that contains the information about a place: categories, identifier, name, icon and description.
 */
public class VMEPlace {
  public static final String kCategoriesKey = "categories";
  public static final String kDescriptionKey = "description";
  public static final String kIconKey = "icon";
  public static final String kNameKey = "name";

  private final String id;
  private final String name;
  private final String description;
  private final Set<String> categories;
  private final String icon;

  /**
   * Creating a Place instance based on a JSON object.
   *
   * @param aID            is the identifier of the place
   * @param aPlaceMapObject is the object containing all information about the place
   * @throws JSONException if the object has an unexpected format.
   */
  public VMEPlace(String aID, JSONObject aPlaceMapObject) throws JSONException {
    id = aID;
    // A null object gives empty strings and an empty category set instead of nulls.
    if (aPlaceMapObject == null) {
      name = "";
      icon = "";
      description = "";
      categories = new HashSet<>();
    } else {
      name = aPlaceMapObject.optString(kNameKey, "");
      icon = aPlaceMapObject.optString(kIconKey, "");
      description = aPlaceMapObject.optString(kDescriptionKey, "");
      final Set<String> categoryIds = new HashSet<>();
      final JSONArray categoriesIDs = aPlaceMapObject.optJSONArray(kCategoriesKey);
      if (categoriesIDs != null) {
        final int numberOfCategories = categoriesIDs.length();
        for (int i = 0; i < numberOfCategories; i++) {
          // A non-string entry throws JSONException out of the constructor. Duplicate IDs collapse
          // in the set.
          categoryIds.add(categoriesIDs.getString(i));
        }
      }
      categories = new HashSet<>(categoryIds);
    }
  }

  /**
   * Gets the identifiers of the categories associated to this place
   *
   * @return a copy of the set of the identifier of the categories.
   */
  public Set<String> getCategories() {
    // A copy is returned, so callers cannot change this place's categories.
    return new HashSet<>(categories);
  }

  /**
   * Gets the html formatted description of this place
   *
   * @return the description
   */
  public String getHtmlDescription() {
    return description;
  }

  /**
   * Gets the identifier of this place.
   *
   * @return the identifer of this place
   */
  public String getID() {
    return id;
  }

  /**
   * Gets the icon identifier
   *
   * @return the identifier of the icon to associate to this place
   */
  public String getIcon() {
    return icon;
  }

  /**
   * Gets the human readable name of this place.
   * This name is potentially not unique.
   *
   * @return the human readable name of this place
   */
  public String getName() {
    return name;
  }
}
