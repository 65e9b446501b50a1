package com.velmerix.weatherwidgetkr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sites.StandInSites;

@RunWith(RobolectricTestRunner.class)
public class EarthquakeTest {
	StandInSites sites;
	Activity list;

	@Before
	public void openList() throws Exception {
		sites = AppHost.startSites();
		AppHost.putPref(Global.CITY, 0);
		Activity window = Robolectric.buildActivity(WeatherView.class).setup().get();
		window.findViewById(R.id.imgEarthquake).performClick();
		Intent intent = shadowOf(window).getNextStartedActivity();
		shadowOf(AppHost.app()).clearStartedServices();
		list = Robolectric.buildActivity(Earthquake.class, intent).setup().get();
		AppHost.runServices();
	}

	@After
	public void stopSites() {
		sites.stop();
	}

	String rows() {
		ListView view = (ListView) ((android.view.ViewGroup) list.findViewById(R.id.eventArea)).getChildAt(0);
		ListAdapter adapter = view.getAdapter();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < adapter.getCount() - 2; i++) {
			View row = adapter.getView(i, null, view);
			for (int id : new int[] {R.id.time, R.id.scale, R.id.location})
				text.append(((TextView) row.findViewById(id)).getText()).append(id == R.id.location ? "\n" : "|");
		}
		return text.toString();
	}

	void pickYear(int position) throws Exception {
		((Spinner) list.findViewById(R.id.spinnerYear)).setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		AppHost.runServices();
	}

	@Test
	public void listsTheChosenYear() throws Exception {
		assertEquals("Aug31|7.6|PHILIPPINE ISLANDS REGION\nNov 7|7.4|GUATEMALA\n", rows());
		pickYear(1);
		assertEquals("Mar11|9.0|NEAR THE EAST COAST OF HONSHU, JAPAN\n", rows());
	}

	@Test
	public void aYearTheSiteLacksLeavesTheList() throws Exception {
		pickYear(4);
		assertEquals("2008", WeatherData.yearSelected);
		assertEquals("Aug31|7.6|PHILIPPINE ISLANDS REGION\nNov 7|7.4|GUATEMALA\n", rows());
	}
}
