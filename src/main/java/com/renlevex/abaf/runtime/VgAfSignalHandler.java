package com.renlevex.abaf.runtime;

/**
 * Base of the signal handlers: public inner classes of a component, annotated with
 * {@link com.renlevex.abaf.api.SignalHandler}. The machine builds one of each per component.
 */
public abstract class VgAfSignalHandler {

    /**
     * Called on the main thread with each broadcast signal of the annotated class.
     */
    public abstract void handleSignal(Object signal);
}
