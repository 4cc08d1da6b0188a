/*
 * Stand-in for Google Maps (play-services-maps), which cannot be had here: it keeps what the
 * app hands the map so that a run can read it back, and draws no map.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
