/*
 * Drives the sign-up screen with Robolectric. One test opens it from the login screen and checks
 * that a good form saves the user in the shared config and sends the login screen on to the menu.
 * It then checks that a repeated email ends in the general sign-up error and that a failing
 * connection ends in a different toast. The other test feeds a table of broken forms and expects
 * each to be refused with its own toast before anything opens a dialog. Both tests go through
 * fill, which builds a new screen for every form, so no case sees text left by the one before.
 */
package com.norrono.michofer;

import static com.norrono.michofer.Backstage.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.norrono.michofer.home.Menu_activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistroTest {

    /**
     * Builds and resumes a new Registro, types every field and taps accept, so the caller sees
     * whatever the screen does on submit. It returns at once without waiting for any reply. Later
     * calls pass a null intent, so the screen must also open without the intent that the login
     * screen sends.
     */
    private Registro fill(Intent intent, String name, String phone, String day, String month, String year,
            String password, String confirmation, String email) {
        Registro registro = Robolectric.buildActivity(Registro.class, intent).setup().get();
        type(registro, R.id.nombre_r, name);
        type(registro, R.id.cel_edit_r, phone);
        type(registro, R.id.dia_r, day);
        type(registro, R.id.mes_r, month);
        type(registro, R.id.year_r, year);
        type(registro, R.id.password, password);
        type(registro, R.id.password_confir, confirmation);
        type(registro, R.id.email_r, email);
        click(registro, R.id.aceptar_dos);
        return registro;
    }

    @Test
    public void signUpFromLoginStoresTheUserAndOpensMenu() throws Exception {
        up();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        click(login, R.id.registrarme);
        // The login screen must start sign-up for a result. The request kept here is handed back
        // further down, so that the login screen's onActivityResult gets the intent it sent.
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(Registro.class.getName(), request.intent.getComponent().getClassName());

        // nanoTime makes the address new, so the first sign-up cannot be refused as a duplicate.
        String email = "nuevo" + System.nanoTime() + "@example.com";
        Registro registro = fill(request.intent, "Luis Gómez", "3109876543", "29", "2", "2000", "clave9", "clave9", email);
        // The reply arrives asynchronously, and finishing is the screen's only sign that the
        // server accepted the sign-up.
        await(registro::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(registro).getResultCode());
        assertEquals(email, config().getEmail());
        assertEquals("clave9", config().getPassword());
        assertTrue(config().getIsLogin());
        assertEquals("Luis Gómez", config().getNombre());
        assertEquals("3109876543", config().getcelphone());
        assertEquals("29", config().getDia());
        assertEquals("2", config().getMes());
        assertEquals("2000", config().getYear());

        // Robolectric does not deliver activity results by itself. receiveResult feeds the
        // sign-up's result into the login screen, which must react to RESULT_OK by starting the
        // menu.
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(registro).getResultIntent());
        assertEquals(Menu_activity.class.getName(), next(login).getComponent().getClassName());

        // The same email a second time is refused. The screen shows the general error rather than
        // a duplicate-specific text, and it stays open.
        Registro again = fill(null, "Otra", "3109876543", "1", "1", "1999", "x", "x", email);
        awaitToast("Se ha presentado un error al registrarte... Intentalo de nuevo más tarde...");
        assertFalse(again.isFinishing());

        // Inside the block given to down, even an unused address must fail with the
        // cannot-reach-server toast, not the sign-up error.
        down(() -> {
            fill(null, "Otra", "3109876543", "1", "1", "1999", "x", "x", "otra" + email);
            awaitToast("No se ha podido contactar con el servidor... Intentalo de nuevo más tarde...");
        });
    }

    @Test
    public void formChecksSendNothing() {
        // Each row breaks exactly one field of an otherwise valid form. Columns 0 to 7 follow
        // fill's parameters and column 8 is the expected toast. The date rows share one text: 31/4
        // fails because April has 30 days, 29/2/2001 because 2001 is not a leap year, and month 13
        // and year 3000 are out of range. The phone row is one digit short of ten. The mail rows
        // lack an '@' or end in a one-letter suffix.
        String[][] cases = {
            {"", "3001234567", "1", "1", "1990", "a", "a", "a@b.co", "Debes ingresar tu nombre"},
            {"Ana", "", "1", "1", "1990", "a", "a", "a@b.co", "Debes ingresar tu telefono celular"},
            {"Ana", "300123456", "1", "1", "1990", "a", "a", "a@b.co", "Telefono celular no válido"},
            {"Ana", "3001234567", "", "1", "1990", "a", "a", "a@b.co", "Debes ingresar tu dia de nacimiento"},
            {"Ana", "3001234567", "1", "", "1990", "a", "a", "a@b.co", "Debes ingresar tu mes de nacimiento"},
            {"Ana", "3001234567", "1", "1", "", "a", "a", "a@b.co", "Debes ingresar tu año"},
            {"Ana", "3001234567", "31", "4", "1990", "a", "a", "a@b.co", "La fecha de nacimiento no es válida"},
            {"Ana", "3001234567", "29", "2", "2001", "a", "a", "a@b.co", "La fecha de nacimiento no es válida"},
            {"Ana", "3001234567", "1", "13", "1990", "a", "a", "a@b.co", "La fecha de nacimiento no es válida"},
            {"Ana", "3001234567", "1", "1", "3000", "a", "a", "a@b.co", "La fecha de nacimiento no es válida"},
            {"Ana", "3001234567", "1", "1", "1990", "", "a", "a@b.co", "Debes ingresar tu contraseña"},
            {"Ana", "3001234567", "1", "1", "1990", "a", "", "a@b.co", "Debes confirmar tu contraseña"},
            {"Ana", "3001234567", "1", "1", "1990", "a", "b", "a@b.co", "Las contraseñas no coinciden"},
            {"Ana", "3001234567", "1", "1", "1990", "a", "a", "ab.co", "Correo electrónico no válido"},
            {"Ana", "3001234567", "1", "1", "1990", "a", "a", "a@b.c", "Correo electrónico no válido"},
        };
        for (String[] c : cases) {
            fill(null, c[0], c[1], c[2], c[3], c[4], c[5], c[6], c[7]);
            // c[7] serves only as the failure message.
            assertEquals(c[7], c[8], ShadowToast.getTextOfLatestToast());
        }
        // No dialog was ever created, so no row got past the checks to sending.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
