/*
 * Signs a user in through MiddleConnect.login. When the reply holds a user_id, it saves the
 * credentials and login flag in Config and opens Menu_activity. The form is checked locally before
 * any request. Registro runs as a sub-activity, and its RESULT_OK also leads straight to the menu.
 * The recovery button opens Send_mail_passs.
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

import com.norrono.michofer.home.Menu_activity;
import com.norrono.michofer.utils.Config;
import com.norrono.michofer.utils.Dialogs;
import com.norrono.michofer.utils.MiddleConnect;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONObject;

public class Login extends Activity implements View.OnClickListener {
	private EditText email_l, pass_l;
	private ImageButton recuperar, registrar, iniciar;
	private String email, password;
	private Config conf;
	private Dialogs dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		conf = new Config(this);
		email_l = (EditText) findViewById(R.id.email_l);
		pass_l = (EditText) findViewById(R.id.password_l);
		recuperar = (ImageButton) findViewById(R.id.recuperar_c);
		registrar = (ImageButton) findViewById(R.id.registrarme);
		iniciar = (ImageButton) findViewById(R.id.iniciar);
		registrar.setOnClickListener(this);
		recuperar.setOnClickListener(this);
		iniciar.setOnClickListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// 667 is the request code given to Registro in onClick, so a successful registration skips
		// the login form and this screen finishes.
		if (requestCode==667 && resultCode==RESULT_OK )
		{
			Intent i=new Intent(getApplicationContext(),Menu_activity.class);
			startActivity(i);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == recuperar) {
			Intent i = new Intent(getApplicationContext(), Send_mail_passs.class);
			startActivity(i);
		}
		else if (v == registrar)
		{
			Intent i=new Intent(this, Registro.class);
			startActivityForResult(i, 667);
		}
		else 
			if (v == iniciar)
			{ if (validate(this)) {
				login();
				}
			}
	}

	private void recuperar() {
		MiddleConnect.recuperar_contra(email, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject response_json = new JSONObject(response);
					String msg = response_json.getString("success");
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
				}
				catch (Exception e) {

				}

			}

			@Override
			public void onFailure(Throwable e, String response) {
				
				
			}

			@Override
			public void onFinish() {

			}
		});
	}

	private void login() {

		// The inputs are copied into fields before the request because onSuccess stores these
		// exact values in Config, not whatever the boxes hold by then.
		email = email_l.getText().toString();
		password = pass_l.getText().toString();
		// Shown non-cancelable in onStart and dismissed in onFinish, which runs after both success
		// and failure.
		final ProgressDialog pd = new ProgressDialog(this);

		MiddleConnect.login(email, password, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						pd.setMessage("Espera un momento...");
						pd.setTitle("Iniciando sesión");
						pd.setCancelable(false);
						pd.show();
					}
				});

			}

			@Override
			public void onSuccess(String response) {
				Log.e("respuesta server:", response);
				// Replies of two characters or fewer, such as "{}" or "[]", count as wrong
				// credentials without being parsed.
				if(response.length()<=2){
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "Datos incorrectos...", Toast.LENGTH_SHORT).show();
						}
					});
				}
				else{
					try {
						JSONObject response_json = new JSONObject(response);
						System.out.println(response);
						// A reply whose user_id is missing or JSON null also means wrong
						// credentials; only with one are email, password and the login flag saved
						// and the menu opened.
						if (!response_json.isNull("user_id")) {
							conf.setEmail(email);
							Log.e("email:",email);
							conf.setPassword(password);
							conf.setLogin(true);
							Intent i = new Intent(Login.this, Menu_activity.class);
							startActivity(i);
							finish();
						}
						else {
							runOnUiThread(new Runnable() {
		
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(), "Datos incorrectos...", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
					catch (Exception e) {
						Toast.makeText(Login.this, "Ha ocurrido un error al iniciar sesión....", Toast.LENGTH_LONG).show();
					}
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				// The body may be null, so it is logged only when present.
				if (response != null) {
					Log.e("Response Error", response);
				}
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(Login.this, "Ha ocurrido un error al iniciar sesión....",
								Toast.LENGTH_LONG).show();
					}
				});			
			}

			@Override
			public void onFinish() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						pd.dismiss();
					}
				});

			}
		});

	}

	/**
	 * The checks run in order and stop at the first failure with its own toast: empty email, then
	 * format, then empty password. The pattern needs a local part of letters, digits, _, - or +
	 * with optional dot groups, an @, a domain, and a final dot label of at least two letters, so
	 * a domain with no dot after the @ fails.
	 */
	private boolean validate(Context context) {
		if (email_l.getText().toString().length() == 0)
		{
			Toast.makeText(context, "Debes ingresar tu correo electrónico", Toast.LENGTH_SHORT).show();
		}
		else if (!email_l.getText().toString()
				.matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$"))
		{
			Toast.makeText(context, "Tu correo no es válido",
					Toast.LENGTH_SHORT).show();
		}
		else if (pass_l.getText().toString().length() == 0)
		{
			Toast.makeText(getApplicationContext(), "Debes ingresar tu contraseña", Toast.LENGTH_SHORT).show();
		}
		else
    	{
			return true;
		}
		return false;
	}
}
