/*
 * Runs the app as a user would, against the editable forecast and earthquake data files. It starts
 * whatever activity the launcher entry resolves to, picks a region in the first-run dialog and
 * runs the services that follow. It then prints the eight day labels and temperatures and draws
 * the window into a PNG. The assertion fails when no forecast was read.
 */
package com.velmerix.weatherwidgetkr;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;

import sites.StandInSites;

/**
 * The start: runs the app as a new user would, in Robolectric, against the stand-in sites.
 * mvn -q test -Dtest=StartApp [-Dregion=N]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Serves the files in stubs rather than generated temp files, so edits to them show up
		// here without code changes.
		StandInSites sites = new StandInSites(StandInSites.FORECAST, StandInSites.EARTHQUAKES);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(AppHost.app().getPackageName());
		// Finds the launcher activity through the package manager rather than naming a class.
		ActivityInfo info = AppHost.app().getPackageManager().resolveActivity(launch, 0).activityInfo;
		launch.setClassName(info.packageName, info.name);
		Activity window = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), launch)
				.setup().get();

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((Spinner) dialog.findViewById(R.id.spinnerRegion)).setSelection(Integer.getInteger("region", 0));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.runServices();
		// Stopping the server before the assertion means it is shut down even when no forecast was
		// read.
		sites.stop();
		assertTrue("no forecast was read", WeatherData.bWeatherAvail);

		System.out.println("Forecast for " + Global.city + ":");
		for (int i = 0; i < 8; i++) {
			System.out.println("  " + ((TextView) window.findViewById(AppHost.DAY_IDS[i])).getText() + "\t"
					+ ((TextView) window.findViewById(AppHost.TEMP_IDS[i])).getText());
		}

		View root = window.getWindow().getDecorView();
		// NATIVE graphics mode makes draw produce real pixels. The bitmap takes the decor view's
		// laid-out width and height.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// A relative path, so the file lands in target under the directory the tests run from.
		try (FileOutputStream out = new FileOutputStream("target/weatherview.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/weatherview.png");
	}
}
