/*
 * Waits two seconds and then routes by the saved login flag: Menu_activity when Config reports a
 * login, Login otherwise. Both branches finish the splash so Back does not return to it, and
 * onDestroy cancels the timer so no redirect fires after the screen is gone.
 */
package com.norrono.michofer.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norrono.michofer.Login;
import com.norrono.michofer.R;
import com.norrono.michofer.utils.Config;

import java.util.Timer;
import java.util.TimerTask;

public class Splash_norrono extends Activity {

	private Config conf;
	private Timer timer;
	


	// la actividad comienza aquí
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_norrono);
		
		
		conf = new Config(Splash_norrono.this);
		
		//Con este Timer resdirigimos a otra seccion
        timer = new Timer();
        TimerTask tasktimed = new TimerTask() {
            public void run() {
            	// The flag is read when the task runs, two seconds after onCreate, not at creation
            	// time.
            	if(conf.getIsLogin()){
            		Intent i = new Intent(Splash_norrono.this,Menu_activity.class);
                    startActivity(i);
                    //cerramos el splash
                    finish();
            	}else{
            		Intent i = new Intent(getApplicationContext(), Login.class);
            		startActivity(i);
                    //cerramos el splash
                    finish();
            	}
                
            }
        };
        //enviamos el timer con la redireccion respectiva
        timer.schedule(tasktimed,2000);

		
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}
	
	@Override  
    public void onBackPressed()  
    {  
            // Back is ignored, so the user cannot leave during the wait.
            return;  
    }
}
