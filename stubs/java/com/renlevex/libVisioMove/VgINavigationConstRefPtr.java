// Stands in for the map engine (libVisioMove): a read-only holder of one navigation, or of none.
package com.renlevex.libVisioMove;

public class VgINavigationConstRefPtr {
    private VgINavigation navigation;

    VgINavigationConstRefPtr(VgINavigation navigation) {
        this.navigation = navigation;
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
}
