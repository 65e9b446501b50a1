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

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import sites.StandInSites;

/**
 * Plays Android's part for what Robolectric only records: each service that the app has asked
 * to start is created and started, its worker is waited for and the main looper is idled.
 */
public class AppHost {
	static final String[] LABELS = {"Sat", "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
	/** The weather window's eight day labels and temperatures. */
	static final int[] DAY_IDS = {R.id.tvDay1, R.id.tvDay2, R.id.tvDay3, R.id.tvDay4, R.id.tvDay5, R.id.tvDay6, R.id.tvDay7, R.id.tvDay8};
	static final int[] TEMP_IDS = {R.id.tvTemp1, R.id.tvTemp2, R.id.tvTemp3, R.id.tvTemp4, R.id.tvTemp5, R.id.tvTemp6, R.id.tvTemp7, R.id.tvTemp8};

	/**
	 * Serves Seoul with icons 40 to 47 and "1 - 9", Busan with icons 10 to 17 and "-i - i+5" on
	 * day i, Incheon with a page cut short after three days, and quakes of 2012 (two) and 2011.
	 */
	public static StandInSites startSites() throws Exception {
		StringBuilder data = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			// Fields are code, day, icon, high and low. For i = 2 the second row is "KSXX0050 Mon
			// 12 7 -2", shown as "-2 - 7".
			data.append("KSXX0037 ").append(LABELS[i]).append(' ').append(40 + i).append(" 9 1\n");
			data.append("KSXX0050 ").append(LABELS[i]).append(' ').append(i + 10).append(' ').append(i + 5).append(" -").append(i).append('\n');
		}
		// Three rows only, fewer than the eight days the other codes have.
		data.append("KSXX0009 Sat 30 3 -2\nKSXX0009 Sun 30 3 -2\nKSXX0009 Mon 30 3 -2\n");
		return new StandInSites(write(data.toString()), write("7.6 | PHILIPPINE ISLANDS REGION | August 31, 2012\n"
				+ "7.4 | GUATEMALA | November 7, 2012\n9.0 | NEAR THE EAST COAST OF HONSHU, JAPAN | March 11, 2011\n"));
	}

	private static Path write(String text) throws Exception {
		Path file = Files.createTempFile("stand-in", ".txt");
		Files.write(file, text.getBytes(StandardCharsets.UTF_8));
		// Removed only when the JVM exits, not after each test.
		file.toFile().deleteOnExit();
		return file;
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the started services in order until none is left; returns how many were run. */
	public static int runServices() throws Exception {
		int count = 0;
		Intent intent;
		// Idles first so that starts posted to the main looper are recorded before the queue is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			ResolveInfo info = app().getPackageManager().resolveService(intent, 0);
			Class<? extends Service> cls = Class.forName(info.serviceInfo.name).asSubclass(Service.class);
			Robolectric.buildService(cls, intent).create().startCommand(0, 1);
			// Waits up to 10 s on each thread named as the service class; other workers are not
			// waited for.
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t.getName().equals(cls.getSimpleName()))
					t.join(10000);
			}
			// Idles again so the worker's posts run; services they start are run by this loop.
			shadowOf(Looper.getMainLooper()).idle();
			count++;
		}
		return count;
	}

	public static void putPref(String key, int value) {
		// commit() writes at once, before the app reads it.
		app().getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit().putInt(key, value).commit();
	}

	public static int getPref(String key) {
		// -1 means the key is absent.
		return app().getSharedPreferences("myPrefs", Context.MODE_PRIVATE).getInt(key, -1);
	}

	/** The home screen's part that Robolectric lacks: an update by provider reaches its widgets. */
	@Implements(AppWidgetManager.class)
	public static class HomeScreen extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// Turns an update by provider into one for each of its widget ids; with none, nothing
			// changes.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}
}
