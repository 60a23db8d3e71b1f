/*
 * Collects pickup details (place, address, city, pickup time) and vehicle details (plate, make,
 * colour) for a service request, and saves them in Config as the user types. Two ViewFlipper
 * toggles switch each group between editing and locked. Locking the pickup group needs a stored
 * time from 30 minutes to 7 days ahead. Locking the vehicle group needs a plate that passes
 * validarPlaca. The pickup time is chosen through a date dialog and then a time dialog, read back
 * from Config as text in the sdf format, and shown in the sdf2 format. Window touches feed one
 * gesture detector, and a right-to-left fling opens Datos_servicio_dos and finishes this activity.
 */
package com.norrono.michofer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.norrono.michofer.utils.Config;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Datos_servicio extends Activity {

    private GestureDetector gestureDetector;
    private Config config;
    private String horatexto;
    /**
     * The fields are members so that the listeners created in onCreate and the flip handlers can
     * read, enable and lock them after onCreate returns.
     */
    EditText lugar, direccion, ciudad, hora, placa, marca, color;
    /**
     * state and state2 record whether the pickup and vehicle toggles are in editing mode. Both
     * start false and flip only together with a successful showNext. tutorial starts true so the
     * overlay fade in onWindowFocusChanged runs once per instance.
     */
    private boolean state = false, state2 = false, tutorial = true;
    private Pattern pattern;
    private Matcher matcher;
    /**
     * A class nested inside brackets is a union, so this reads as three ASCII letters then three
     * digits. validarPlaca uses matches(), so the whole input must fit: "abc123" passes, while
     * "ABC1234" and "AB123" fail.
     */
    private static final String PLACA_PATTERN = "[[A-Za-z]]{3}[0-9]{3}";
    /**
     * Swipe limits checked in onFling: the two distances are in pixels and the velocity is in
     * pixels per second.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    /**
     * Pickup time being edited. It starts at the current time and is replaced whenever a stored
     * time string parses.
     */
    Calendar c;
    /**
     * sdf is the format of the time text kept in Config, and sdf2 is the display format. A stored
     * 14:05:00 is shown on a 12-hour clock with an AM/PM marker and a two-digit year.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat sdf2 = new SimpleDateFormat("yy-MM-dd hh:mm aa");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.datos_servicio_dos);
        config = new Config(this);

        Bundle extras = getIntent().getExtras();
        if (null != extras){
            // getBoolean defaults to true, so an extras bundle without a tutorial key still shows
            // the overlay. With no extras at all, the overlay views keep their layout visibility.
            if (extras.getBoolean("tutorial", true)){
                tutorial=true;
                RelativeLayout fondo = (RelativeLayout) findViewById(R.id.fondotutorialdos);
                RelativeLayout tutorialLayout = (RelativeLayout) findViewById(R.id.tutorialdos);
                fondo.setVisibility(View.VISIBLE);
                tutorialLayout.setVisibility(View.VISIBLE);
                // Clearing the stored time makes the length check below fail, so c keeps the
                // current time.
                config.setHora_recojeme("");
            }
        }

        lugar = (EditText) findViewById(R.id.lugar);
        direccion = (EditText) findViewById(R.id.direccion_edit);
        ciudad = (EditText) findViewById(R.id.ciudad_edit);
        hora = (EditText) findViewById(R.id.editTextHora);
        c = Calendar.getInstance();
        horatexto = config.getHora_recojeme();
        // An empty stored time is skipped. A non-empty one that does not fit sdf is only logged,
        // and c stays at now.
        if (horatexto.length()>0){
            try {
                Date fecha = sdf.parse(horatexto);
                c.setTime(fecha);
            } catch (ParseException e){
                e.printStackTrace();
            }
        }
        // Not focusable by touch, so a tap opens the pickers instead of the keyboard.
        hora.setFocusableInTouchMode(false);
        // Date picker first, then time picker; the chosen value is read back from Config
        hora.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DatePickerDialog tpd = new DatePickerDialog(Datos_servicio.this, R.id.numberPicker);
                // A non-cancelable dialog can't be closed with back or an outside tap, so the
                // chained dismiss listener runs only when the dialog dismisses itself.
                tpd.setCancelable(false);
                // The time dialog is created only after the date dialog has been dismissed, so the
                // two never show at once.
                tpd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        TimePickerDialog tpd = new TimePickerDialog(Datos_servicio.this, R.id.numberPicker);
                        tpd.setCancelable(false);
                        tpd.setOnDismissListener(new DialogInterface.OnDismissListener(){
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // The dialogs are expected to have stored the choice in Config. A
                                // value that fails to parse leaves the field text unchanged.
                                horatexto = config.getHora_recojeme();
                                try {
                                    Date fecha = sdf.parse(horatexto);
                                    hora.setText(sdf2.format(fecha));
                                } catch (ParseException e){
                                    e.printStackTrace();
                                }
                            }
                        });
                        tpd.show();
                    }
                });
                tpd.show();
            }});
        // Each watcher writes its field to Config on every change, so partial input is saved even
        // if the group is never locked.
        lugar.addTextChangedListener(new TextWatcher(){
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                config.setLugar_recojeme(s.toString());}

            @Override
            public void afterTextChanged(final Editable s) {

            }

            @Override
            public void beforeTextChanged(final CharSequence s, int start, int count, int after) {
            }
        });
        direccion.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                config.setDireccion_recojeme(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }});
        ciudad.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                config.setCiudad_recojeme(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }});
        // The watchers are already attached, so these setText calls fire them and write the same
        // stored values back to Config.
        lugar.setText(config.getLugar_recojeme());
        direccion.setText(config.getDireccion_recojeme());
        ciudad.setText(config.getCiudad_recojeme());

        placa = (EditText) findViewById(R.id.placa_edit);
        marca = (EditText) findViewById(R.id.marca_edit);
        color = (EditText) findViewById(R.id.color_edit);
        placa.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                config.setNo_placa_vehiculo(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        marca.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                config.setMarca_vehiculo(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        color.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                config.setColor_vehiculo(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        placa.setText(config.getNo_placa_vehiculo());
        marca.setText(config.getMarca_vehiculo());
        color.setText(config.getColor_vehiculo());

        // Both mainview's touch listener and dispatchTouchEvent pass events to this one detector.
        gestureDetector = new GestureDetector(this, new MyGestureDetector());
        View mainview = findViewById(R.id.contenedor_uno);
        mainview.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent e) {
                return gestureDetector.onTouchEvent(e);
            }
        });
        final ViewFlipper toggle = (ViewFlipper) findViewById(R.id.toggle);
        final ViewFlipper toggle_dos = (ViewFlipper) findViewById(R.id.toggle_dos);
        toggle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // ACTION_MASK strips the pointer index bits. Only a finger lift counts as a tap,
                // and other actions fall through and are consumed.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        // When not editing, the tap unlocks the pickup fields and sets
                        // left-to-right flip animations. The 50 ms duration keeps the flip nearly
                        // instant, and fillAfter holds the final frame.
                        if (!state) {

                            lugar.setEnabled(true);
                            ciudad.setEnabled(true);
                            direccion.setEnabled(true);
                            hora.setEnabled(true);
                            Animation a = AnimationUtils.loadAnimation(Datos_servicio.this,
                                    R.anim.pull_in_from_left);
                            a.setDuration(50);
                            a.setFillAfter(true);
                            ((ViewFlipper) v).setInAnimation(a);
                            Animation b = AnimationUtils.loadAnimation(Datos_servicio.this,
                                    R.anim.pull_out_to_right);
                            b.setDuration(50);
                            b.setFillAfter(true);
                            ((ViewFlipper) v).setOutAnimation(b);
                        } else {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(lugar.getWindowToken(), 0);
                            try {
                                // c is refreshed from the stored time string. If that fails to
                                // parse, break leaves the switch before showNext, so the toggle
                                // stays in editing mode.
                                c.setTime(sdf.parse(horatexto));
                            } catch (Exception e){
                                Toast.makeText(Datos_servicio.this, "El tiempo elegido no es válido. El tiempo mínimo es 30 minutos y el máximo es 8 horas", Toast.LENGTH_LONG).show();
                                break;
                            }
                            // The accepted window runs from now plus 30 minutes to now plus 7
                            // days, both ends included. At 10:00, a time of 10:20 is before 10:30
                            // and is rejected, while 11:00 passes.
                            Calendar cal1 = Calendar.getInstance();
                            Calendar cal2 = Calendar.getInstance();
                            cal1.add(Calendar.MINUTE, 30);
                            cal2.add(Calendar.DAY_OF_YEAR, 7);
                            if (c.compareTo(cal1) < 0 || c.compareTo(cal2)>0) {
                                Toast.makeText(Datos_servicio.this, "El tiempo mínimo es 30 minutos y el máximo es 7 días", Toast.LENGTH_LONG).show();
                                break;
                            }
                            // Only a time inside the window reaches here. The fields are locked
                            // and their current text is saved again before the flip.
                            lugar.setEnabled(false);
                            ciudad.setEnabled(false);
                            direccion.setEnabled(false);
                            hora.setEnabled(false);
                            config.setLugar_recojeme(lugar.getText().toString());

                            config.setCiudad_recojeme(ciudad.getText().toString());
                            config.setDireccion_recojeme(direccion.getText().toString());
                            Animation a = AnimationUtils.loadAnimation(
                                    Datos_servicio.this, R.anim.pull_in_from_right);
                            a.setDuration(50);
                            a.setFillAfter(true);
                            ((ViewFlipper) v).setInAnimation(a);
                            Animation b = AnimationUtils.loadAnimation(
                                    Datos_servicio.this, R.anim.pull_out_to_left);
                            b.setDuration(50);
                            b.setFillAfter(true);
                            ((ViewFlipper) v).setOutAnimation(b);
                        }

                        ((ViewFlipper) v).showNext();
                        // state changes only on this path, right after showNext, so it stays in
                        // step with the visible flipper child.
                        state = !state;
                        break;
                }
                // Returning true for every action keeps the flipper receiving the whole gesture,
                // including the ACTION_UP that drives the toggle.
                return true;
            }
        });

        toggle_dos.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        // Same scheme as the pickup toggle, applied to the plate, make and colour
                        // fields.
                        if (!state2) {
                            placa.setEnabled(true);
                            marca.setEnabled(true);
                            color.setEnabled(true);

                            Animation a = AnimationUtils.loadAnimation(Datos_servicio.this,
                                    R.anim.pull_in_from_left);
                            a.setDuration(50);
                            a.setFillAfter(true);
                            ((ViewFlipper) v).setInAnimation(a);
                            Animation b = AnimationUtils.loadAnimation(Datos_servicio.this,
                                    R.anim.pull_out_to_right);
                            b.setDuration(50);
                            b.setFillAfter(true);
                            ((ViewFlipper) v).setOutAnimation(b);
                        } else {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(placa.getWindowToken(), 0);
                            // An invalid plate breaks out before showNext, so the fields stay
                            // editable and state2 is unchanged.
                            if(!validarPlaca(placa.getText().toString())){
                                Toast.makeText(Datos_servicio.this, "La placa no es válida", Toast.LENGTH_SHORT).show();
                                break;
                            }
                            placa.setEnabled(false);
                            marca.setEnabled(false);
                            color.setEnabled(false);
                            config.setNo_placa_vehiculo(placa.getText().toString());
                            config.setMarca_vehiculo(marca.getText().toString());
                            config.setColor_vehiculo(color.getText().toString());
                            Animation a = AnimationUtils.loadAnimation(
                                    Datos_servicio.this, R.anim.pull_in_from_right);
                            a.setDuration(50);
                            a.setFillAfter(true);
                            ((ViewFlipper) v).setInAnimation(a);
                            Animation b = AnimationUtils.loadAnimation(
                                    Datos_servicio.this, R.anim.pull_out_to_left);
                            b.setDuration(50);
                            b.setFillAfter(true);
                            ((ViewFlipper) v).setOutAnimation(b);
                        }

                        ((ViewFlipper) v).showNext();
                        state2 = !state2;
                        break;
                }
                return true;
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The fade starts once the window has focus, and clearing the flag keeps later focus
        // changes from starting it again.
        if(hasFocus)
            if (tutorial){
                desaparecerTutorial();
                tutorial=false;
            }
    }

    /**
     * Fades the overlay background and content together from opaque to transparent over 4000 ms,
     * sharing one Animation object.
     */
    private void desaparecerTutorial(){
        Animation out = new AlphaAnimation(1.0f, 0.0f);
        out.setDuration(4000);
        final RelativeLayout fondo = (RelativeLayout) findViewById(R.id.fondotutorialdos);
        final RelativeLayout tutorial = (RelativeLayout) findViewById(R.id.tutorialdos);
        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // An alpha animation without fillAfter returns to full opacity when it ends, so
                // the views are set GONE to stay hidden.
                fondo.setVisibility(View.GONE);
                tutorial.setVisibility(View.GONE);
            } });
        fondo.startAnimation(out);
        tutorial.startAnimation(out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Re-reads the stored time each time the activity returns to the foreground, so a
            // value saved in Config while away appears in the field. An empty or malformed string
            // only logs the ParseException.
            horatexto = config.getHora_recojeme();
            Date fecha = sdf.parse(horatexto);
            hora.setText(sdf2.format(fecha));
        } catch (ParseException e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each event is dispatched normally to the views first and then given to the gesture
        // detector, whose result is returned instead of super's. A fling over a child that handles
        // touches can therefore still change screens.
        super.dispatchTouchEvent(ev);
        return gestureDetector.onTouchEvent(ev);
    }

    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        Intent intent;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            // right to left horizontal swipe opens the next screen
            if (!(Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                    && e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                // Example: a drag from x=500 to x=350 moves 150 px leftwards, above 120. If
                // vertical drift stays within 250 px and horizontal speed exceeds 200 px/s, the
                // next screen opens.
                intent = new Intent(getBaseContext(),
                        Datos_servicio_dos.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right,
                        R.anim.slide_out_left);
                // finish removes this activity, so leaving the next screen does not come back to
                // this instance.
                finish();
            }
            // The fling is reported as unhandled whether or not it changed screens.
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // GestureDetector keeps tracking a gesture only if onDown returns true, which is
            // needed for onFling to be reported.
            return true;
        }
    }
    /**
     * Validates a licence plate: three letters followed by three digits.
     *
     * @param placa
     *            plate to validate
     * @return true if the plate is valid, false otherwise
     */
    public boolean validarPlaca(final String placa) {

        // The pattern is compiled again on every call, and the compiled pattern and matcher are
        // kept in the member fields.
        pattern = Pattern.compile(PLACA_PATTERN);
        matcher = pattern.matcher(placa);
        return matcher.matches();

    }
}
