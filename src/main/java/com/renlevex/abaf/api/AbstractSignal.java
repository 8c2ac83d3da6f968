package com.renlevex.abaf.api;

/**
 * A message broadcast through a state machine. The same instance reaches every handler.
 */
public abstract class AbstractSignal {

    /**
     * Takes no arguments, so subclass constructors need no explicit super call.
     */
    public AbstractSignal() {
    }

    /**
     * Releases what the signal holds. Subclasses that keep native references override it and call
     * super first; the base signal holds nothing.
     */
    public void dispose() {
    }
}
