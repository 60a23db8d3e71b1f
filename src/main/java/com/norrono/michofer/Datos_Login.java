/*
 * Edits the signed-in user's profile. onCreate fills the form from Config, and aceptar first runs
 * validate and then send_data, which posts the fields through MiddleConnect. Only a JSON reply
 * that carries a non-null id copies the new values into Config. Any other reply, or one that fails
 * to parse, shows the save-error toast, and a network failure shows the server toast. The progress
 * dialog lives between the handler's onStart and onFinish.
 */
package com.norrono.michofer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.norrono.michofer.utils.Config;
import com.norrono.michofer.utils.MiddleConnect;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * Login data screen, started from the menu for result 666: changes name, phone, birth date and
 * password on the server. On success the login flag is cleared and RESULT_OK hands over to Login.
 */
public class Datos_Login extends Activity implements View.OnClickListener{

	private EditText nombre_dl,cel_dl,dia_dl,mes_dl,year_dl,password_dl,password_confir_dl;
	private ImageButton aceptar,cancelar;
	private Config conf;
	// Registro's date and phone checks
	private Registro registro = new Registro();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.datos_login);

		conf = new Config(this);
		nombre_dl = (EditText) findViewById(R.id.nombre_dl);
		cel_dl = (EditText) findViewById(R.id.cel_dl);
		dia_dl = (EditText) findViewById(R.id.dia_dl);
		mes_dl = (EditText) findViewById(R.id.mes_dl);
		year_dl = (EditText) findViewById(R.id.year_dl);
		password_dl = (EditText) findViewById(R.id.password_dl);
		password_confir_dl = (EditText) findViewById(R.id.password_confir_dl);
		aceptar = (ImageButton) findViewById(R.id.aceptar_dl);
		cancelar = (ImageButton) findViewById(R.id.cancelar_dl);
		aceptar.setOnClickListener(this);
		cancelar.setOnClickListener(this);

		// Only the profile fields are prefilled. The two password fields start empty, so every
		// save needs the password typed twice.
		nombre_dl.setText(conf.getNombre());
		cel_dl.setText(conf.getcelphone());
		dia_dl.setText(conf.getDia());
		mes_dl.setText(conf.getMes());
		year_dl.setText(conf.getYear());
	}

	@Override
	public void onClick(View v) {
		// The buttons are matched by identity against the stored fields. Cancel finishes without
		// calling setResult, so the caller receives the default RESULT_CANCELED.
		if(v==cancelar)
		{
			finish();
		}
		else if(v==aceptar && validate())
		{
			send_data();
		}
	}

	private void send_data() {
		final String name = nombre_dl.getText().toString();
		final String cellphone = cel_dl.getText().toString();
		final String password = password_dl.getText().toString();
		// Builds the birth date as year-month-day with no zero padding; for example year 1990,
		// month 5 and day 3 give "1990-5-3".
		String birth_date = year_dl.getText().toString() + "-" + mes_dl.getText() + "-" + dia_dl.getText();
		// The dialog is created here but shown only from onStart, so it appears once the request
		// actually begins.
		final ProgressDialog pd = new ProgressDialog(this);

		MiddleConnect.data(name, cellphone, birth_date, password, new AsyncHttpResponseHandler(){

			@Override
			public void onStart() {
				pd.setMessage("Espera un momento...");
				pd.setTitle("Enviando información");
				// Making it non-cancelable keeps the user on the screen during the request;
				// onFinish is the only place it closes.
				pd.setCancelable(false);
				pd.show();
			}

			@Override
			public void onSuccess(String response) {
				Log.e("respuesta datos:", response);
				try
				{
					// A reply counts as saved only when it is a JSON object with an id key that is
					// present and not JSON null. A missing id, a null id or unparseable text all
					// fall through to the error toast below.
					if(!new JSONObject(response).isNull("id"))
					{
						conf.setNombre(name);
						conf.setCelphone(cellphone);
						// Day, month and year are read again from the fields rather than taken
						// from birth_date, so Config keeps them as the separate, unpadded strings
						// that were typed.
						conf.setDia(dia_dl.getText().toString());
						conf.setMes(mes_dl.getText().toString());
						conf.setYear(year_dl.getText().toString());
						conf.setPassword(password);
						conf.setLogin(false);
						setResult(RESULT_OK);
						finish();
						// Returning here skips the error toast after the try, which every other
						// outcome of onSuccess reaches.
						return;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				Toast.makeText(Datos_Login.this, "Se ha presentado un error al guardar tus datos...", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFailure(Throwable e, String response) {
				e.printStackTrace();
				Toast.makeText(Datos_Login.this, "No se ha podido contactar con el servidor... Intentalo de nuevo más tarde...", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish() {
				// onFinish runs after both success and failure, so the dialog is closed in this
				// one place. The isShowing check avoids dismissing a dialog that is not on screen.
				if(pd.isShowing())
				{
					pd.dismiss();
				}
			}
		}, this);
	}

	/**
	 * The checks run in a fixed order and stop at the first failure, showing only that field's
	 * toast. The result is true only when every field passes, and only then is anything sent.
	 */
	private boolean validate()
	{
		boolean validado = false;

		if(nombre_dl.getText().toString().length()==0){Toast.makeText(this,"Debes ingresar tu nombre" , Toast.LENGTH_SHORT).show();}
		else if(cel_dl.getText().toString().length()==0){Toast.makeText(this,"Debes ingresar tu telefono celular" , Toast.LENGTH_SHORT).show();}
		else if(!registro.validarTelefono(cel_dl.getText().toString())){Toast.makeText(this,"Telefono celular no válido" , Toast.LENGTH_SHORT).show();}
		else if(dia_dl.getText().toString().length()==0){Toast.makeText(this,"Debes ingresar tu dia de nacimiento" , Toast.LENGTH_SHORT).show();}
		else if(mes_dl.getText().toString().length()==0){Toast.makeText(this,"Debes ingresar tu mes de nacimiento" , Toast.LENGTH_SHORT).show();}
		else if(year_dl.getText().toString().length()==0){Toast.makeText(this, "Debes ingresar tu año", Toast.LENGTH_SHORT).show();}
		else if(!fechaValida()){Toast.makeText(this, "La fecha de nacimiento no es válida", Toast.LENGTH_SHORT).show();}
		else if(password_dl.getText().toString().length()==0){Toast.makeText(this,"Debes ingresar tu contraseña" , Toast.LENGTH_SHORT).show();}
		else if(password_confir_dl.getText().toString().length()==0){Toast.makeText(this,"Debes confirmar tu contraseña" , Toast.LENGTH_SHORT).show();}
		else if(!password_dl.getText().toString().equals(password_confir_dl.getText().toString())){Toast.makeText(this,"Las contraseñas no coinciden" , Toast.LENGTH_SHORT).show();}
		else{validado = true;}

		return validado;
	}

	// Registro's date rule: a real day of a real month, in a year from 1850 to this one.
	private boolean fechaValida()
	{
		try
		{
			// An empty field, a non-numeric field or a value outside the int range throws
			// NumberFormatException, and that counts as an invalid date.
			int dia=Integer.parseInt(dia_dl.getText().toString());
			int mes=Integer.parseInt(mes_dl.getText().toString());
			int anho=Integer.parseInt(year_dl.getText().toString());
			// The year range is checked first, and because the && short-circuits, validarFecha is
			// called only for years in range. Parsing strips any leading zeros, so day 31, month
			// "04" and year 1990 reach validarFecha as "31-4-1990".
			return anho>=1850 && anho<=Calendar.getInstance().get(Calendar.YEAR) && registro.validarFecha(dia+"-"+mes+"-"+anho);
		}
		catch(NumberFormatException ex)
		{
			return false;
		}
	}
}
