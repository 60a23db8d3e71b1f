/*
 * AlertDialog builder that titles the dialog with the app name and takes its message as a string
 * resource id; each constructor builds the dialog and keeps it so close() can dismiss it.
 */
package com.norrono.michofer.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.norrono.michofer.R;

public class Dialogs extends AlertDialog.Builder {

	//objeto para mostrar el dialogo

	private AlertDialog dialog;
	
	/**
	 * Shown at once, with a single accept button that dismisses it.
	 */
	public Dialogs(Context context, int message) {
		super(context);

		setPositiveButton(R.string.acept,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {

						dialog.dismiss();

					}
				});

		setTitle(context.getString(R.string.app_name));
		setMessage(context.getResources().getString(message));
		dialog = create();

		dialog.show();

	}

	/**
	 * No buttons and not cancelable, so it stays until close() is called; it is shown only when
	 * show is true.
	 */
	public Dialogs(Context context, int message, boolean show) {
		super(context);
		setTitle(context.getString(R.string.app_name));
		setMessage(context.getResources().getString(message));
		setCancelable(false);

		dialog = create();
		if (show){
			dialog.show();
		}

	}

	//este metodo es para cerrar el dialog
	public void close() {
		dialog.dismiss();
	}

}
