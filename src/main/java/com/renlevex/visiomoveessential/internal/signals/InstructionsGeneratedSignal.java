/*
 * An "InstructionsGenerated" signal carrying a list of NamedIndex entries. The constructor stores
 * the caller's list reference without copying it, so later changes to that list show here.
 */
package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.internal.data.NamedIndex;

import java.util.List;

@Signal(name = "InstructionsGenerated")
public class InstructionsGeneratedSignal extends AbstractSignal {

    public List<NamedIndex> instructions;

    public InstructionsGeneratedSignal(List<NamedIndex> instructions) {
        this.instructions = instructions;
    }
}
