/*
 * A dialog that lets the user pick a pickup hour and minute, checks the choice against the current
 * time and stores it through Config. onCreate removes the title and background, sets the picker to
 * the current hour with minute 0, and attaches a listener that snaps each minute change to a
 * quarter hour. The accept button parses the value already stored by Config.getHora_recojeme,
 * keeps its date and replaces its hour and minute with the picker's. The result is saved only if
 * it is at least 30 minutes from now; otherwise a toast is shown and the dialog stays open.
 */
package com.norrono.michofer;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TimePicker;
import android.widget.Toast;

import com.norrono.michofer.utils.Config;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimePickerDialog extends Dialog {
    /**
     * The owning screen, used as the context for Config and for the toast.
     */
    Datos_servicio activity;
    Config config;
    /**
     * Set to now with minute 0 in onCreate, then reused as the candidate pickup time on each
     * accept press.
     */
    Calendar c;

    public TimePickerDialog(Datos_servicio context, int theme) {
        super(context, theme);
        this.activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.timepicker);
        getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        config = new Config(activity);
        c = Calendar.getInstance();
        final TimePicker tp = (TimePicker) findViewById(R.id.timePicker1);
        tp.setOnTimeChangedListener(mStartTimeChangedListener);
        // Blocks focus for the picker's child views, so the user changes values through the
        // picker's controls rather than by typing.
        tp.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = 0;
        c.set(Calendar.MINUTE, 0);
        tp.setCurrentHour(hour);
        tp.setCurrentMinute(minute);

        ImageButton botonAceptar = (ImageButton) findViewById(R.id.buttonAceptarTimePickerdialog);
        botonAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date fecha;
                try {
                    // Takes the date already saved in Config; if that value can't be parsed, c
                    // keeps the date it got in onCreate.
                    fecha = sdf.parse(config.getHora_recojeme());
                    c.setTime(fecha);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                c.set(Calendar.HOUR_OF_DAY, tp.getCurrentHour());
                c.set(Calendar.MINUTE, tp.getCurrentMinute());
                Calendar cal1 = Calendar.getInstance();
                cal1.add(Calendar.MINUTE, 30);
                // Example: at 14:10 cal1 is 14:40, so a pick of 14:30 on today's date is earlier
                // and rejected, while 14:45 passes.
                if (c.compareTo(cal1) < 0) {
                    Toast.makeText(activity, "El tiempo mínimo es 30 minutos", Toast.LENGTH_LONG).show();
                } else {
                    // Written back in the same pattern it is read with, so the next accept press
                    // can parse it again.
                    config.setHora_recojeme(sdf.format(c.getTime()));
                    dismiss();
                }
            }
        });
    }

    /**
     * The active listener; updateDisplay detaches it while writing the snapped minute and then
     * attaches it again.
     */
    private TimePicker.OnTimeChangedListener mStartTimeChangedListener = new TimePicker.OnTimeChangedListener() {
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
            updateDisplay(view, hourOfDay, minute);
        }
    };

    // Snaps the minute to quarter-hour steps, swapping listeners so the change doesn't retrigger itself
    private void updateDisplay(TimePicker timePicker, int hourOfDay, int minute) {
        int nextMinute = minute % 15 == 0 ? minute : 0;
        System.out.println(minute);
        // Each listed minute is one step from a quarter. Stepping up from 0 gives 1, and stepping
        // down from 30 gives 29, so both land on 15. 46 and 59 wrap to 0 and 45 without changing
        // the hour. A quarter minute stays, as when only the hour changes; any other minute not
        // listed falls back to 0.
        if (minute == 1 || minute == 29) {
            nextMinute = 15;
        }
        if (minute == 16 || minute == 44) {
            nextMinute = 30;
        }
        if (minute == 31 || minute == 59) {
            nextMinute = 45;
        }
        if (minute == 46 || minute == 14) {
            nextMinute = 0;
        }
        System.out.println(nextMinute);
        timePicker.setOnTimeChangedListener(mNullTimeChangedListener);
        timePicker.setCurrentMinute(nextMinute);
        timePicker.setOnTimeChangedListener(mStartTimeChangedListener);
    }

    /**
     * A no-op listener, installed only while updateDisplay sets the minute.
     */
    private TimePicker.OnTimeChangedListener mNullTimeChangedListener = new TimePicker.OnTimeChangedListener() {
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {}
    };
}
