/*
 * Provider for a widget variant that handles lifecycle broadcasts. Update requests start the
 * shared WeatherReader service. Enabling and disabling switch this class's own component state. On
 * removal of the last widget it also cancels the pending broadcast aimed at
 * WidgetUpdateReceiverThree.
 */
package com.velmerix.weatherwidgetkr;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

public class WeatherWidgetProviderThree extends AppWidgetProvider {
	// Log cat
	private static final String tag = "WeatherWidgetProviderThree";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Log.d(tag, "onUpdate called");

		// Only logged; the ids are not handed to the service, so any batch size, zero included,
		// leads to one service start.
		final int N = appWidgetIds.length;
		Log.d(tag, "Number of widgets:" + N);

		getWeatherHTML(context);
	}

	/*
	 * Existing widget deleted
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		Log.d(tag, "onDelete called");
	}

	/*
	 * New intent
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		// Deletion is handled without super and reads a single id; if the extra is missing the
		// INVALID_APPWIDGET_ID default skips onDeleted.
		if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
			final int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				this.onDeleted(context, new int[] { appWidgetId });
			}
		} else {
			// Remaining actions reach the update, enable and disable overrides through the base
			// class.
			super.onReceive(context, intent);
		}
	}

	/*
	 * First widget added
	 */
	@Override
	public void onEnabled(Context context) {
		Log.d(tag, "onEnabled called");

		PackageManager pm = context.getPackageManager();
		// The hard-coded package and class must match this class, so update them on a rename;
		// DONT_KILL_APP avoids killing the process.
		pm.setComponentEnabledSetting(new ComponentName("com.velmerix.weatherwidgetkr", "com.velmerix.weatherwidgetkr.WeatherWidgetProviderThree"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	}

	/*
	 * Last widget has been deleted
	 */
	@Override
	public void onDisabled(Context context) {
		Log.d(tag, "onDisabled called");

		PackageManager pm = context.getPackageManager();
		pm.setComponentEnabledSetting(new ComponentName("com.velmerix.weatherwidgetkr", "com.velmerix.weatherwidgetkr.WeatherWidgetProviderThree"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		cancelAlarm(context);
	}

	/*
	 * Clear alarm
	 */
	private void cancelAlarm(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent alarmIntent = new Intent(context, WidgetUpdateReceiverThree.class);
		// Cancelling only works when the scheduled PendingIntent is equal, meaning the same
		// WidgetUpdateReceiverThree target and request code 1.
		PendingIntent pi = PendingIntent.getBroadcast(context, 1, alarmIntent, PendingIntent.FLAG_ONE_SHOT);

		// Any exception is logged and dropped so onDisabled still returns.
		try {
			am.cancel(pi);
		} catch (Exception e) {
			Log.d(tag, "alarm cancel error");
		}
	}

	/*
	 * Starts the WeatherReader service to get the weather file
	 */
	public void getWeatherHTML(Context context) {
		Intent intent = new Intent(context, WeatherReader.class);
		context.startService(intent);
	}
}
