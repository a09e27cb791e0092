package com.google.android.maps;

import android.content.Context;

/**
 * Stand-in for Google Maps v1's MyLocationOverlay, which follows the device's location sensors:
 * here it follows nothing and draws nothing.
 */
public class MyLocationOverlay extends Overlay {

    public MyLocationOverlay(Context context, MapView mapView) {
    }

    public boolean enableMyLocation() {
        return false;
    }

    public void disableMyLocation() {
    }
}
