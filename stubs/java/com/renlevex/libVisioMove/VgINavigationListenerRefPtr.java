// Stands in for the map engine (libVisioMove): a holder of one navigation listener, or of none.
package com.renlevex.libVisioMove;

public class VgINavigationListenerRefPtr {
    private VgINavigationListener listener;

    public VgINavigationListenerRefPtr(VgINavigationListener listener) {
        this.listener = listener;
    }

    public VgINavigationListener get() {
        return listener;
    }

    public void set(VgINavigationListener listener) {
        this.listener = listener;
    }

    public boolean isValid() {
        return listener != null;
    }
}
