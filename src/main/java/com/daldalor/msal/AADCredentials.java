/*
 * Carries one access token together with its account id, expiry, granted scopes and the resource
 * it was issued for. toJSObject converts it into the map the React Native bridge passes to
 * JavaScript.
 */
package com.daldalor.msal;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import java.util.Date;

/**
 * A token of the signed-in account, as JavaScript receives it: {accountId, token, expire (epoch
 * milliseconds), scopes, resource}.
 */
public class AADCredentials
{
  private final String      accountId;
  private final String      token;
  private final Date        expire;
  private final String[]    scopes;
  private final AADResource resource;

  public AADCredentials(String accountId, String token, Date expire, String[] scopes, AADResource resource)
  {
    this.accountId = accountId;
    this.token = token;
    this.expire = expire;
    this.scopes = scopes;
    this.resource = resource;
  }

  public WritableMap toJSObject()
  {
    WritableMap map = Arguments.createMap();
    map.putString("accountId", accountId);
    map.putString("token", token);
    // JavaScript numbers are doubles, so the expiry crosses as epoch milliseconds in a double; a
    // null expire throws here.
    map.putDouble("expire", expire.getTime());
    map.putArray("scopes", Arguments.fromArray(scopes));
    // The enum constant's name is sent, so JavaScript sees "graph" or "server".
    map.putString("resource", resource.name());
    return map;
  }
}
