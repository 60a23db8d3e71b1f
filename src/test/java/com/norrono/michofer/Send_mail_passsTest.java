/*
 * Walks password recovery end to end, from the login screen to the recovery screen. The test tries
 * a malformed address and then an unknown one, and neither may reveal the token field. It then
 * uses a registered address and reads the mailed token off standard output. A mismatched
 * confirmation and a wrong token are both refused before the right token changes the password.
 * Afterwards the old password fails at login and the new one reaches the menu.
 */
package com.norrono.michofer;

import static com.norrono.michofer.Backstage.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.norrono.michofer.home.Menu_activity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Send_mail_passsTest {

    @Test
    public void mailedTokenChangesThePassword() throws Exception {
        // vieja1 is the password that the closing login must see rejected once the reset is done.
        String email = user("vieja1");
        config().setLogin(false);
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        click(login, R.id.recuperar_c);
        Send_mail_passs screen = Robolectric.buildActivity(Send_mail_passs.class, next(login)).setup().get();

        type(screen, R.id.mail_send, "sin-arroba");
        click(screen, R.id.enviar_mail);
        assertEquals("Debes ingresar un correo válido...", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.token_send).getVisibility());
        type(screen, R.id.mail_send, "otro" + email);
        click(screen, R.id.enviar_mail);
        awaitToast("No se ha podido enviar el correo...");
        assertEquals(View.GONE, screen.findViewById(R.id.token_send).getVisibility());

        // The token can only be seen as a printed line, so System.out is swapped for a buffer
        // while the mail is sent. The finally block restores it even if the wait fails.
        ByteArrayOutputStream mail = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(mail, true));
        try {
            type(screen, R.id.mail_send, email);
            click(screen, R.id.enviar_mail);
            // Sending is asynchronous. The token field turning visible is the screen's sign that
            // the mail went out, and the send button hides at the same time.
            await(() -> screen.findViewById(R.id.token_send).getVisibility() == View.VISIBLE);
        } finally {
            System.setOut(out);
        }
        for (int id : new int[] {R.id.pass_send, R.id.passconf_send, R.id.enviar_contrace}) {
            assertEquals(View.VISIBLE, screen.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, screen.findViewById(R.id.enviar_mail).getVisibility());
        // Pattern.quote keeps the dots in the address literal, and group 1 captures the token's
        // digits.
        Matcher token = Pattern.compile("Mail to " + Pattern.quote(email) + ": token (\\d+)").matcher(mail.toString());
        assertTrue(mail.toString(), token.find());

        type(screen, R.id.token_send, token.group(1));
        type(screen, R.id.pass_send, "nueva2");
        type(screen, R.id.passconf_send, "nueva3");
        // The mismatch is caught on the screen before any request, so the toast is already there
        // without waiting.
        click(screen, R.id.enviar_contrace);
        assertEquals("Las contraseñas no coinciden", ShadowToast.getTextOfLatestToast());
        // A prefixed token can never match, so the reset is refused. The fields keep their text,
        // so only the token and the confirmation need retyping.
        type(screen, R.id.token_send, "x" + token.group(1));
        type(screen, R.id.passconf_send, "nueva2");
        click(screen, R.id.enviar_contrace);
        awaitToast("No se ha podido recuperar tu contraseña...");
        type(screen, R.id.token_send, token.group(1));
        // The right token leads straight to the menu and leaves the user logged in with the new
        // password saved.
        click(screen, R.id.enviar_contrace);
        assertEquals(Menu_activity.class.getName(), next(screen).getComponent().getClassName());
        assertEquals("nueva2", config().getPassword());
        assertTrue(config().getIsLogin());

        // Logs out again to check against the server that the old password no longer works.
        config().setLogin(false);
        Login old = Robolectric.buildActivity(Login.class).setup().get();
        type(old, R.id.email_l, email);
        type(old, R.id.password_l, "vieja1");
        click(old, R.id.iniciar);
        awaitToast("Datos incorrectos...");
        type(old, R.id.password_l, "nueva2");
        click(old, R.id.iniciar);
        assertEquals(Menu_activity.class.getName(), next(old).getComponent().getClassName());
    }
}
