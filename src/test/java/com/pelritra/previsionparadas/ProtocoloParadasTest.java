/*
 * Plays the server's side of ProtocoloParadas on a loopback socket and checks both the bytes sent
 * and the Handler messages. The client connects and writes one byte of value 1, then posts arg1 1.
 * Each stop it is asked for goes out as a 6-byte field, and arg1 2 is posted each time answers are
 * applied. The test drives these steps in order, waiting on each message before the next write.
 */
package com.pelritra.previsionparadas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Vector;

/** ProtocoloParadas against a peer that this test scripts in place of the server. */
@RunWith(RobolectricTestRunner.class)
public class ProtocoloParadasTest {

    /**
     * One 14-byte answer record: stop code in bytes 0 to 5, line code in 6 to 11, both
     * zero-padded, then minutes as a little-endian short. E.g. ("101", "1", 5) gives
     * '1','0','1',0,0,0,'1',0,0,0,0,0,5,0.
     */
    static byte[] registro(String parada, String linea, int minutos) {
        ByteBuffer b = ByteBuffer.allocate(14).order(ByteOrder.LITTLE_ENDIAN);
        b.put(parada.getBytes()).position(6);
        b.put(linea.getBytes()).position(12);
        return b.putShort((short) minutos).array();
    }

    @Test
    public void aStopNotAskedForIsDroppedAndARepeatedLineReplacesItsTime() throws Exception {
        try (ServerSocket servidor = new ServerSocket(6761, 50, InetAddress.getLoopbackAddress())) {
            ListaPrediccionesParadas lista = new ListaPrediccionesParadas();
            PrediccionParada parada = new PrediccionParada();
            parada.Codigo = "101";
            lista.add(parada);
            Vector<Integer> avisos = new Vector<Integer>();
            Handler handler = new Handler(Looper.getMainLooper()) {
                public void handleMessage(Message msg) {
                    avisos.add(msg.arg1);
                }
            };
            ProtocoloParadas protocolo = new ProtocoloParadas(
                    Robolectric.buildActivity(Activity.class).setup().get(), lista, handler);
            protocolo.start();

            Socket cliente = servidor.accept();
            DataInputStream entrada = new DataInputStream(cliente.getInputStream());
            // The single byte 1 arrives first, and askParadas is called only after the handler has
            // seen arg1 1.
            assertEquals(1, entrada.read());
            Entorno.espera(() -> avisos.contains(1));
            protocolo.askParadas();
            byte[] pedida = new byte[6];
            entrada.readFully(pedida);
            // Stop code "101" is sent zero-padded to 6 bytes, the same field width as in answer
            // records.
            assertArrayEquals(new byte[] {'1', '0', '1', 0, 0, 0}, pedida);

            OutputStream salida = cliente.getOutputStream();
            ByteBuffer respuesta = ByteBuffer.allocate(42);
            // 42 bytes are three records. The first 20 bytes hold record one whole plus 6 bytes of
            // record two.
            respuesta.put(registro("101", "1", 5)).put(registro("999", "1", 3)).put(registro("101", "1", 7));
            // The second record is cut by the first read and completed by the next one.
            salida.write(respuesta.array(), 0, 20);
            Entorno.espera(() -> avisos.contains(2));
            salida.write(respuesta.array(), 20, 22);
            // Waits for a second arg1 2 later in the list than the first, so the remaining 22
            // bytes have been applied.
            Entorno.espera(() -> avisos.lastIndexOf(2) > avisos.indexOf(2));

            assertEquals(1, parada.Prediccion.size());
            assertEquals("1", parada.Prediccion.get(0).Linea);
            long espera = parada.Prediccion.get(0).Estimacion.getTimeInMillis() - System.currentTimeMillis();
            assertEquals(7, Math.round(espera / 60000.0));
            cliente.close();
        }
    }
}
