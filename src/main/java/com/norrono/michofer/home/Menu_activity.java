/*
 * Shows a main menu built around a rotatable wheel image whose angle picks one of four options,
 * and opens the chosen screen when the accept button is pressed. Dragging the wheel turns it
 * through rotateDialer, which updates anguloApuntado, rotates the shared matrix and sets accion
 * from the sector the angle falls in; on release the wheel snaps to the nearest right angle.
 * Tapping one of the four option images instead animates the view to that option's angle, then
 * records the angle with rotarAAngulo without redrawing the bitmap. A tutorial overlay is shown
 * while the "tutorial" preference is true. On start the activity checks Google Play services and
 * registers for cloud messaging in the background when no registration id is stored for the
 * current app version.
 */
package com.norrono.michofer.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.norrono.michofer.Datos_Login;
import com.norrono.michofer.Datos_servicio;
import com.norrono.michofer.Login;
import com.norrono.michofer.MisServicios;
import com.norrono.michofer.My_data;
import com.norrono.michofer.R;
import com.norrono.michofer.Tarifas;
import com.norrono.michofer.utils.Config;

import java.io.IOException;

public class Menu_activity extends Activity implements OnClickListener {
	/**
	 * Read by FlingRunnable before each fling step; touch down and touch up both set it false.
	 */
	private boolean allowRotating;
	/**
	 * Wheel angle in degrees, kept in [0, 360) by rotateDialer, clockwise like Matrix.postRotate
	 * and RotateAnimation; every postRotate on matrix goes through rotateDialer with the same
	 * step, so this is matrix's total rotation modulo 360.
	 */
	private float anguloApuntado;
	private int dialerHeight, dialerWidth;
	private GestureDetector detector;
	private static Bitmap imageOriginal;
	private static Matrix matrix;
	RelativeLayout timon_content;
	private ImageButton aceptar, mis_servicios, datoslogin;
	private ImageView timon, recojeme, terminos, contacto, mis_datos;
	private double startAngle;
	private Config config;
	/**
	 * Five slots so the quadrant numbers 1 to 4 from getQuadrant index it directly; slot 0 is
	 * never set, and onFling reads slot 3.
	 */
	private boolean[] quadrantTouched;
	/**
	 * Set only in rotateDialer from the sector of the angle and read by onClick for the accept
	 * button: 1 for the sector around 0, 2 near 90, 4 near 180, 3 near 270.
	 */
	private int accion = 1;
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 7000;

	GoogleCloudMessaging gcm;
	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	SharedPreferences prefs;
	String regid;
	/**
	 * Counts the retries started by onPostExecute in registerInBackground; retrying stops once it
	 * reaches 6.
	 */
	int intentosRegistro = 0;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			desaparecerTutorial();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 666 is the request code used when opening Datos_Login; an OK result sends the user to
		// Login and closes this menu.
		if (requestCode == 666) {
			if (resultCode == Activity.RESULT_OK) {
				Intent intent = new Intent(getApplicationContext(), Login.class);
				startActivity(intent);
				finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_click);
		// The preference defaults to true, so the overlay shows on first run and again after
		// onDestroy resets the flag.
		if (PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext()).getBoolean("tutorial", true)) {
			final RelativeLayout tutorial = (RelativeLayout) findViewById(R.id.tutorial1);
			final RelativeLayout fondo = (RelativeLayout) findViewById(R.id.fondotutorial1);
			// Tapping the backdrop hides the overlay at once and stores false, so a later focus
			// change does not start the fade.
			fondo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					fondo.setVisibility(View.GONE);
					tutorial.setVisibility(View.GONE);

					SharedPreferences prefs = PreferenceManager
							.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor edit = prefs.edit();
					edit.putBoolean("tutorial", false);
					edit.commit();
				}
			});
			fondo.setVisibility(View.VISIBLE);
			tutorial.setVisibility(View.VISIBLE);
		}
		config = new Config(this);

		timon_content = (RelativeLayout) findViewById(R.id.timon_contenedor_2);
		aceptar = (ImageButton) findViewById(R.id.aceptar);
		mis_servicios = (ImageButton) findViewById(R.id.imageButtonMisServicios);
		datoslogin = (ImageButton) findViewById(R.id.imageButtonDatosLogin);
		recojeme = (ImageView) findViewById(R.id.recojeme);
		mis_datos = (ImageView) findViewById(R.id.datos);
		terminos = (ImageView) findViewById(R.id.terminos);
		contacto = (ImageView) findViewById(R.id.contactenos);
		aceptar.setOnClickListener(this);
		datoslogin.setOnClickListener(this);
		recojeme.setOnClickListener(this);
		mis_datos.setOnClickListener(this);
		terminos.setOnClickListener(this);
		contacto.setOnClickListener(this);
		mis_servicios.setOnClickListener(this);

		// The static bitmap is decoded once and reused by later instances; a reused matrix is
		// reset so its rotation matches anguloApuntado, which is set to 0 below.
		if (imageOriginal == null)
			imageOriginal = BitmapFactory.decodeResource(getResources(),
					R.drawable.timon_central);

		if (matrix == null)
			matrix = new Matrix();
		else
			matrix.reset();

		detector = new GestureDetector(this, new MyGestureDetector());
		quadrantTouched = new boolean[] { false, false, false, false, false };
		allowRotating = false;
		anguloApuntado = 0;
		timon = (ImageView) findViewById(R.id.timon);
		timon.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A finished click animation keeps its fill-after transform over the plain
					// drawable; clearing it and drawing the bitmap through matrix shows the same
					// angle as a real rotated image before the drag begins.
					timon.clearAnimation();
					timon.setImageBitmap(Bitmap.createBitmap(imageOriginal, 0,
							0, imageOriginal.getWidth(),
							imageOriginal.getHeight(), matrix, true));

					for (int i = 0; i < quadrantTouched.length; i++)
						quadrantTouched[i] = false;
					allowRotating = false;
					// Angles from getAngle grow counterclockwise, so the old angle minus the new
					// one is a clockwise-positive step as postRotate expects; a finger moving from
					// 90 to 80 gives +10, turning the wheel 10 degrees clockwise.
					startAngle = getAngle(event.getX(), event.getY());
					break;

				case MotionEvent.ACTION_MOVE:
					double currentAngle = getAngle(event.getX(), event.getY());
					rotateDialer((float) (startAngle - currentAngle), true);
					startAngle = currentAngle;
					break;

				case MotionEvent.ACTION_UP:
					// Snaps to the centre of the 90-degree sector holding the angle; an angle
					// exactly on a border such as 45 matches no condition and stays where it is.
					allowRotating = false;
					if (anguloApuntado > 45 && anguloApuntado < 135)
						rotarAAngulo(90, true);
					if (anguloApuntado > 135 && anguloApuntado < 225)
						rotarAAngulo(180, true);
					if (anguloApuntado > 225 && anguloApuntado < 315)
						rotarAAngulo(270, true);
					if (anguloApuntado > 315 || anguloApuntado < 45)
						rotarAAngulo(0, true);
					break;
				}

				// Set the pressed quadrant to true
				quadrantTouched[getQuadrant(
						event.getX() - (dialerWidth / 2),
						dialerHeight - event.getY() - (dialerHeight / 2))] = true;

				// Every event reaches the gesture detector after its quadrant has been marked, so
				// onFling sees the marks.
				detector.onTouchEvent(event);

				return true;
			}
		});

		ViewTreeObserver vto = timon.getViewTreeObserver();
		// The view's size is 0 before layout, so width and height are recorded on each layout pass
		// until both are nonzero; getAngle and the quadrant checks use them to find the wheel's
		// centre.
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (dialerHeight == 0 || dialerWidth == 0) {
					dialerHeight = timon.getHeight();
					dialerWidth = timon.getWidth();

					Matrix resize = new Matrix();
					resize.postScale((float) Math.min(dialerWidth, dialerHeight)
							/ (float) imageOriginal.getWidth(), (float) Math.min(
							dialerWidth, dialerHeight)
							/ (float) imageOriginal.getHeight());

				}
			}
		});
		// Registration runs only when Play services are available and no id is stored for the
		// current app version.
		if (checkPlayServices()) {
			gcm = GoogleCloudMessaging.getInstance(this);
			regid = getRegistrationId(getApplicationContext());
			System.out.println("Regid: " + regid.isEmpty());
			if (regid.isEmpty()) {
				registerInBackground();
			}
		}

	}

	/**
	 * Quadrants count counterclockwise from the upper right in a frame with y pointing up; points
	 * on an axis go to the side with x >= 0 or y >= 0, so the origin is quadrant 1.
	 */
	private static int getQuadrant(double x, double y) {
		if ((x >= 0))
			return ((y >= 0) ? 1 : 4);
		else
			return ((y >= 0) ? 2 : 3);
	}

	/**
	 * Converts a touch point to a counterclockwise angle in [0, 360) around the view centre, 0
	 * pointing right; in a 200x200 view, (100, 0) gives x 0, y 100, quadrant 1 and asin(1) = 90,
	 * while (100, 200) gives y -100, quadrant 4 and 360 - 90 = 270.
	 */
	private double getAngle(double xTouch, double yTouch) {
		double x = xTouch - (dialerWidth / 2d);
		double y = dialerHeight - yTouch - (dialerHeight / 2d);

		switch (getQuadrant(x, y)) {
		case 1:
			return Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;
		case 2:
			return 180 - Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;
		case 3:
			return 180 + (-1 * Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI);
		case 4:
			return 360 + Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;
		default:
			return 0;
		}
	}

	/**
	 * Picks the spin direction from the quadrants where the fling started and ended, plus which
	 * velocity dominates within a single quadrant; matching cases post the negated sum of x and y
	 * velocity, all others the sum as is.
	 */
	private class MyGestureDetector extends SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			int quadrant1 = getQuadrant(e1.getX() - (dialerWidth / 2),
					dialerHeight - e1.getY() - (dialerHeight / 2));
			int quadrant2 = getQuadrant(e2.getX() - (dialerWidth / 2),
					dialerHeight - e2.getY() - (dialerHeight / 2));

			if ((quadrant1 == quadrant2 && quadrant1 == 2
					&& (Math.abs(velocityX) < Math.abs(velocityY)))
					|| (quadrant1 == quadrant2 && quadrant1 == 3)
					|| (quadrant1 == 1 && quadrant2 == 3)
					|| (quadrant1 == quadrant2 && quadrant1 == 4 && Math
							.abs(velocityX) > Math.abs(velocityY))
					|| (quadrant1 == 2 && quadrant2 == 3)
					|| (quadrant1 == 3 && quadrant2 == 2)
					|| (quadrant1 == 3 && quadrant2 == 4)
					|| (quadrant1 == 4 && quadrant2 == 3)
					|| (quadrant1 == 2 && quadrant2 == 4 && quadrantTouched[3])
					|| (quadrant1 == 4 && quadrant2 == 2 && quadrantTouched[3])) {
				// Posting puts each FlingRunnable step on the view's message queue, so it runs on
				// the UI thread after this returns.
				timon.post(new FlingRunnable(-1 * (velocityX + velocityY)));
			} else {
				timon.post(new FlingRunnable(velocityX + velocityY));
			}
			return true;
		}
	}

	/**
	 * Spins by posting itself again: each run turns velocity/75 degrees and divides the speed by
	 * 1.0666, so 1000 gives a 13.3-degree step and then about 937.6; it stops once the magnitude
	 * is 5 or less or allowRotating is false.
	 */
	private class FlingRunnable implements Runnable {
		private float velocity;

		public FlingRunnable(float velocity) {
			this.velocity = velocity;
		}

		public void run() {
			if ((Math.abs(velocity) > 5) && allowRotating) {
				rotateDialer(velocity / 75, true);
				velocity /= 1.0666F;

				timon.post(this);
			}
		}
	}

	/**
	 * Moves to an absolute angle: from above it goes back by the difference, otherwise forward
	 * through 360; 100 to 90 gives -10, 80 to 90 gives 360 - 80 + 90 = 370, which rotateDialer
	 * reduces to 90, and an equal angle gives a full 360 turn.
	 */
	private void rotarAAngulo(float angulo, boolean cambiarImagen) {
		float resp = 0;
		if (anguloApuntado > angulo) {
			resp = (angulo - anguloApuntado);
		} else {
			resp = (360 - anguloApuntado) + angulo;
		}
		rotateDialer(resp, cambiarImagen);

	}

	/**
	 * Showing the plain drawable lets a RotateAnimation that starts at anguloApuntado draw the
	 * wheel at that angle without adding the matrix rotation a second time.
	 */
	private void reiniciarImagen() {
		timon.setImageResource(R.drawable.timon_central);
	}

	/**
	 * Adding 360 before the remainder keeps the angle non-negative for steps of -360 or more; 10
	 * with a step of -30 gives 10 + 330 = 340.
	 */
	private void rotateDialer(float degrees, boolean cambiarImagen) {
		anguloApuntado += 360 + degrees;
		anguloApuntado %= 360;

		matrix.postRotate(degrees);
		if (cambiarImagen)
			timon.setImageBitmap(Bitmap.createBitmap(imageOriginal, 0, 0,
					imageOriginal.getWidth(), imageOriginal.getHeight(), matrix,
					true));
		// The borders 45, 135, 225 and 315 fall into the last branch with the sector around 0 and
		// select accion 1; each branch shows the highlighted image for its own option and the
		// plain image for the other three.
		if (anguloApuntado > 45 && anguloApuntado < 135) {
			accion = 2;
			Resources res = getResources();
			recojeme.setImageDrawable(res.getDrawable(R.drawable.recogeme));
			terminos.setImageDrawable(res.getDrawable(R.drawable.terminos));
			contacto.setImageDrawable(res.getDrawable(R.drawable.contacto));
			mis_datos.setImageDrawable(res.getDrawable(R.drawable.datos_text_over));
		} else if (anguloApuntado > 135 && anguloApuntado < 225) {
			accion = 4;
			Resources res = getResources();
			mis_datos.setImageDrawable(res.getDrawable(R.drawable.datos_text));
			recojeme.setImageDrawable(res.getDrawable(R.drawable.recogeme));
			terminos.setImageDrawable(res.getDrawable(R.drawable.terminos));
			contacto.setImageDrawable(res.getDrawable(R.drawable.contacto_over));
		} else if (anguloApuntado > 225 && anguloApuntado < 315) {
			accion = 3;
			Resources res = getResources();
			mis_datos.setImageDrawable(res.getDrawable(R.drawable.datos_text));
			recojeme.setImageDrawable(res.getDrawable(R.drawable.recogeme));
			contacto.setImageDrawable(res.getDrawable(R.drawable.contacto));
			terminos.setImageDrawable(res.getDrawable(R.drawable.terminos_over));
		} else {
			accion = 1;
			Resources res = getResources();
			recojeme.setImageDrawable(res.getDrawable(R.drawable.recogeme_over));
			terminos.setImageDrawable(res.getDrawable(R.drawable.terminos));
			contacto.setImageDrawable(res.getDrawable(R.drawable.contacto));
			mis_datos.setImageDrawable(res.getDrawable(R.drawable.datos_text));
		}
	}

	protected void onResume() {

		super.onResume();

		checkPlayServices();
		// The "push" preference, false by default, chooses the alternate background for the
		// services button.
		boolean push = PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext()).getBoolean("push", false);
		if (push) {
			mis_servicios.setBackgroundResource(R.drawable.btnservicios_mod);
		} else {
			mis_servicios.setBackgroundResource(R.drawable.btnservicios);
		}
	}

	protected void onStop() {

		super.onStop();

	}

	/**
	 * Setting "tutorial" back to true makes the overlay appear again the next time this activity
	 * is created.
	 */
	protected void onDestroy() {

		super.onDestroy();
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("tutorial", true);
		edit.commit();

	}

	@Override
	public void onClick(View v) {

		// The accept button acts on accion, the option the wheel points at, while the four option
		// images only turn the wheel.
		if (v == aceptar) {
			if (accion == 1) {
				// For option 1 the service screen opens only when Config reports the vehicle data
				// complete; otherwise My_data opens first.
				if (config.completoDatosVehiculo(Menu_activity.this)) {
					Intent intent = new Intent(Menu_activity.this,
							Datos_servicio.class);
					intent.putExtra("tutorial", true);
					startActivity(intent);
				} else {
					Intent intent = new Intent(Menu_activity.this,
							My_data.class);
					startActivity(intent);
				}
			} else if (accion == 2) {
				Intent intent = new Intent(Menu_activity.this, My_data.class);
				startActivity(intent);
			} else if (accion == 3) {
				Intent intent = new Intent(Menu_activity.this,
						Tarifas.class);
				startActivity(intent);
			} else if (accion == 4) {
				Intent intent = new Intent(Menu_activity.this,
						Contacto.class);
				startActivity(intent);
			}
		} else if (v == datoslogin) {
			Intent intent = new Intent(this, Datos_Login.class);
			// Started for a result so that onActivityResult can react to request code 666.
			startActivityForResult(intent, 666);

		} else if (v == recojeme) {
			reiniciarImagen();

			float hacia = 0;
			// From exactly 270 the animation ends at 360 instead of 0, a 90-degree turn rather
			// than 270 back; the end handler records 0 either way.
			if (anguloApuntado == 270) {
				hacia = 360;
			}

			RotateAnimation rotate = new RotateAnimation(anguloApuntado, hacia,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rotate.setDuration(200);

			rotate.setRepeatCount(0);
			rotate.setFillAfter(true);
			rotate.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The animation only moves the view, so the angle, matrix, accion and option
					// images are brought in line here without redrawing the bitmap.
					rotarAAngulo(0, false);
				}
			});
			timon.startAnimation(rotate);
		} else if (v == mis_datos) {

			reiniciarImagen();
			// calcularRotacion(90) gives the step from the current angle, so the animation ends at
			// 90.
			RotateAnimation rotate = new RotateAnimation(anguloApuntado,
					anguloApuntado + calcularRotacion(90),
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rotate.setDuration(200);
			rotate.setRepeatCount(0);
			rotate.setFillAfter(true);
			timon.startAnimation(rotate);
			rotate.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The first call brings the angle to 0 and the second to 90; matrix gets both
					// steps, so it still matches the angle modulo 360.
					rotarAAngulo(0, false);
					rotarAAngulo(90, false);
				}
			});
		} else if (v == terminos) {
			reiniciarImagen();
			// From 0, calcularRotacion(270) returns -90, so the wheel turns 90 degrees back to 270
			// rather than 270 degrees forward.
			RotateAnimation rotate = new RotateAnimation(anguloApuntado,
					anguloApuntado + calcularRotacion(270),
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rotate.setDuration(200);
			rotate.setRepeatCount(0);
			rotate.setFillAfter(true);
			rotate.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					rotarAAngulo(270, false);
				}
			});
			timon.startAnimation(rotate);
		} else if (v == contacto) {
			reiniciarImagen();
			RotateAnimation rotate = new RotateAnimation(anguloApuntado,
					anguloApuntado + calcularRotacion(180),
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rotate.setDuration(200);
			rotate.setRepeatCount(0);
			rotate.setFillAfter(true);
			rotate.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					rotarAAngulo(180, false);
				}
			});
			timon.startAnimation(rotate);
		} else if (v == mis_servicios) {
			Intent intent = new Intent(this, MisServicios.class);
			startActivity(intent);
		}
	}

	/**
	 * Returns the signed step from anguloApuntado to angulo, with a negative target made positive
	 * by the sign factor; 180 from 90 gives 90, a result of exactly 270 becomes -90, and an angulo
	 * of 0 makes the factor 0/0, which is NaN.
	 */
	public float calcularRotacion(float angulo) {
		float multiplicador = angulo / Math.abs(angulo);
		float resp = ((angulo % 360) * multiplicador) - anguloApuntado;
		if (resp == 270) {
			resp = -90;
		}
		return resp;
	}

	/**
	 * Returns true only on SUCCESS; a recoverable error shows Play's dialog with request code
	 * 7000, any other ends the activity, and both return false.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i("MI_CHOFER", "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * Reads the versionCode of this package; a NameNotFoundException is rethrown as a
	 * RuntimeException.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Returns "" when no id is stored, so callers test for emptiness rather than null.
	 */
	public static final String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context
				.getApplicationContext());
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) {
			Log.i("MI_CHOFER", "Registration not found.");
			return "";
		}
		// a registration ID stored by another app version is discarded
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
				Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.i("MI_CHOFER", "App version changed.");
			return "";
		}
		return registrationId;
	}

	public static final SharedPreferences getGCMPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Registers on a background thread and stores the id with the version code; onPostExecute runs
	 * on the UI thread and, while no id is stored, starts another attempt, up to 6 retries after
	 * the first.
	 */
	private void registerInBackground() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging
								.getInstance(getApplicationContext());
					}
					System.out.println("Iniciando registro");
					// register is a blocking network call, which is why it runs in doInBackground;
					// an IOException stores nothing and only sets the returned message.
					regid = gcm.register(SENDER_ID);
					System.out.println("Paso registro");
					msg = "Device registered";
					System.out.println(msg);

					// Persist the regID - no need to register again.
					storeRegistrationId(getApplicationContext(), regid);
				} catch (IOException ex) {
					msg = "Error : " + ex.getMessage();
					ex.printStackTrace();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				super.onPostExecute(msg);
				System.out.println(msg);
				if (Menu_activity.getRegistrationId(Menu_activity.this)
						.length() == 0 && intentosRegistro < 6) {
					intentosRegistro++;
					registerInBackground();
				}
			}
		}.execute(null, null, null);
	}

	/**
	 * The version code is saved beside the id so that getRegistrationId rejects the id after an
	 * app update.
	 */
	private void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = getAppVersion(context);
		Log.i("MI_CHOFER", "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
	}

	/**
	 * Fades both overlay layouts over 4000 ms only while the flag is true; when the fade ends it
	 * hides them and stores false, as the backdrop tap does.
	 */
	private void desaparecerTutorial() {
		if (PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext()).getBoolean("tutorial", true)) {
			Animation out = new AlphaAnimation(1.0f, 0.0f);
			out.setDuration(4000);
			final RelativeLayout fondo = (RelativeLayout) findViewById(R.id.fondotutorial1);
			final RelativeLayout tutorial = (RelativeLayout) findViewById(R.id.tutorial1);
			out.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					fondo.setVisibility(View.GONE);
					tutorial.setVisibility(View.GONE);

					SharedPreferences prefs = PreferenceManager
							.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor edit = prefs.edit();
					edit.putBoolean("tutorial", false);
					edit.commit();
				}
			});
			fondo.startAnimation(out);
			tutorial.startAnimation(out);
		}
	}

}
