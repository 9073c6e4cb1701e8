/*
 * Wraps a list of ServiceAlert entries in the single field alert_headers, which stays null until
 * set.
 */
package com.mellavio.transitprediction.MBTA.Model;

import java.util.List;

public class MBTA_Alert_Outer {

    List<ServiceAlert> alert_headers;

    public List<ServiceAlert> getAlert_headers() {
        return alert_headers;
    }

    public void setAlert_headers(List<ServiceAlert> alert_headers) {
        this.alert_headers = alert_headers;
    }
}
