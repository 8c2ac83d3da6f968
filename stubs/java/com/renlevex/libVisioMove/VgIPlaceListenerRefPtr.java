// Stands in for the map engine (libVisioMove): a holder of one place listener, or of none.
package com.renlevex.libVisioMove;

public class VgIPlaceListenerRefPtr {
    private VgIPlaceListener listener;

    public VgIPlaceListenerRefPtr(VgIPlaceListener listener) {
        this.listener = listener;
    }

    public VgIPlaceListener get() {
        return listener;
    }

    public void set(VgIPlaceListener listener) {
        this.listener = listener;
    }

    public boolean isValid() {
        return listener != null;
    }
}
