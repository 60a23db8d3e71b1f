/*
 * Exercises the two-screen service request. On the pickup screen the user sets a place, a time and
 * a vehicle, and on the destination screen an address, the stops and the terms. A horizontal swipe
 * moves between the two screens, and both read and write their values through config(). A panel
 * can be edited only after one tap on its flipper unlocks it; a second tap checks it and locks it
 * again, or leaves it open with a toast. The tests cover these checks, the date, time and stops
 * pickers, and the final submit that shows the summary and stores the service on the server.
 */
package com.norrono.michofer;

import static com.norrono.michofer.Backstage.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.norrono.michofer.checkout.Resumen_servicio;
import com.norrono.michofer.home.Menu_activity;
import com.norrono.michofer.utils.MiddleConnect;
import com.norrono.michofer.utils.Servicio;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import net.simonvt.numberpicker.NumberPicker;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServiceRequestTest {

    /** A tap on a panel's flipper: unlocks it, or checks and locks it. */
    static void flip(Activity screen, int id) {
        View flipper = screen.findViewById(id);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, read as a tap rather than a long press
        // or a drag.
        flipper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        flipper.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /**
     * Synthesizes a horizontal drag at y=200 through the activity's own dispatch. As the tests use
     * it, a left-to-right drag (40 to 300) goes back from destination to pickup, and a
     * right-to-left drag (300 to 40) goes forward. The move halfway gives the gesture a path, not
     * a jump from the down to the up, and the whole drag lasts 40 ms.
     */
    static void swipe(Activity screen, float from, float to) {
        long now = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, 200, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, (from + to) / 2, 200, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, to, 200, 0));
    }

    /**
     * Reads a view's current text. It throws ClassCastException if the id is not a TextView.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The button shows whole on the screen, so that it can be tapped. */
    private static void onScreen(View button) {
        // Fails if the button has no height or if its bottom edge falls below the display. An
        // example is a dialog too tall for the screen, whose accept button could not be tapped.
        int[] at = new int[2];
        button.getLocationOnScreen(at);
        assertTrue(button.getHeight() > 0);
        assertTrue(at[1] + button.getHeight() <= button.getResources().getDisplayMetrics().heightPixels);
    }

    /**
     * Robolectric keeps the most recently created dialog. After a click this is whatever dialog
     * that click opened, or an older one if it opened none, and null if no dialog was ever made.
     */
    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Writes a complete request straight into config, bypassing the panels. Only the hour, the
     * plate and the destination vary; the other fields are fixed valid values, so each case trips
     * on one field alone.
     */
    private static void fillRequest(String hour, String plate, String destination) {
        config().setDireccion_recojeme("Avenida 68 # 1-1");
        config().setCiudad_recojeme("Bogotá");
        config().setHora_recojeme(hour);
        config().setNo_placa_vehiculo(plate);
        config().setMarca_vehiculo("Mazda");
        config().setColor_vehiculo("Rojo");
        config().setDestino_final_dejame(destination);
        config().setCiudad_destino_dejame("Cota");
    }

    /**
     * Returns the current time moved by whole days, formatted as yyyy-MM-dd HH:mm:ss, the form in
     * which config holds times. daysAhead(0) is now, inside the 30-minute minimum, and
     * daysAhead(8) is past the 7-day maximum.
     */
    private static String daysAhead(int days) {
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DAY_OF_YEAR, days);
        return String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS", when);
    }

    @Test
    public void eachCheckRefusesItsMistakeBeforeAnotherRequestIsSent() throws Exception {
        user("clave1");
        String good = daysAhead(2);
        // Each row breaks one rule of the final submit, and the last column is its toast. The
        // hours come from daysAhead, so the window is measured from the moment the test runs.
        // ABC12 is refused as a plate, while ABC123 and KLM456 pass.
        String[][] cases = {
            {"", "ABC123", "Calle 1", "Debes completar los datos de recogida"},
            {good, "", "Calle 1", "Debes completar los datos del vehiculo"},
            {good, "ABC123", "", "Debes completar los datos de destino"},
            {daysAhead(0), "ABC123", "Calle 1", "El tiempo mínimo para recogida es 30 minutos y el máximo es 7 días"},
            {daysAhead(8), "ABC123", "Calle 1", "El tiempo mínimo para recogida es 30 minutos y el máximo es 7 días"},
            {good, "ABC12", "Calle 1", "La placa no es válida"},
        };
        // One destination screen serves every row. Its own panel is never touched and the terms
        // box stays checked, so each refusal comes from the config values alone.
        Datos_servicio_dos destination = Robolectric.buildActivity(Datos_servicio_dos.class).setup().get();
        ((CheckBox) destination.findViewById(R.id.checkBoxTerminosCondiciones)).setChecked(true);
        for (String[] c : cases) {
            fillRequest(c[0], c[1], c[2]);
            click(destination, R.id.aceptar_serv);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // No dialog appeared during the refused rows, so none of them reached sending.
        assertEquals(null, dialog());

        fillRequest(good, "KLM456", "Calle 1");
        click(destination, R.id.aceptar_serv);
        // The accepted request opens the summary and must also be stored, so a freshly built
        // MisServicios lists it at position 0.
        assertEquals(Resumen_servicio.class.getName(), next(destination).getComponent().getClassName());
        MisServicios services = Robolectric.buildActivity(MisServicios.class).setup().get();
        ListView list = (ListView) services.findViewById(R.id.listView1);
        // The list is filled by an asynchronous request, and a null adapter means the reply has
        // not arrived yet.
        await(() -> list.getAdapter() != null);
        assertEquals("KLM456", ((Servicio) list.getAdapter().getItem(0)).getPlaca());

        // A left-to-right swipe on the destination screen goes back to pickup.
        swipe(destination, 40, 300);
        assertEquals(Datos_servicio.class.getName(), next(destination).getComponent().getClassName());
    }

    @Test
    public void pickupPanelKeepsTheTimeWithinItsWindow() {
        config().setHora_recojeme(daysAhead(8));
        Datos_servicio pickup = Robolectric.buildActivity(Datos_servicio.class).setup().get();
        flip(pickup, R.id.toggle);
        flip(pickup, R.id.toggle);
        assertEquals("El tiempo mínimo es 30 minutos y el máximo es 7 días", ShadowToast.getTextOfLatestToast());
        assertTrue(pickup.findViewById(R.id.lugar).isEnabled());
        config().setHora_recojeme(daysAhead(0));
        pickup = Robolectric.buildActivity(Datos_servicio.class).setup().get();
        flip(pickup, R.id.toggle);
        flip(pickup, R.id.toggle);
        assertTrue(pickup.findViewById(R.id.lugar).isEnabled());
        config().setHora_recojeme("");
        pickup = Robolectric.buildActivity(Datos_servicio.class).setup().get();
        flip(pickup, R.id.toggle);
        flip(pickup, R.id.toggle);
        // Only the start of this toast is checked.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("El tiempo elegido no es válido."));
        config().setHora_recojeme(daysAhead(6));
        pickup = Robolectric.buildActivity(Datos_servicio.class).setup().get();
        flip(pickup, R.id.toggle);
        flip(pickup, R.id.toggle);
        assertFalse(pickup.findViewById(R.id.lugar).isEnabled());
    }

    @Test
    public void pickersKeepWhatTheOtherChoseAndTheirOwnRules() {
        // A far-future time keeps the date and time changes clear of the window. The date dialog
        // must rewrite only the date and keep 08:15:00.
        config().setHora_recojeme("2030-01-01 08:15:00");
        Datos_servicio pickup = Robolectric.buildActivity(Datos_servicio.class).setup().get();
        click(pickup, R.id.editTextHora);
        onScreen(dialog().findViewById(R.id.buttonAceptarDatePickerdialog));
        ((DatePicker) dialog().findViewById(R.id.datePicker1)).updateDate(2030, Calendar.FEBRUARY, 3);
        // Accepting the date opens the time picker, and dialog() returns that picker from here on.
        click(dialog(), R.id.buttonAceptarDatePickerdialog);
        assertEquals("2030-02-03 08:15:00", config().getHora_recojeme());

        // The minute moves by quarters: one step from a quarter lands on the next one.
        TimePicker time = (TimePicker) dialog().findViewById(R.id.timePicker1);
        onScreen(dialog().findViewById(R.id.buttonAceptarTimePickerdialog));
        // The rows trace the snapping. A minute one past a quarter (1, 16, 31, 46) is taken as a
        // step up and lands on the next quarter. A minute one short of a quarter (29, 44, 59, 14)
        // is taken as a step down to the one before. 46 and 14 both land on 0 by wrapping around
        // the hour. 7, which is next to no quarter, gives 0.
        int[][] steps = {{1, 15}, {29, 15}, {16, 30}, {44, 30}, {31, 45}, {59, 45}, {46, 0}, {14, 0}, {7, 0}};
        for (int[] step : steps) {
            time.setCurrentMinute(step[0]);
            assertEquals((Integer) step[1], time.getCurrentMinute());
        }
        // By hand: a step on the minute spinner moves by a quarter hour.
        android.widget.NumberPicker minute = time.findViewById(
                Resources.getSystem().getIdentifier("minute", "id", "android"));
        for (int[] step : new int[][] {{AccessibilityNodeInfo.ACTION_SCROLL_FORWARD, 15},
                {AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD, 0}}) {
            minute.getAccessibilityNodeProvider().performAction(View.NO_ID, step[0], null);
            // The scroll is animated. Idling the main looper for a second runs the work the
            // animation posted, and computeScroll then applies the final offset, which fires the
            // value change.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            minute.computeScroll(); // what the next frame's draw does
            assertEquals((Integer) step[1], time.getCurrentMinute());
        }
        // A new hour keeps the quarter.
        time.setCurrentMinute(1);
        // The modulo keeps the hour valid when the current one is 23.
        time.setCurrentHour((time.getCurrentHour() + 1) % 24);
        assertEquals((Integer) 15, time.getCurrentMinute());
        // Today's date with the current hour puts the choice at h:15 today. That is at most 15
        // minutes ahead of now, whatever the current minute, so accepting must be refused under
        // the 30-minute minimum. The dialog must stay open for another try.
        config().setHora_recojeme(String.format("%1$tY-%1$tm-%1$td 00:00:00", Calendar.getInstance()));
        time.setCurrentHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        click(dialog(), R.id.buttonAceptarTimePickerdialog);
        assertEquals("El tiempo mínimo es 30 minutos", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog().isShowing());

        Datos_servicio_dos destination = Robolectric.buildActivity(Datos_servicio_dos.class).setup().get();
        // The stops picker opens only on the unlocked destination panel and must offer 1 to 5.
        flip(destination, R.id.toggle_tres);
        click(destination, R.id.spinner1);
        NumberPicker stops = (NumberPicker) dialog().findViewById(R.id.numberPicker);
        onScreen(dialog().findViewById(R.id.buttonAceptarNumberPickerdialog));
        assertEquals(1, stops.getMinValue());
        assertEquals(5, stops.getMaxValue());
    }

    @Test
    public void requestFromTheMenuReachesTheSummaryAndMyServices() throws Exception {
        // A whole request, from the menu to the stored service. The vehicle is preset in config so
        // that the pickup screen shows it prefilled.
        user("clave1");
        config().setNombre("Ana Pérez");
        config().setNo_placa_vehiculo("ABC123");
        config().setMarca_vehiculo("Kia");
        config().setColor_vehiculo("Gris");
        Menu_activity menu = Robolectric.buildActivity(Menu_activity.class).setup().get();
        click(menu, R.id.aceptar);
        Datos_servicio pickup = Robolectric.buildActivity(Datos_servicio.class, next(menu)).setup().get();
        assertEquals(View.VISIBLE, pickup.findViewById(R.id.tutorialdos).getVisibility());
        assertEquals("ABC123", text(pickup, R.id.placa_edit));
        // The panels start locked.
        assertFalse(pickup.findViewById(R.id.lugar).isEnabled());

        flip(pickup, R.id.toggle);
        assertTrue(pickup.findViewById(R.id.lugar).isEnabled());
        type(pickup, R.id.lugar, "Oficina");
        type(pickup, R.id.direccion_edit, "Calle 100 # 15-20");
        type(pickup, R.id.ciudad_edit, "Bogotá");
        // Typing writes through to config at once, before the panel is locked.
        assertEquals("Calle 100 # 15-20", config().getDireccion_recojeme());

        click(pickup, R.id.editTextHora);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        ((DatePicker) dialog().findViewById(R.id.datePicker1)).updateDate(tomorrow.get(Calendar.YEAR),
                tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        click(dialog(), R.id.buttonAceptarDatePickerdialog);
        TimePicker time = (TimePicker) dialog().findViewById(R.id.timePicker1);
        // Hour 21, then the minute set to 1 and to 16, steps 0 to 15 to 30. The stored time is
        // therefore 21:30, and the field shows it as 09:30 PM with a two-digit year.
        time.setCurrentHour(21);
        time.setCurrentMinute(1);
        time.setCurrentMinute(16);
        click(dialog(), R.id.buttonAceptarTimePickerdialog);
        String when = String.format("%1$tY-%1$tm-%1$td 21:30", tomorrow);
        // The seconds are left out of the check.
        assertTrue(config().getHora_recojeme(), config().getHora_recojeme().startsWith(when));
        assertEquals(String.format("%1$ty-%1$tm-%1$td 09:30 PM", tomorrow), text(pickup, R.id.editTextHora));
        flip(pickup, R.id.toggle);
        assertFalse(pickup.findViewById(R.id.lugar).isEnabled());

        // AB1234 is refused as a plate and leaves the field editable. XYZ789 passes and locks it.
        flip(pickup, R.id.toggle_dos);
        type(pickup, R.id.placa_edit, "AB1234");
        flip(pickup, R.id.toggle_dos);
        assertEquals("La placa no es válida", ShadowToast.getTextOfLatestToast());
        assertTrue(pickup.findViewById(R.id.placa_edit).isEnabled());
        type(pickup, R.id.placa_edit, "XYZ789");
        flip(pickup, R.id.toggle_dos);
        assertFalse(pickup.findViewById(R.id.placa_edit).isEnabled());

        // A right-to-left swipe moves on to the destination screen and finishes pickup.
        swipe(pickup, 300, 40);
        Datos_servicio_dos destination = Robolectric.buildActivity(Datos_servicio_dos.class, next(pickup)).setup().get();
        assertTrue(pickup.isFinishing());
        flip(destination, R.id.toggle_tres);
        type(destination, R.id.direccion_e_final, "Carrera 7 # 32-10");
        type(destination, R.id.ciudad_des_fi, "Chía");
        type(destination, R.id.comentarios, "Timbre dañado");
        // The stops picker writes its value into the spinner's text.
        click(destination, R.id.spinner1);
        ((NumberPicker) dialog().findViewById(R.id.numberPicker)).setValue(3);
        click(dialog(), R.id.buttonAceptarNumberPickerdialog);
        assertEquals("3", text(destination, R.id.spinner1));
        flip(destination, R.id.toggle_tres);

        // The terms open in their own screen. Viewing them does not accept them, so the next
        // submit is refused until the box is checked.
        click(destination, R.id.imageViewVerTerminosCondiciones);
        assertEquals(Terminos.class.getName(), next(destination).getComponent().getClassName());
        click(destination, R.id.aceptar_serv);
        assertEquals("Debes aceptar los terminos y condiciones", ShadowToast.getTextOfLatestToast());
        ((CheckBox) destination.findViewById(R.id.checkBoxTerminosCondiciones)).setChecked(true);
        click(destination, R.id.aceptar_serv);
        // The accepted submit starts the summary, finishes the destination screen and shows a
        // CarroDialog, which must close without any tap.
        Intent summary = next(destination);
        assertTrue(destination.isFinishing());
        assertTrue(dialog() instanceof CarroDialog);
        await(() -> !dialog().isShowing());

        // The summary repeats what both panels and config hold.
        Resumen_servicio resumen = Robolectric.buildActivity(Resumen_servicio.class, summary).setup().get();
        assertEquals("Ana Pérez", text(resumen, R.id.textViewNombre));
        assertEquals("Calle 100 # 15-20", text(resumen, R.id.textViewDireccionOrigen));
        assertEquals("Carrera 7 # 32-10", text(resumen, R.id.textViewDireccion));
        assertEquals(config().getHora_recojeme(), text(resumen, R.id.textViewHora));
        assertEquals("3", text(resumen, R.id.textViewParadas));
        assertEquals("XYZ789", text(resumen, R.id.textViewPlaca));
        // The summary must finish by itself within this real-time wait.
        Thread.sleep(10500);
        assertTrue(resumen.isFinishing());

        // A one-element array lets the anonymous handler hand the reply back to the test.
        String[] services = {null};
        // Asks the server directly for this user's services. Exactly one must be stored, in state
        // 1, with the plate and stops from the summary and the device's registration id as its
        // uuid.
        MiddleConnect.services(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                services[0] = response;
            }
        }, menu);
        await(() -> services[0] != null);
        JSONArray list = new JSONArray(services[0]);
        assertEquals(1, list.length());
        assertEquals("1", list.getJSONObject(0).getString("state"));
        assertEquals("XYZ789", list.getJSONObject(0).getString("car_plate"));
        assertEquals("3", list.getJSONObject(0).getString("stops"));
        assertEquals(Menu_activity.getRegistrationId(menu), list.getJSONObject(0).getString("uuid"));
    }
}
