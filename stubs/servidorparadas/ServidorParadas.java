package servidorparadas;

import com.pelritra.utiles.LitteEndian;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the prediction server that ProtocoloParadas asks (paradas.example:6761), which
 * can't be had here. It listens on this machine's loopback; a hosts file (stubs/hosts) points
 * paradas.example at it. The times are computed from the app's own deflineas: on every line a
 * bus leaves the head every FRECUENCIA minutes and runs at VELOCIDAD metres a minute, so a stop
 * Long metres along the route is passed Long / VELOCIDAD minutes after each departure.
 */
public class ServidorParadas extends Thread {
	static final int PUERTO = 6761;
	static final int FRECUENCIA = 12;
	static final float VELOCIDAD = 250;

	/** For each stop code, the distance along the route of every line that stops there. */
	private final Map<String, Map<String, Float>> paradas = new LinkedHashMap<String, Map<String, Float>>();
	private final ServerSocket servidor;

	public ServidorParadas(File deflineas) throws IOException {
		byte[] datos = Files.readAllBytes(deflineas.toPath());
		for (int wp = 0; wp + 42 <= datos.length; wp += 42) {
			String parada = LitteEndian.getString(datos, wp + 10, 6);
			if (parada.equals("")) continue;
			if (!paradas.containsKey(parada)) paradas.put(parada, new LinkedHashMap<String, Float>());
			String linea = LitteEndian.getString(datos, wp, 6);
			if (!paradas.get(parada).containsKey(linea))
				paradas.get(parada).put(linea, Float.intBitsToFloat(LitteEndian.getint(datos, wp + 24)));
		}
		servidor = new ServerSocket(PUERTO, 50, InetAddress.getLoopbackAddress());
		setDaemon(true);
	}

	@Override
	public void run() {
		try {
			while (true) {
				final Socket cliente = servidor.accept();
				Thread sesion = new Thread() {
					public void run() {
						atiende(cliente);
					}
				};
				sesion.setDaemon(true);
				sesion.start();
			}
		} catch (IOException e) {
			// closed by cierra()
		}
	}

	public void cierra() throws IOException {
		servidor.close();
	}

	/** The opening byte 1, then one 6-byte stop code after another until the client closes. */
	private void atiende(Socket cliente) {
		try {
			DataInputStream in = new DataInputStream(cliente.getInputStream());
			OutputStream out = cliente.getOutputStream();
			if (in.read() != 1) return;
			byte[] codigo = new byte[6];
			while (true) {
				in.readFully(codigo);
				byte[] respuesta = respuesta(LitteEndian.getString(codigo, 0, 6));
				if (respuesta.length > 0) out.write(respuesta);
			}
		} catch (IOException e) {
			// the client has gone
		} finally {
			try {
				cliente.close();
			} catch (IOException e) {
			}
		}
	}

	/** One 14-byte record (stop 6, line 6, minutes 2, little-endian) per line that stops there. */
	byte[] respuesta(String parada) {
		Map<String, Float> lineas = paradas.get(parada);
		if (lineas == null) return new byte[0];
		byte[] buff = new byte[14 * lineas.size()];
		double ahora = System.currentTimeMillis() / 60000.0;
		int wp = 0;
		for (Map.Entry<String, Float> linea : lineas.entrySet()) {
			double espera = (linea.getValue() / VELOCIDAD - ahora) % FRECUENCIA;
			int minutos = (int) Math.round(espera < 0 ? espera + FRECUENCIA : espera);
			copia(parada, buff, wp);
			copia(linea.getKey(), buff, wp + 6);
			buff[wp + 12] = (byte) minutos;
			buff[wp + 13] = (byte) (minutos >> 8);
			wp += 14;
		}
		return buff;
	}

	private static void copia(String texto, byte[] buff, int offset) {
		for (int i = 0; i < texto.length() && i < 6; i++)
			buff[offset + i] = (byte) texto.charAt(i);
	}
}
