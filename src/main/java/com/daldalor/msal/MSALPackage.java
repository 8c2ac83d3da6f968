package com.daldalor.msal;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers the MSAL module with a React Native host; it has no views.
 */
public class MSALPackage implements ReactPackage
{
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext context)
  {
    // A new module, and so a new provider, for each React context.
    return Collections.singletonList(new MSALModule(context));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext context)
  {
    return Collections.emptyList();
  }
}
