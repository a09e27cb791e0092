/*
 * One bus line's predicted arrival at a stop, stored as an absolute clock time.
 */
package com.pelritra.previsionparadas;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class Prediccion {
	public String Linea;
	public GregorianCalendar Estimacion;
	int TPaso;

	Prediccion(String ln) {
		super();
		Linea = ln;
		TPaso = -10;
	}

	public void setTiempo(int tiempo) {
		// Arrival is now plus the given minutes: 7 at 10:00 gives 10:07.
		Estimacion = new GregorianCalendar();
		Estimacion.add(Calendar.MINUTE, tiempo);
	}

}
