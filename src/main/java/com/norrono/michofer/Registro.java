/*
 * Collects name, cellphone, birth date, password and email, and sends them to
 * MiddleConnect.registry once validate passes. validate checks the fields in a fixed order and
 * shows one toast for the first problem it finds; validarFecha and validarTelefono back its date
 * and phone checks. A response carrying a non-null id stores the login data in Config, returns
 * RESULT_OK and closes the screen. Every other outcome only shows a toast and keeps the form open.
 * The progress dialog is shown in onStart and dismissed in onFinish.
 */
package com.norrono.michofer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.norrono.michofer.utils.Config;
import com.norrono.michofer.utils.Dialogs;
import com.norrono.michofer.utils.MiddleConnect;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Registro extends Activity implements View.OnClickListener{
	
	private EditText nombre_r,dia_r,mes_r,year_r,contrasena_r,confirm_contrasena_r, 
					 cel_edit_r,email_r;
	private String birth_date,email,name,confirmar_contrasena,password,cellphone;
	private Config conf;
	private Dialogs dialog;
	
	/**
	 * Recompiled and reassigned on every validarFecha or validarTelefono call, so they only hold
	 * the most recent match.
	 */
	private Pattern pattern;
	private Matcher matcher;
	
	/**
	 * Groups 1, 2 and 3 are day (1 to 31, optional leading zero), month (1 to 12) and a year
	 * starting with 19 or 20. The separators may be /, . or -, so "4-7-1990" and "04/07/1990" both
	 * match.
	 */
	private static final String DATE_PATTERN =
		"(0?[1-9]|[12][0-9]|3[01])[/.-](0?[1-9]|1[012])[/.-]((19|20)\\d\\d)";
	
	private static final String PHONE_PATTERN = "[0-9]{10}";
	ImageButton cancelar,aceptar;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registro);
		
		conf=new Config(Registro.this);
		
		nombre_r = (EditText) findViewById(R.id.nombre_r);
		dia_r = (EditText) findViewById(R.id.dia_r);
		mes_r = (EditText) findViewById(R.id.mes_r);
		year_r = (EditText) findViewById(R.id.year_r);
		contrasena_r = (EditText) findViewById(R.id.password);
		confirm_contrasena_r = (EditText) findViewById(R.id.password_confir);
		cel_edit_r = (EditText) findViewById(R.id.cel_edit_r);
		email_r = (EditText) findViewById(R.id.email_r);
		
		cancelar = (ImageButton) findViewById(R.id.cancelar);
		aceptar = (ImageButton) findViewById(R.id.aceptar_dos);
		
		cancelar.setOnClickListener(this);
		aceptar.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		if(v==cancelar)
		{
			finish();
		}
		else if(v==aceptar)
		{
			if(validate(this))
			{
				register_data();
			}			
		}
	}
	
	private void register_data() {
				
		name = nombre_r.getText().toString();
		// The raw field text is joined year-month-day with no padding, so year 1990, month 7 and
		// day 4 give "1990-7-4".
		birth_date = year_r.getText().toString() + "-" + mes_r.getText() + "-" + dia_r.getText();
		email = email_r.getText().toString();
		cellphone = cel_edit_r.getText().toString();
		password = contrasena_r.getText().toString();
		
		final ProgressDialog pd = new ProgressDialog(Registro.this);
		
		MiddleConnect.registry(name, cellphone, birth_date, email, password, new AsyncHttpResponseHandler(){
			
			@Override
			public void onStart() {
				runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						pd.setMessage("Espera un momento...");
						pd.setTitle("Registrandote");
						pd.setCancelable(false);
						pd.show();
					}
				});
			}

			@Override
			public void onSuccess(String response_serv) {
				Log.e("respuesta _serv:", response_serv);
				// A body of two characters or fewer, such as "{}" or "[]", is treated as a failed
				// registration.
				if(response_serv.length()<=2)
				{
					runOnUiThread(new Runnable() {					
						@Override
						public void run() {
							Toast.makeText(Registro.this, "Se ha presentado un error, intentalo de nuevo más tarde...", Toast.LENGTH_LONG).show();
						}
					});					
				}
				else
				{
					try 
					{
						JSONObject response_json = new JSONObject(response_serv);	
						// A non-null id means success. Email and password are stored from the
						// form, while name, cellphone and birth date are taken from the server's
						// reply.
						if(!response_json.isNull("id"))
						{
							conf.setEmail(email);
							conf.setPassword(password);
							conf.setLogin(true);
							conf.setNombre(response_json.getString("name"));
							conf.setCelphone(response_json.getString("cellphone"));					
							
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
							Calendar thatDay = Calendar.getInstance();
							Date fechanacimiento = sdf.parse(response_json.getString("birth_date"));
							thatDay.setTime(fechanacimiento);
							
							conf.setDia(String.valueOf(thatDay.get(Calendar.DAY_OF_MONTH)));
							// Calendar.MONTH is zero-based, so a reply of "1990-07-04" stores mes
							// "7".
							conf.setMes(String.valueOf(thatDay.get(Calendar.MONTH)+1));
							System.out.println("Mes: "+conf.getMes());
							conf.setYear(String.valueOf(thatDay.get(Calendar.YEAR)));
							
							
							
							Intent i = new Intent();
							// RESULT_OK with an empty intent tells the calling activity that
							// registration succeeded and that the login flag in Config is set.
							setResult(RESULT_OK, i);
							finish();				
						}
						else
						{
							runOnUiThread(new Runnable() {					
								@Override
								public void run() {
									Toast.makeText(Registro.this, "Se ha presentado un error al registrarte... Intentalo de nuevo más tarde...", Toast.LENGTH_LONG).show();
								}
							});
						}
						
					} 
					catch (Exception e) 
					{
						// A JSONException or ParseException from the block above ends up here;
						// Config setters that ran before the failure keep their values.
						Toast.makeText(getApplicationContext(), "Ha ocurrido un error", Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(Throwable e, String response_serv) {
				if(response_serv != null){Log.e("respuesta:", response_serv);}
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "No se ha podido contactar con el servidor... Intentalo de nuevo más tarde...", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onFinish() {
				// The isShowing check lets onFinish run without error whether or not the dialog is
				// currently on screen.
				if(pd!=null&&pd.isShowing())
				{
					pd.dismiss();
				}
			}
		});			
	}

	/**
	 * The order is name, phone, the three date fields, numeric date ranges, the calendar check,
	 * the passwords, then the email. The first failure shows one toast and returns false, and
	 * validado becomes true only when every check passes.
	 */
	private boolean validate(Context context) 
	{		
		boolean validado = false;
		
		if(nombre_r.getText().toString().length()==0){Toast.makeText(getApplicationContext(),"Debes ingresar tu nombre" , Toast.LENGTH_SHORT).show();}
		else if(cel_edit_r.getText().toString().length()==0){Toast.makeText(getApplicationContext(),"Debes ingresar tu telefono celular" , Toast.LENGTH_SHORT).show();}
		else if(!validarTelefono(cel_edit_r.getText().toString())){Toast.makeText(getApplicationContext(),"Telefono celular no válido" , Toast.LENGTH_SHORT).show();}
		else if(dia_r.getText().toString().length()==0){Toast.makeText(getApplicationContext(),"Debes ingresar tu dia de nacimiento" , Toast.LENGTH_SHORT).show();}
		else if(mes_r.getText().toString().length()==0){Toast.makeText(getApplicationContext(),"Debes ingresar tu mes de nacimiento" , Toast.LENGTH_SHORT).show();}
		else if(year_r.getText().toString().length()==0){Toast.makeText(getApplicationContext(), "Debes ingresar tu año", Toast.LENGTH_SHORT).show();}
		else
		{
			try
			{
				// Text that is not numeric, such as "7a", makes parseInt throw; the catch below
				// reports it as an invalid birth date.
				int dia=Integer.parseInt(dia_r.getText().toString());
				int mes=Integer.parseInt(mes_r.getText().toString());
				int anho=Integer.parseInt(year_r.getText().toString());
				
				if(dia<1||dia>31){Toast.makeText(getApplicationContext(), "La fecha de nacimiento no es válida", Toast.LENGTH_SHORT).show();return validado;}
				if(mes<1||mes>12){Toast.makeText(getApplicationContext(), "La fecha de nacimiento no es válida", Toast.LENGTH_SHORT).show();return validado;}
				Calendar c = Calendar.getInstance();
				// Years from 1850 up to the current year pass here, but DATE_PATTERN only matches
				// 19xx and 20xx, so validarFecha then rejects 1850 to 1899.
				if(anho<1850||anho>c.get(Calendar.YEAR)){Toast.makeText(getApplicationContext(), "La fecha de nacimiento no es válida", Toast.LENGTH_SHORT).show();return validado;}
				// The date string is rebuilt from the parsed ints, which drops leading zeros:
				// fields "04", "07" and "1990" become "4-7-1990".
				if(!validarFecha(dia+"-"+mes+"-"+anho)){Toast.makeText(getApplicationContext(), "La fecha de nacimiento no es válida", Toast.LENGTH_SHORT).show();return validado;}			
			}
			catch(Exception ex)
			{
				Toast.makeText(getApplicationContext(), "La fecha de nacimiento no es válida", Toast.LENGTH_SHORT).show();
				return validado;
			}
			if(contrasena_r.getText().toString().length()==0){Toast.makeText(getApplicationContext(),"Debes ingresar tu contraseña" , Toast.LENGTH_SHORT).show();}
			else if(confirm_contrasena_r.getText().toString().length()==0){Toast.makeText(getApplicationContext(),"Debes confirmar tu contraseña" , Toast.LENGTH_SHORT).show();}
			else if(!contrasena_r.getText().toString().equals(confirm_contrasena_r.getText().toString())){Toast.makeText(getApplicationContext(),"Las contraseñas no coinciden" , Toast.LENGTH_SHORT).show();}
			else if(!email_r.getText().toString().contains("@")){Toast.makeText(getApplicationContext(),"Correo electrónico no válido" , Toast.LENGTH_SHORT).show();}
			else if(!email_r.getText().toString().contains(".")){Toast.makeText(getApplicationContext(),"Correo electrónico no válido" , Toast.LENGTH_SHORT).show();}
			else if(!email_r.getText().toString().matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")){Toast.makeText(getApplicationContext(),"Correo electrónico no válido" , Toast.LENGTH_SHORT).show();}
			else{validado = true;}
		}
		
		return validado;
	}

	
	/**
	 * Checks the format with DATE_PATTERN first, then the calendar. Day 31 is rejected for months
	 * 4, 6, 9 and 11; February allows up to 29 when the year is divisible by 4 and up to 28
	 * otherwise. Returns false on any failure.
	 */
	public boolean validarFecha(String date){
		boolean validacion = false;
		pattern = Pattern.compile(DATE_PATTERN);
		matcher = pattern.matcher(date);
		
		if (matcher.matches()) {
 
				// reset followed by find runs the match again from the start, so groups 1 to 3 can
				// be read afterwards.
				matcher.reset();
 
			if (matcher.find()) {
 
				String day = matcher.group(1);
				String month = matcher.group(2);
				int year = Integer.parseInt(matcher.group(3));
 
				if (day.equals("31") && (month.equals("4") || month.equals("6") || month.equals("9") ||
					month.equals("11") || month.equals("04") || month.equals("06") || month.equals("09"))) {
						return validacion; // only 1,3,5,7,8,10,12 has 31 days
				}
 
				else if (month.equals("2") || month.equals("02")) {
					//leap year
					if(year % 4==0){
						if(day.equals("30") || day.equals("31")){
							return validacion;
						}else{
							validacion = true;
						}
					}else{
						if(day.equals("29")||day.equals("30")||day.equals("31")){
							return validacion;
						}else{
							validacion = true;
						}
					}
				}else{
					// Every other date that matches the pattern is accepted, for example
					// "31-1-2000" or "30-4-2000".
					validacion = true;
				}		
			}
		}
		return validacion;
	}
	
	public boolean validarTelefono(String telefono) {
		pattern = Pattern.compile(PHONE_PATTERN);
		matcher = pattern.matcher(telefono);
		return matcher.matches();
	}
	
}
