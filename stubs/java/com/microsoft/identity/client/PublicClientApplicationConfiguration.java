/*
 * Stand-in for the MSAL sign-in service (not rebuilt): only what MSALSingleAuthProvider calls. It reads
 * the client configuration file, signs one local account in and out and issues tokens for the requested
 * scopes on this device; it never reaches a network and holds no real account.
 */
package com.microsoft.identity.client;

import com.microsoft.identity.client.exception.MsalClientException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The client configuration file: client_id, redirect_uri, account_mode and the default authority. */
public class PublicClientApplicationConfiguration
{
  private final String    clientId;
  private final String    accountMode;
  private       Authority defaultAuthority;

  PublicClientApplicationConfiguration(File file) throws MsalClientException
  {
    try
    {
      JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
      clientId = json.getString("client_id");
      json.getString("redirect_uri"); // required, though no browser ever redirects here
      accountMode = json.getString("account_mode");
      JSONArray authorities = json.getJSONArray("authorities");
      for (int i = 0; i < authorities.length(); i++)
      {
        JSONObject authority = authorities.getJSONObject(i);
        if (authority.optBoolean("default"))
        {
          defaultAuthority = new Authority(new URL(authority.getString("authority_url")));
        }
      }
    }
    catch (IOException | JSONException e)
    {
      throw new MsalClientException("invalid configuration: " + e.getMessage());
    }
    if (defaultAuthority == null)
    {
      throw new MsalClientException("invalid configuration: no default authority");
    }
  }

  String getClientId()
  {
    return clientId;
  }

  String getAccountMode()
  {
    return accountMode;
  }

  public Authority getDefaultAuthority()
  {
    return defaultAuthority;
  }

  public static class Authority
  {
    private final URL authorityURL;

    Authority(URL authorityURL)
    {
      this.authorityURL = authorityURL;
    }

    public URL getAuthorityURL()
    {
      return authorityURL;
    }
  }
}
