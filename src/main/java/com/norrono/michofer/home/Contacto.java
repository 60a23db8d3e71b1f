/*
 * Downloads the contact details from the server and lets the user place a phone call. onCreate
 * shows a modal progress dialog, sets a default number and starts infoContacto; the response
 * handler fills the text views and replaces telefono, and onFinish dismisses the dialog whether
 * the request succeeded or failed. A JSON error or a network failure shows a toast and closes the
 * screen.
 */
package com.norrono.michofer.home;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrono.michofer.R;
import com.norrono.michofer.utils.MiddleConnect;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class Contacto extends Activity implements View.OnClickListener{
	
	
	private ImageView cerrar;
	private TextView facebook,twitter,email;
	private Button llamar;
	/**
	 * Number dialled by call(); it starts with a fixed value and is overwritten by the "phone"
	 * field once the server answers, so a call made before then uses the default.
	 */
	private String telefono ;
	private ProgressDialog dialog;
	
	public Intent callIntent;// representara la llamada
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacto);
		overridePendingTransition(R.anim.pull_in_from_bottom, 0);
		
		//enlace de variables
		cerrar = (ImageView) findViewById(R.id.cerrar);
		llamar = (Button) findViewById(R.id.llamar);
		facebook = (TextView) findViewById(R.id.textViewFacebookContacto);
		twitter = (TextView) findViewById(R.id.textViewTwitterContacto);
		email = (TextView) findViewById(R.id.textViewEmail);
		
		cerrar.setOnClickListener(this);
		llamar.setOnClickListener(this);
		
		dialog = new ProgressDialog(this);//creamos y mostramos el progress dialog
		dialog.setMessage("Descargando...");
		dialog.setTitle("Progreso");
		// Not cancelable, so the user cannot dismiss it while the request runs; only onFinish
		// closes it.
		dialog.setCancelable(false);
		dialog.show();
		telefono = "0300000000";
		infoContacto();//llamamos la informacion de contacto del servidor
	}

	@Override
	public void onClick(View v) {
		if (v == cerrar) {
			 
			finish();
			// Runs after finish() so the screen leaves with the slide-out animation instead of the
			// default one.
			overridePendingTransition(R.anim.pull_out_from_top, 0);

		} else if (v == llamar) {
			call();
		}
	}

	private void call() {
		try{
			callIntent = new Intent(Intent.ACTION_CALL);//lo que se desea es realizar una llamada
			// ACTION_CALL with a tel: URI dials the number directly rather than opening the
			// dialer.
			callIntent.setData(Uri.parse("tel:"+telefono));//establecemos el numero a marcar
		  startActivity(callIntent);//comenzamos la llamada
		}
		catch (ActivityNotFoundException activityException)
		 {
		  Log.e("dialing-example", "Call failed", activityException);
		 }
		}

	public void infoContacto() {
	   
		// MiddleConnect sends an authenticated GET using the email and password stored through
		// Config, read with this activity as the Context.
		MiddleConnect.contact(new AsyncHttpResponseHandler() {

			@Override
			@Deprecated
			public void onSuccess(String response) {
				super.onSuccess(response);
				Log.e("contacto:",response);
				final String respuesta = response;
				runOnUiThread(new Runnable() {
				    @Override
				    public void run() 
				    {
				        try
				        {//traemos la respuesta y la parseamos
				        	// A missing facebook, mail, twitter or phone key throws JSONException;
				        	// fields set before it keep their new text, but the screen is closed
				        	// anyway.
				        	JSONObject response_json = new JSONObject(respuesta);
				        	
				        	facebook.setText(response_json.getString("facebook"));
				        	email.setText(response_json.getString("mail"));
				        	twitter.setText(response_json.getString("twitter"));
				        	telefono = response_json.getString("phone");
				        }
				        catch (JSONException e) 
				        {
				        	Toast.makeText(Contacto.this, "Se ha presentado un error en el servicio",
									 Toast.LENGTH_LONG).show();
				        	finish();
							e.printStackTrace();
						}
				        
				        
				    }
				});
				
			}

			@Override
			@Deprecated
			public void onFailure(Throwable error) {
				super.onFailure(error);
				error.printStackTrace();
				
				runOnUiThread(new Runnable() {
				    @Override
				    public void run() 
				    {
				    	Toast.makeText(Contacto.this, "Se ha presentado un error al contactar el servicio",
								 Toast.LENGTH_LONG).show();
				    	finish();
				    }
				});
			}

			@Override
			public void onFinish() {

				super.onFinish();
				// onFinish follows either onSuccess or onFailure, which makes it the single place
				// that dismisses the progress dialog.
				runOnUiThread(new Runnable() {
				    @Override
				    public void run() 
				    {
				    	dialog.dismiss();

				    }
				});

			}

		}, this);//lanzamos la llamada. El handler dependiendo de la respuesta realizara una accion u otra

	}

	

}
