/*
 * An "Instruction" signal carrying a start id and an end id. The constructor takes startId first,
 * even though it assigns endId first.
 */
package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;

@Signal(name = "Instruction")
public class InstructionSignal extends AbstractSignal {

    public InstructionSignal(long startId, long endId) {
        this.endId = endId;
        this.startId = startId;
    }
    public long startId;
    public long endId;

}
