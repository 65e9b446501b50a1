package com.velmerix.weatherwidgetkr;

import android.content.DialogInterface;

/**
 * Dialog button listener that does nothing.
 */
public class EmptyOnClickListener implements DialogInterface.OnClickListener {
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
	/* Void OnClickListener */
	/* No action taken when a button is clicked */
	}

}
