/*
 * One stop code with the arrival predictions received for its lines.
 */
package com.pelritra.previsionparadas;

import java.util.Vector;

public class PrediccionParada {
	public String Codigo;
	public Vector<Prediccion> Prediccion = new Vector<Prediccion>();

	public PrediccionParada() {
		super();
	}
}
