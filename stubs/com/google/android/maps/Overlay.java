package com.google.android.maps;

import android.graphics.Canvas;

/**
 * Stand-in for Google Maps v1's Overlay: a layer that MapView draws and hands taps to.
 */
public abstract class Overlay {

    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    /** Returns true when this layer handled the tap at p. */
    public boolean onTap(GeoPoint p, MapView mapView) {
        return false;
    }
}
