package com.renlevex.visiomoveessential.models;

import java.util.Objects;

/**
 * <code>VMESceneContext</code> defines the context of the scene at a certain moment.
 * A <code>VMESceneContext</code> can be <code>{@link #isOutside()}</code> when
 * the scene is representing what is out of the context of a Building, or linked to
 * a Building and a floor.
 */
public class VMESceneContext {

    /**
     * The IDs default to empty strings, so the no-argument constructor produces an outside
     * context.
     */
    private String buildingId = "";
    private String floorId    = "";

    public VMESceneContext() {
        super();
    }

    public VMESceneContext(String buildingId, String floorId) {
        super();
        // The IDs are stored as given, with no null check, so null IDs make isOutside and equals
        // throw.
        this.buildingId = buildingId;
        this.floorId    = floorId;
    }

    /**
     * @param sceneContext the scene context to compare with the receiver.
     * @return <code>false</code> if <code>sceneContext</code> not equals to the receiver.
     */
    public boolean equals(VMESceneContext sceneContext) {
        // The == check lets two null IDs compare equal; a null ID on the receiver paired with a
        // non-null one on the argument throws a NullPointerException, and a null argument throws
        // as well.
        return (this.getBuildingID() == sceneContext.getBuildingID() || this.getBuildingID().equals(sceneContext.getBuildingID()))
            &&  (this.getFloorID()    == sceneContext.getFloorID()    || this.getFloorID().equals(sceneContext.getFloorID()));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof VMESceneContext && equals((VMESceneContext) other);
    }

    @Override
    public int hashCode() {
        return Objects.hash(buildingId, floorId);
    }

    /**
     * The ID of the building of this scene context. This ID can be empty if <code>this</code> represent an outside context.
     *
     * @return the building ID.
     */
    public String getBuildingID() {
        return this.buildingId;
    }

    /**
     * The ID of the floor of this scene context. This ID can be empty if <code>this</code> represent an outside context.
     *
     * @return the floor ID.
     */
    public String getFloorID() {
        return this.floorId;
    }

    /**
     * <code>this</code> holds no building ID and no floor ID if and only if this scene
     * context represent the outside context.
     *
     * @return <code>true</code> if this <code>VMESceneContext</code> represent an outside context.
     */
    public boolean isOutside() {
        // A context with only one of the two IDs empty is not outside.
        return this.buildingId.isEmpty() && this.floorId.isEmpty();
    }

    @Override
    public String toString() {
        String className = this.getClass().getSimpleName();
        if (this.isOutside()) {
            return className + "{Outside}";
        } else {
            return className + "{Building ID=" + this.getBuildingID() + ", Floor ID=" + this.getFloorID() + "}";
        }
    }
}
