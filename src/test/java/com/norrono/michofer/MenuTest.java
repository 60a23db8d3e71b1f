/*
 * Tests the home menu: the tutorial overlay, the wheel labels, the aceptar button that opens the
 * chosen screen, a drag gesture on the wheel, and the push-driven look of the services button.
 * choose taps a label, waits until its drawable switches to the highlighted one, then taps aceptar
 * and reads the started screen. shown and background report which resource a drawable was built
 * from, which is how the tests see highlighting.
 */
package com.norrono.michofer;

import static com.norrono.michofer.Backstage.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.norrono.michofer.home.Contacto;
import com.norrono.michofer.home.Menu_activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * getCreatedFromResId returns the resource id the drawable was loaded from, so label states
     * are compared by id rather than by pixels.
     */
    private static int shown(View label) {
        return shadowOf(((ImageView) label).getDrawable()).getCreatedFromResId();
    }

    private static int background(View button) {
        return shadowOf(button.getBackground()).getCreatedFromResId();
    }

    /** Taps the label, waits for the wheel to turn to it, and names the screen that aceptar opens. */
    private String choose(Menu_activity menu, int label, int highlighted) {
        click(menu, label);
        // The wheel turns over time, so the label changes only after the looper has run long
        // enough; await keeps advancing the clock until it does.
        await(() -> shown(menu.findViewById(label)) == highlighted);
        click(menu, R.id.aceptar);
        return next(menu).getComponent().getClassName();
    }

    private void touch(View view, int action, float x, float y) {
        // The down time and the event time are both the current uptime. The coordinates are in the
        // view's own frame, which is what dispatchTouchEvent expects.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void wheelChoicesOpenTheirScreens() throws Exception {
        user("clave1");
        Menu_activity menu = Robolectric.buildActivity(Menu_activity.class).setup().get();
        // The tutorial overlay covers the menu at first, and a single tap hides both it and the
        // tutorial image.
        View overlay = menu.findViewById(R.id.fondotutorial1);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        overlay.performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.tutorial1).getVisibility());

        assertEquals(My_data.class.getName(), choose(menu, R.id.datos, R.drawable.datos_text_over));
        assertEquals(Tarifas.class.getName(), choose(menu, R.id.terminos, R.drawable.terminos_over));
        assertEquals(Contacto.class.getName(), choose(menu, R.id.contactenos, R.drawable.contacto_over));
        // Choosing recojeme with no vehicle data sends the user to My_data with a toast instead of
        // opening the service screen.
        assertEquals(My_data.class.getName(), choose(menu, R.id.recojeme, R.drawable.recogeme_over));
        assertEquals("Debes completar los datos del vehiculo", ShadowToast.getTextOfLatestToast());
        // Once plate, brand and colour are in Config, the same aceptar opens Datos_servicio with
        // the tutorial extra set.
        config().setNo_placa_vehiculo("ABC123");
        config().setMarca_vehiculo("Kia");
        config().setColor_vehiculo("Gris");
        click(menu, R.id.aceptar);
        Intent request = next(menu);
        assertEquals(Datos_servicio.class.getName(), request.getComponent().getClassName());
        assertTrue(request.getBooleanExtra("tutorial", false));

        click(menu, R.id.imageButtonMisServicios);
        assertEquals(MisServicios.class.getName(), next(menu).getComponent().getClassName());

        // A drag from 0 to 260 degrees on the wheel turns it to 100, which snaps to datos at 90.
        View timon = menu.findViewById(R.id.timon);
        // Layout has to size the wheel before the touch points can be placed on it.
        await(() -> timon.getWidth() > 0);
        // Touches are placed a third of the width from the centre. Screen y grows downward, hence
        // the minus on the sine: at 260 degrees, cos is about -0.17 and sin about -0.98, so the
        // point lands slightly left of the centre and about 0.98r below it.
        float r = timon.getWidth() / 3f, cx = timon.getWidth() / 2f, cy = timon.getHeight() / 2f;
        double back = Math.toRadians(260);
        touch(timon, MotionEvent.ACTION_DOWN, cx + r, cy);
        touch(timon, MotionEvent.ACTION_MOVE, cx + r * (float) Math.cos(back), cy - r * (float) Math.sin(back));
        touch(timon, MotionEvent.ACTION_UP, cx + r * (float) Math.cos(back), cy - r * (float) Math.sin(back));
        // Snapped square: the turned wheel's bitmap is as wide as the wheel's own.
        assertEquals(BitmapFactory.decodeResource(menu.getResources(), R.drawable.timon_central).getWidth(),
                ((BitmapDrawable) ((ImageView) timon).getDrawable()).getBitmap().getWidth());
        // After the snap, datos is highlighted and recojeme has gone back to its plain drawable.
        assertEquals(R.drawable.datos_text_over, shown(menu.findViewById(R.id.datos)));
        assertEquals(R.drawable.recogeme, shown(menu.findViewById(R.id.recojeme)));
        click(menu, R.id.aceptar);
        assertEquals(My_data.class.getName(), next(menu).getComponent().getClassName());
    }

    @Test
    public void registersForPushAndShowsPushUntilServicesAreSeen() throws Exception {
        user("clave1");
        ActivityController<Menu_activity> controller = Robolectric.buildActivity(Menu_activity.class).setup();
        Menu_activity menu = controller.get();
        // Registration finishes off the main thread, so the test waits for a non-empty id.
        await(() -> Menu_activity.getRegistrationId(menu).length() > 0);
        // Reading appVersion with a default of 0 shows that a version was stored along with the
        // registration id.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(menu).getInt("appVersion", 0));
        View services = menu.findViewById(R.id.imageButtonMisServicios);
        assertEquals(R.drawable.btnservicios, background(services));

        // The broadcast reaches the app's receiver, which sets push. The menu reads the flag only
        // on resume, hence the pause and resume.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE"));
        await(() -> PreferenceManager.getDefaultSharedPreferences(menu).getBoolean("push", false));
        controller.pause().resume();
        assertEquals(R.drawable.btnservicios_mod, background(services));

        // Opening MisServicios clears push, so the next resume shows the plain button again.
        Robolectric.buildActivity(MisServicios.class).setup();
        controller.pause().resume();
        assertEquals(R.drawable.btnservicios, background(services));
    }
}
