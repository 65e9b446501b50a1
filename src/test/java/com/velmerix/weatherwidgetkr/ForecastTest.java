/*
 * Checks forecast reading against the data from AppHost.startSites. The weather window shows the
 * chosen city's eight days. A widget goes blank when a later read gets a short page or no page.
 */
package com.velmerix.weatherwidgetkr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import sites.StandInSites;

@RunWith(RobolectricTestRunner.class)
public class ForecastTest {
	StandInSites sites;

	@Before
	public void startSites() throws Exception {
		sites = AppHost.startSites();
	}

	@After
	public void stopSites() {
		sites.stop();
	}

	@Test
	public void chosenCityForecastShowsInTheWeatherWindow() throws Exception {
		// City 1 is read from the KSXX0050 rows, where day i has icon i+10, high i+5 and low -i.
		AppHost.putPref(Global.CITY, 1);
		// Cleared so that the window can only show data from this run's read.
		WeatherData.bWeatherAvail = false;
		Activity view = Robolectric.buildActivity(WeatherView.class).setup().get();
		AppHost.runServices();

		// The first two labels replace the served "Sat" and "Sun"; the rest appear as served.
		String[] days = {"Today", "Tomor", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
		int[] imgIds = {R.id.imgWeather1, R.id.imgWeather2, R.id.imgWeather3, R.id.imgWeather4, R.id.imgWeather5, R.id.imgWeather6, R.id.imgWeather7, R.id.imgWeather8};
		for (int i = 0; i < 8; i++) {
			assertEquals(days[i], ((TextView) view.findViewById(AppHost.DAY_IDS[i])).getText().toString());
			// Shows low, then high, for example day 2 shows "-2 - 7 ℃".
			assertEquals("-" + i + " - " + (i + 5) + " ℃", ((TextView) view.findViewById(AppHost.TEMP_IDS[i])).getText().toString());
			ImageView img = view.findViewById(imgIds[i]);
			assertEquals(Global.getCartoonDrawableID(i + 10), shadowOf(img.getDrawable()).getCreatedFromResId());
		}
		// WeatherReader stops itself once its read is done.
		assertEquals(WeatherReader.class.getName(), shadowOf(AppHost.app()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void missingOrShortPageLeavesTheWidgetsBlank() throws Exception {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(AppHost.app()));
		widgets.setAlwaysRecreateViewsDuringUpdate(true);
		int id = widgets.createWidget(WeatherWidgetProvider.class, R.layout.weather_widget1);
		// These two cities cover the three-day page and a city with no rows, which gets 404.
		for (int city : new int[] {2, 3}) {
			// Each round first reads city 1 so the widget holds text. A blank result afterwards
			// shows the failed read cleared it.
			AppHost.putPref(Global.CITY, 1);
			AppHost.app().startService(new Intent(AppHost.app(), WeatherReader.class));
			AppHost.runServices();
			TextView temp = widgets.getViewFor(id).findViewById(R.id.tvTemp);
			// Day 0 of city 1 has low 0 and high 5. The widget puts no space before the ℃ sign.
			assertEquals("-0 - 5\u2103", temp.getText().toString());

			AppHost.putPref(Global.CITY, city);
			AppHost.app().startService(new Intent(AppHost.app(), WeatherReader.class));
			AppHost.runServices();
			assertFalse(WeatherData.bWeatherAvail);
			temp = widgets.getViewFor(id).findViewById(R.id.tvTemp);
			assertEquals("", temp.getText().toString());
		}
	}
}
