// Stands in for the map engine (libVisioMove): a holder of one navigation instruction, or of none.
package com.renlevex.libVisioMove;

public class VgINavigationInstructionConstRefPtr {
    private VgINavigationInstruction instruction;

    VgINavigationInstructionConstRefPtr(VgINavigationInstruction instruction) {
        this.instruction = instruction;
    }

    public VgINavigationInstructionConstRefPtr(VgINavigationInstructionConstRefPtr other) {
        this(other == null ? null : other.instruction);
    }

    public VgINavigationInstruction get() {
        return instruction;
    }

    public void set(VgINavigationInstruction instruction) {
        this.instruction = instruction;
    }

    public boolean isValid() {
        return instruction != null;
    }

    public long getIndex() {
        return instruction.index;
    }

    public VgManeuverType getManeuverType() {
        return instruction.maneuverType;
    }

    public String getModality() {
        return instruction.modality;
    }

    /** The index, in the requested destinations, of the destination this instruction leads to. */
    public long getDestinationIndex() {
        return instruction.destinationIndex;
    }

    public String getLayer() {
        return instruction.layer;
    }

    public float getHeight() {
        return instruction.height;
    }

    /** A new copy on every call: callers change the positions they get. */
    public VgPositionVector getInstructionPositions() {
        VgPositionVector positions = new VgPositionVector();
        for (VgPosition position : instruction.positions) {
            positions.add(new VgPosition(position));
        }
        return positions;
    }

    public VgPosition getPosition() {
        return new VgPosition(instruction.positions.get(0));
    }

    /** The attributes of the edges walked; before a layer change, those of the edge to the next layer and its name. */
    public VgStringSet getAttributes() {
        VgStringSet attributes = new VgStringSet();
        attributes.items.addAll(instruction.attributes.items);
        return attributes;
    }

    /** Seconds. */
    public double getDuration() {
        return instruction.duration;
    }

    /** Metres. */
    public double getLength() {
        return instruction.length;
    }
}
