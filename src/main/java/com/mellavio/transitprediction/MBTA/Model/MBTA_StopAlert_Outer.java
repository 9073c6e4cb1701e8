/*
 * Wraps the list of MBTA_StopAlert entries in the field alerts, which is null until set.
 */
package com.mellavio.transitprediction.MBTA.Model;

import java.util.List;

public class MBTA_StopAlert_Outer {

    List<MBTA_StopAlert> alerts;

    public List<MBTA_StopAlert> getAlerts() {
        return alerts;
    }

    public void setAlerts(List<MBTA_StopAlert> alerts) {
        this.alerts = alerts;
    }
}
