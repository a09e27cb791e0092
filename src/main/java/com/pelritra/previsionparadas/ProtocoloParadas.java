/*
 * Background thread that opens the prediction server connection and loads stops and lines from the
 * local database. It then parses 14-byte records from the stream and files each one as a line
 * arrival under the matching stop in the caller's list. The Handler gets arg1 1 after the opening
 * byte is sent and arg1 2 after each batch. askParadas writes to the socket that run opens, so it
 * works only after run has connected.
 */
package com.pelritra.previsionparadas;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelritra.utiles.DbRedAutosHelper;
import com.pelritra.utiles.Lineas;
import com.pelritra.utiles.LitteEndian;
import com.pelritra.utiles.Paradas;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Vector;

////////////////////////////////////////////////////////
//Hilo que maneja el protocolo de comunicaciones para
//obtener las predicciones de las paradas
///////////////////////////////////////////////////////

public class ProtocoloParadas extends Thread {
	Activity parent;
	Socket mySocket;
	Handler mHandler;
	private Paradas paradas;
	private Lineas lineas;

	public ProtocoloParadas(Activity vista,
			Vector<PrediccionParada> listaParadas, Handler hdlr) {
		super();
		parent = vista;
		mParadas = listaParadas;
		mHandler = hdlr;
	}

	@Override
	public void run() {
		InputStream iStream;
		byte[] iBuff;
		byte[] oBuff;
		PrediccionParada par;
		int reading;
		String linea;
		int tiempo;
		int wp;
		int resto = 0;
		try {
			mySocket = new Socket("paradas.example", 6761);
			try {
				// A missing resource is only logged and the connection carries on, so paradas may
				// be partly filled and lineas may stay null.
				DbRedAutosHelper mDbHelper = new DbRedAutosHelper(parent);
				paradas = new Paradas();
				mDbHelper.readParadas(paradas);
				lineas = new Lineas(paradas);
				mDbHelper.readLineas(lineas, paradas);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
			oBuff = new byte[10];
			oBuff[0] = 1;
			mySocket.getOutputStream().write(oBuff, 0, 1);
			Message msg = new Message();
			msg.arg1 = 1;
			mHandler.sendMessage(msg);
			iStream = mySocket.getInputStream();
			iBuff = new byte[5000];
			// Reads at most 200 records' worth of bytes; the loop ends on interruption or when a
			// read returns zero or less, as at end of stream.
			reading = iStream.read(iBuff, 0, 14 * 200);
			wp = 0;
			while ((!this.isInterrupted()) && (reading > 0)) {
				// Adds the bytes kept from the previous pass, so reading counts all valid bytes
				// from the buffer start.
				reading += resto;
				// Cada registro ocupa 14 bytes: parada (6), línea (6) y tiempo (2)
				while (reading - wp >= 14) {
					par = getParada(LitteEndian.getString(iBuff, wp, 6));
					linea = LitteEndian.getString(iBuff, wp + 6, 6);
					tiempo = LitteEndian.getshort(iBuff, wp + 12);
					// Records for stop codes missing from the caller's list are skipped.
					if (par != null)
						addPrediccion(par, linea, tiempo);
					wp = wp + 14;
				}
				msg = new Message();
				msg.arg1 = 2;
				mHandler.sendMessage(msg);
				// A record cut by the read is moved to the front and completed by the next read.
				resto = reading - wp;
				System.arraycopy(iBuff, wp, iBuff, 0, resto);
				// Example: a 30-byte read gives two records and leaves 2 bytes. The next read
				// lands at offset 2, so 26 new bytes make 28, which is two more records.
				reading = iStream.read(iBuff, resto, 14 * 200);
				wp = 0;
			}
		} catch (UnknownHostException e1) {
			Log.v("MisMapas", e1.toString());
		} catch (IOException e1) {
			Log.v("MisMapas", e1.toString());
		}
		try {
			if (mySocket != null) mySocket.close();
		} catch (IOException e1) {
			Log.v("MisMapas", e1.toString());
		}
		Log.v("MisMapas", "Protocolo terminado");
	}

	public void askParadas() {
		for (int i = 0; i < mParadas.size(); i++)
			askParada(mParadas.get(i));
	}

	/**
	 * Appends a prediction for a line not yet listed at this stop; tiempo is minutes from now.
	 */
	private void addPrediccion(PrediccionParada par, String linea, int tiempo) {
		for (int i = 0; i < par.Prediccion.size(); i++)
			if (par.Prediccion.get(i).Linea.equals(linea)) {
				par.Prediccion.get(i).setTiempo(tiempo); // A veces se repite la
															// línea en la
															// misma parada,
															// entonces se
															// sustituye por la
															// más nueva
				return;
			}
		Prediccion pred = new Prediccion(linea);
		pred.setTiempo(tiempo);
		par.Prediccion.add(pred);
	}

	/**
	 * Linear search by exact code; returns null when no stop in the list matches.
	 */
	private PrediccionParada getParada(String codigo) {
		for (int i = 0; i < mParadas.size(); i++)
			if (mParadas.get(i).Codigo.equals(codigo))
				return mParadas.get(i);

		return null;
	}

	/**
	 * Sends the code as six bytes, one per character; bytes past a shorter code stay zero.
	 */
	private void askParada(PrediccionParada prediccionParada) {
		byte[] buff = new byte[50];
		for (int i = 0; i < prediccionParada.Codigo.length(); i++)
			buff[i] = (byte) prediccionParada.Codigo.charAt(i);
		try {
			mySocket.getOutputStream().write(buff, 0, 6);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	Vector<PrediccionParada> mParadas;

	public Paradas getParadas() {
		return paradas;
	}

	public Lineas getLineas() {
		return lineas;
	}

}
