/*
 * Stand-in for the MSAL sign-in service (not rebuilt): only what MSALSingleAuthProvider calls. It reads
 * the client configuration file, signs one local account in and out and issues tokens for the requested
 * scopes on this device; it never reaches a network and holds no real account.
 */
package com.microsoft.identity.client;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.microsoft.identity.client.exception.MsalClientException;
import com.microsoft.identity.client.exception.MsalException;
import com.microsoft.identity.client.exception.MsalUiRequiredException;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * A single-account client. Its one account is local to the authority; a token is an unsigned JWT
 * naming the client, the account and the scopes, valid for an hour.
 */
public class PublicClientApplication implements ISingleAccountPublicClientApplication
{
  private static final long TOKEN_LIFETIME_MS = 3600 * 1000L;

  private final PublicClientApplicationConfiguration configuration;
  private final Set<String>                          granted = new HashSet<>();
  private IAccount                                   account;

  private PublicClientApplication(PublicClientApplicationConfiguration configuration)
  {
    this.configuration = configuration;
  }

  public static void createSingleAccountPublicClientApplication(Context context, File configFile,
                                                                IPublicClientApplication.ISingleAccountApplicationCreatedListener listener)
  {
    PublicClientApplicationConfiguration configuration;
    try
    {
      configuration = new PublicClientApplicationConfiguration(configFile);
    }
    catch (MsalClientException e)
    {
      listener.onError(e);
      return;
    }
    if (!"SINGLE".equals(configuration.getAccountMode()))
    {
      listener.onError(new MsalClientException("account_mode must be SINGLE"));
      return;
    }
    listener.onCreated(new PublicClientApplication(configuration));
  }

  @Override
  public PublicClientApplicationConfiguration getConfiguration()
  {
    return configuration;
  }

  @Override
  public ICurrentAccountResult getCurrentAccount()
  {
    final IAccount current = account;
    return current == null ? null : () -> current;
  }

  @Override
  public void signIn(Activity activity, String loginHint, String[] scopes, AuthenticationCallback callback)
  {
    if (account != null)
    {
      callback.onError(new MsalClientException("an account is already signed in"));
      return;
    }
    if (scopes == null || scopes.length == 0)
    {
      callback.onError(new MsalClientException("no scope requested"));
      return;
    }
    // The id is a name-based UUID of the authority URL, so every sign-in in this stub gets the
    // same account; with real MSAL the account comes from the user who signs in through the
    // identity service.
    final String id = UUID.nameUUIDFromBytes(("local@" + authority()).getBytes(StandardCharsets.UTF_8)).toString();
    account = () -> id;
    callback.onSuccess(grant(scopes));
  }

  @Override
  public void acquireToken(Activity activity, String[] scopes, AuthenticationCallback callback)
  {
    // The activity is ignored and the scopes are granted at once with no prompt, unlike real MSAL,
    // which uses the activity to show an interactive sign-in and consent screen.
    if (account == null || scopes == null || scopes.length == 0)
    {
      callback.onError(new MsalClientException("a signed-in account and a scope are required"));
      return;
    }
    callback.onSuccess(grant(scopes));
  }

  @Override
  public IAuthenticationResult acquireTokenSilent(String[] scopes, String authority) throws MsalException
  {
    if (account == null || scopes == null || scopes.length == 0)
    {
      throw new MsalClientException("a signed-in account and a scope are required");
    }
    if (!granted.containsAll(Arrays.asList(scopes)))
    {
      throw new MsalUiRequiredException("consent required for " + TextUtils.join(" ", scopes));
    }
    return issue(scopes, authority);
  }

  @Override
  public void signOut(SignOutCallback callback)
  {
    if (account == null)
    {
      callback.onError(new MsalClientException("no account signed in"));
      return;
    }
    account = null;
    granted.clear();
    callback.onSignOut();
  }

  private String authority()
  {
    return configuration.getDefaultAuthority().getAuthorityURL().toString();
  }

  private IAuthenticationResult grant(String[] scopes)
  {
    granted.addAll(Arrays.asList(scopes));
    return issue(scopes, authority());
  }

  private IAuthenticationResult issue(final String[] scopes, String authority)
  {
    final IAccount owner = account;
    final Date expiresOn = new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS);
    Map<String, Object> claims = new HashMap<>();
    claims.put("iss", authority);
    claims.put("aud", configuration.getClientId());
    claims.put("oid", owner.getId());
    claims.put("scp", TextUtils.join(" ", scopes));
    claims.put("exp", expiresOn.getTime() / 1000);
    // The token is made on the device, with header alg none and an empty signature after the last
    // dot; real MSAL returns a token issued and signed by the identity service.
    final String token = encode("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + encode(new JSONObject(claims).toString()) + ".";
    return new IAuthenticationResult()
    {
      @Override
      public IAccount getAccount()
      {
        return owner;
      }

      @Override
      public String getAccessToken()
      {
        return token;
      }

      @Override
      public Date getExpiresOn()
      {
        return expiresOn;
      }

      @Override
      public String[] getScope()
      {
        return scopes.clone();
      }
    };
  }

  private static String encode(String text)
  {
    return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
  }
}
