/*
 * A map point in microdegrees with route data, linked to a stop or left with a null stop.
 */
package com.pelritra.utiles;

import com.google.android.maps.GeoPoint;

public class PuntosLinea extends GeoPoint {
    public float Long;
    public double VelMedio;
    public boolean CambioSentido;
    public boolean Principal;
    public Parada parada;

    public PuntosLinea(int latitudeE6, int longitudeE6) {
        super(latitudeE6, longitudeE6);
        parada = null;
    }
}
