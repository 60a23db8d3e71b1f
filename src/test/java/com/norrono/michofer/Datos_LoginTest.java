/*
 * Drives Datos_Login the way the menu opens it. open taps the menu button, checks that the request
 * code is 666 and builds the screen from that same intent. One test covers the validation order, a
 * successful save, the result handed back to the menu and a login with the new password. The other
 * checks that cancel returns RESULT_CANCELED and leaves the menu in place.
 */
package com.norrono.michofer;

import static com.norrono.michofer.Backstage.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.norrono.michofer.home.Menu_activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Datos_LoginTest {

    /**
     * The menu and its request are kept as fields so a test can return the screen's result to the
     * same menu with the same intent.
     */
    private Menu_activity menu;
    private ShadowActivity.IntentForResult request;

    private Datos_Login open() throws Exception {
        menu = Robolectric.buildActivity(Menu_activity.class).setup().get();
        click(menu, R.id.imageButtonDatosLogin);
        request = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(666, request.requestCode);
        // Reads the same start from the plain started-activity queue to check which class it
        // targets.
        assertEquals(Datos_Login.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        return Robolectric.buildActivity(Datos_Login.class, request.intent).setup().get();
    }

    @Test
    public void newDataAndPasswordHandOverToLogin() throws Exception {
        String email = user("antes1");
        // user does not fill these Config fields, so they are set here for the form to prefill.
        config().setNombre("Ana Pérez");
        config().setCelphone("3001234567");
        config().setDia("3");
        config().setMes("5");
        config().setYear("1990");
        Datos_Login screen = open();
        assertEquals("Ana Pérez", ((EditText) screen.findViewById(R.id.nombre_dl)).getText().toString());
        assertEquals("5", ((EditText) screen.findViewById(R.id.mes_dl)).getText().toString());

        type(screen, R.id.nombre_dl, "Ana Ruiz");
        type(screen, R.id.cel_dl, "3111111111");
        // Day 31 of April fails the date check; the year field still holds the prefilled 1990. So
        // the date toast appears before the password mismatch is reached.
        type(screen, R.id.dia_dl, "31");
        type(screen, R.id.mes_dl, "4");
        type(screen, R.id.password_dl, "despues2");
        type(screen, R.id.password_confir_dl, "despues2");
        click(screen, R.id.aceptar_dl);
        assertEquals("La fecha de nacimiento no es válida", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.dia_dl, "30");
        // Once the date is fixed, the next failing check is the mismatched confirmation. Nothing
        // is sent, so the screen stays open.
        type(screen, R.id.password_confir_dl, "despues3");
        click(screen, R.id.aceptar_dl);
        assertEquals("Las contraseñas no coinciden", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        type(screen, R.id.password_confir_dl, "despues2");
        click(screen, R.id.aceptar_dl);
        // This waits for the server round trip, because the screen finishes only after a reply
        // that carries an id.
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Ana Ruiz", config().getNombre());
        assertEquals("3111111111", config().getcelphone());
        assertEquals("30", config().getDia());
        assertEquals("4", config().getMes());
        assertEquals("despues2", config().getPassword());
        assertFalse(config().getIsLogin());

        // Returning RESULT_OK makes the menu start Login and finish itself.
        shadowOf(menu).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(Login.class.getName(), next(menu).getComponent().getClassName());
        await(menu::isFinishing);

        // Logging in with the new password shows that the server changed it, not only Config.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.email_l, email);
        type(login, R.id.password_l, "despues2");
        click(login, R.id.iniciar);
        assertEquals(Menu_activity.class.getName(), next(login).getComponent().getClassName());
    }

    @Test
    public void cancelKeepsTheMenu() throws Exception {
        user("antes1");
        Datos_Login screen = open();
        click(screen, R.id.cancelar_dl);
        // The cancel button finishes without setting a result, so the default RESULT_CANCELED is
        // what the test sees.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        shadowOf(menu).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertFalse(menu.isFinishing());
    }
}
