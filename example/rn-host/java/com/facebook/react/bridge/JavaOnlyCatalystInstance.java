/*
 * Stand-in for React Native's native side, under Robolectric only (the examples and the tests; never
 * in src/main): react-android's CatalystInstanceImpl runs the JavaScript engine in C++
 * (libreactnativejni), which a plain JVM cannot load. This bridge runs no JavaScript: it gives the
 * React contexts React Native's own message queues, all three on the main looper, and answers
 * getJSModule with the host's implementation of that JavaScript module (for example the
 * RCTEventEmitter that receives the views' events). Its other members do nothing.
 */
package com.facebook.react.bridge;

import android.content.res.AssetManager;

import com.facebook.react.bridge.queue.MessageQueueThreadSpec;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.bridge.queue.ReactQueueConfigurationImpl;
import com.facebook.react.bridge.queue.ReactQueueConfigurationSpec;
import com.facebook.react.turbomodule.core.interfaces.CallInvokerHolder;
import com.facebook.react.turbomodule.core.interfaces.NativeMethodCallInvokerHolder;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Implements CatalystInstance so that a ReactApplicationContext can be initialized with it through
 * initializeWithInstance, as RenlevexHost does.
 */
public class JavaOnlyCatalystInstance implements CatalystInstance
{
  /**
   * Kept as given and not copied, so entries the caller adds to this map later are also found by
   * getJSModule.
   */
  private final Map<Class<? extends JavaScriptModule>, JavaScriptModule> jsModules;
  private final ReactQueueConfiguration queues;

  public JavaOnlyCatalystInstance(Map<Class<? extends JavaScriptModule>, JavaScriptModule> jsModules)
  {
    this.jsModules = jsModules;
    // One main-thread spec serves both the JavaScript queue and the native-modules queue. Work
    // posted to either queue therefore runs only when the test idles the main looper.
    MessageQueueThreadSpec main = MessageQueueThreadSpec.mainThreadSpec();
    // The second argument handles exceptions thrown on these queues. It rethrows each one wrapped
    // in a RuntimeException, so a failing module call surfaces in the running test.
    queues = ReactQueueConfigurationImpl.create(
        ReactQueueConfigurationSpec.builder().setJSQueueThreadSpec(main).setNativeModulesQueueThreadSpec(main).build(),
        e -> { throw new RuntimeException(e); });
  }

  @Override
  public ReactQueueConfiguration getReactQueueConfiguration()
  {
    return queues;
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface)
  {
    // Any interface missing from the map yields null. For example,
    // getJSModule(RCTEventEmitter.class) returns the object the host registered under that key, so
    // the views' receiveEvent calls reach the host.
    return (T) jsModules.get(jsInterface);
  }

  @Override public void loadScriptFromAssets(AssetManager assetManager, String assetURL, boolean loadSynchronously) {}
  @Override public void loadScriptFromFile(String fileName, String sourceURL, boolean loadSynchronously) {}
  @Override public void loadSplitBundleFromFile(String fileName, String sourceURL) {}
  @Override public void setSourceURLs(String deviceURL, String remoteURL) {}
  @Override public void runJSBundle() {}
  /**
   * Always false, because runJSBundle and the load methods above do nothing.
   */
  @Override public boolean hasRunJSBundle() { return false; }
  @Override public String getSourceURL() { return null; }
  @Override public void invokeCallback(int callbackID, NativeArrayInterface arguments) {}
  @Override public void callFunction(String module, String method, NativeArray arguments) {}
  @Override public void destroy() {}
  /**
   * Stays false even after destroy, which keeps no state.
   */
  @Override public boolean isDestroyed() { return false; }
  @Override public void initialize() {}
  @Override public <T extends NativeModule> boolean hasNativeModule(Class<T> nativeModuleInterface) { return false; }
  @Override public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) { return null; }
  @Override public NativeModule getNativeModule(String moduleName) { return null; }
  @Override public JSIModule getJSIModule(JSIModuleType moduleType) { return null; }
  /**
   * No modules are registered here, and the getNativeModule lookups above return null; the host
   * keeps its own module map and invokes methods on those modules directly.
   */
  @Override public Collection<NativeModule> getNativeModules() { return Collections.emptyList(); }
  @Override public void extendNativeModules(NativeModuleRegistry modules) {}
  @Override public void addBridgeIdleDebugListener(NotThreadSafeBridgeIdleDebugListener listener) {}
  @Override public void removeBridgeIdleDebugListener(NotThreadSafeBridgeIdleDebugListener listener) {}
  @Override public void registerSegment(int segmentId, String path) {}
  @Override public void setGlobalVariable(String propName, String jsonValue) {}
  @Override public JavaScriptContextHolder getJavaScriptContextHolder() { return null; }
  @Override public RuntimeExecutor getRuntimeExecutor() { return null; }
  @Override public RuntimeScheduler getRuntimeScheduler() { return null; }
  @Override public void addJSIModules(List<JSIModuleSpec> jsiModules) {}
  @Override public CallInvokerHolder getJSCallInvokerHolder() { return null; }
  @Override public NativeMethodCallInvokerHolder getNativeMethodCallInvokerHolder() { return null; }
  @Override public void setTurboModuleManager(JSIModule module) {}
  @Override public void handleMemoryPressure(int level) {}
}
