package com.velmerix.weatherwidgetkr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Alarm target for WeatherWidgetProvider. Every broadcast, whatever its action or extras,
 * starts the WeatherReader service.
 */
public class WidgetUpdateReceiver extends BroadcastReceiver {
	private static final String TAG = "WidgetUpdateReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive");
		getWeatherHTML(context);
	}

	/*
	 * Starts the WeatherReader service to get the weather file
	 */
	public void getWeatherHTML(Context context) {
		// The new intent carries none of the broadcast's action or extras; the reader gets only
		// its class.
		Intent intent = new Intent(context, WeatherReader.class);
		context.startService(intent);
	}
}
