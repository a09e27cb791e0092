/*
 * Starts the app through Entorno.instala and checks what the first launch shows: the launcher
 * component, the four tabs, and the release-signing check. It also checks which location ends up
 * in lastKnownLocation, depending on whether a GPS fix exists. The third test swaps the package
 * signature after setup and clears the kept flag, so isDebugBuild decides again.
 */
package com.pelritra.previsionparadas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.pelritra.paradasbadajoz.ParadasBadajoz;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class ArranqueTest {

    @Test
    public void startShowsFourTabsAndTheNoticeWithoutAFix() {
        PrevisionParadas activity = Entorno.instala().setup().get();
        // The launch intent names ParadasBadajoz, which the tests use as a PrevisionParadas, so
        // ParadasBadajoz extends that activity.
        assertEquals(ParadasBadajoz.class.getName(), activity.getPackageManager()
                .getLaunchIntentForPackage(activity.getPackageName()).getComponent().getClassName());
        ShadowTabHost tabs = shadowOf(activity.tabHost);
        String[] labels = {"Paradas", "Mapa", "Favoritos", "Lineas"};
        for (int i = 0; i < 4; i++) {
            // Tabs are tagged miTab1 to miTab4 in the order of labels, so tag i+1 pairs with
            // labels[i].
            TabHost.TabSpec spec = tabs.getSpecByTag("miTab" + (i + 1));
            assertEquals(labels[i], shadowOf(spec).getIndicatorLabel());
            assertNotNull(shadowOf(spec).getIndicatorIcon());
        }
        assertFalse(activity.isDebugBuild(activity));

        // With no fix from any provider, the stop list's first child is a notice asking to turn
        // location on. The position falls back to 38.878458, -6.9703, the point ConversionTest
        // reaches from UTM.
        assertTrue(((TextView) activity.ll.getChildAt(0)).getText().toString()
                .startsWith("Para usar esta aplicacion debe activar"));
        assertEquals(38.878458, activity.lastKnownLocation.getLatitude(), 1e-9);
        assertEquals(-6.9703, activity.lastKnownLocation.getLongitude(), 1e-9);
    }

    @Test
    public void aGpsFixIsUsedWhenTheNetworkHasNone() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(38.8856);
        fix.setLongitude(-7.0068);
        LocationManager ubicacion = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // A fix is set only for GPS_PROVIDER. The activity keeps that same object, and the list
        // shows a ProgressBar instead of the notice.
        shadowOf(ubicacion).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        PrevisionParadas activity = Entorno.instala().setup().get();
        assertSame(fix, activity.lastKnownLocation);
        assertTrue(activity.ll.getChildAt(0) instanceof ProgressBar);
    }

    @Test
    public void theDebugCertificateChoosesTheDebugMapKey() {
        PrevisionParadas activity = Entorno.instala().setup().get();
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .signatures = new Signature[] {new Signature("030df60e0f00f9")};
        // Cleared so that isDebugBuild reads the new signatures instead of the answer it kept
        // during setup.
        activity._isDebugBuild = null;
        assertTrue(activity.isDebugBuild(activity));
    }
}
