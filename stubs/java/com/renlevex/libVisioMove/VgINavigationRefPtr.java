// Stands in for the map engine (libVisioMove): a holder of one navigation, or of none.
package com.renlevex.libVisioMove;

public class VgINavigationRefPtr {
    private VgINavigation navigation;

    VgINavigationRefPtr(VgINavigation navigation) {
        this.navigation = navigation;
    }

    public VgINavigationRefPtr(VgINavigationRefPtr other) {
        this(other == null ? null : other.navigation);
    }

    public static VgINavigationRefPtr getNull() {
        return new VgINavigationRefPtr((VgINavigation) null);
    }

    public VgINavigation get() {
        return navigation;
    }

    public void set(VgINavigation navigation) {
        this.navigation = navigation;
    }

    public boolean isValid() {
        return navigation != null;
    }

    public long getNumInstructions() {
        return navigation.instructions.size();
    }

    /** An empty holder for an index out of range. */
    public VgINavigationInstructionConstRefPtr getInstruction(long index) {
        return new VgINavigationInstructionConstRefPtr(index >= 0 && index < navigation.instructions.size()
                ? navigation.instructions.get((int) index) : null);
    }

    public VgINavigationRequestParameters getRequestParameters() {
        return navigation.parameters;
    }

    public double getDistanceFromRoute() {
        return navigation.getDistanceFromRoute();
    }

    public void addListener(VgINavigationListenerRefPtr listener) {
        navigation.addListener(listener.get());
    }

    public void removeListener(VgINavigationListenerRefPtr listener) {
        navigation.removeListener(listener.get());
    }

    /** direction is not used. */
    public void updateCurrentPosition(VgPosition position, double direction) {
        navigation.updateCurrentPosition(position);
    }
}
