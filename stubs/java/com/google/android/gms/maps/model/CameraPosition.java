/*
 * Stand-in for Google Maps (play-services-maps), which cannot be had here: it keeps what the
 * app hands the map so that a run can read it back, and draws no map.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
