/*
 * Stand-in for the MSAL sign-in service (not rebuilt): only what MSALSingleAuthProvider calls. It reads
 * the client configuration file, signs one local account in and out and issues tokens for the requested
 * scopes on this device; it never reaches a network and holds no real account.
 */
package com.microsoft.identity.client;

import android.app.Activity;

import com.microsoft.identity.client.exception.MsalException;

public interface ISingleAccountPublicClientApplication extends IPublicClientApplication
{
  /** Null while nobody is signed in. */
  ICurrentAccountResult getCurrentAccount();

  /** Signs the local account in, granting it the scopes; fails while an account is signed in. */
  void signIn(Activity activity, String loginHint, String[] scopes, AuthenticationCallback callback);

  /** Issues a token for scopes already granted; others throw MsalUiRequiredException. */
  IAuthenticationResult acquireTokenSilent(String[] scopes, String authority) throws MsalException;

  /** Fails when nobody is signed in. */
  void signOut(SignOutCallback callback);

  interface SignOutCallback
  {
    void onSignOut();

    void onError(MsalException exception);
  }
}
