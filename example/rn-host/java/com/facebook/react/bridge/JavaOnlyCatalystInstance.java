/*
 * Stand-in for React Native's native side, under Robolectric only (the examples and the tests; never
 * in src/main): react-android's CatalystInstanceImpl runs the JavaScript engine in C++
 * (libreactnativejni), which a plain JVM cannot load. This bridge runs no JavaScript: it gives the
 * React contexts React Native's own message queues, all three on the main looper, and answers
 * getJSModule with the host's implementation of that JavaScript module (for example the
 * RCTEventEmitter that receives the views' events). Its other members do nothing.
 */
package com.facebook.react.bridge;

import com.facebook.react.bridge.queue.MessageQueueThreadSpec;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.bridge.queue.ReactQueueConfigurationImpl;
import com.facebook.react.bridge.queue.ReactQueueConfigurationSpec;

import java.lang.reflect.Proxy;
import java.util.Map;

public final class JavaOnlyCatalystInstance
{
  private JavaOnlyCatalystInstance()
  {
  }

  public static CatalystInstance create(final Map<Class<? extends JavaScriptModule>, JavaScriptModule> jsModules)
  {
    MessageQueueThreadSpec main = MessageQueueThreadSpec.mainThreadSpec();
    final ReactQueueConfiguration queues = ReactQueueConfigurationImpl.create(
        ReactQueueConfigurationSpec.builder().setJSQueueThreadSpec(main).setNativeModulesQueueThreadSpec(main).build(),
        e -> { throw new RuntimeException(e); });
    return (CatalystInstance) Proxy.newProxyInstance(CatalystInstance.class.getClassLoader(), new Class<?>[] {CatalystInstance.class},
        (proxy, method, args) -> {
          switch (method.getName())
          {
            case "getReactQueueConfiguration":
              return queues;
            case "getJSModule":
              return jsModules.get(args[0]);
            default:
              return method.getReturnType() == boolean.class ? Boolean.FALSE : method.getReturnType() == int.class ? (Object) 0 : null;
          }
        });
  }
}
