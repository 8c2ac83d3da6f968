/*
 * An "InstructionRequest" signal naming one instruction by a long id, which the constructor sets.
 */
package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;

@Signal(name = "InstructionRequest")
public class InstructionRequestSignal extends AbstractSignal {

    public InstructionRequestSignal(long instructionId) {
        this.instructionId = instructionId;
    }

    public long instructionId;

}
