/*
 * Tests the profile and vehicle screen. open builds the screen and waits until the user's phone
 * has been fetched into the form, and fill types the five fields and taps aceptar. One test checks
 * the fetched values, that a save writes Config, and that the confirmation dialog's two buttons
 * either open Datos_servicio with the tutorial or just close the screen. The other runs each
 * validation failure in turn and checks that nothing was saved.
 */
package com.norrono.michofer;

import static com.norrono.michofer.Backstage.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class My_dataTest {

    private My_data open() {
        My_data screen = Robolectric.buildActivity(My_data.class).setup().get();
        // 3001234567 is the phone number that user registers, so seeing it in the field marks the
        // fetch as done.
        await(() -> "3001234567".equals(((EditText) screen.findViewById(R.id.celular_d)).getText().toString()));
        return screen;
    }

    private void fill(My_data screen, String brand, String colour, String plate, String name, String phone) {
        type(screen, R.id.marca_d, brand);
        type(screen, R.id.color_d, colour);
        type(screen, R.id.placa_d, plate);
        type(screen, R.id.nombre_d, name);
        type(screen, R.id.celular_d, phone);
        click(screen, R.id.aceptar_d);
    }

    @Test
    public void fetchesTheUserAndSavesTheVehicle() throws Exception {
        user("clave1");
        config().setMarca_vehiculo("Mazda");
        My_data screen = open();
        assertEquals("Ana Pérez", ((EditText) screen.findViewById(R.id.nombre_d)).getText().toString());
        // The vehicle brand comes from Config rather than the server, so the Mazda set before
        // opening appears in the field.
        assertEquals("Mazda", ((EditText) screen.findViewById(R.id.marca_d)).getText().toString());
        // Config now holds the server's birth date 1990-5-3 split into day, month and year.
        assertEquals("3", config().getDia());
        assertEquals("5", config().getMes());
        assertEquals("1990", config().getYear());

        fill(screen, "Renault", "Rojo", "abc123", "Ana María", "3157654321");
        assertEquals("Renault", config().getMarca_vehiculo());
        assertEquals("Rojo", config().getColor_vehiculo());
        // The plate is stored exactly as typed, lower case included.
        assertEquals("abc123", config().getNo_placa_vehiculo());
        assertEquals("Ana María", config().getNombre());
        assertEquals("3157654321", config().getcelphone());
        AlertDialog saved = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Datos Guardados", shadowOf(saved).getMessage().toString());
        // The negative button leads on to Datos_servicio; the positive one, used further down,
        // only closes the screen.
        saved.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent request = next(screen);
        assertEquals(Datos_servicio.class.getName(), request.getComponent().getClassName());
        assertTrue(request.getBooleanExtra("tutorial", false));
        assertTrue(screen.isFinishing());

        My_data again = open();
        fill(again, "Kia", "Azul", "XYZ987", "Ana", "3001234567");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(again::isFinishing);
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void formChecksKeepTheData() throws Exception {
        user("clave1");
        My_data screen = open();
        // Each row holds brand, colour, plate, name, phone and the expected toast, and each one
        // breaks a single field, so the checks are seen in their order.
        String[][] cases = {
            {"", "Rojo", "ABC123", "Ana", "3001234567", "Debes ingresar la marca del carro"},
            {"Kia", "", "ABC123", "Ana", "3001234567", "Debes ingresar el color del carro"},
            {"Kia", "Rojo", "", "Ana", "3001234567", "Debes ingresar la placa del carro"},
            {"Kia", "Rojo", "AB1234", "Ana", "3001234567", "La placa no es válida"},
            {"Kia", "Rojo", "ABC123", "", "3001234567", "Debes ingresar tu nombre"},
            {"Kia", "Rojo", "ABC123", "Ana", "", "Debes ingresar tu teléfono celular"},
            {"Kia", "Rojo", "ABC123", "Ana", "30012345", "Teléfono celular no válido"},
        };
        for (String[] c : cases) {
            fill(screen, c[0], c[1], c[2], c[3], c[4]);
            assertEquals(c[5], ShadowToast.getTextOfLatestToast());
        }
        // The brand in Config is still empty after every failed attempt, so none of them wrote
        // anything.
        assertEquals("", config().getMarca_vehiculo());
    }
}
