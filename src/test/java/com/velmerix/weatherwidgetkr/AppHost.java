package com.velmerix.weatherwidgetkr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.RemoteViews;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Plays Android's part for what Robolectric only records: each service that the app has asked
 * to start is created and started, its worker is waited for and the main looper is idled.
 */
public class AppHost {

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the started services in order until none is left; returns how many were run. */
	public static int runServices() throws Exception {
		int count = 0;
		Intent intent;
		shadowOf(Looper.getMainLooper()).idle();
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			ResolveInfo info = app().getPackageManager().resolveService(intent, 0);
			Class<? extends Service> cls = Class.forName(info.serviceInfo.name).asSubclass(Service.class);
			Robolectric.buildService(cls, intent).create().startCommand(0, 1);
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t.getName().equals(cls.getSimpleName()))
					t.join(10000);
			}
			shadowOf(Looper.getMainLooper()).idle();
			count++;
		}
		return count;
	}

	public static void putPref(String key, int value) {
		app().getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit().putInt(key, value).commit();
	}

	public static int getPref(String key) {
		return app().getSharedPreferences("myPrefs", Context.MODE_PRIVATE).getInt(key, -1);
	}

	/** The home screen's part that Robolectric lacks: an update by provider reaches its widgets. */
	@Implements(AppWidgetManager.class)
	public static class HomeScreen extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}
}
