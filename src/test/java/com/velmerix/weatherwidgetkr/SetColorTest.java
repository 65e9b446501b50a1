/*
 * Checks the settings screen opened from the weather window's colour icon. Its radio buttons and
 * region spinner start from stored or default values. Finish saves all four choices, after which
 * the window and the widget draw with them. Cancel saves nothing.
 */
package com.velmerix.weatherwidgetkr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import sites.StandInSites;

@RunWith(RobolectricTestRunner.class)
public class SetColorTest {
	StandInSites sites;
	ActivityController<WeatherView> window;

	@Before
	public void openSettings() throws Exception {
		sites = AppHost.startSites();
		// City 0 is stored beforehand; the settings screen shows it as "Seoul".
		AppHost.putPref(Global.CITY, 0);
		window = Robolectric.buildActivity(WeatherView.class).setup();
		// Runs the forecast read so the window holds data before settings opens.
		AppHost.runServices();
		window.get().findViewById(R.id.imgColor).performClick();
		// Pauses and stops the window as it would be behind the settings screen. It is restarted
		// later so that it rereads the stored choices.
		window.pause().stop();
	}

	@After
	public void stopSites() {
		sites.stop();
	}

	Activity settings() {
		// The click only recorded a start request; this builds SetColor from that intent.
		Intent intent = shadowOf(window.get()).getNextStartedActivity();
		assertEquals(SetColor.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SetColor.class, intent).setup().get();
	}

	@Test
	public void saveStoresTheChoicesAndTheWeatherWindowUsesThem() throws Exception {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(AppHost.app()));
		widgets.setAlwaysRecreateViewsDuringUpdate(true);
		int widget = widgets.createWidget(WeatherWidgetProvider.class, R.layout.weather_widget1);
		Activity settings = settings();
		// With no colour stored, date colour 1, temperature colour 2 and widget colour 1 are
		// checked.
		assertTrue(((RadioButton) settings.findViewById(R.id.dateColor1RBtn)).isChecked());
		assertTrue(((RadioButton) settings.findViewById(R.id.tempColor2RBtn)).isChecked());
		assertTrue(((RadioButton) settings.findViewById(R.id.widgetColor1RBtn)).isChecked());
		Spinner region = settings.findViewById(R.id.spinnerRegion);
		assertEquals("Seoul", region.getSelectedItem().toString());

		((RadioButton) settings.findViewById(R.id.dateColor3RBtn)).setChecked(true);
		((RadioButton) settings.findViewById(R.id.tempColor4RBtn)).setChecked(true);
		((RadioButton) settings.findViewById(R.id.widgetColor2RBtn)).setChecked(true);
		// Region position 1 is stored as Global.CITY 1. Radio button n of each group is stored as
		// n.
		region.setSelection(1);
		settings.findViewById(R.id.btnFinish).performClick();

		assertTrue(settings.isFinishing());
		assertEquals(3, AppHost.getPref(Global.COLORDATE));
		assertEquals(4, AppHost.getPref(Global.COLORTEMP));
		assertEquals(2, AppHost.getPref(Global.COLORWIDGET));
		assertEquals(1, AppHost.getPref(Global.CITY));

		// Bringing the window back makes it use the new prefs. runServices then runs the forecast
		// read for city 1.
		window.restart().start().resume();
		AppHost.runServices();
		TextView day = window.get().findViewById(R.id.tvDay3);
		TextView temp = window.get().findViewById(R.id.tvTemp3);
		// Each colour number n shows drawable colorbox n, so date 3 and temperature 4 give
		// colorbox3 and colorbox4.
		assertEquals(R.drawable.colorbox3, shadowOf(day.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.colorbox4, shadowOf(temp.getBackground()).getCreatedFromResId());
		// The third slot is day 2 of city 1: low -2, high 7.
		assertEquals("-2 - 7 ℃", temp.getText().toString());
		// setAlwaysRecreateViewsDuringUpdate lets the widget made before the change show the new
		// background.
		assertEquals(R.drawable.colorbox2, shadowOf(widgets.getViewFor(widget).getBackground()).getCreatedFromResId());
	}

	@Test
	public void cancelStoresNothing() {
		Activity settings = settings();
		((RadioButton) settings.findViewById(R.id.dateColor4RBtn)).setChecked(true);
		((Spinner) settings.findViewById(R.id.spinnerRegion)).setSelection(5);
		settings.findViewById(R.id.btnCancel).performClick();
		assertTrue(settings.isFinishing());
		// contains tells "never written" apart from any stored value, since getPref would return
		// -1 for a missing key.
		assertFalse(AppHost.app().getSharedPreferences("myPrefs", Context.MODE_PRIVATE).contains(Global.COLORDATE));
		// The city stays at 0 from setup, even though the spinner was moved to 5.
		assertEquals(0, AppHost.getPref(Global.CITY));
	}
}
