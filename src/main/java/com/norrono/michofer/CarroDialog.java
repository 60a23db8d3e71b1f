/*
 * A progress dialog that only adds a fixed Spanish title and message, both set once in the
 * constructor; callers show and dismiss it themselves.
 */
package com.norrono.michofer;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Waiting dialog that Datos_servicio_dos shows while the service request runs.
 */
public class CarroDialog extends ProgressDialog {

	public CarroDialog(Context context) {
		super(context);
		setTitle("Enviando información");
		setMessage("Espera un momento...");
	}
}
