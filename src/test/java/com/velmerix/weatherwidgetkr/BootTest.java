/*
 * Checks what happens at boot. A boot-completed broadcast starts BootService, and running that
 * service makes no immediate request for the reader. WeatherReader is only asked for about two
 * minutes later.
 */
package com.velmerix.weatherwidgetkr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BootTest {

	@Test
	public void bootStartsBootServiceWhichStartsTheReaderTwoMinutesLater() throws Exception {
		AppHost.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idles the main looper so the broadcast reaches its receiver before the started-service
		// queue is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent boot = shadowOf(AppHost.app()).peekNextStartedService();
		assertEquals(BootService.class.getName(),
				AppHost.app().getPackageManager().resolveService(boot, 0).serviceInfo.name);

		long start = System.nanoTime();
		// runServices takes BootService off the queue and runs it, so an empty queue right after
		// means WeatherReader is not asked for at once.
		assertEquals(1, AppHost.runServices());
		assertNull(shadowOf(AppHost.app()).peekNextStartedService());
		Intent reader;
		// Polls every 500 ms and gives up after 150 s (150e9 ns). The loop ends as soon as any
		// service start is queued.
		while ((reader = shadowOf(AppHost.app()).peekNextStartedService()) == null && System.nanoTime() - start < 150e9)
			Thread.sleep(500);
		// The request must come no sooner than 119 s after the start, which leaves one second of
		// slack below two minutes.
		assertTrue(System.nanoTime() - start >= 119e9);
		assertEquals(WeatherReader.class.getName(), reader.getComponent().getClassName());
	}
}
