/*
 * Lists the user's services. onCreate asks MiddleConnect.services for them behind a non-cancelable
 * progress dialog. It turns up to five entries of the JSON array reply into Servicio rows for a
 * ServicioAdapter, and shows textViewNoHayServicios instead when none come back. onResume clears
 * the "push" entry from the default shared preferences each time the screen comes to the front.
 */
package com.norrono.michofer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrono.michofer.utils.MiddleConnect;
import com.norrono.michofer.utils.Servicio;
import com.norrono.michofer.utils.ServicioAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MisServicios extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mis_servicios);
		
		ImageButton volver=(ImageButton) findViewById(R.id.imageButtonVolver);
		
		volver.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});

		final ListView lista=(ListView) findViewById(R.id.listView1);

		// Shown in onStart and dismissed in onFinish, which runs after either success or failure.
		final ProgressDialog pd=new ProgressDialog(this);
		
		MiddleConnect.services(new AsyncHttpResponseHandler() {
			@Override
			@Deprecated
			public void onSuccess(String response)
			{
				super.onSuccess(response);
				System.out.println(response);	
				
				JSONArray arrayServicios;
				try {
					// A reply that is not a JSON array jumps to the catch below, so the list keeps
					// no adapter.
					arrayServicios = new JSONArray(response);				
					
					List<Servicio> servicios=new ArrayList<Servicio>();
					
					// At most five entries are shown: a reply with eight services gives five rows,
					// and one with zero gives none.
					for(int i=0; i<arrayServicios.length() && i<5;i++)
					{
						// getString throws JSONException when any of these keys is missing, so one
						// incomplete entry drops the whole list and only the error toast appears.
						JSONObject servicio=arrayServicios.getJSONObject(i);					
						
						// Each address and its city are joined as "address, city" into one display
						// string.
						Servicio nuevoservicio=new Servicio(
								servicio.getString("pickup_at"), 
								servicio.getString("car_plate"),
								servicio.getString("from_address")+", "+servicio.getString("from_city"), 
								servicio.getString("to_address")+", "+servicio.getString("to_city"),
								servicio.getString("state"),
								servicio.getString("comments"),
								servicio.getString("push_message"));
						
						servicios.add(nuevoservicio);
					}				
					
					ServicioAdapter adapter=new ServicioAdapter(servicios, MisServicios.this);					
					
					lista.setAdapter(adapter);					
					
					
					final TextView texto=(TextView) findViewById(R.id.textViewNoHayServicios);
					// An empty adapter hides the list and shows the text, otherwise the reverse,
					// so exactly one of the two is visible after a parsed reply.
					if(adapter.getCount()==0)
					{						
						texto.setVisibility(View.VISIBLE);
						lista.setVisibility(View.GONE);						
					}
					else
					{
						texto.setVisibility(View.GONE);
						lista.setVisibility(View.VISIBLE);
					}								
					
				} catch (JSONException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(MisServicios.this, "Se ha presentado un error en el servidor...", Toast.LENGTH_LONG).show();
						}
					});					
				}
				
			}
			
			@Override
			public void onStart()
			{
				super.onStart();
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						pd.setTitle("Obteniendo información");
						pd.setMessage("Espera un momento...");
						pd.setCancelable(false);
						pd.show();
					}
				});
			}
			
			@SuppressWarnings("deprecation")
			@Override
			public void onFailure(Throwable error, String content)
			{
				super.onFailure(error, content);
				error.printStackTrace();
				// content may be null, so it is printed only when present.
				if (content != null) {
					System.out.println(content);
				}
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(MisServicios.this, "Se ha presentado un error al contactar al servidor", Toast.LENGTH_LONG).show();
					}
				});							
			}
			
			@Override
			public void onFinish()
			{
				super.onFinish();
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						pd.dismiss();
					}
				});
			}			
		}, this);		
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Runs on every resume, and commit writes the removal synchronously before onResume
		// returns.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.remove("push");
	    editor.commit();
	}
}
