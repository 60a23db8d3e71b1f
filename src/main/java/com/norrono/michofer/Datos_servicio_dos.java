/*
 * Collects the destination, destination city, comments and stop count for a ride request. Each
 * text change is copied into Config, so onCreate and onResume rebuild the screen from Config. A
 * tap on the ViewFlipper switches between editing and locking the fields. A right swipe anywhere
 * goes back to Datos_servicio. Accept runs a fixed chain: the terms checkbox, the Config checks,
 * the plate format, then MiddleConnect.newservice, whose JSON reply opens Resumen_servicio when it
 * carries an id.
 */
package com.norrono.michofer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.norrono.michofer.checkout.Resumen_servicio;
import com.norrono.michofer.utils.Config;
import com.norrono.michofer.utils.MiddleConnect;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Datos_servicio_dos extends Activity implements View.OnClickListener {

	/**
	 * Fling limits in pixels and pixels per second for MyGestureDetector.onFling: more than 250 of
	 * vertical drift cancels the swipe, and a rightward swipe must cover over 120 at over 200 per
	 * second.
	 */
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	private ImageButton aceptar, cancelar;
	private EditText destino_f;
	private EditText comentarios;
	private EditText paradas;
	private EditText ciudad_e;
	private Config config;
	private CheckBox terminos_condiciones;
	private ImageView verTerminosCondiciones;

    private Pattern pattern;
    private Matcher matcher;
    /**
     * "[[A-Za-z]]" is a union class equal to [A-Za-z], so with matches() the whole plate must be
     * three letters then three digits: "ABC123" passes, "AB1234" and "ABC1234" fail.
     */
    private static final String PLACA_PATTERN = "[[A-Za-z]]{3}[0-9]{3}";

	/**
	 * False means the next flipper tap enables the fields, and true means it locks them and saves
	 * their text; it is flipped after every showNext.
	 */
	private boolean state = false;
	private GestureDetector gestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.datos_para_servicio);
		config = new Config(this);
		paradas = (EditText) findViewById(R.id.spinner1);
		cancelar = (ImageButton) findViewById(R.id.cancelar_serv);
		aceptar = (ImageButton) findViewById(R.id.aceptar_serv);
		destino_f = (EditText) findViewById(R.id.direccion_e_final);
		// Each keystroke goes into Config so the value survives leaving the screen and is what
		// newservice later reads; the comments and city watchers below do the same for their
		// fields.
		destino_f.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				config.setDestino_final_dejame(s.toString());

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		comentarios = (EditText) findViewById(R.id.comentarios);
		comentarios.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				config.setComentarios_dejame(s.toString());

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		ciudad_e = (EditText) findViewById(R.id.ciudad_des_fi);
		ciudad_e.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				config.setCiudad_destino_dejame(s.toString());

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		terminos_condiciones = (CheckBox) findViewById(R.id.checkBoxTerminosCondiciones);
		verTerminosCondiciones = (ImageView) findViewById(R.id.imageViewVerTerminosCondiciones);

		verTerminosCondiciones.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent=new Intent(Datos_servicio_dos.this,Terminos.class);
				startActivity(intent);
			}
		});

		// The watchers are already attached, so these setText calls fire onTextChanged and write
		// the same values back into Config.
		destino_f.setText(config.getDestino_final_dejame());
		comentarios.setText(config.getComentarios_dejame());
		ciudad_e.setText(config.getCiudad_destino_dejame());

		aceptar.setOnClickListener(this);
		cancelar.setOnClickListener(this);

		// Without touch focus a tap opens no keyboard and reaches the click listener, which opens
		// the stop picker.
		paradas.setFocusableInTouchMode(false);

		paradas.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ParadasPickerDialog ppd = new ParadasPickerDialog(Datos_servicio_dos.this,
                        R.style.NPWidget_Holo_NumberPicker);
				// When the picker closes, the field is refilled from Config's stop count, not from
				// the dialog itself.
				ppd.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						paradas.setText(config.getNo_paradas() + "");
					}
				});
				ppd.show();
			}
		});
		final ViewFlipper toggle = (ViewFlipper) findViewById(R.id.toggle_tres);

		toggle.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every touch is consumed, but only ACTION_UP acts; ACTION_MASK strips the pointer
				// index bits before the comparison.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_UP:
					if (!state) {

						destino_f.setEnabled(true);
						comentarios.setEnabled(true);
						ciudad_e.setEnabled(true);
						paradas.setEnabled(true);

						Animation a = AnimationUtils.loadAnimation(Datos_servicio_dos.this, R.anim.pull_in_from_left);
						// The 50 ms duration makes the flip almost instant, and setFillAfter holds
						// the last frame.
						a.setDuration(50);
						a.setFillAfter(true);
						((ViewFlipper) v).setInAnimation(a);
						Animation b = AnimationUtils.loadAnimation(Datos_servicio_dos.this, R.anim.pull_out_to_right);
						b.setDuration(50);
						b.setFillAfter(true);
						((ViewFlipper) v).setOutAnimation(b);
					}
					else {
						// The keyboard is hidden before the fields are disabled, and their text is
						// saved again so Config matches the screen at the moment of locking.
						InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(destino_f.getWindowToken(), 0);
						destino_f.setEnabled(false);
						comentarios.setEnabled(false);
						ciudad_e.setEnabled(false);
						paradas.setEnabled(false);
						config.setDestino_final_dejame(destino_f.getText().toString());
						config.setComentarios_dejame(comentarios.getText().toString());
						config.setCiudad_destino_dejame(ciudad_e.getText().toString());

						Animation a = AnimationUtils.loadAnimation(Datos_servicio_dos.this, R.anim.pull_in_from_right);
						a.setDuration(50);
						a.setFillAfter(true);
						((ViewFlipper) v).setInAnimation(a);
						Animation b = AnimationUtils.loadAnimation(Datos_servicio_dos.this, R.anim.pull_out_to_left);
						b.setDuration(50);
						b.setFillAfter(true);
						((ViewFlipper) v).setOutAnimation(b);
					}
					((ViewFlipper) v).showNext();
					state = !state;

					break;
				}
				return true;
			}
		});

		// This detector gets events both from the container's listener and from
		// dispatchTouchEvent.
		gestureDetector = new GestureDetector(this, new MyGestureDetector());

		View mainview = findViewById(R.id.contenedor_dos);

		mainview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return gestureDetector.onTouchEvent(event);
			}
		});

	}

	@Override
	protected void onResume() {

		super.onResume();

		// The stop count has no text watcher, so it is reloaded from Config every time the
		// activity comes to the front.
		paradas.setText(config.getNo_paradas() + "");
	}

	@Override
	public void onClick(View v) {
		if (v == aceptar) {
			
			if (terminos_condiciones.isChecked())
			{
				// && stops at the first false Config check, and then nothing more happens on this
				// click; no request is sent unless the box is ticked, all four checks pass and the
				// plate matches.
				if (config.completoDatosRecojeme(this) && config.completoDatosVehiculo(this) &&
						config.completoDatosDestino(this) && config.esHoraRecojemeValida(this)) {
					
					if(validarPlaca(config.getNo_placa_vehiculo())){
						// Shown non-cancelable in onStart and dismissed in onFinish, which the
						// handler runs after success or failure alike.
						final CarroDialog pd = new CarroDialog(this);
						// Every value is read from Config rather than from the widgets; + "" turns
						// the stop count into a string.
						MiddleConnect.newservice(config.getNo_placa_vehiculo(), config.getMarca_vehiculo(),
								config.getColor_vehiculo(), config.getDireccion_recojeme(), config.getLugar_recojeme(), 
								config.getHora_recojeme(), config.getNo_paradas() + "", config.getCiudad_recojeme(), 
								config.getCiudad_destino_dejame(), config.getDestino_final_dejame(), 
								config.getComentarios_dejame(), new AsyncHttpResponseHandler() {
							@Override
							public void onStart() {
								super.onStart();
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										pd.setCancelable(false);
										pd.show();
									}
								});
							}

							@Override
							public void onSuccess(String response) {
								super.onSuccess(response);
								System.out.println(response);

								try {
									JSONObject jsonobject = new JSONObject(response);
									// isNull is true for a missing or JSON-null "id", which counts
									// as a failed creation; otherwise the raw reply goes to
									// Resumen_servicio as the "json" extra, and this screen
									// finishes.
									if (!jsonobject.isNull("id")) {
										
										Intent i = new Intent(Datos_servicio_dos.this, Resumen_servicio.class);
										i.putExtra("json", response);
										startActivity(i);
										finish();
									}
									else {
										runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												Toast.makeText(Datos_servicio_dos.this,
														"Se ha presentado un error al generar el servicio...", Toast.LENGTH_LONG).show();
												
											}
										});
									}
								}
								catch (JSONException e) {
									// Reached when the reply is not a JSON object, with a message
									// different from the missing-id case.
									e.printStackTrace();
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											Toast.makeText(Datos_servicio_dos.this,
													"Se ha presentado un error en el servicio...", Toast.LENGTH_LONG)
													.show();
										}
									});
								} 
							}

							@SuppressWarnings("deprecation")
							@Override
							public void onFailure(Throwable error, String content) {
								super.onFailure(error, content);
								error.printStackTrace();
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(Datos_servicio_dos.this,
												"Se ha presentado un error al contactar el servicio...",
												Toast.LENGTH_LONG).show();
									}
								});
							}

							@Override
							public void onFinish() {
								super.onFinish();
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										if (pd != null && pd.isShowing()) {
											pd.dismiss();
										}
									}
								});
							}
						}, this);
					}						
				}				
			}
			else {
				Toast.makeText(this, "Debes aceptar los terminos y condiciones", Toast.LENGTH_LONG).show();
			}
		}
		else 
			if (v == cancelar) {
			finish();
		}	
	}

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		Intent intent;

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Trace: a fling from x=40 to x=300 with 20 px vertical drift and velocityX=900 passes
			// all three limits (260 > 120, 900 > 200) and opens Datos_servicio; the same fling
			// leftward gives a negative difference and does nothing.
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
				return false;
			if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				intent = new Intent(getBaseContext(), Datos_servicio.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				finish();
			}
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true keeps GestureDetector tracking the gesture; otherwise onFling is
			// never called.
			return true;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// super runs first so the flipper and fields still get each event, then the detector sees
		// it as well, so a swipe is caught even over views that consume touches.
		super.dispatchTouchEvent(ev);
		return gestureDetector.onTouchEvent(ev);
	}


    public boolean validarPlaca(String placa){

        // The pattern is compiled again on each call, and the matcher field holds the last result.
        pattern = Pattern.compile(PLACA_PATTERN);
        matcher = pattern.matcher(placa);
        if(!matcher.matches()){
			Toast.makeText(this, "La placa no es válida", Toast.LENGTH_LONG).show();
		}

        return matcher.matches();

    }
}
