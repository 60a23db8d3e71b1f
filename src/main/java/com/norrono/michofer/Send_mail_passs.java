/*
 * Runs a two-step password reset on one screen. A tap on enviar_mail checks the typed address and
 * calls recuperar, which asks MiddleConnect.recuperar_contra to mail a token. When the reply's
 * JSON holds "success", it hides that button and reveals the token field, both password fields and
 * the enviar_contra button. A tap on enviar_contra then calls enviar_contrasena, which sends the
 * token, the new password and the address through MiddleConnect.send_new_pass; on success it
 * stores the login data in Config and opens Menu_activity. Each request shows a non-cancelable
 * ProgressDialog from its onStart until its onFinish.
 */
package com.norrono.michofer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.norrono.michofer.home.Menu_activity;
import com.norrono.michofer.utils.Config;
import com.norrono.michofer.utils.MiddleConnect;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONObject;

public class Send_mail_passs extends Activity implements View.OnClickListener{
    private EditText email_send, conf_pass;
    private EditText token_e, pass;
    private ImageButton cancelar, enviar_mail, enviar_contra;
    /**
     * Copied from the form just before each request, so the callbacks read the values that were
     * sent; a successful reset writes email and password into Config.
     */
    private String email, token, password;
    /**
     * Created in onCreate with this activity as context; only the reset's success path writes
     * through it.
     */
    private Config config;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.recuperar_pass);
        config = new Config(this);
        email_send = (EditText) findViewById(R.id.mail_send);
        cancelar = (ImageButton) findViewById(R.id.volver);
        enviar_mail = (ImageButton) findViewById(R.id.enviar_mail);
        enviar_contra = (ImageButton) findViewById(R.id.enviar_contrace);
        token_e = (EditText) findViewById(R.id.token_send);
        pass = (EditText) findViewById(R.id.pass_send);
        conf_pass = (EditText) findViewById(R.id.passconf_send);
        // Listeners go on all three buttons now, but recuperar's success handler is what makes
        // enviar_contra and the token and password fields visible.
        enviar_mail.setOnClickListener(this);
        enviar_contra.setOnClickListener(this);
        cancelar.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
        if(v == enviar_mail){
            // Only a loose check, since any text containing '@' passes: "a@" goes on to recuperar,
            // while "ab" or an empty field shows the toast.
            if(email_send.getText().toString().length() > 0 && email_send.getText().toString().contains("@")){
                recuperar();
            }else{
                Toast.makeText(Send_mail_passs.this, "Debes ingresar un correo válido...", Toast.LENGTH_SHORT).show();
            }
        }else if(v == enviar_contra){
            enviar_contrasena();
        }else if(v == cancelar){
            finish();
        }
	}

    /**
     * Second step. The only local check is that both password fields match, so two empty fields or
     * an empty token still reach the server. The email is read from the field again, so editing it
     * after the first step changes the address sent.
     */
    private void enviar_contrasena(){
        token = token_e.getText().toString();
        password = pass.getText().toString();
        if(!password.equals(conf_pass.getText().toString())){
            Toast.makeText(Send_mail_passs.this, "Las contraseñas no coinciden", Toast.LENGTH_SHORT).show();
            return;
        }
        email = email_send.getText().toString();
        // Built here but shown only from onStart and closed in onFinish, so each request owns its
        // own dialog.
        final ProgressDialog pd = new ProgressDialog(Send_mail_passs.this);
        MiddleConnect.send_new_pass(token, password, email, new AsyncHttpResponseHandler(){
            @Override
            public void onStart() {
                super.onStart();
                runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        pd.setMessage("Espera un momento...");
                        pd.setTitle("Enviando información");
                        // Non-cancelable, so the back key can't close the dialog while the request
                        // runs.
                        pd.setCancelable(false);
                        pd.show();
                    }
                });
            }
            @Override
            public void onSuccess(String response) {
                Log.e("respuesta de recuperacion:", response);
                try{
                    JSONObject object = new JSONObject(response);
                    // getString throws when "success" is absent, and so does a reply that is not
                    // JSON. The catch then shows an error toast, while onFinish still closes the
                    // dialog.
                    String msg = object.getString("success");
                    if(msg != null){
                        runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                Toast.makeText(Send_mail_passs.this, "Se ha recuperado tu contraseña correctamente...", Toast.LENGTH_LONG).show();
                            }
                        });
                        // Saves the credentials just sent, so the app treats the user as logged in
                        // with the new password. The menu then opens on top of this activity,
                        // which is not finished.
                        config.setEmail(email);
                        config.setPassword(password);
                        config.setLogin(true);
                        Intent intent = new Intent(Send_mail_passs.this, Menu_activity.class);
                        startActivity(intent);
                    }
                }catch (Exception e) {
                    Toast.makeText(Send_mail_passs.this, "No se ha podido recuperar tu contraseña...", Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onFailure(Throwable e, String response) {
                runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        Toast.makeText(Send_mail_passs.this, "Error al contactar al servidor... Intentalo de nuevo mas tarde...", Toast.LENGTH_LONG).show();
                    }
                });
            }
            @Override
            public void onFinish() {
                runOnUiThread(new Runnable(){                    
                    @Override
                    public void run() {
                        pd.dismiss();
                    }
                });
            }
        });
    }

    /**
     * First step: sends the typed address to MiddleConnect.recuperar_contra. It stores the address
     * in email, but enviar_contrasena reads the field again before its own request.
     */
    private void recuperar(){
        email = email_send.getText().toString();
        final ProgressDialog pd = new ProgressDialog(Send_mail_passs.this);
        MiddleConnect.recuperar_contra(email, new AsyncHttpResponseHandler(){
            @Override
            public void onStart() {
                super.onStart();
                runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        pd.setMessage("Espera un momento...");
                        pd.setTitle("Enviando correo");
                        pd.setCancelable(false);
                        pd.show();
                    }
                });
            }
            @Override
            public void onSuccess(String response) {
                Log.e("respuesta envio o no :", response);
                try{
                    JSONObject object = new JSONObject(response);
                    // A missing "success" key or a body that isn't JSON throws here, so the form
                    // stays on its first step and the catch shows its toast.
                    String msg = object.getString("success");
                    if(msg != null){
                        runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Ingresa el token que recibiste en el correo...", Toast.LENGTH_LONG).show();
                                enviar_mail.setVisibility(View.GONE);
                                enviar_contra.setVisibility(View.VISIBLE);
                                token_e.setVisibility(View.VISIBLE);
                                pass.setVisibility(View.VISIBLE);
                                conf_pass.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }catch(Exception e){
                    Toast.makeText(Send_mail_passs.this, "No se ha podido enviar el correo...", Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onFailure(Throwable e, String response) {
                runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        Toast.makeText(Send_mail_passs.this, "Error al contactar el servidor... Intentalo de nuevo mas tarde...", Toast.LENGTH_LONG).show();
                    }
                });
            }
            @Override
            public void onFinish() {
                runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        // Unlike the reset request's onFinish, this checks that the dialog is
                        // showing before dismissing it.
                        if(pd != null && pd.isShowing()){
                            pd.dismiss();   
                        }
                    }
                });
            }
        });
    }
}
