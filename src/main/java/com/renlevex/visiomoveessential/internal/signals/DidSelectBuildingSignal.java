/*
 * A "DidSelectBuilding" signal carrying a building id and a VMEPosition. The constructor stores
 * both as given in public fields.
 */
package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.models.VMEPosition;

@Signal(name = "DidSelectBuilding")
public class DidSelectBuildingSignal extends AbstractSignal {

    public DidSelectBuildingSignal(String buildingId, VMEPosition position) {

        this.buildingId = buildingId;
        this.position = position;
    }

    public String buildingId;
    public VMEPosition position;
}
