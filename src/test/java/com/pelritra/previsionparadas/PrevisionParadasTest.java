/*
 * Drives the running app through ParadasBadajoz against one prediction server shared by the class.
 * It checks each job that follows an answer: the nearest-stops list, the minute refresh,
 * favourites kept on file, a chosen line's route and map path, marker taps, the navigation offer,
 * and reconnecting after stop and restart. Each test begins with Entorno.arranca, which returns
 * once every requested stop holds at least one prediction. The helpers reach views by position,
 * relying on each stop block holding a header row (star, name, distance), then rows for the lines.
 */
package com.pelritra.previsionparadas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.pelritra.paradasbadajoz.ParadasBadajoz;
import com.pelritra.utiles.Linea;
import com.pelritra.utiles.Parada;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.time.Duration;
import java.util.Arrays;

/** The jobs that run once the prediction stand-in answers, each through ParadasBadajoz. */
@RunWith(RobolectricTestRunner.class)
public class PrevisionParadasTest {
    /**
     * A time cell as the rows show it: a leading space, then two digits, a colon and two digits,
     * e.g. " 12:30".
     */
    static final String HORA = " \\d\\d:\\d\\d";

    /**
     * Started once before the first test and closed after the last, so every test talks to the
     * same server.
     */
    @BeforeClass
    public static void arrancaServidor() throws Exception {
        Entorno.arrancaServidor();
    }

    @AfterClass
    public static void paraServidor() throws Exception {
        Entorno.paraServidor();
    }

    static String texto(LinearLayout fila, int i) {
        return ((TextView) fila.getChildAt(i)).getText().toString();
    }

    /** The header row of the i-th stop block: star, name, distance. */
    static LinearLayout cabecera(LinearLayout lista, int i) {
        // Each child of a list layout is one stop's block, and child 0 of a block is its header
        // row.
        return (LinearLayout) ((LinearLayout) lista.getChildAt(i)).getChildAt(0);
    }

    /** Chooses position i of the Lineas selector, as the Spinner reports a choice. */
    static void eligeLinea(PrevisionParadas activity, int i) {
        // The selector is child 1 of the Lineas tab's layout. Calling its listener runs the same
        // code a user's choice would, without a laid-out Spinner. Position 0 is "Ninguna", and
        // positions 1 to 4 are the lines.
        Spinner selector = (Spinner) activity.myLineasLayout.getChildAt(1);
        selector.getOnItemSelectedListener().onItemSelected(selector, null, i, i);
    }

    @Test
    public void listsTheTwentyNearestStopsWithTheirTimesAndFillsTheSelector() throws Exception {
        PrevisionParadas activity = Entorno.arranca().get();

        // Twenty blocks, nearest first. The main list's name cell carries the code and a trailing
        // space. A near stop's distance is in metres, e.g. "240m", while block 19 is far enough to
        // show one decimal in Km, e.g. "1.2Km".
        assertEquals(20, activity.ll.getChildCount());
        LinearLayout primera = (LinearLayout) activity.ll.getChildAt(0);
        assertEquals("101 Plaza de España ", texto(cabecera(activity.ll, 0), 1));
        assertTrue(texto(cabecera(activity.ll, 0), 2).matches("\\d{2,3}m"));
        // Lines 1, 2 and 3 stop there, each on a row with its time, then the separator.
        assertEquals(5, primera.getChildCount());
        // Line names in the main list are indented with six spaces.
        assertEquals("      San Roque-Valdepasillas", texto((LinearLayout) primera.getChildAt(1), 0));
        assertTrue(texto((LinearLayout) primera.getChildAt(1), 1).matches(HORA));
        assertTrue(texto(cabecera(activity.ll, 19), 2).matches("\\d\\.\\dKm"));
        // On a phone's screen the stop list gets the height under the banner.
        activity.myMainLayout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // Laid out as 480 by 800 pixels. The banner's 50 dp is rounded to pixels at the screen
        // density and taken from the height, e.g. at density 1.5 the list gets 800 - 75 = 725.
        activity.myMainLayout.layout(0, 0, 480, 800);
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals(800 - Math.round(50 * density), activity.myLista.getHeight());

        // Five entries: "Ninguna", then one per line as its number and name.
        assertEquals(5, activity.adapterSelectorLinea.getCount());
        assertEquals("Ninguna", activity.adapterSelectorLinea.getItem(0));
        assertEquals("3 Universidad-Sta. Marina", activity.adapterSelectorLinea.getItem(3));
    }

    @Test
    public void asksAgainEveryMinute() throws Exception {
        PrevisionParadas activity = Entorno.arranca().get();
        View antes = activity.ll.getChildAt(0);
        // Clearing every stop's predictions makes esperaPrevisiones wait for a new answer. Idling
        // the looper one minute runs the request scheduled for then.
        for (PrediccionParada parada : activity.ListaParadas) parada.Prediccion.clear();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));

        Entorno.esperaPrevisiones(activity);
        // A different view at index 0 shows the list was rebuilt, not edited in place.
        assertNotSame(antes, activity.ll.getChildAt(0));
        assertTrue(texto((LinearLayout) ((LinearLayout) activity.ll.getChildAt(0)).getChildAt(1), 1).matches(HORA));
    }

    @Test
    public void favouritesAreMarkedListedSavedAndAskedForAtTheNextStart() throws Exception {
        ActivityController<ParadasBadajoz> controller = Entorno.arranca();
        PrevisionParadas activity = controller.get();
        // Child 0 of the header row is the star CheckBox.
        CheckBox estrella = (CheckBox) cabecera(activity.ll, 0).getChildAt(0);

        // Ticking adds the code to paradasFavoritas and a block with times to llf, whose name cell
        // has no code. Unticking removes both, leaving llf empty.
        estrella.performClick();
        assertEquals(Arrays.asList("101"), activity.paradasFavoritas);
        assertEquals("Plaza de España", texto(cabecera(activity.llf, 0), 1));
        assertTrue(texto((LinearLayout) ((LinearLayout) activity.llf.getChildAt(0)).getChildAt(1), 1).matches(HORA));
        estrella.performClick();
        assertTrue(activity.paradasFavoritas.isEmpty());
        assertEquals(0, activity.llf.getChildCount());

        // Hospital Universitario, far from here, starred on line 3's list.
        eligeLinea(activity, 3);
        Entorno.esperaPrevisiones(activity);
        assertEquals("Hospital Universitario", texto(cabecera(activity.llp, 0), 1));
        ((CheckBox) cabecera(activity.llp, 0).getChildAt(0)).performClick();
        // A favourite kept from stops that the data no longer holds.
        activity.paradasFavoritas.add("999");
        // Pausing and stopping writes paradasFavoritas to the file Favoritas as one serialized
        // list, in the order added. Stop 101 was removed, 112 starred, and 999 appended, so 112
        // and 999 remain.
        controller.pause().stop();
        ObjectInputStream guardadas = new ObjectInputStream(new FileInputStream(
                new File(activity.getFilesDir(), "Favoritas")));
        assertEquals(Arrays.asList("112", "999"), guardadas.readObject());

        // A second activity reads the file on start. Stop 112 is not among the twenty nearest, so
        // it follows them at index 20 of ListaParadas, and its favourites header has the star
        // ticked.
        PrevisionParadas otra = Entorno.instala().setup().get();
        // The nearest 20 and 112 get their rows; 999 none.
        Entorno.espera(() -> otra.ll.getChildCount() == 21);
        assertEquals(Arrays.asList("112", "999"), otra.paradasFavoritas);
        assertEquals("112", otra.ListaParadas.get(20).Codigo);
        assertEquals("Hospital Universitario", texto(cabecera(otra.llf, 0), 1));
        assertTrue(((CheckBox) cabecera(otra.llf, 0).getChildAt(0)).isChecked());
    }

    /** Records the paths drawn on it. */
    static class Lienzo extends Canvas {
        /**
         * Keeps only the last path drawn; null means drawPath was never called.
         */
        Path path;

        @Override
        public void drawPath(Path path, Paint paint) {
            this.path = path;
        }
    }

    @Test
    public void aLineListsItsStopsInRouteOrderAndIsDrawnOnTheMap() throws Exception {
        PrevisionParadas activity = Entorno.arranca().get();

        eligeLinea(activity, 3);
        Entorno.esperaPrevisiones(activity);
        String[] ruta = {"Hospital Universitario", "Universidad", "Estación de Ferrocarril", "Puente Real",
                "Puerta de Palmas", "Paseo de San Francisco", "Plaza de España", "Avenida de Huelva",
                "Plaza de Toros", "Santa Marina", "María Auxiliadora", "Ciudad Jardín"};
        assertEquals(ruta.length, activity.llp.getChildCount());
        for (int i = 0; i < ruta.length; i++) assertEquals(ruta[i], texto(cabecera(activity.llp, i), 1));
        assertTrue(texto(cabecera(activity.llp, 0), 2).matches("\\d\\.\\dKm"));
        // Puerta de Palmas: lines 2 and 3, line 3 highlighted.
        LinearLayout palmas = (LinearLayout) activity.llp.getChildAt(4);
        LinearLayout linea3 = (LinearLayout) palmas.getChildAt(2);
        assertEquals("    Universidad-Sta. Marina", texto(linea3, 0));
        assertEquals(Color.MAGENTA, ((TextView) linea3.getChildAt(0)).getCurrentTextColor());
        assertEquals(Color.CYAN, ((TextView) linea3.getChildAt(1)).getCurrentTextColor());
        assertTrue(texto(linea3, 1).matches(HORA));
        assertFalse(Color.MAGENTA == ((TextView) ((LinearLayout) palmas.getChildAt(1)).getChildAt(0)).getCurrentTextColor());

        Linea linea = activity.lineas.items.get(2);
        Lienzo lienzo = new Lienzo();
        activity.mapView.draw(lienzo);
        RectF dibujado = new RectF();
        // The drawn path's exact bounds must equal the box around every route point projected to
        // pixels. The first point seeds a zero-size RectF, and union grows it with each point.
        lienzo.path.computeBounds(dibujado, true);
        RectF puntos = null;
        for (GeoPoint punto : linea.Puntos) {
            Point pixel = activity.mapView.getProjection().toPixels(punto, null);
            if (puntos == null) puntos = new RectF(pixel.x, pixel.y, pixel.x, pixel.y);
            puntos.union(pixel.x, pixel.y);
        }
        assertEquals(puntos, dibujado);

        // Position 0 removes the line, so drawing the map calls drawPath no more and lienzo.path
        // stays null.
        eligeLinea(activity, 0);
        lienzo = new Lienzo();
        activity.mapView.draw(lienzo);
        assertNull(lienzo.path);
        // With no line, the nearest stops are asked for again.
        Entorno.esperaPrevisiones(activity);
        assertEquals(20, activity.ll.getChildCount());
    }

    @Test
    public void tappingAStopMarkerShowsItsLinesAndTimes() throws Exception {
        PrevisionParadas activity = Entorno.arranca().get();
        // The overlay is registered on the map and holds one marker per listed stop, twenty.
        assertTrue(activity.mapOverlays.contains(activity.capaParadas));
        assertEquals(20, activity.capaParadas.size());

        Parada parada = activity.paradas.getParada("113");
        // GeoPoint takes microdegrees, so the cast of degrees times 1E6 truncates, e.g. 38.8785
        // becomes 38878500. The touch lands 5 pixels above the point, inside the marker image
        // anchored by its bottom centre.
        Point marca = activity.mapView.getProjection().toPixels(new GeoPoint(
                (int) (parada.location.getLatitude() * 1E6), (int) (parada.location.getLongitude() * 1E6)), null);
        activity.mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, marca.x, marca.y - 5, 0));
        activity.mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, marca.x, marca.y - 5, 0));

        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Parada Puente Real", shadowOf(dialogo).getTitle());
        assertTrue(shadowOf(dialogo).getMessage().toString().matches("3 \\d\\d:\\d\\d\\s+4 \\d\\d:\\d\\d\\s*"));
    }

    @Test
    public void tappingAStopOffersToWalkThereOnlyWithGoogleMaps() throws Exception {
        PrevisionParadas activity = Entorno.arranca().get();
        // Without com.google.android.apps.maps installed, tapping a row opens no dialog. Once that
        // package is installed, the tap asks first.
        View fila = activity.ll.getChildAt(0);
        fila.performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        shadowOf(activity.getPackageManager()).installPackage(maps);
        fila.performClick();
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("\u00bfNavegar a parada?", shadowOf(dialogo).getMessage());
        dialogo.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling the looper runs anything the click posted before checking which activity was
        // started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        fila.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button starts ACTION_VIEW on a google.navigation URI with stop 101's Lat
        // and Lon and mode=w, the walking mode.
        Intent navegar = shadowOf(activity).getNextStartedActivity();
        Parada parada = activity.paradas.getParada("101");
        assertEquals(Intent.ACTION_VIEW, navegar.getAction());
        assertEquals("google.navigation:ll=" + parada.Lat + "," + parada.Lon + "&mode=w", navegar.getDataString());
    }

    static ProtocoloParadas protocolo(PrevisionParadas activity) {
        // Scans every thread for a live ProtocoloParadas whose parent is this activity. A thread
        // that has ended is skipped, and null means none is running.
        for (Thread hilo : Thread.getAllStackTraces().keySet())
            if (hilo instanceof ProtocoloParadas && ((ProtocoloParadas) hilo).parent == activity && hilo.isAlive())
                return (ProtocoloParadas) hilo;
        return null;
    }

    @Test
    public void stoppingClosesSavesAndEndsTheProtocolAndAStartConnectsAgain() throws Exception {
        // Stopping must end the protocol thread, close its socket and save Favoritas. After a
        // restart, cleared predictions force answers from a new thread. The selector's count stays
        // 5, so reading the lines again does not add to the old entries.
        ActivityController<ParadasBadajoz> controller = Entorno.arranca();
        PrevisionParadas activity = controller.get();
        ((CheckBox) cabecera(activity.ll, 0).getChildAt(0)).performClick();
        eligeLinea(activity, 3);
        Entorno.esperaPrevisiones(activity);
        ProtocoloParadas primero = protocolo(activity);
        assertNotNull(primero);

        controller.pause().stop();
        // join waits at most five seconds, so isAlive being false shows the thread ended within
        // that time.
        primero.join(5000);
        assertFalse(primero.isAlive());
        assertTrue(primero.mySocket.isClosed());
        assertTrue(new File(activity.getFilesDir(), "Favoritas").exists());

        for (PrediccionParada parada : activity.ListaParadas) parada.Prediccion.clear();
        controller.restart().resume();
        Entorno.esperaPrevisiones(activity);
        assertNotSame(primero, protocolo(activity));
        assertEquals(5, activity.adapterSelectorLinea.getCount());
        // The chosen line's stops keep their times with the lines read anew.
        View fila = ((LinearLayout) activity.llp.getChildAt(0)).getChildAt(1);
        assertTrue(fila instanceof LinearLayout && texto((LinearLayout) fila, 1).matches(HORA));
    }
}
