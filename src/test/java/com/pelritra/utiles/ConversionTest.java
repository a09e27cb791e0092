package com.pelritra.utiles;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConversionTest {

    @Test
    public void utmGivesBackLatitudeAndLongitude() {
        // Plaza de España's fallback position in Badajoz, 29 T, and Sydney in the south, 56 H.
        double[] badajoz = Conversion.utm2LatLon("29 T 676063.4677 4305246.9366");
        assertEquals(38.878458, badajoz[0], 1e-6);
        assertEquals(-6.9703, badajoz[1], 1e-6);
        double[] sydney = Conversion.utm2LatLon("56 H 334368.6336 6250948.3454");
        assertEquals(-33.8688, sydney[0], 1e-6);
        assertEquals(151.2093, sydney[1], 1e-6);
    }
}
