/*
 * Parses the binary stop file into a list of stops and finds stops by code. Each stop's plane
 * offsets are converted to latitude and longitude, and a Location is built from them.
 */
package com.pelritra.utiles;

import android.location.Location;

import com.pelritra.parametros.Parametros;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class Paradas extends FileRed {
    public Vector<Parada> items;

    void readObject() {
    };

    /**
     * The superclass constructor calls readFile, which fills items before this body runs.
     */
    public Paradas(InputStream stream) throws IOException {
            super( stream);
    };

    public Paradas() {
        this.items = new Vector<Parada>();
    };

    void readFile(InputStream stream) throws IOException {
        // This works only because items has no field initializer; an initializer would run after
        // super() returns and replace the parsed list.
        items = new Vector<Parada>();
        Parada myParada;
        byte buff[] = new byte[5000];

        // Each record is 53 bytes: a 6-byte code, a 35-byte name, 4-byte X and Y values, and 4
        // bytes that are read but not used. The loop ends when no code bytes remain.
        while (read(stream, buff, 0, 6) > 0) {
            myParada = new Parada();
            myParada.Codigo = LitteEndian.getString(buff, 0,6);
            read(stream, buff, 0, 35);
            myParada.Nombre = LitteEndian.getString(buff, 0,35);
            read(stream, buff, 0, 4);
            myParada.X = LitteEndian.getint(buff, 0);
            read(stream, buff, 0, 4);
            myParada.Y = LitteEndian.getint(buff, 0);
            // A record cut short by the end of the file leaves this last field short, and is dropped.
            if (read(stream, buff, 0, 4) < 4) break;
            double comp[] = Conversion.utm2LatLon(Parametros.GEOID+" "+(myParada.X + Parametros.UTMEOffset)+ " "+ (Parametros.UTMNOffset + Parametros.PlaYSize - myParada.Y));
            myParada.Lat = comp[0];
            myParada.Lon =comp[1];
            myParada.location = new Location("");
            myParada.location.setLatitude(myParada.Lat);
            myParada.location.setLongitude(myParada.Lon);
            items.add(myParada);
        }
    }

    /**
     * A linear scan that returns the first stop whose code matches exactly, or null when none
     * does.
     */
    public Parada getParada(String codParada) {
        int i;
        int len;

        len = items.size();
        for (i=0; i<len; i++) {
            if (codParada.equals(items.get(i).Codigo)) return items.get(i);
        }
        return null;
    };
}
