/*
 * Checks how stops and lines are read. DbRedAutosHelper creates a database from the raw files on
 * first use and fills Paradas and Lineas from it. Paradas and Lineas also parse fixed-length
 * little-endian records straight from a stream. Stops are read before lines because route points
 * link to the Parada objects by code.
 */
package com.pelritra.utiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DbRedAutosHelperTest {

    @Test
    public void firstOpenBuildsTheDatabaseFromTheRawFiles() {
        Context context = RuntimeEnvironment.getApplication();
        DbRedAutosHelper helper = new DbRedAutosHelper(context);
        Paradas paradas = new Paradas();
        helper.readParadas(paradas);
        // Reading the stops creates redautos.db in the application's database directory.
        assertTrue(context.getDatabasePath("redautos.db").exists());

        assertEquals(28, paradas.items.size());
        for (Parada parada : paradas.items)
            assertTrue(parada.Lat > 38.85 && parada.Lat < 38.90 && parada.Lon > -7.02 && parada.Lon < -6.94);
        Parada espana = paradas.getParada("101");
        assertEquals("Plaza de España", espana.Nombre);
        assertEquals(38.87865, espana.location.getLatitude(), 1e-4);
        assertEquals(-6.97065, espana.location.getLongitude(), 1e-4);

        Lineas lineas = new Lineas(paradas);
        helper.readLineas(lineas, paradas);
        assertEquals(4, lineas.items.size());
        Linea linea = lineas.getLinea("4");
        assertEquals("Las Vaguadas-Guadiana", linea.Nombre);
        List<String> paradasEnRuta = new ArrayList<String>();
        for (int i = 0; i < linea.Puntos.size(); i++) {
            PuntosLinea punto = linea.Puntos.get(i);
            // Route points come in strictly increasing Long. A point with a stop carries that
            // stop's coordinates as microdegree integers, within 1e-5 degrees.
            if (i > 0) assertTrue(punto.Long > linea.Puntos.get(i - 1).Long);
            if (punto.parada != null) {
                paradasEnRuta.add(punto.parada.Codigo);
                assertEquals(punto.parada.Lat, punto.getLatitudeE6() / 1E6, 1e-5);
                assertEquals(punto.parada.Lon, punto.getLongitudeE6() / 1E6, 1e-5);
            }
        }
        assertEquals(Arrays.asList("125", "108", "107", "110", "113", "114", "127"), paradasEnRuta);
        assertNull(linea.Puntos.get(1).parada);
        // assertSame shows that route points hold the same Parada objects as paradas, not copies.
        assertSame(paradas.getParada("107"), lineas.getLinea("1").Puntos.get(16).parada);
    }

    static ByteBuffer registro(int longitud) {
        // Zero-filled, so text fields shorter than their slot end in zero bytes.
        return ByteBuffer.allocate(longitud).order(ByteOrder.LITTLE_ENDIAN);
    }

    static ByteBuffer punto(String linea, String parada) {
        // A 42-byte route point: line code in bytes 0 to 9, stop code in 10 to 15, then two
        // little-endian ints.
        ByteBuffer b = registro(42);
        b.put(linea.getBytes()).position(10);
        b.put(parada.getBytes()).position(16);
        return b.putInt(6183).putInt(10539);
    }

    @Test
    public void aRoutePointWithAnEmptyOrUnknownStopCodeGetsNoStop() throws Exception {
        // One 53-byte stop record: the code at byte 0 and two ints from byte 41.
        ByteBuffer parada = registro(53);
        parada.put("101".getBytes()).position(41);
        parada.putInt(6183).putInt(10539);
        Paradas paradas = new Paradas(new ByteArrayInputStream(parada.array()));
        // One 56-byte line record: an int 1, then the code "1".
        ByteBuffer linea = registro(56).putInt(1);
        linea.put("1".getBytes());
        Lineas lineas = new Lineas(new ByteArrayInputStream(linea.array()), paradas);

        ByteBuffer puntos = registro(4 * 42);
        for (ByteBuffer b : Arrays.asList(punto("1", "101"), punto("1", ""), punto("1", "999"), punto("9", "101")))
            puntos.put(b.array());
        lineas.loadLineas(new ByteArrayInputStream(puntos.array()));

        List<PuntosLinea> ruta = lineas.getLinea("1").Puntos;
        assertEquals(3, ruta.size());
        assertSame(paradas.getParada("101"), ruta.get(0).parada);
        assertNull(ruta.get(1).parada);
        assertNull(ruta.get(2).parada);
    }

    /** A raw file less its last cut bytes, handed out at most five bytes a read, as a stream may. */
    static InputStream aTrozos(String fichero, int cut) throws Exception {
        byte[] datos = Files.readAllBytes(Paths.get("src/main/res/raw", fichero));
        // The buffer stops cut bytes short of the end, so the final record is incomplete.
        // Returning at most five bytes per read makes the readers loop until each record is whole.
        return new ByteArrayInputStream(datos, 0, datos.length - cut) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 5));
            }
        };
    }

    @Test
    public void shortReadsReadTheRecordsWholeAndARecordCutAtTheEndIsDropped() throws Exception {
        // Cutting 10 bytes leaves 27 of the 28 stops, the last whole one being 127. Fields still
        // come out right although no read returned more than five bytes.
        Paradas paradas = new Paradas(aTrozos("paradas", 10));
        assertEquals(27, paradas.items.size());
        assertEquals("127", paradas.items.lastElement().Codigo);
        Parada espana = paradas.getParada("101");
        assertEquals("Plaza de España", espana.Nombre);
        assertEquals(38.87865, espana.Lat, 1e-4);
        assertEquals(-6.97065, espana.Lon, 1e-4);

        Lineas lineas = new Lineas(aTrozos("lineas", 0), paradas);
        assertEquals(4, lineas.items.size());
        assertEquals("Las Vaguadas-Guadiana", lineas.getLinea("4").Nombre);
        lineas.loadLineas(aTrozos("deflineas", 10));
        assertSame(paradas.getParada("107"), lineas.getLinea("1").Puntos.get(16).parada);
        assertEquals(12, lineas.getLinea("4").Puntos.size());
    }
}
