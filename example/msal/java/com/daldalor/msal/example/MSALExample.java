package com.daldalor.msal.example;

import com.daldalor.msal.MSALPackage;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The JavaScript side of the MSAL module, on a Robolectric host: it takes the module by its
 * JavaScript name from the package's modules and calls its methods by name, as the bridge does for
 * NativeModules.MSAL.login() and the like, then prints how each promise settles.
 * Run: mvn -B -q test -Dtest=MSALExample
 */
@RunWith(RobolectricTestRunner.class)
public class MSALExample
{
  @Test
  public void run() throws Exception
  {
    ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
    Map<String, NativeModule> modules = new HashMap<>();
    // Keyed by getName(); a second module with the same name would replace the first.
    for (NativeModule module : new MSALPackage().createNativeModules(context))
    {
      modules.put(module.getName(), module);
    }
    NativeModule msal = modules.get("MSAL");

    call(msal, "configure", JavaOnlyMap.of("clientId", "example-client", "tenant", "example-tenant",
                                           "redirectUri", "msauth://com.daldalor.example/callback",
                                           "serverAPI", "api://example-server/access",
                                           "additionalScopes", JavaOnlyArray.of("User.Read")));
    call(msal, "login");
    // The empty string is passed as the scope argument, as JavaScript would pass it.
    call(msal, "assureToken", "server", "");
    call(msal, "assureToken", "graph", "");
    call(msal, "allAccounts");
    // logout has no Promise parameter, so this prints "(no answer)".
    call(msal, "logout", "");
    call(msal, "allAccounts");
  }

  /** Calls a @ReactMethod by name; a trailing Promise parameter gets one that prints how it settles. */
  private static void call(NativeModule module, String name, Object... args) throws Exception
  {
    // getMethods() lists public methods only. The first one with this name and @ReactMethod is
    // used, whatever its parameter count.
    for (Method method : module.getClass().getMethods())
    {
      if (method.getName().equals(name) && method.isAnnotationPresent(ReactMethod.class))
      {
        StringBuilder js = new StringBuilder(module.getName() + "." + name + "(");
        for (int i = 0; i < args.length; i++)
        {
          // Strings are quoted, as in JavaScript; other arguments print through toString().
          js.append(i > 0 ? ", " : "").append(args[i] instanceof String ? "\"" + args[i] + "\"" : args[i]);
        }
        js.append(")");
        // copyOf pads with nulls or cuts extra arguments, e.g. login() has one parameter and no
        // arguments, so all is [null] and gets the promise. Only the first padded slot is filled.
        Object[] all = Arrays.copyOf(args, method.getParameterCount());
        if (all.length > args.length)
        {
          // The rejection's first argument is read as a map with "code" and "message".
          all[args.length] = new PromiseImpl(value -> System.out.println(js + " resolved: " + value[0]),
                                             error -> System.out.println(js + " rejected: " + ((ReadableMap) error[0]).getString("code")
                                                                         + " " + ((ReadableMap) error[0]).getString("message")));
        }
        else
        {
          System.out.println(js + " (no answer)");
        }
        method.invoke(module, all);
        return;
      }
    }
    // Reached when no public @ReactMethod has this name.
    throw new IllegalArgumentException("no method " + name);
  }
}
