package com.renlevex.visiomoveessential.internal.bridges;

/**
 * Which optional views the "uiChoreographer" component shows.
 */
public interface UiChoreographer {

    /**
     * Each view has a setter and a matching is-getter.
     */
    public void setSelectorEnabled(boolean enabled);

    public boolean isSelectorEnabled();

    public void setRouteEnabled(boolean enabled);

    public boolean isRouteEnabled();
}
