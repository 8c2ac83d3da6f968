// Stands in for the map engine (libVisioMove): the camera manipulators ("2D" for gestures, "animation"), by name.
package com.renlevex.libVisioMove;

import java.util.HashMap;
import java.util.Map;

public class VgManipulatorManager {
    private final VgICamera camera;
    private final Map<String, VgManipulator> manipulators = new HashMap<>();
    private String selected = "2D";

    VgManipulatorManager(VgICamera camera) {
        this.camera = camera;
    }

    public void selectManipulator(String name) { selected = name; }

    public VgManipulator editManipulatorObject(String name) {
        VgManipulator manipulator = manipulators.get(name);
        if (manipulator == null) {
            manipulator = new VgManipulator(camera);
            manipulators.put(name, manipulator);
        }
        return manipulator;
    }
}
