/*
 * Lets the user pick a calendar date and merges it into the stored pickup timestamp. On accept it
 * parses the current config value, replaces only year, month and day with the DatePicker's values,
 * writes the result back through Config and closes the dialog.
 */
package com.norrono.michofer;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageButton;

import com.norrono.michofer.utils.Config;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Pickup-date dialog for Datos_servicio, shown before TimePickerDialog. The chosen date is written
 * to config's hora_recojeme as "yyyy-MM-dd HH:mm:ss", keeping the time of the stored value, or of
 * now when none parses.
 */
public class DatePickerDialog extends Dialog {
    /**
     * The owning screen serves as the dialog's context and as the context for Config. Config is
     * built only in onCreate, so config stays null until the dialog is first created.
     */
    Datos_servicio activity;
    Config config;

    public DatePickerDialog(Datos_servicio context, int theme) {
        super(context, theme);
        this.activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, because the window refuses
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.datepicker);
        getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The transparent background, together with the wrap-content size, leaves only the
        // layout's own drawing visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        config = new Config(activity);
        final DatePicker dp = (DatePicker) findViewById(R.id.datePicker1);

        ImageButton botonAceptar = (ImageButton) findViewById(R.id.buttonAceptarDatePickerdialog);
        botonAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Calendar c = Calendar.getInstance();
                try {
                    c.setTime(sdf.parse(config.getHora_recojeme()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Calendar.set(year, month, day) leaves the hour, minute and second as they were.
                // DatePicker months are 0-based like Calendar's, so no offset is needed. For
                // example, stored 2030-01-05 10:00:00 and a pick of 2030, 1, 3 give 2030-02-03
                // 10:00:00.
                c.set(dp.getYear(), dp.getMonth(), dp.getDayOfMonth());
                config.setHora_recojeme(sdf.format(c.getTime()));
                dismiss();
            }
        });
    }
}
