/*
 * Exercises the Login screen. login builds a fresh Login, types the email and password and taps
 * iniciar. The tests cover a registered pair that reaches the menu and is stored in Config, a
 * wrong password and a down backend that each give their own toast, and local form checks that
 * never open a dialog.
 */
package com.norrono.michofer;

import static com.norrono.michofer.Backstage.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.norrono.michofer.home.Menu_activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private Login login(String email, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.email_l, email);
        type(login, R.id.password_l, password);
        click(login, R.id.iniciar);
        return login;
    }

    @Test
    public void registeredPairLogsInAndOpensMenu() throws Exception {
        String email = user("secreto1");
        // The login flag and the email are cleared so the assertions below prove that Login itself
        // writes them back on success.
        config().setLogin(false);
        config().setEmail("");
        Login login = login(email, "secreto1");
        assertEquals(Menu_activity.class.getName(), next(login).getComponent().getClassName());
        assertEquals(email, config().getEmail());
        assertEquals("secreto1", config().getPassword());
        assertTrue(config().getIsLogin());
    }

    @Test
    public void wrongPairAndUnreachableServerAreRefused() throws Exception {
        String email = user("secreto1");
        config().setLogin(false);
        Login login = login(email, "otra");
        awaitToast("Datos incorrectos...");
        // A refused login starts no activity, so the user stays on Login.
        assertNull(shadowOf(login).getNextStartedActivity());
        down(() -> {
            login(email, "secreto1");
            awaitToast("Ha ocurrido un error al iniciar sesión....");
        });
    }

    @Test
    public void formChecksSendNothing() {
        login("", "x");
        assertEquals("Debes ingresar tu correo electrónico", ShadowToast.getTextOfLatestToast());
        // "ana@" has no domain part, so it fails the email check before the password is looked at.
        login("ana@", "x");
        assertEquals("Tu correo no es válido", ShadowToast.getTextOfLatestToast());
        login("ana@example.com", "");
        assertEquals("Debes ingresar tu contraseña", ShadowToast.getTextOfLatestToast());
        // No dialog was created by any of the three attempts, so every one stopped at a form check
        // before any request.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
