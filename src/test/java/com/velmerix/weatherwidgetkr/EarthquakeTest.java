/*
 * Drives the earthquake list. It opens the list from the weather window's earthquake icon, runs
 * the services the list starts against the local sites, and reads the rows back from the list
 * view. The tests cover changing the year, picking a year the site has no page for, and picking a
 * year while an earlier fetch is still running. The last case uses a second HTTP server that holds
 * one answer back.
 */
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

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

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
		// Stores a city, as a returning user would have, before the weather window opens.
		AppHost.putPref(Global.CITY, 0);
		Activity window = Robolectric.buildActivity(WeatherView.class).setup().get();
		window.findViewById(R.id.imgEarthquake).performClick();
		Intent intent = shadowOf(window).getNextStartedActivity();
		// Drops the services the weather window asked for, so runServices below runs only what the
		// Earthquake activity starts.
		shadowOf(AppHost.app()).clearStartedServices();
		list = Robolectric.buildActivity(Earthquake.class, intent).setup().get();
		AppHost.runServices();
	}

	@After
	public void stopSites() {
		sites.stop();
	}

	String rows() {
		// The list view is the first child of eventArea.
		ListView view = (ListView) ((android.view.ViewGroup) list.findViewById(R.id.eventArea)).getChildAt(0);
		ListAdapter adapter = view.getAdapter();
		StringBuilder text = new StringBuilder();
		// The last two adapter items are not read. The two 2012 quakes in the test data give a
		// count of four, so rows 0 and 1 are read.
		for (int i = 0; i < adapter.getCount() - 2; i++) {
			View row = adapter.getView(i, null, view);
			for (int id : new int[] {R.id.time, R.id.scale, R.id.location})
				text.append(((TextView) row.findViewById(id)).getText()).append(id == R.id.location ? "\n" : "|");
		}
		return text.toString();
	}

	void pickYear(int position) throws Exception {
		((Spinner) list.findViewById(R.id.spinnerYear)).setSelection(position);
		// Idling lets the selection listener run and start the fetch before runServices looks for
		// it.
		shadowOf(Looper.getMainLooper()).idle();
		AppHost.runServices();
	}

	@Test
	public void listsTheChosenYear() throws Exception {
		// The first spinner entry, 2012, is listed at start. Dates show as month plus a day padded
		// to two characters, so the 7th shows as "Nov 7".
		assertEquals("Aug31|7.6|PHILIPPINE ISLANDS REGION\nNov 7|7.4|GUATEMALA\n", rows());
		pickYear(1);
		assertEquals("Mar11|9.0|NEAR THE EAST COAST OF HONSHU, JAPAN\n", rows());
	}

	@Test
	public void aYearTheSiteLacksLeavesTheList() throws Exception {
		// Position 4 is 2008, which the data lacks, so the server answers 404. yearSelected still
		// records 2008, while the rows stay on the 2012 list.
		pickYear(4);
		assertEquals("2008", WeatherData.yearSelected);
		assertEquals("Aug31|7.6|PHILIPPINE ISLANDS REGION\nNov 7|7.4|GUATEMALA\n", rows());
	}

	@Test
	public void aYearPickedWhileAnEarlierFetchRunsIsTheOneListed() throws Exception {
		// A site that answers for 2011 only after its 2010 page has gone out.
		CountDownLatch asked2011 = new CountDownLatch(1), served2010 = new CountDownLatch(1);
		// Port 0 takes a free loopback port. The cached pool lets the held 2011 request wait
		// without blocking the 2010 one.
		HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		slow.setExecutor(Executors.newCachedThreadPool());
		slow.createContext("/", exchange -> {
			// The 2011 request comes first. It signals that it has arrived, then waits until the
			// 2010 page has gone out plus 300 ms, so its answer arrives last.
			boolean first = exchange.getRequestURI().getPath().contains("2011");
			if (first) {
				asked2011.countDown();
				try {
					served2010.await(10, TimeUnit.SECONDS);
					Thread.sleep(300);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
			byte[] page = (first ? "<a>Magnitude 9.0 NEAR THE EAST COAST OF HONSHU, JAPAN March 11, 2011</a>\n"
					+ "<a>Magnitude 6.3 SOUTH ISLAND OF NEW ZEALAND February 21, 2011</a>\n"
					: "<a>Magnitude 7.0 HAITI REGION January 12, 2010</a>\n").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, page.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(page);
			}
			if (!first)
				served2010.countDown();
		});
		slow.start();
		System.setProperty("http.proxyPort", String.valueOf(slow.getAddress().getPort()));
		try {
			((Spinner) list.findViewById(R.id.spinnerYear)).setSelection(1);
			shadowOf(Looper.getMainLooper()).idle();
			// Starts EarthquakeReader by hand so the test does not wait on the reader's worker
			// thread while the 2011 reply is held.
			Robolectric.buildService(EarthquakeReader.class, shadowOf(AppHost.app()).getNextStartedService()).create().startCommand(0, 1);
			// Blocks until the 2011 request has reached the server, so the 2010 pick happens while
			// it is in flight.
			asked2011.await(10, TimeUnit.SECONDS);
			pickYear(2);
			// Only the later pick's page is listed, even though the 2011 answer arrives after it.
			assertEquals("Jan12|7.0|HAITI REGION\n", rows());
		} finally {
			slow.stop(0);
		}
	}
}
