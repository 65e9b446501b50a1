/*
 * Checks how WeatherView starts. With no stored city it shows "Initial Setup", whose spinner lists
 * Global.cities_ENG. Pressing OK stores the choice, shows the weather layout, posts notification 0
 * and starts WeatherReader. A stored version of 4 brings the upgrade notice and raises the version
 * to 5, and the close icon finishes the window.
 */
package com.velmerix.weatherwidgetkr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WeatherViewTest {

	@Test
	public void firstRunStoresTheRegionAndOpensTheWeatherWindow() {
		ActivityController<WeatherView> controller = Robolectric.buildActivity(WeatherView.class).setup();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Initial Setup", shadowOf(dialog).getTitle().toString());
		Spinner spinner = dialog.findViewById(R.id.spinnerRegion);
		// Position i of the spinner must be cities_ENG[i], since the chosen position is what gets
		// stored under CITY.
		for (int i = 0; i < Global.cities_ENG.length; i++)
			assertEquals(Global.cities_ENG[i], spinner.getItemAtPosition(i).toString());

		spinner.setSelection(1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets work posted by the click run before the checks.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, AppHost.getPref(Global.CITY));
		// Finding a view from the weather layout shows that the window has set it.
		assertNotNull(controller.get().findViewById(R.id.tvDay8));
		NotificationManager nm = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The first-run path posts its notification with id 0.
		Notification n = shadowOf(nm).getNotification(0);
		assertEquals("Picture Message", n.tickerText.toString());
		Intent started = shadowOf(AppHost.app()).getNextStartedService();
		assertEquals(WeatherReader.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void storedOlderVersionShowsTheUpgradeNotice() {
		AppHost.putPref(Global.CITY, 0);
		// Version 4 is older than the stored result of 5 that is checked below, which is what
		// brings the notice.
		AppHost.putPref("version", 4);
		Robolectric.buildActivity(WeatherView.class).setup();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Upgrade Notice", shadowOf(dialog).getTitle().toString());
		assertEquals("Add World Earthquake Report. Thank you!", shadowOf(dialog).getMessage().toString());
		NotificationManager nm = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The upgrade path posts a notification at id 0 whose ticker differs from the one on first
		// run.
		assertEquals("Kitten Calendar", shadowOf(nm).getNotification(0).tickerText.toString());
		assertEquals(5, AppHost.getPref("version"));
	}

	@Test
	public void closeFinishesTheWindow() {
		AppHost.putPref(Global.CITY, 0);
		WeatherView view = Robolectric.buildActivity(WeatherView.class).setup().get();
		view.findViewById(R.id.imgClose).performClick();
		assertTrue(view.isFinishing());
	}
}
