package com.pelritra.parametros;

import com.pelritra.paradasbadajoz.R;

/**
 * Per-installation values; the resource fields point into this package's R, so another
 * installation changes them here.
 */
public class Parametros {
	public static final byte Instalacion = 1;
	public static final int PlaYSize = 19000;

	//Parametros específicos para cada instalación
	public static final float UTMEOffset=669880;
	public static final int UTMNOffset=4296786; 
	/**
	 * UTM zone designator that goes with the two offsets above.
	 */
	public static final String GEOID="29 T";
	public static int resParadas = R.raw.paradas;
	public static int resDefLineas = R.raw.deflineas;
	public static int resDefLineasRed = R.raw.deflineasred;
	public static int resLineas = R.raw.lineas;
	public static int resBusR = R.drawable.busr;
	public static int resFavButton = R.drawable.favorito_button;
	public static int resRouteButton = R.drawable.route;
	public static int resSeparador = R.drawable.lineagrad;
	public static int resMapsIcon = R.drawable.googlemapsicon;
	public static double TestLongitud = -6.9703;   //Longitud inicial cuando no somos capaces de obtener la posición por GPS
	public static final double TestLatitud = 38.878458; //Latitud inicial cuando no somos capaces de obtener la posición por GPS
	public static boolean showLinecode=false;    //define si se muestra en las lineas el código o su descripción
	
	public static String IdAdmob = "ca-app-pub-0000000000000000/0000000000";  //Id del sistema publicitario admob
	public static String IdAnalytics = "UA-00000000-0";  //Id del sistema de analiticas Google Analytics
}
