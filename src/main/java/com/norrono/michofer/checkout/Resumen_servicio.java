/*
 * Shows a read-only summary of the saved name, pickup address, destination, time, stop count and
 * plate, all read from Config, and closes itself after ten seconds. onCreate binds the six text
 * views, fills them once, then schedules a one-shot Timer task that calls finish(); onDestroy
 * cancels that timer.
 */
package com.norrono.michofer.checkout;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.norrono.michofer.R;
import com.norrono.michofer.utils.Config;

import java.util.Timer;
import java.util.TimerTask;

public class Resumen_servicio extends Activity {

	private TextView nombre,direccion_ori,direccion_destino,hora,no_paradas,no_placa;
	private Config config;
	private Timer timer;
	// la actividad comienza aquí
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resumen_de_servicio);
		
		config = new Config(this);
		
		//enlace de variables
		nombre = (TextView) findViewById(R.id.textViewNombre);
		direccion_ori = (TextView) findViewById(R.id.textViewDireccionOrigen);
		direccion_destino = (TextView) findViewById(R.id.textViewDireccion);
		hora = (TextView) findViewById(R.id.textViewHora);
		no_paradas = (TextView) findViewById(R.id.textViewParadas);
		no_placa = (TextView) findViewById(R.id.textViewPlaca);
		
		
		nombre.setText(config.getNombre());
		direccion_ori.setText(config.getDireccion_recojeme());
		direccion_destino.setText(config.getDestino_final_dejame());
		hora.setText(config.getHora_recojeme());
		// Appending an empty string turns the stop count into text; passing the bare int to
		// setText would make Android treat it as a string resource id.
		no_paradas.setText(config.getNo_paradas()+"");
		no_placa.setText(config.getNo_placa_vehiculo());
		
		
		//Con este Timer hacemos una tareas especifica luego del tiempo
        timer = new Timer();
        TimerTask tasktimed = new TimerTask() {
            public void run() {
            
                //cerramos el resumen
            	Resumen_servicio.this.finish();
                
            }
            
          
        };
        //empieza y el tiempo a transcurrir para hacer la primera tarea
        timer.schedule(tasktimed,10000);

		
		
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here drops the pending close task if the user leaves first, so finish() is
		// not called on an activity already destroyed.
		timer.cancel();
	}

}
