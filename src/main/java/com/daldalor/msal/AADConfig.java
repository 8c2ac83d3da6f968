/*
 * Holds one app registration's client id, tenant, redirect URI and account mode, and serializes
 * them into the JSON configuration that MSAL reads, with a single default AAD authority built from
 * the tenant. toJSONFile writes this to a fixed file in the app's private files directory and
 * returns that file whether or not the write succeeded.
 */
package com.daldalor.msal;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The MSAL client configuration of one application registration, written to an app-private file
 * for PublicClientApplication.
 */
public class AADConfig
{
  private static final String TAG = "AADConfig";
  /**
   * The tenant is appended with no separator added, so tenant "example-tenant" yields this prefix
   * followed directly by example-tenant.
   */
  private static final String AUTHORITY = "https://login.microsoftonline.com/";
  /**
   * The name is fixed, so each call overwrites the same file and only the last configuration
   * written remains.
   */
  private static final String FILE_NAME = "msal_config.json";

  private final String clientId;
  private final String tenant;
  private final String redirectUri;
  private final String accountMode;

  public AADConfig(String clientId, String tenant, String redirectUri, String accountMode)
  {
    this.clientId = clientId;
    this.tenant = tenant;
    this.redirectUri = redirectUri;
    this.accountMode = accountMode;
  }

  /**
   * A file that cannot be written is only logged: MSAL then fails to read it and reports the error.
   */
  public File toJSONFile(Context context)
  {
    File file = new File(context.getFilesDir(), FILE_NAME);
    try (FileWriter writer = new FileWriter(file))
    {
      JSONObject authority = new JSONObject().put("type", "AAD")
                                             .put("authority_url", AUTHORITY + tenant)
                                             .put("default", true);
      // A null field is left out, because JSONObject.put removes the key when given null. A
      // missing redirect URI therefore produces a file without redirect_uri.
      JSONObject config = new JSONObject().put("client_id", clientId)
                                          .put("redirect_uri", redirectUri)
                                          .put("account_mode", accountMode)
                                          .put("authorities", new JSONArray().put(authority));
      writer.write(config.toString());
    }
    catch (IOException | JSONException e)
    {
      Log.e(TAG, "config file not written : " + e.getMessage());
    }
    return file;
  }
}
