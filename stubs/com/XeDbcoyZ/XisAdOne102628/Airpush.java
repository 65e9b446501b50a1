/*
 * Stand-in for the Airpush ad SDK, which is not to be had here: it has only the members that
 * WeatherView calls, and it shows no ads and sends no notification.
 */
package com.XeDbcoyZ.XisAdOne102628;

import android.content.Context;

public class Airpush {

	public Airpush(Context context) {
	}

	public void startPushNotification(boolean testMode) {
	}
}
