package com.daldalor.msal.provider;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;

/**
 * A sign-in provider as the React Native module drives it; results go back through the promises.
 */
public interface MSALAuthProvider
{
  void configure(ReactApplicationContext context, ReadableMap options, Promise promise);

  void login(ReactApplicationContext context, Promise promise);

  /**
   * resource is the name of an AADResource constant; scope may be empty.
   */
  void assureToken(String resource, String scope, Promise promise);

  /**
   * The only call with no promise to answer.
   */
  void logout(String id);

  void allAccounts(Promise promise);
}
