// Stands in for the map engine (libVisioMove): one navigation instruction, a stretch that ends at its maneuver.
package com.renlevex.libVisioMove;

import java.util.ArrayList;
import java.util.List;

public class VgINavigationInstruction {
    int index;
    final List<VgPosition> positions = new ArrayList<>();
    String layer;
    float height;
    String modality;
    int destinationIndex;
    final VgStringSet attributes = new VgStringSet();
    double length;
    double duration;
    VgManeuverType maneuverType = VgManeuverType.eVgManeuverTypeGoStraight;
}
