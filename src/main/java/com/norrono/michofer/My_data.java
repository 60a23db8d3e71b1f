/*
 * Lets the user view and edit their name, cellphone and vehicle brand, color and plate, with the
 * form filled from Config at creation. onCreate also requests the profile through
 * MiddleConnect.datos. One progress dialog is shown in onStart and dismissed in onFinish.
 * onSuccess stores email, name, cellphone and the split birth date into Config, and onFinish
 * copies the stored name and cellphone back into their fields. The accept button runs validate,
 * writes all five fields to Config and then offers either closing or opening Datos_servicio; the
 * cancel button closes the screen.
 */
package com.norrono.michofer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.norrono.michofer.utils.Config;
import com.norrono.michofer.utils.MiddleConnect;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class My_data extends Activity implements View.OnClickListener{
	
	/**
	 * Shared by validarPlaca and validarTelefono and recompiled on every call, so they only hold
	 * whichever check ran last.
	 */
	private Pattern pattern;
	private Matcher matcher;
	
	/**
	 * matches() is used on it, so the whole string must be exactly ten digits: "3001234567"
	 * passes, while "300123456" and "+573001234567" fail.
	 */
	private static final String PHONE_PATTERN = "[0-9]{10}";
	/**
	 * The nested class [[A-Za-z]] is a union equal to [A-Za-z], so the pattern needs three letters
	 * then three digits: "abc123" and "ABC123" pass, "AB1234" fails.
	 */
	private static final String PLACA_PATTERN = "[[A-Za-z]]{3}[0-9]{3}"; 
	
	private EditText nombre_d,celu_d;
	private ImageButton aceptar_d,cancelar_d;
	private Config conf;
	private EditText marca_d,color_d,placa_d;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mis_datos);
		
		conf = new Config(this);
		nombre_d = (EditText) findViewById(R.id.nombre_d);
		celu_d = (EditText) findViewById(R.id.celular_d);
		marca_d = (EditText) findViewById(R.id.marca_d);
		color_d = (EditText) findViewById(R.id.color_d);
		placa_d = (EditText) findViewById(R.id.placa_d);
		aceptar_d=(ImageButton) findViewById(R.id.aceptar_d);
		cancelar_d=(ImageButton) findViewById(R.id.cancelar_d);
		aceptar_d.setOnClickListener(this);
		cancelar_d.setOnClickListener(this);
		// The stored values are shown before the request below runs, so the form has local data
		// even when the fetch fails.
		nombre_d.setText(conf.getNombre());
		celu_d.setText(conf.getcelphone());
		marca_d.setText(conf.getMarca_vehiculo());
		color_d.setText(conf.getColor_vehiculo());
		placa_d.setText(conf.getNo_placa_vehiculo());
		
		// A single dialog is captured by the handler, so the one shown in onStart is the same one
		// dismissed in onFinish.
		final ProgressDialog pd = new ProgressDialog(this);
		MiddleConnect.datos(new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {				
				super.onStart();
				runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						pd.setMessage("Espera un momento...");
						pd.setTitle("Obteniendo tu información");
						pd.setCancelable(false);
						pd.show();
					}
				});
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						Toast.makeText(My_data.this, "Ha ocurrido un error al conectar al servidor...", Toast.LENGTH_LONG).show();						
					}
				});
				// On a failed request the screen closes after the toast is queued, so the form is
				// never edited without a completed fetch.
				finish();
			}
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				System.out.println(content);
				JSONObject jsonrespuesta;
				try {
					// Each getString throws JSONException when its key is missing, which skips
					// every later setter; setters that already ran keep their new values.
					jsonrespuesta = new JSONObject(content);
					conf.setEmail(jsonrespuesta.getString("email"));
					conf.setNombre(jsonrespuesta.getString("name"));
					conf.setCelphone(jsonrespuesta.getString("cellphone"));
					// The birth date is parsed as yyyy-MM-dd and split into three strings.
					// Calendar.MONTH is zero-based, so one is added: "1990-07-04" gives dia "4",
					// mes "7" and year "1990", with no zero padding.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					Calendar thatDay = Calendar.getInstance();
					Date fechanacimiento = sdf.parse(jsonrespuesta.getString("birth_date"));
					thatDay.setTime(fechanacimiento);
					conf.setDia(String.valueOf(thatDay.get(Calendar.DAY_OF_MONTH)));
					conf.setMes(String.valueOf(thatDay.get(Calendar.MONTH) + 1));
					conf.setYear(String.valueOf(thatDay.get(Calendar.YEAR)));

				} catch (JSONException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {					
						@Override
						public void run() {
							Toast.makeText(My_data.this, "Ha ocurrido un error al conectar al servidor...", Toast.LENGTH_LONG).show();						
						}
					});
				} catch (ParseException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {					
						@Override
						public void run() {
							Toast.makeText(My_data.this, "Ha ocurrido un error en el servidor...", Toast.LENGTH_LONG).show();						
						}
					});
				}
				
				
				}
			@Override
			public void onFinish() {
				super.onFinish();
				runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						// Only name and cellphone are refreshed, because the response never sets
						// the vehicle fields and those keep the values loaded in onCreate.
						nombre_d.setText(conf.getNombre());
						celu_d.setText(conf.getcelphone());
						pd.dismiss();
					}
				});
			}
		}, this);

	}

	@Override
	public void onClick(View v) {

		// Views are compared by reference to tell which of the two registered buttons was tapped.
		if(v==aceptar_d)
		{
			if(validate(this))
			{
				// Nothing is stored unless validate passed, so this screen never writes an empty
				// field, a malformed plate or a malformed phone to Config.
				conf.setNombre(nombre_d.getText().toString());	
				Log.e("nombre:", nombre_d.getText().toString());
				conf.setCelphone(celu_d.getText().toString());
				Log.e("pass:", celu_d.getText().toString());
				conf.setMarca_vehiculo(marca_d.getText().toString());
				Log.e("marca:", marca_d.getText().toString());
				conf.setColor_vehiculo(color_d.getText().toString());
				Log.e("color:", color_d.getText().toString());
				conf.setNo_placa_vehiculo(placa_d.getText().toString());
				Log.e("placa:", placa_d.getText().toString());
			
			
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Datos Guardados");			
				builder.setPositiveButton("Menú Principal", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();					
					}
				});
				builder.setNegativeButton("Solicitar Servicio", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The "tutorial" extra is set to true for Datos_servicio, and finish
						// removes this screen so back navigation skips it.
						Intent localIntent = new Intent(My_data.this, Datos_servicio.class);
						localIntent.putExtra("tutorial", true);
						startActivity(localIntent);
						finish();
					}
				});
				builder.show();		
			}
		}
		else if(v==cancelar_d){
		finish();
		}

	}
	
	/**
	 * Checks run in a fixed order and stop at the first failure, which gets exactly one toast. An
	 * empty plate reports that it is missing rather than that it is invalid. Returns true only
	 * when every check passes.
	 */
	private boolean validate(Context context) {
		boolean validado = false;
		
		if(marca_d.getText().toString().length()==0){Toast.makeText(context,"Debes ingresar la marca del carro" , Toast.LENGTH_LONG).show();}
		else if(color_d.getText().toString().length()==0){Toast.makeText(context,"Debes ingresar el color del carro" , Toast.LENGTH_LONG).show();}
		else if(placa_d.getText().toString().length()==0){Toast.makeText(context,"Debes ingresar la placa del carro" , Toast.LENGTH_LONG).show();}
		else if(!validarPlaca(placa_d.getText().toString())){Toast.makeText(My_data.this, "La placa no es válida", Toast.LENGTH_SHORT).show();}
		else if(nombre_d.getText().toString().length()==0){Toast.makeText(context,"Debes ingresar tu nombre" , Toast.LENGTH_LONG).show();}
		else if(celu_d.getText().toString().length()==0){Toast.makeText(getApplicationContext(),"Debes ingresar tu teléfono celular" , Toast.LENGTH_SHORT).show();}
		else if(!validarTelefono(celu_d.getText().toString())){Toast.makeText(getApplicationContext(),"Teléfono celular no válido" , Toast.LENGTH_SHORT).show();}
		else{validado = true;}
		return validado;
	}
	
	public boolean validarPlaca(String placa){
		pattern = Pattern.compile(PLACA_PATTERN);
		matcher = pattern.matcher(placa);
		return matcher.matches();
	}
	public boolean validarTelefono(String telefono) {
		pattern = Pattern.compile(PHONE_PATTERN);
		matcher = pattern.matcher(telefono);
		return matcher.matches();
	}

	

}
