/*
 * Loads the rates text from the server and shows it in a TextView. onCreate builds a
 * non-cancelable progress dialog, starts MiddleConnect.rates with this activity as the last
 * argument, shows the dialog and then looks up the view. On success the body is parsed as JSON,
 * and its "rates" string is set on the view from the UI thread. onFinish dismisses the dialog
 * after either success or failure.
 */
package com.norrono.michofer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.norrono.michofer.utils.MiddleConnect;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class Tarifas extends Activity{
	private ProgressDialog dialog;
	private TextView tarifas;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tarifas);
		dialog= new ProgressDialog(this);
		dialog.setMessage("Descargando...");
		dialog.setTitle("Progreso");
		dialog.setCancelable(false);
		tarifas_carga();
		dialog.show();
		tarifas = (TextView) findViewById(R.id.tarifas_text);
	}
	
	public void tarifas_carga(){
		MiddleConnect.rates(new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				super.onStart();
				Log.e("tarifas: ", "Inicio la petición a tarifas");
			}
			
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				Log.e("terminos:", response);
				// A final copy lets the anonymous Runnable read the body.
				final String respuesta=response;
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject obj = new JSONObject(respuesta);
							String rates = obj.getString("rates");
							tarifas.setText(rates);
						} catch (JSONException e) {
							e.printStackTrace();
						}					
					}
				});
			
			}
			
			@Override
			public void onFailure(Throwable e, String response) {
				super.onFailure(e, response);
				e.printStackTrace();
				
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				// Only logs the status code and body; the view is filled by the single-argument
				// onSuccess.
				Log.e("tarifasSuccess:", statusCode+"");
				Log.e("tarifasSuccess:", content);
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				Log.e("tarifas:", "termino la peticion a tarifas");
				runOnUiThread(new Runnable(){
		            public void run(){
		            	dialog.dismiss();	            
		            }
		        });		
						
			}
		}, Tarifas.this);
	}
}
