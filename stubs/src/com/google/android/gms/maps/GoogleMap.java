// Stand-in for Google Play services' com.google.android.gms.maps.GoogleMap (no map view here).
package com.google.android.gms.maps;

public final class GoogleMap {
    private final Projection projection = new Projection();

    public Projection getProjection() {
        return projection;
    }
}
