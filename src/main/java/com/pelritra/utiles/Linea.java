/*
 * Holds one line: its codes, name, float lengths, flags, and the ordered points of its route.
 */
package com.pelritra.utiles;

import java.util.Vector;

public class Linea {
    public String Codigo;
    public String Nombre;
    public float Long;
    public float LongIda;
    int Color;
    String Codig2;
    boolean Principal;
    public int MaxRetraso;
    public Vector<PuntosLinea> Puntos;
    Linea() {
        Puntos = new Vector<PuntosLinea>();
    }
}
