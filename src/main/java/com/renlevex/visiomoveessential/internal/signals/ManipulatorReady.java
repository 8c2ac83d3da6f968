/*
 * Signal named "ManipulatorReady" that hands over a ViewpointValidator through the public field
 * manipulator. The field is not final and can be replaced after construction.
 */
package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.internal.components.ViewpointValidator;

@Signal(name = "ManipulatorReady")
public class ManipulatorReady extends AbstractSignal {
    public ViewpointValidator manipulator;

    public ManipulatorReady(ViewpointValidator manipulator) {
        super();
        this.manipulator = manipulator;
    }
}
