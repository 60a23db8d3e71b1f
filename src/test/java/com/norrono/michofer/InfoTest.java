/*
 * Checks the info screens against the local backend. shown waits until the latest dialog has
 * closed and then reads a text view. The second test takes the backend down and expects the error
 * toasts from Terminos and Contacto, with Contacto also closing itself.
 */
package com.norrono.michofer;

import static com.norrono.michofer.Backstage.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.norrono.michofer.home.Contacto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Rates, terms and contact, each from the server behind its progress dialog. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    private static String shown(Activity screen, int id) {
        // This assumes the latest dialog is the one the screen just opened for its request.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void ratesTermsAndContactComeFromTheServer() throws Exception {
        user("clave1");
        assertTrue(shown(Robolectric.buildActivity(Tarifas.class).setup().get(), R.id.tarifas_text)
                .startsWith("Servicio dentro de la ciudad: $25.000\n"));
        assertTrue(shown(Robolectric.buildActivity(Terminos.class).setup().get(), R.id.terminos_text)
                .startsWith("El conductor recoge al usuario"));

        Contacto contacto = Robolectric.buildActivity(Contacto.class).setup().get();
        // Each call to shown waits again, but once the dialog has closed the later calls return at
        // once.
        assertEquals("facebook.com/example", shown(contacto, R.id.textViewFacebookContacto));
        assertEquals("@example", shown(contacto, R.id.textViewTwitterContacto));
        assertEquals("contacto@example.com", shown(contacto, R.id.textViewEmail));
        click(contacto, R.id.llamar);
        // The call button starts an ACTION_CALL intent whose tel: URI holds the contact number.
        Intent call = shadowOf(contacto).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:3001234567", call.getDataString());
        click(contacto, R.id.cerrar);
        assertTrue(contacto.isFinishing());
    }

    @Test
    public void unreachableServerIsToldWhereTheCodeSaysSo() throws Exception {
        user("clave1");
        down(() -> {
            Robolectric.buildActivity(Terminos.class).setup();
            // Terminos and Contacto word their errors differently, so each toast text is matched
            // exactly.
            awaitToast("Se ha presentado un error al contactar al servidor");
            Contacto contacto = Robolectric.buildActivity(Contacto.class).setup().get();
            awaitToast("Se ha presentado un error al contactar el servicio");
            assertTrue(contacto.isFinishing());
        });
    }
}
