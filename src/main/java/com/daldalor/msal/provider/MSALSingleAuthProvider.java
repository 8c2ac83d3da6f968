/*
 * Wraps an MSAL single-account public client for React Native calls. configure validates the
 * options and starts asynchronous creation of the client. login, assureToken and allAccounts
 * reject with config_error until that client exists, and logout only logs. The noServer flag set
 * in configure decides, for every later call, whether tokens use additionalScopes and are tagged
 * as the graph resource, or use the single serverAPI scope and are tagged as the server resource.
 * Results go back to JS through the given Promise as the object built by
 * AADCredentials.toJSObject.
 */
package com.daldalor.msal.provider;

import android.util.Log;

import com.daldalor.msal.AADConfig;
import com.daldalor.msal.AADCredentials;
import com.daldalor.msal.AADResource;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableNativeArray;
import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.ICurrentAccountResult;
import com.microsoft.identity.client.IPublicClientApplication;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.exception.MsalClientException;
import com.microsoft.identity.client.exception.MsalException;
import com.microsoft.identity.client.exception.MsalServiceException;
import com.microsoft.identity.client.exception.MsalUiRequiredException;

import java.util.Date;

public class MSALSingleAuthProvider implements MSALAuthProvider
{
  private static final String TAG = "MSALProvider";
  /**
   * Error codes for Promise.reject: config_error for missing options, an unconfigured client or an
   * unknown resource; msal_internal_error for MSAL failures, cancellation and a missing account.
   */
  private static final String INTERNAL_ERROR = "msal_internal_error";
  private static final String ERROR_CONFIG = "config_error";
  /**
   * Assigned only in the creation listener's onCreated, so it stays null until configure's
   * asynchronous creation succeeds; the public methods check it before use.
   */
  private ISingleAccountPublicClientApplication provider = null;
  /**
   * True when options carry no serverAPI key; sign-in then uses additionalScopes, and assureToken
   * ignores its resource argument and forces graph.
   */
  private boolean                               noServer = false;

  private ReactApplicationContext context;
  /**
   * Filled from the additionalScopes option array in the same order; left as it was when that key
   * is absent.
   */
  private String[]                additionalScopes;
  /**
   * One-element array allocated on the first configure and reused afterwards; slot 0 is
   * overwritten only when serverAPI is present.
   */
  private String[]                serverScope;

  /**
   * Checks clientId, tenant and redirectUri in that order and rejects on the first one missing.
   * The promise is not settled on return but later, by the creation listener.
   */
  public void configure(ReactApplicationContext context, ReadableMap options, Promise promise)
  {
    // extract parms
    if (!options.hasKey("clientId"))
    {
      promise.reject(ERROR_CONFIG, "ClientID is required");
      return;
    }

    if (!options.hasKey("tenant"))
    {
      promise.reject(ERROR_CONFIG, "tenant is required");
      return;
    }

    if (!options.hasKey("redirectUri"))
    {
      promise.reject(ERROR_CONFIG, "redirectUri is required");
      return;
    }

    // Example: options with only clientId, tenant and redirectUri give noServer = true, and every
    // later token is requested for the graph resource.
    noServer = !options.hasKey("serverAPI");
    if (noServer)
    {
      Log.d(TAG, "no server API, will force graph usage");
    }

    if (options.hasKey("additionalScopes"))
    {
      ReadableArray array = options.getArray("additionalScopes");
      additionalScopes = new String[array.size()];

      for (int i = 0; i < array.size(); i++)
      {
        additionalScopes[i] = array.getString(i);
      }
    }

    if (serverScope == null)
    {
      serverScope = new String[1];
    }

    if (!noServer)
    {
      serverScope[0] = options.getString("serverAPI");
    }

    // create configuration
    PublicClientApplication.createSingleAccountPublicClientApplication(context,
                                                                       new AADConfig(options.getString("clientId"), options.getString("tenant"), options.getString("redirectUri"),
                                                                                     "SINGLE").toJSONFile(context),
                                                                       new IPublicClientApplication.ISingleAccountApplicationCreatedListener()
                                                                       {
                                                                         @Override
                                                                         public void onCreated(ISingleAccountPublicClientApplication application)
                                                                         {
                                                                           Log.d(TAG, "instance created");
                                                                           // Once this runs, later calls to login, assureToken
                                                                           // and allAccounts get past their null check; calls
                                                                           // made before it still reject.
                                                                           provider = application;
                                                                           promise.resolve(null);
                                                                         }

                                                                         @Override
                                                                         public void onError(MsalException exception)
                                                                         {
                                                                           Log.e(TAG, exception.getMessage());
                                                                           // A failed creation leaves provider unchanged, so a
                                                                           // client from an earlier successful configure stays
                                                                           // in use.
                                                                           promise.reject(INTERNAL_ERROR, exception.getMessage());
                                                                         }
                                                                       });
    // Stored right away, before creation completes; assureToken's interactive fallback reads the
    // current activity from this field.
    this.context = context;
  }

  /**
   * Signs out any current account before signing in, so the single-account client starts from an
   * empty state. Sign-in goes ahead whether sign-out succeeds or fails, because a sign-out error
   * is treated as no user being connected.
   */
  public void login(final ReactApplicationContext context, final Promise promise)
  {
    if (provider == null)
    {
      promise.reject(ERROR_CONFIG, "provider is required");
      return;
    }

    provider.signOut(new ISingleAccountPublicClientApplication.SignOutCallback()
    {
      @Override
      public void onSignOut()
      {
        startLoginProcess(context, promise);
      }

      @Override
      public void onError(MsalException exception)
      {
        Log.e(TAG, "no user connected, keep login process");
        startLoginProcess(context, promise);
      }
    });
  }

  private void startLoginProcess(final ReactApplicationContext context, final Promise promise)
  {
    // Uses an empty login hint and the scope set chosen by noServer; the interactive UI is shown
    // on the context's current activity.
    provider.signIn(context.getCurrentActivity(), "", noServer ? additionalScopes : serverScope, new AuthenticationCallback()
    {
      @Override
      public void onSuccess(IAuthenticationResult authenticationResult)
      {
        String accountID = authenticationResult.getAccount()
                                               .getId();
        String token = authenticationResult.getAccessToken();
        Date   expire = authenticationResult.getExpiresOn();
        String scopes[] = authenticationResult.getScope();

        // The resource tag follows the same noServer choice as the scopes passed to signIn, so the
        // credentials name the resource the token was requested for.
        AADResource resource = noServer ? AADResource.graph: AADResource.server;
        AADCredentials credentials = new AADCredentials(accountID, token, expire, scopes, resource);

        promise.resolve(credentials.toJSObject());
      }

      @Override
      public void onError(MsalException exception)
      {
        // Client and service errors differ only in their log line; all three branches reject with
        // INTERNAL_ERROR and the exception message.
        if (exception instanceof MsalClientException)
        {
          Log.e(TAG, "token failed (client error) : " + exception.getMessage());
          promise.reject(INTERNAL_ERROR, exception.getMessage());
        }
        else if (exception instanceof MsalServiceException)
        {
          Log.e(TAG, "token failed (server error) : " + exception.getMessage());
          promise.reject(INTERNAL_ERROR, exception.getMessage());
        }
        else
        {
          promise.reject(INTERNAL_ERROR, exception.getMessage());
        }
      }

      @Override
      public void onCancel()
      {
        Log.d(TAG, "no token : user canceled");
        promise.reject(INTERNAL_ERROR, "user canceled");
      }
    });
  }

  /**
   * Gets a token for the signed-in account by trying silent acquisition against the
   * configuration's default authority. It falls back to interactive acquireToken only when MSAL
   * raises MsalUiRequiredException.
   */
  public void assureToken(final String resourceStr, final String scope, final Promise promise)
  {
    if (provider == null)
    {
      promise.reject(ERROR_CONFIG, "provider is required");
      return;
    }

    ICurrentAccountResult currentAccount = null;
    try
    {
      // Any failure while reading the current account is printed and handled as if no account were
      // signed in.
      currentAccount = provider.getCurrentAccount();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    if (currentAccount == null)
    {
      promise.reject(INTERNAL_ERROR, "user must be connected");
      return;
    }

    final AADResource resource;
    // Without noServer, resourceStr must match an AADResource constant name exactly, for example
    // "server"; any other string rejects with config_error.
    if (noServer)
    {
      resource = AADResource.graph;
    }
    else
    {
      try
      {
        resource = AADResource.valueOf(resourceStr);
      }
      catch (IllegalArgumentException e)
      {
        promise.reject(ERROR_CONFIG, "resource " + resourceStr + "not available");
        return;
      }
    }

    // The graph resource always pairs with additionalScopes, and any other resource uses the
    // serverAPI scope.
    final String[] scopes = resource == AADResource.graph ? additionalScopes : serverScope;
    // Effectively final copy, so the anonymous Thread and the nested callback can capture it.
    final ICurrentAccountResult finalCurrentAccount = currentAccount;
    Thread t = new Thread()
    {
      public void run()
      {
        try
        {
          String authorityURL = provider.getConfiguration().getDefaultAuthority().getAuthorityURL().toString();
          IAuthenticationResult authResult = provider.acquireTokenSilent(scopes, authorityURL);

          AADCredentials credentials = new AADCredentials(finalCurrentAccount.getCurrentAccount().getId(), authResult.getAccessToken(), authResult.getExpiresOn(), authResult.getScope(), resource);
          promise.resolve(credentials.toJSObject());
        }
        catch (MsalUiRequiredException e)
        {
          // The interactive retry reuses the same scopes. On cancel it rejects with the message of
          // the original silent failure held in e.
          provider.acquireToken(context.getCurrentActivity(), scopes, new AuthenticationCallback()
          {
            @Override
            public void onCancel()
            {
              promise.reject(INTERNAL_ERROR, e.getMessage());
            }

            @Override
            public void onSuccess(IAuthenticationResult authenticationResult)
            {
              AADCredentials credentials = new AADCredentials(finalCurrentAccount.getCurrentAccount().getId(), authenticationResult.getAccessToken(), authenticationResult.getExpiresOn(), authenticationResult.getScope(), resource);
              promise.resolve(credentials.toJSObject());
            }

            @Override
            public void onError(MsalException exception)
            {
              promise.reject(INTERNAL_ERROR, exception.getMessage());
            }
          });
        }
        catch (Exception e)
        {
          // Any other failure, including an error while reading the authority, rejects with
          // INTERNAL_ERROR and is logged.
          promise.reject(INTERNAL_ERROR, e.getMessage());
          Log.e(TAG, "token failed (client error) : " + e.getMessage());
          e.printStackTrace();
        }
      }
    };
    // run() is called directly rather than start(), so the body runs on the calling thread and the
    // silent attempt finishes before this method returns.
    t.run();
  }

  /**
   * Signs out the one current account if a client exists and getCurrentAccount returns a result.
   * With no promise to settle, every outcome is only logged.
   */
  public void logout(String id)
  {
    if (provider == null)
    {
      Log.e(TAG, "trying to logout without config, cancelling");
      return;
    }

    ICurrentAccountResult currentAccount = null;
    try
    {
      currentAccount = provider.getCurrentAccount();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    if (currentAccount == null)
    {
      Log.e(TAG, "trying to logout without account connected, cancelling");
      return;
    }

    provider.signOut(new ISingleAccountPublicClientApplication.SignOutCallback()
    {
      @Override
      public void onSignOut()
      {
        Log.d(TAG, "logout succeed");
      }

      @Override
      public void onError(MsalException exception)
      {
        Log.e(TAG, "logout failed : " + exception.getMessage());
      }
    });
  }

  /**
   * Resolves with an array holding at most one id, that of the current account; a failure while
   * reading it rejects with INTERNAL_ERROR.
   */
  public void allAccounts(Promise promise)
  {
    if (provider == null)
    {
      promise.reject(ERROR_CONFIG, "provider is required");
      return;
    }

    WritableArray accounts = new WritableNativeArray();

    try
    {
      accounts.pushString(provider.getCurrentAccount().getCurrentAccount().getId());
    }
    catch (Exception e)
    {
      promise.reject(INTERNAL_ERROR, e.getMessage());
      Log.e(TAG, "accounts failed (client error) : " + e.getMessage());
      e.printStackTrace();
    }

    promise.resolve(accounts);
  }
}
