package com.renlevex.abaf.runtime;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;

import java.io.Serializable;

/**
 * Broadcast by the state machine on every change of state, a change to the same state included.
 * Both values are states of the machine's state type and never null.
 */
@Signal(name = "State")
public class VgAfStateSignal extends AbstractSignal {
    /**
     * Because the change is announced ahead of earlier queued signals, every signal delivered
     * after this one is handled under mNewState.
     */
    public final Serializable mOldState;
    public final Serializable mNewState;

    public VgAfStateSignal(Serializable oldState, Serializable newState) {
        super();
        this.mOldState = oldState;
        this.mNewState = newState;
    }
}
