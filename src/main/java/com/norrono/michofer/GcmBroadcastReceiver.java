/*
 * Handles every broadcast it receives by writing true under "push" in the default shared
 * preferences, without reading anything from the intent.
 */
package com.norrono.michofer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

/**
 * Receives the GCM push messages: sets the "push" flag that turns the menu's services button to
 * its highlighted state until MisServicios is opened.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// commit writes the preference synchronously, before onReceive returns.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("push", true).commit();
	}
}
