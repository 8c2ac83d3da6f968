/*
 * Exposes one MSALSingleAuthProvider to JavaScript under the module name MSAL. Each bridge method
 * forwards to that provider, adding the React application context where the provider's method
 * takes one. The provider is created with the module, so every call from JavaScript reaches the
 * same instance for the module's lifetime.
 */
package com.daldalor.msal;

import com.daldalor.msal.provider.MSALAuthProvider;
import com.daldalor.msal.provider.MSALSingleAuthProvider;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

/**
 * The MSAL provider as the JavaScript module NativeModules.MSAL; logout answers nothing, as the
 * provider's does.
 */
public class MSALModule extends ReactContextBaseJavaModule
{
  private final MSALAuthProvider provider = new MSALSingleAuthProvider();

  public MSALModule(ReactApplicationContext context)
  {
    super(context);
  }

  @Override
  public String getName()
  {
    // This is the key JavaScript uses, as in NativeModules.MSAL.
    return "MSAL";
  }

  @ReactMethod
  public void configure(ReadableMap options, Promise promise)
  {
    provider.configure(getReactApplicationContext(), options, promise);
  }

  @ReactMethod
  public void login(Promise promise)
  {
    provider.login(getReactApplicationContext(), promise);
  }

  @ReactMethod
  public void assureToken(String resource, String scope, Promise promise)
  {
    // resource and scope are handed to the provider as the raw strings JavaScript sent.
    provider.assureToken(resource, scope, promise);
  }

  @ReactMethod
  public void logout(String id)
  {
    // There is no Promise parameter, so the bridge gives JavaScript no result to await.
    provider.logout(id);
  }

  @ReactMethod
  public void allAccounts(Promise promise)
  {
    provider.allAccounts(promise);
  }
}
