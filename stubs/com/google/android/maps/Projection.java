package com.google.android.maps;

import android.graphics.Point;

/**
 * Stand-in for Google Maps v1's Projection: a plain linear one, 10 microdegrees a pixel, with
 * latitude 0, longitude 0 at the centre of the MapView.
 */
public class Projection {
    private static final int MICRODEGREES_PER_PIXEL = 10;
    private final MapView mapView;

    Projection(MapView mapView) {
        this.mapView = mapView;
    }

    public Point toPixels(GeoPoint in, Point out) {
        if (out == null)
            out = new Point();
        out.x = mapView.getWidth() / 2 + in.getLongitudeE6() / MICRODEGREES_PER_PIXEL;
        out.y = mapView.getHeight() / 2 - in.getLatitudeE6() / MICRODEGREES_PER_PIXEL;
        return out;
    }

    public GeoPoint fromPixels(int x, int y) {
        return new GeoPoint((mapView.getHeight() / 2 - y) * MICRODEGREES_PER_PIXEL,
                (x - mapView.getWidth() / 2) * MICRODEGREES_PER_PIXEL);
    }
}
