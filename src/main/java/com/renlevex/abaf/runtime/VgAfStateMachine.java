package com.renlevex.abaf.runtime;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.renlevex.abaf.api.AbstractComponent;
import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.SignalHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Builds the components a JSON description names, delivers the signals they broadcast to their
 * handlers, and moves between states on the signals the description's transitions name.
 * <p>
 * The description:
 * <pre>
 * {"initialState": "unknown", "startEvent": "updateBundle",
 *  "components": [{"name": "mapLoader", "class": "VMEMapLoader"},
 *                 {"name": "uiChoreographer", "class": "VMEUiChoreographer",
 *                  "components": {"splashView": "splashView"}}, ...],
 *  "transitions": {"updateBundle": {"BundleReady": "loadMap", "Error": "error"}, ...}}
 * </pre>
 * Components are built in the listed order with their own entry as recipe; "class" is a key of
 * the component classes, and a "components" object maps a key to the name of a component listed
 * before it. States and transition targets are event names, triggers are signal names; a signal
 * of the named class or of a subclass takes the transition.
 * <p>
 * Handlers run on the main thread, one signal at a time: a signal sent on the main thread is
 * delivered before sendBroadcast returns, unless a delivery is already running, in which case it
 * waits its turn; a signal sent on another thread is posted to the main thread. A signal reaches
 * every handler before the state change it causes is broadcast. Signals sent while the
 * components are being built are delivered once all of them are built.
 */
public class VgAfStateMachine {

    /**
     * Ties one handler instance to its annotated signal class and to its owning component, so
     * unregister can drop all of a component's handlers.
     */
    private static final class Subscription {
        final VgAfComponent owner;
        final Class<?> signal;
        final VgAfSignalHandler handler;

        Subscription(VgAfComponent owner, Class<?> signal, VgAfSignalHandler handler) {
            this.owner = owner;
            this.signal = signal;
            this.handler = handler;
        }
    }

    private final Context context;
    private final Handler handler;
    private final Map<String, AbstractComponent> components = new LinkedHashMap<>();
    /**
     * Copy-on-write: delivery and unregister walk a snapshot while handlers add or remove entries.
     */
    private final CopyOnWriteArrayList<Subscription> subscriptions = new CopyOnWriteArrayList<>();
    /**
     * Keyed by state, then by signal class in the order the triggers' keys iterate; the first
     * class the signal is an instance of wins.
     */
    private final Map<Serializable, Map<Class<?>, Serializable>> transitions = new HashMap<>();
    private final ArrayDeque<AbstractSignal> queue = new ArrayDeque<>();
    private final Serializable startState;
    private Serializable state;
    /**
     * True during construction, so signals sent by component constructors are queued rather than
     * delivered to a half-built machine.
     */
    private boolean dispatching = true;
    private volatile boolean disposed = false;

    public VgAfStateMachine(Context context,
                            Map<String, Class<? extends AbstractComponent>> componentClasses,
                            Map<String, Class<? extends AbstractSignal>> signalClasses,
                            Map<String, Serializable> eventNames,
                            Class<?> stateType,
                            JSONObject description) {
        this.context = context;
        this.handler = new Handler(context.getMainLooper());
        try {
            state = state(eventNames, stateType, description.getString("initialState"));
            startState = state(eventNames, stateType, description.getString("startEvent"));

            JSONObject states = description.getJSONObject("transitions");
            Iterator<String> names = states.keys();
            while (names.hasNext()) {
                String name = names.next();
                JSONObject triggers = states.getJSONObject(name);
                Map<Class<?>, Serializable> moves = new LinkedHashMap<>();
                Iterator<String> signals = triggers.keys();
                while (signals.hasNext()) {
                    String signal = signals.next();
                    Class<?> signalClass = signalClasses.get(signal);
                    if (signalClass == null) {
                        throw new IllegalArgumentException("Unknown signal " + signal);
                    }
                    moves.put(signalClass, state(eventNames, stateType, triggers.getString(signal)));
                }
                transitions.put(state(eventNames, stateType, name), moves);
            }

            JSONArray list = description.getJSONArray("components");
            for (int i = 0; i < list.length(); i++) {
                JSONObject recipe = list.getJSONObject(i);
                Class<? extends AbstractComponent> componentClass = componentClasses.get(recipe.getString("class"));
                if (componentClass == null) {
                    throw new IllegalArgumentException("Unknown component class " + recipe.getString("class"));
                }
                // This is passed while the constructor is still running, so getComponent only
                // finds components listed earlier.
                AbstractComponent component = componentClass
                        .getConstructor(VgAfStateMachine.class, JSONObject.class)
                        .newInstance(this, recipe);
                components.put(recipe.getString("name"), component);
                if (component instanceof VgAfComponent) {
                    register((VgAfComponent) component);
                }
            }
        } catch (JSONException | ReflectiveOperationException | RuntimeException e) {
            // Disposes the components built so far and marks the machine disposed, so anything
            // they posted is dropped.
            dispose();
            throw new IllegalStateException("State machine could not be built", e);
        }
        // Only from here can queued signals go out; off the main thread the first drain is posted.
        dispatching = false;
        if (onMainThread()) {
            drain();
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    drain();
                }
            });
        }
    }

    private static Serializable state(Map<String, Serializable> eventNames, Class<?> stateType, String name) {
        // cast throws ClassCastException when the value is not of stateType; the constructor wraps
        // it in its IllegalStateException.
        Serializable value = (Serializable) stateType.cast(eventNames.get(name));
        if (value == null) {
            throw new IllegalArgumentException("Unknown event " + name);
        }
        return value;
    }

    /**
     * Builds one instance of each public inner class of the component annotated as a handler.
     */
    private void register(VgAfComponent component) throws ReflectiveOperationException {
        // getClasses lists public member classes, inherited ones included, so a handler declared
        // in a base component is built for each subclass too.
        for (Class<?> inner : component.getClass().getClasses()) {
            SignalHandler annotation = inner.getAnnotation(SignalHandler.class);
            if (annotation != null) {
                // The handler must be a non-static inner class: its constructor takes the
                // enclosing instance. A static nested class has no such constructor, and the build
                // fails.
                VgAfSignalHandler handler = (VgAfSignalHandler) inner
                        .getConstructor(inner.getEnclosingClass()).newInstance(component);
                subscriptions.add(new Subscription(component, annotation.signal(), handler));
            }
        }
    }

    void unregister(VgAfComponent component) {
        // The iterator walks a snapshot, so removing inside the loop does not throw.
        for (Subscription subscription : subscriptions) {
            if (subscription.owner == component) {
                subscriptions.remove(subscription);
            }
        }
    }

    private boolean onMainThread() {
        return Looper.myLooper() == handler.getLooper();
    }

    public Context getContext() {
        return context;
    }

    /**
     * Returns the component built under this name, or null. May be called from any thread.
     */
    public AbstractComponent getComponent(String name) {
        return components.get(name);
    }

    /**
     * Runs the runnable later on the main thread, in order with signals sent from other threads.
     * It is dropped if the machine is disposed first.
     */
    public void post(final Runnable runnable) {
        // disposed is checked when the runnable comes up, so work posted before dispose is dropped
        // too.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!disposed) {
                    runnable.run();
                }
            }
        });
    }

    /**
     * Delivers the signal to every handler of its class or a superclass; see the class comment
     * for when. Signals sent after dispose are dropped.
     */
    public void sendBroadcast(final AbstractSignal signal) {
        if (!onMainThread()) {
            post(new Runnable() {
                @Override
                public void run() {
                    sendBroadcast(signal);
                }
            });
            return;
        }
        if (disposed) {
            return;
        }
        // Appended behind pending signals. While a delivery runs, the drain already in progress
        // picks it up.
        queue.addLast(signal);
        if (!dispatching) {
            drain();
        }
    }

    /**
     * Moves from the initial state to the start state. Call it on the main thread.
     */
    public void startMachine() {
        enter(startState);
    }

    private void enter(Serializable newState) {
        if (disposed) {
            return;
        }
        Serializable oldState = state;
        // Set before the signal goes out, so handlers and the transition lookups of signals queued
        // behind it see the new state.
        state = newState;
        // The change is announced before any signal still waiting, which already sees the new state.
        queue.addFirst(new VgAfStateSignal(oldState, newState));
        if (!dispatching) {
            drain();
        }
    }

    private void drain() {
        dispatching = true;
        try {
            AbstractSignal signal;
            // Stops at dispose even with signals left; dispose also clears the queue.
            while (!disposed && (signal = queue.pollFirst()) != null) {
                deliver(signal);
            }
        } finally {
            // Cleared even when a handler throws, so the next send starts a drain for whatever is
            // still queued.
            dispatching = false;
        }
    }

    private void deliver(AbstractSignal signal) {
        // A handler added or removed by another handler during this delivery keeps its earlier
        // status for this signal.
        for (Subscription subscription : subscriptions) {
            if (disposed) {
                return;
            }
            if (subscription.signal.isInstance(signal)) {
                subscription.handler.handleSignal(signal);
            }
        }
        // Looked up after every handler ran, from the state at that moment.
        Map<Class<?>, Serializable> moves = transitions.get(state);
        if (moves != null) {
            for (Map.Entry<Class<?>, Serializable> move : moves.entrySet()) {
                if (move.getKey().isInstance(signal)) {
                    // dispatching is true here, so enter only queues the state signal; the drain
                    // delivers it next, ahead of other waiting signals.
                    enter(move.getValue());
                    return;
                }
            }
        }
    }

    /**
     * Disposes every component and drops the signals and runnables still waiting. A second call
     * does nothing.
     */
    public void dispose() {
        if (disposed) {
            return;
        }
        // Set before the components are disposed, so a signal they send while being disposed is
        // dropped.
        disposed = true;
        queue.clear();
        // In build order; each VgAfComponent also drops its handlers.
        for (AbstractComponent component : components.values()) {
            component.dispose();
        }
    }
}
