package com.velmerix.weatherwidgetkr;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Simple message dialogs.
 */
public class Alerts {

	/**
	 * Shows a dialog with the title, the message and one OK button that only closes it.
	 */
	public static void showAlert(String title, String message, Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		// An AlertDialog button dismisses the dialog after its listener runs, whatever the
		// listener does.
		builder.setPositiveButton("OK", new EmptyOnClickListener());
		builder.show();
	}
}
