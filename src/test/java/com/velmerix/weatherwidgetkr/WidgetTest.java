/*
 * Exercises the four widget sizes in one place. Each row of SIZES names a provider, its configure
 * activity and its alarm receiver, and the parallel arrays give the first layout, the slot view
 * ids and the colour drawable for each size. Adding a widget starts WeatherReader, and the
 * configure activity answers OK at once. After the read, the widget shows the Seoul rows on the
 * chosen colour, a click opens WeatherView, and an RTC alarm aimed at the size's receiver is set
 * about 1200 s ahead. Removing the last widget disables its provider and cancels that alarm.
 */
package com.velmerix.weatherwidgetkr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;

import sites.StandInSites;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	/**
	 * The row index is the size, 0 to 3. Size s has s+1 slots in TEMPS and IMAGES.
	 */
	static final Class<?>[][] SIZES = {
		{WeatherWidgetProvider.class, ConfigureWidgetActivity.class, WidgetUpdateReceiver.class},
		{WeatherWidgetProviderTwo.class, ConfigureWidgetActivityTwo.class, WidgetUpdateReceiverTwo.class},
		{WeatherWidgetProviderThree.class, ConfigureWidgetActivityThree.class, WidgetUpdateReceiverThree.class},
		{WeatherWidgetProviderFour.class, ConfigureWidgetActivityFour.class, WidgetUpdateReceiverFour.class}};
	static final int[] FIRST_LAYOUTS = {R.layout.weather_widget1, R.layout.weather_widget_two_1,
		R.layout.weather_widget_three_1, R.layout.weather_widget_four_1};
	static final int[][] TEMPS = {{R.id.tvTemp}, {R.id.tvTemp1, R.id.tvTemp2},
		{R.id.tvTemp1, R.id.tvTemp2, R.id.tvTemp3}, {R.id.tvTemp1, R.id.tvTemp2, R.id.tvTemp3, R.id.tvTemp4}};
	static final int[][] IMAGES = {{R.id.imgWeather}, {R.id.imgWeather1, R.id.imgWeather2},
		{R.id.imgWeather1, R.id.imgWeather2, R.id.imgWeather3}, {R.id.imgWeather1, R.id.imgWeather2, R.id.imgWeather3, R.id.imgWeather4}};
	/**
	 * Widget colour n shows colorbox n, so COLORS[size] matches the pref value size+1 set in the
	 * test.
	 */
	static final int[] COLORS = {R.drawable.colorbox1, R.drawable.colorbox2, R.drawable.colorbox3, R.drawable.colorbox4};

	StandInSites sites;
	ShadowAppWidgetManager widgets;
	AlarmManager alarms;

	@Before
	public void setUp() throws Exception {
		sites = AppHost.startSites();
		widgets = shadowOf(AppWidgetManager.getInstance(AppHost.app()));
		alarms = (AlarmManager) AppHost.app().getSystemService(Context.ALARM_SERVICE);
	}

	@After
	public void stopSites() {
		sites.stop();
	}

	int addWidget(int size) {
		// Creating the widget runs the provider's update, which asks for WeatherReader; the next
		// line checks that.
		int id = widgets.createWidget(SIZES[size][0].asSubclass(AppWidgetProvider.class), FIRST_LAYOUTS[size]);
		assertEquals(WeatherReader.class.getName(), shadowOf(AppHost.app()).getNextStartedService().getComponent().getClassName());
		// The configure activity is given only the widget id. It finishes during create with
		// RESULT_OK and returns the same id.
		Intent configure = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		Activity activity = Robolectric.buildActivity(SIZES[size][1].asSubclass(Activity.class), configure).create().get();
		ShadowActivity shadow = shadowOf(activity);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals(id, shadow.getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertTrue(activity.isFinishing());
		return id;
	}

	ScheduledAlarm alarmFor(int size) {
		for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			// Matches an alarm by the component class of its PendingIntent's saved intent. Returns
			// null when no alarm targets this size's receiver.
			if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(SIZES[size][2].getName()))
				return alarm;
		}
		return null;
	}

	@Test
	public void addedWidgetsDrawTheirSlotsOnTheChosenColour() throws Exception {
		// Without a widget id, the configure activity cancels and no service is started.
		Activity none = Robolectric.buildActivity(ConfigureWidgetActivity.class).create().get();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(none).getResultCode());
		assertNull(shadowOf(AppHost.app()).getNextStartedService());

		for (int size = 0; size < 4; size++) {
			// size+1 gives each size its own colour, 1 to 4.
			AppHost.putPref(Global.COLORWIDGET, size + 1);
			int id = addWidget(size);
			// Until the read has run, the first slot's text is empty.
			assertEquals("", ((TextView) widgets.getViewFor(id).findViewById(TEMPS[size][0])).getText().toString());
			AppHost.runServices();

			View view = widgets.getViewFor(id);
			assertEquals(COLORS[size], shadowOf(view.getBackground()).getCreatedFromResId());
			for (int slot = 0; slot < TEMPS[size].length; slot++) {
				// Every Seoul row has high 9 and low 1, so each slot reads "1 - 9℃". Slot s shows
				// icon 40+s.
				assertEquals("1 - 9\u2103", ((TextView) view.findViewById(TEMPS[size][slot])).getText().toString());
				ImageView image = view.findViewById(IMAGES[size][slot]);
				assertEquals(Global.getCartoonDrawableID(40 + slot), shadowOf(image.getDrawable()).getCreatedFromResId());
			}
			view.performClick();
			assertEquals(WeatherView.class.getName(), shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
			ScheduledAlarm alarm = alarmFor(size);
			assertEquals(AlarmManager.RTC, alarm.getType());
			// RTC trigger about 20 minutes (1200 s) ahead, with 60 s of tolerance.
			assertEquals(System.currentTimeMillis() + 1200 * 1000, alarm.getTriggerAtMs(), 60 * 1000);
		}
	}

	@Test
	public void alarmReceiversStartTheReader() throws Exception {
		for (int size = 0; size < 4; size++) {
			addWidget(size);
			Intent fired = shadowOf(alarmFor(size).operation).getSavedIntent();
			// Builds the receiver class named by the alarm's intent and calls onReceive directly,
			// as the alarm firing would.
			BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(fired.getComponent().getClassName()).newInstance();
			// Clearing means the receiver's own request is the only start the next line can see.
			shadowOf(AppHost.app()).clearStartedServices();
			receiver.onReceive(AppHost.app(), fired);
			assertEquals(WeatherReader.class.getName(), shadowOf(AppHost.app()).getNextStartedService().getComponent().getClassName());
		}
	}

	@Test
	public void removingTheLastWidgetTurnsTheProviderOffAndCancelsItsAlarm() throws Exception {
		PackageManager pm = AppHost.app().getPackageManager();
		for (int size = 0; size < 4; size++) {
			int id = addWidget(size);
			AppWidgetProvider provider = widgets.getAppWidgetProviderFor(id);
			// Sends DELETED and then DISABLED, the pair that comes when the last instance of a
			// provider is removed.
			provider.onReceive(AppHost.app(), new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
					.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
			provider.onReceive(AppHost.app(), new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
			// Handling DISABLED turns the provider's component off.
			assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
					pm.getComponentEnabledSetting(new ComponentName(AppHost.app(), SIZES[size][0])));
			// No alarm aimed at this size's receiver remains.
			assertNull(alarmFor(size));
		}
	}
}
