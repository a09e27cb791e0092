/*
 * Starts the prediction server through Entorno and launches the app. Entorno.arranca returns only
 * once every requested stop has its times. Each of the four tabs is then printed under its label.
 * The map tab is printed from the stop overlay's items, one line per marker. The other tabs'
 * content views go through imprime, which walks the view tree from specific view types to generic
 * groups. The server is closed at the end.
 */
package com.pelritra.previsionparadas;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The run command (see README): starts the prediction stand-in and ParadasBadajoz under
 * Robolectric, and prints what each of its four tabs shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Lanzador {

    @Test
    public void lanza() throws Exception {
        Entorno.arrancaServidor();
        PrevisionParadas app = Entorno.arranca().get();
        for (int i = 1; i <= 4; i++) {
            TabHost.TabSpec tab = shadowOf(app.tabHost).getSpecByTag("miTab" + i);
            System.out.println("== " + shadowOf(tab).getIndicatorLabel() + " ==");
            // Tab 2 is the map, whose markers live in capaParadas rather than in views. The
            // snippet is trimmed and its newlines become ", ", so a two-line snippet prints on one
            // line after the stop's title.
            if (i == 2) {
                for (int j = 0; j < app.capaParadas.size(); j++) {
                    OverlayItem marca = app.capaParadas.createItem(j);
                    System.out.println(marca.getTitle() + ": " + marca.getSnippet().trim().replace("\n", ", "));
                }
            } else {
                imprime(shadowOf(tab).getContentView());
            }
        }
        Entorno.paraServidor();
    }

    static void imprime(View vista) {
        // Spinner is tested first because it is itself a ViewGroup; tested later, its children
        // would be walked instead of its items being listed.
        if (vista instanceof Spinner) {
            StringBuilder lineas = new StringBuilder("Linea:");
            for (int i = 0; i < ((Spinner) vista).getCount(); i++)
                lineas.append(i == 0 ? " " : " | ").append(((Spinner) vista).getItemAtPosition(i));
            System.out.println(lineas);
        } else if (vista instanceof ProgressBar) {
            System.out.println("(cargando)");
        } else if (vista instanceof TextView) {
            System.out.println(((TextView) vista).getText());
        } else if (vista instanceof LinearLayout && ((LinearLayout) vista).getChildAt(0) instanceof TextView) {
            StringBuilder fila = new StringBuilder();
            for (int i = 0; i < ((LinearLayout) vista).getChildCount(); i++) {
                View celda = ((LinearLayout) vista).getChildAt(i);
                if (celda instanceof CheckBox) fila.append(((CheckBox) celda).isChecked() ? "[*]" : "[ ]");
                else fila.append(" ").append(((TextView) celda).getText());
            }
            // Collapses two or more spaces after a non-space character into one, e.g. " 101 Plaza
            // 12:30" becomes " 101 Plaza 12:30". Leading spaces stay, since no non-space precedes
            // them.
            System.out.println(fila.toString().replaceAll("(\\S)  +", "$1 "));
        } else if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++)
                imprime(((ViewGroup) vista).getChildAt(i));
        }
    }
}
