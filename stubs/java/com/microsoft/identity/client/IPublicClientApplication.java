/*
 * Stand-in for the MSAL sign-in service (not rebuilt): only what MSALSingleAuthProvider calls. It reads
 * the client configuration file, signs one local account in and out and issues tokens for the requested
 * scopes on this device; it never reaches a network and holds no real account.
 */
package com.microsoft.identity.client;

import android.app.Activity;

import com.microsoft.identity.client.exception.MsalException;

public interface IPublicClientApplication
{
  PublicClientApplicationConfiguration getConfiguration();

  /** Interactive: grants the scopes to the signed-in account and issues a token for them. */
  void acquireToken(Activity activity, String[] scopes, AuthenticationCallback callback);

  interface ISingleAccountApplicationCreatedListener
  {
    void onCreated(ISingleAccountPublicClientApplication application);

    void onError(MsalException exception);
  }
}
