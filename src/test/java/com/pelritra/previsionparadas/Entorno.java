package com.pelritra.previsionparadas;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;
import android.os.Looper;

import com.pelritra.paradasbadajoz.ParadasBadajoz;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import servidorparadas.ServidorParadas;

/** What a device and the prediction server give the app, for the tests and the Lanzador. */
public class Entorno {
    static ServidorParadas servidor;

    public static void arrancaServidor() throws IOException {
        servidor = new ServidorParadas(new File("src/main/res/raw/deflineas"));
        servidor.start();
    }

    public static void paraServidor() throws IOException {
        servidor.cierra();
    }

    /** The app installed as on a device, signed with a release certificate, ready to start. */
    public static ActivityController<ParadasBadajoz> instala() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.pelritra.paradasbadajoz").signatures =
                new Signature[] {new Signature("30820122300d06092a864886f70d01010105000382010f00")};
        return Robolectric.buildActivity(ParadasBadajoz.class);
    }

    /** Starts the app and waits until every stop it asked for has its times on screen. */
    public static ActivityController<ParadasBadajoz> arranca() throws InterruptedException {
        ActivityController<ParadasBadajoz> controller = instala().setup();
        esperaPrevisiones(controller.get());
        return controller;
    }

    public static void esperaPrevisiones(PrevisionParadas activity) throws InterruptedException {
        espera(() -> activity.ListaParadas.size() > 0
                && activity.ListaParadas.stream().allMatch(p -> p.Prediccion.size() > 0));
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until hecho holds, for ten seconds at most. */
    public static void espera(BooleanSupplier hecho) throws InterruptedException {
        for (int i = 0; i < 200 && !hecho.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(hecho.getAsBoolean());
    }
}
