/*
 * onCreate builds the progress dialog, starts MiddleConnect.terms with this activity as the last
 * argument, shows the dialog and only then finds the TextView. On success the body is parsed as
 * JSON, and its "terms" string is set on the view from the UI thread. On failure a toast reports
 * the server error, and onFinish dismisses the dialog in either case.
 */
package com.norrono.michofer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.norrono.michofer.utils.MiddleConnect;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the terms and conditions fetched through MiddleConnect.terms behind a non-cancelable
 * progress dialog.
 */
public class Terminos extends Activity {
    /**
     * Filled from the reply's "terms" field; it is assigned at the end of onCreate.
     */
    private TextView terminos_condiciones;
    /**
     * Shown right after the request starts; since the user can't cancel it, it closes only in
     * onFinish.
     */
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terminos_condiciones);
        dialog = new ProgressDialog(this);
        dialog.setMessage("Descargando...");
        dialog.setTitle("Progreso");
        dialog.setCancelable(false);
        terminos_carga();
        dialog.show();
        terminos_condiciones = (TextView) findViewById(R.id.terminos_text);
    }

    public void terminos_carga() {
        MiddleConnect.terms(new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                Log.e("terminos: ", "Inicio la petición a terminos");
            }
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                Log.e("terminos:", response);
                // A final copy lets the anonymous Runnable read the body.
                final String respuesta = response;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject obj = new JSONObject(respuesta);
                            String terms = obj.getString("terms");
                            terminos_condiciones.setText(terms);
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
                // The toast is posted through runOnUiThread, as is every view change in this
                // handler.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Terminos.this, "Se ha presentado un error al contactar al servidor", Toast.LENGTH_LONG).show();
                    }
                });
            }
            @Override
            public void onFinish() {
                super.onFinish();
                Log.e("terminos:", "termino la peticion a terminos");
                runOnUiThread(new Runnable() {
                    public void run() {
                        dialog.dismiss();
                    }
                });
            }
        }, Terminos.this);
    }
}
