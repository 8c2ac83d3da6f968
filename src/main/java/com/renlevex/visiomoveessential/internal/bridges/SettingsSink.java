/*
 * Each statistics flag has a setter and a getter that reads it back. A list of tracked place IDs
 * is also set and read.
 */
package com.renlevex.visiomoveessential.internal.bridges;

import java.util.List;

/**
 * The statistics settings that VMEMapView sets and reads through the "statisticsAPIBridge"
 * component.
 */
public interface SettingsSink {

    public void setTrackedPlaceIds(List<String> placeIds);

    public void setStatisticsEnabled(boolean flag);

    public boolean isStatisticsEnabled();

    public void setCameraLogged(boolean flag);

    public boolean isCameraLogged();

    public void setLocationLogged(boolean flag);

    public boolean isLocationLogged();

    public void setInterestLogged(boolean flag);

    public boolean isInterestLogged();

    public List<String> getTrackedPlaceIds();
}
