/*
 * Holds one stop: its code, its name, its plane X/Y, and the degrees derived from them.
 */
package com.pelritra.utiles;

import android.location.Location;

public class Parada {
    public String Codigo;
    public String Nombre;
    public double Lon;
    public double Lat;
    public Location location;
    public float X;
    public float Y;
    public float Distancia;
}
