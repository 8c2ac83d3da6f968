/*
 * Gives the React Native host one module, Renlevex, and one view manager, each wrapped in a
 * single-element list.
 */
package com.daldalor.rn.renlevex;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers the map view RenlevexVisiomapView and the module Renlevex with a React Native host.
 */
public class RenlevexPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext context) {
        // Each call builds a new module bound to the given context; the view state they act on is
        // static and shared.
        return Collections.<NativeModule>singletonList(new RenlevexModule(context));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext context) {
        return Collections.<ViewManager>singletonList(new RenlevexVisiomapManager());
    }
}
