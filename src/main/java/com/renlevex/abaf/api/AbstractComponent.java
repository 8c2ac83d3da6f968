package com.renlevex.abaf.api;

/**
 * A part of a state machine, built from the machine's description and disposed with it.
 */
public abstract class AbstractComponent {

    /**
     * Releases what the component holds; the machine calls it once, when it is disposed.
     */
    public abstract void dispose();
}
