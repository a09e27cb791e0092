package com.pelritra.utiles;

/**
 * Paso de coordenadas UTM a latitud y longitud sobre el elipsoide WGS84.
 */
public class Conversion {
	private static final double a = 6378137;
	private static final double f = 1 / 298.257223563;
	private static final double k0 = 0.9996;

	/**
	 * UTM is "zone band easting northing", e.g. "29 T 670000.0 4305000.0". Returns {latitude,
	 * longitude} in degrees; bands before N are in the southern hemisphere.
	 */
	public static double[] utm2LatLon(String UTM) {
		String partes[] = UTM.trim().split("\\s+");
		int zona = Integer.parseInt(partes[0]);
		char banda = Character.toUpperCase(partes[1].charAt(0));
		double x = Double.parseDouble(partes[2]) - 500000;
		double y = Double.parseDouble(partes[3]);
		if (banda < 'N') y = y - 10000000;

		double e2 = f * (2 - f);
		double ep2 = e2 / (1 - e2);
		double e1 = (1 - Math.sqrt(1 - e2)) / (1 + Math.sqrt(1 - e2));
		double mu = y / k0 / (a * (1 - e2 / 4 - 3 * e2 * e2 / 64 - 5 * e2 * e2 * e2 / 256));
		// Latitud del pie de la perpendicular al meridiano central
		double phi1 = mu + (3 * e1 / 2 - 27 * Math.pow(e1, 3) / 32) * Math.sin(2 * mu)
				+ (21 * e1 * e1 / 16 - 55 * Math.pow(e1, 4) / 32) * Math.sin(4 * mu)
				+ (151 * Math.pow(e1, 3) / 96) * Math.sin(6 * mu)
				+ (1097 * Math.pow(e1, 4) / 512) * Math.sin(8 * mu);
		double sin1 = Math.sin(phi1);
		double c1 = ep2 * Math.cos(phi1) * Math.cos(phi1);
		double t1 = Math.tan(phi1) * Math.tan(phi1);
		double n1 = a / Math.sqrt(1 - e2 * sin1 * sin1);
		double r1 = a * (1 - e2) / Math.pow(1 - e2 * sin1 * sin1, 1.5);
		double d = x / (n1 * k0);

		double lat = phi1 - (n1 * Math.tan(phi1) / r1) * (d * d / 2
				- (5 + 3 * t1 + 10 * c1 - 4 * c1 * c1 - 9 * ep2) * Math.pow(d, 4) / 24
				+ (61 + 90 * t1 + 298 * c1 + 45 * t1 * t1 - 252 * ep2 - 3 * c1 * c1) * Math.pow(d, 6) / 720);
		double lon = (d - (1 + 2 * t1 + c1) * Math.pow(d, 3) / 6
				+ (5 - 2 * c1 + 28 * t1 - 3 * c1 * c1 + 8 * ep2 + 24 * t1 * t1) * Math.pow(d, 5) / 120)
				/ Math.cos(phi1);
		return new double[] { Math.toDegrees(lat), zona * 6 - 183 + Math.toDegrees(lon) };
	}
}
