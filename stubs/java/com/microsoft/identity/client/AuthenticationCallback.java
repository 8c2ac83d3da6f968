/*
 * Stand-in for the MSAL sign-in service (not rebuilt): only what MSALSingleAuthProvider calls. It reads
 * the client configuration file, signs one local account in and out and issues tokens for the requested
 * scopes on this device; it never reaches a network and holds no real account.
 */
package com.microsoft.identity.client;

import com.microsoft.identity.client.exception.MsalException;

public interface AuthenticationCallback
{
  void onSuccess(IAuthenticationResult result);

  void onError(MsalException exception);

  void onCancel();
}
