/*
 * A runnable example rather than a check: it asserts nothing, and its output is the events Screen1
 * prints plus the notification's title and text.
 */
package com.CyneVex;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The start: runs Screen1 with Robolectric, calls a few of its blocks, taps the notification and
 * prints what came back. Run it with: mvn -q test -Dtest=Screen1Example
 */
@RunWith(RobolectricTestRunner.class)
public class Screen1Example {

	@Test
	public void run() throws Exception {
		Screen1 screen = Robolectric.buildActivity(Screen1.class).setup().get();
		screen.cyneVex.Timer(3000, 1000, true);
		screen.cyneVex.Title("Hello from Screen1");
		screen.cyneVex.Notification("tapped");
		// Idling for 4 s lets the 3 s timer tick and end before the notification is read, and each
		// tick prints as Screen1 receives it.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));

		NotificationManager manager = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(0);
		System.out.println("Notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
				+ " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
		// The event carrying "tapped" prints only once the looper idles below.
		notification.contentIntent.send();
		shadowOf(getMainLooper()).idle();
	}
}
