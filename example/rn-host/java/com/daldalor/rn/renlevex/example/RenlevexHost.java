package com.daldalor.rn.renlevex.example;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.daldalor.rn.renlevex.RenlevexPackage;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaOnlyCatalystInstance;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.touch.JSResponderHandler;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The React Native host's part for the map bridge, on a Robolectric Activity: it starts a React
 * context (React Native's native side stood in for by JavaOnlyCatalystInstance), takes the view
 * managers and modules that RenlevexPackage hands it, creates views and sets their props as the UI
 * manager does for JavaScript, calls module methods by name as NativeModules.X.method(...) does,
 * and is the JavaScript side of RCTEventEmitter: it keeps and prints every event it receives.
 */
public class RenlevexHost implements RCTEventEmitter {

    /** The payloads of the events received, in order; each names its event under "event". */
    public final List<ReadableMap> events = Collections.synchronizedList(new ArrayList<ReadableMap>());

    private final Activity activity;
    private final ReactApplicationContext context;
    private final Map<String, ViewManager> managers = new HashMap<>();
    private final Map<String, NativeModule> modules = new HashMap<>();
    private final Map<View, ViewManager> views = new HashMap<>();
    /**
     * Tags 2, 4, 6… stay even, so they never equal the root tag 1 that render gives every themed
     * context.
     */
    private int nextTag = 2;

    public RenlevexHost(Activity activity) {
        this.activity = activity;
        context = new ReactApplicationContext(activity);
        Map<Class<? extends JavaScriptModule>, JavaScriptModule> jsModules = new HashMap<>();
        // getJSModule(RCTEventEmitter) then returns this host, so views' events reach
        // receiveEvent.
        jsModules.put(RCTEventEmitter.class, this);
        context.initializeWithInstance(new JavaOnlyCatalystInstance(jsModules));
        // Makes the activity current and the host resumed before any module or view manager is
        // created below.
        context.onHostResume(activity);
        ReactPackage renlevex = new RenlevexPackage();
        for (ViewManager manager : renlevex.createViewManagers(context)) {
            // Keyed by getName(); render must be given exactly these component names.
            managers.put(manager.getName(), manager);
        }
        for (NativeModule module : renlevex.createNativeModules(context)) {
            modules.put(module.getName(), module);
        }
    }

    /** {@code <component {...props}/>} as the Activity's content: the view, created and given its props. */
    public View render(String component, ReadableMap props) {
        ViewManager manager = managers.get(component);
        ThemedReactContext themed = new ThemedReactContext(context, activity, component, 1);
        View view = manager.createView(nextTag, themed, new ReactStylesDiffMap(props), null, new JSResponderHandler());
        nextTag += 2;
        // Keeps the manager for setProps and drop. Views are keyed by identity.
        views.put(view, manager);
        // A second render replaces the first on screen, but the first stays in views until
        // dropped.
        activity.setContentView(view);
        return view;
    }

    /** New props for a rendered view, as a JavaScript re-render sends them. */
    @SuppressWarnings("unchecked")
    public void setProps(View view, ReadableMap props) {
        // A view not rendered here, or already dropped, throws NullPointerException.
        views.get(view).updateProperties(view, new ReactStylesDiffMap(props));
    }

    /** The view unmounted: taken off the screen and dropped, as the UI manager does. */
    @SuppressWarnings("unchecked")
    public void drop(View view) {
        ((ViewGroup) view.getParent()).removeView(view);
        // The view must still have a parent. After this, setProps on it throws.
        views.remove(view).onDropViewInstance(view);
    }

    /**
     * NativeModules.module.method(args): a trailing Promise parameter gets one that keeps and prints
     * how it settles; the returned answer holds it.
     */
    public Answer call(String module, String method, Object... args) throws Exception {
        NativeModule target = modules.get(module);
        // An unknown module name throws NullPointerException here. The first public @ReactMethod
        // with the name wins.
        for (Method candidate : target.getClass().getMethods()) {
            if (candidate.getName().equals(method) && candidate.isAnnotationPresent(ReactMethod.class)) {
                // Labels prints, e.g. "Renlevex.clearPlaceSelection[]" for a call with no
                // arguments.
                Answer answer = new Answer(module + "." + method + Arrays.toString(args));
                // Pads with nulls or cuts extra arguments; only the first padded slot gets the
                // promise.
                Object[] all = Arrays.copyOf(args, candidate.getParameterCount());
                if (all.length > args.length) {
                    all[args.length] = new PromiseImpl(answer::resolve, answer::reject);
                }
                // An exception thrown by the method comes out wrapped in
                // InvocationTargetException.
                candidate.invoke(target, all);
                return answer;
            }
        }
        throw new IllegalArgumentException("no method " + module + "." + method);
    }

    /**
     * Runs the main looper (React Native's UI and module queues here) until the event comes, or
     * fails after timeoutMillis of wall-clock time: the map loads its bundle on its own threads.
     */
    public ReadableMap waitFor(String event, long timeoutMillis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            // Iterating a synchronizedList needs its lock, since receiveEvent can add from another
            // thread.
            synchronized (events) {
                for (ReadableMap payload : events) {
                    // Any matching event already received counts, even one from before this call;
                    // the earliest is returned.
                    if (event.equals(payload.getString("event"))) {
                        return payload;
                    }
                }
            }
            // Checked only after a scan, so an event that arrived in time is still found past the
            // deadline.
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("no event " + event + " in " + events);
            }
            // 10 ms of looper time, then 1 ms of real time for the map's own threads to post their
            // results.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(1);
        }
    }

    /** Lets this much time pass on the main looper (React Native's UI and module queues here). */
    public void run(long millis) {
        // Looper time only: work on other threads is not waited for.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    @Override
    public void receiveEvent(int targetTag, String eventName, WritableMap event) {
        // targetTag is the view's tag, e.g. 2 for the first view rendered.
        System.out.println(eventName + " (view " + targetTag + "): " + event);
        events.add(event);
    }

    @Override
    public void receiveTouches(String eventName, WritableArray touches, WritableArray changedIndices) {
    }

    /** How a module method's promise settled. */
    public static class Answer {
        /**
         * Filled on whichever thread settles the promise; nothing here synchronizes the fields.
         */
        private final String call;
        public boolean settled;
        public Object resolved;
        public ReadableMap rejected;

        Answer(String call) {
            this.call = call;
        }

        void resolve(Object... value) {
            settled = true;
            // Only the first resolve argument is kept.
            resolved = value[0];
            System.out.println(call + " resolved: " + resolved);
        }

        void reject(Object... error) {
            settled = true;
            // The rejection's first argument must be a map with "code" and "message".
            rejected = (ReadableMap) error[0];
            System.out.println(call + " rejected: " + rejected.getString("code") + " " + rejected.getString("message"));
        }
    }
}
