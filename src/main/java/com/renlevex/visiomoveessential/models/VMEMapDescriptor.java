package com.renlevex.visiomoveessential.models;

import android.util.Log;

import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.internal.utils.VersionUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The description of a map. A Map contains Places, Categories and Route Networks.
 */
public class VMEMapDescriptor {
  private static final String logTag = "VisioMoveEssential";

  /**
   * These defaults stay in place for a null object or for any field after the first missing
   * required key.
   */
  private String id = "";
  private String name = "";
  private long timestamp = -1;
  private int secretCode = 0;
  private String expiryDate = "";
  private String sdkType = "";
  private String sdkVersion = "";
  private String sdkMinVersion = "";
  private String zipFile = "";
  private String target = "";

  /**
   * Create a MapDescriptor based on a JSON object. Fields that cannot be read keep their default value.
   *
   * @param aJsonObj the json object describing the map.
   */
  public VMEMapDescriptor(JSONObject aJsonObj) {
    // A null object leaves every default, and isValid then returns false because sdkType is empty.
    if (aJsonObj != null) {
      // getString throws on a missing key, and the empty catch stops reading there. Fields already
      // read keep their values; later ones keep their defaults.
      try {
        name = aJsonObj.getString("name");
        // Example: a name of "a/b/c" gives the id "abc".
        id = name.replace("/", "");
        sdkType = aJsonObj.getString("sdk_type");
        sdkVersion = aJsonObj.getString("sdk_version");
        sdkMinVersion = aJsonObj.getString("sdk_min_version");
        timestamp = aJsonObj.optLong("timestamp", -1);
        expiryDate = aJsonObj.optString("expiry_date");
        secretCode = aJsonObj.optInt("secret_code", 0);
        zipFile = aJsonObj.getString("zip_file");
        target = aJsonObj.optString("target");
      } catch (JSONException anException) {
      }
    }
  }

  /**
   * Compare two VMEMapDescriptor
   *
   * @param aOther the VMEMapDescriptor to compare too
   * @return True if they are the same map
   */
  public boolean equals(VMEMapDescriptor aOther) {
    // Null aOther throws. Every field must match, including the timestamp and secret code.
    return this.name.equals(aOther.name)
      && this.id.equals(aOther.id)
      && this.sdkType.equals(aOther.sdkType)
      && this.sdkVersion.equals(aOther.sdkVersion)
      && this.sdkMinVersion.equals(aOther.sdkMinVersion)
      && this.timestamp == aOther.timestamp
      && this.expiryDate.equals(aOther.expiryDate)
      && this.secretCode == aOther.secretCode
      && this.zipFile.equals(aOther.zipFile)
      && this.target.equals(aOther.target)
      ;
  }

  /**
   * Gets the expiry date
   * <p/>
   * At which date the map is not valid
   *
   * @return The expiry date string
   */
  public String getExpiryDate() {
    return expiryDate;
  }

  /**
   * Gets map identifier
   * <p/>
   * The identifier is the map name without its slashes.
   *
   * @return the identifier of the map
   */
  public String getID() {
    return id;
  }

  /**
   * Gets map name
   *
   * @return the name of the map
   */
  public String getName() {
    return name;
  }

  /**
   * Gets SDK minimum Version
   * <p/>
   * the minimum version required for SDK
   *
   * @return SDK minimum Version
   */
  public String getSDKMinVersion() {
    return sdkMinVersion;
  }

  /**
   * Gets SDK type
   *
   * @return SDK type
   */
  public String getSDKType() {
    return sdkType;
  }

  /**
   * Gets SDK Version
   *
   * @return SDK version
   */
  public String getSDKVersion() {
    return sdkVersion;
  }

  /**
   * Gets secret code
   *
   * @return the secret code
   */
  public int getSecretCode() {
    return secretCode;
  }

  /**
   * Gets the target
   *
   * @return the target
   */
  public String getTarget() {
    return target;
  }

  /**
   * Gets timestamp
   *
   * @return the timestamp
   */
  public long getTimestamp() {
    return timestamp;
  }

  /**
   * Gets zip file
   *
   * @return The name of the zip file
   */
  public String getZipFile() {
    return zipFile;
  }

  /**
   * Test if the map is valid and can be loaded by VisioMove Essential
   *
   * @return True if the map is valid.
   */
  public boolean isValid() {
    // All four checks must pass. They run in this order and stop at the first failure, so only
    // that failure is logged.
    return isSdkTypeMove() && isSdkMinVersionSupported() && isSdkVersionHandled() && isNotExpired();
  }

  /**
   * Check the SDK type Map
   *
   * @return True if map uses the "move" sdk type
   */
  private boolean isSdkTypeMove() {
    return sdkType.equals("move");
  }

  /**
   * Check the SDK minimal Version
   * <p/>
   * Returns false if sdkMinVersion needs an SDK more recent than our current SDK VisioMoveEssential Version
   *
   * @return True if current SDK can handle the sdk min version
   */
  private boolean isSdkMinVersionSupported() {
    // An empty minimum version counts as unsupported and is logged with the same message.
    if (sdkMinVersion.isEmpty() || VersionUtils.compareVersions(sdkMinVersion, VMEMapView.getDataSDKVersion()) == 1) {
      Log.i(logTag, "Map name " + name + " uses requires a minimum SDK of " + sdkMinVersion + ", which is greater than ours: " +
        VMEMapView.getDataSDKVersion() + ", update SDK");
      return false;
    } else {
      return true;
    }
  }

  /**
   * Check the SDK Version
   * <p/>
   * Returns false if sdkVersion is before the minimum handled map SDK Version
   *
   * @return True if the map is compatible with the SDK
   */
  private boolean isSdkVersionHandled() {
    // An empty version is rejected; otherwise only a comparison result of -1 against the minimum
    // fails.
    if (sdkVersion.isEmpty() || VersionUtils.compareVersions(sdkVersion, VMEMapView.getMinDataSDKVersion()) == -1) {
      Log.i(logTag, "Map name " + name + " targets an SDK of " + sdkVersion + ", which is smaller than the minimum we can handle: " +
        VMEMapView.getMinDataSDKVersion() + ", update Bundle.");
      return false;
    } else {
      return true;
    }
  }

  /**
   * check expiration date
   * <p/>
   * Returns false if expiration date is passed or cannot be parsed
   *
   * @return True if the map is not expired
   */
  private boolean isNotExpired() {
    // A parse failure makes the map count as expired. An empty date never expires.
    try {
      final Date date = new Date();
      // The date is read in the device default time zone at midnight, so the map stops being valid
      // at the start of that day.
      if (!expiryDate.isEmpty() && new SimpleDateFormat("yyyy/MM/dd").parse(expiryDate).before(date)) {
        Log.i(logTag, "Map name " + name + " has expired.  Expiry_date: " + expiryDate + " now: " + date);
        return false;
      } else {
        return true;
      }
    } catch (final ParseException anException) {
      return false;
    }
  }

}
