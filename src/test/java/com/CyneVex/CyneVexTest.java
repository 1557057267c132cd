/*
 * Robolectric tests for CyneVex, run through Screen1 so that every event the extension dispatches
 * lands in screen.events as "Name [args]". Notifications are read back from the shadow
 * NotificationManager at id 0, and launched activities from the shadow activity's queue of started
 * activities. Task moves are read from the MovingActivityManager shadow that @Config installs.
 * Delayed work, such as the notification tap's delivery and the timer ticks, runs only when a test
 * idles the main looper, so every check of events comes after an idle or idleFor.
 */
package com.CyneVex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CyneVexTest.MovingActivityManager.class)
public class CyneVexTest {

	/** Robolectric does not record moveTaskToFront; this records the ids moved. */
	@Implements(ActivityManager.class)
	public static class MovingActivityManager extends ShadowActivityManager {
		/**
		 * Tests get this list through runTasksAndMove and compare it with the task ids expected to
		 * reach moveTaskToFront.
		 */
		final List<Integer> moved = new ArrayList<>();

		@Implementation
		protected void moveTaskToFront(int taskId, int flags) {
			// Only the id is kept and the flags are dropped, so the tests cannot tell how the move
			// was asked for.
			moved.add(taskId);
		}
	}

	private Screen1 screen;
	private CyneVex cyneVex;

	@Before
	public void setUp() {
		// setup() takes the activity through create, start and resume, so Screen1.onCreate has
		// made its CyneVex before the field is read.
		screen = Robolectric.buildActivity(Screen1.class).setup().get();
		cyneVex = screen.cyneVex;
	}

	private NotificationManager notificationManager() {
		return (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private Notification shown() {
		// Looks the notification up by id 0 with no tag, so the checks rely on CyneVex posting
		// under that id; with nothing there the lookup gives null.
		return shadowOf(notificationManager()).getNotification(0);
	}

	private Intent tapIntent() {
		// getSavedIntent reads back the Intent wrapped in the contentIntent PendingIntent, which
		// is what a tap would deliver, without sending it.
		return shadowOf(shown().contentIntent).getSavedIntent();
	}

	private Intent started() {
		// Each call takes the next started activity off the queue, so two calls in one test see
		// successive starts, and a call with none left gives null.
		return shadowOf(screen).getNextStartedActivity();
	}

	private ActivityManager activityManager() {
		return (ActivityManager) screen.getSystemService(Context.ACTIVITY_SERVICE);
	}

	/**
	 * Each entry is a "package/class" string for ComponentName.unflattenFromString and becomes a
	 * task whose id is its 1-based position, so three entries get ids 1, 2 and 3; the list
	 * returned fills as moves happen and is read after the action under test.
	 */
	private List<Integer> runTasksAndMove(String... baseActivities) {
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
		for (int i = 0; i < baseActivities.length; i++) {
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			task.id = i + 1;
			task.baseActivity = ComponentName.unflattenFromString(baseActivities[i]);
			tasks.add(task);
		}
		shadowOf(activityManager()).setTasks(tasks);
		// Shadow.extract gives the MovingActivityManager that @Config put behind this service, so
		// the list it returns is the one moveTaskToFront writes to.
		return ((MovingActivityManager) Shadow.extract(activityManager())).moved;
	}

	@Test
	public void designerPropertiesStartAtTheirDefaultsAndShowInTheNextNotificationAndStart() {
		// The defaults are compared before any setter runs; after that, the setters are checked
		// only through what the next Notification and StartApp produce.
		assertEquals(Arrays.asList(CyneVex.DEFAULT_TICKER, CyneVex.DEFAULT_TITLE, CyneVex.DEFAULT_TEXT, CyneVex.DEFAULT_INTENT),
				Arrays.asList(cyneVex.Ticker(), cyneVex.Title(), cyneVex.Text(), cyneVex.Intent()));
		cyneVex.Ticker("Ticker");
		cyneVex.Title("Title");
		cyneVex.Text("Text");
		cyneVex.Intent(Intent.ACTION_DIAL);
		cyneVex.Notification("signal");
		assertEquals("Ticker", shown().tickerText.toString());
		assertEquals("Title", shown().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Text", shown().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The Intent property supplies the action, ACTION_DIAL, and the argument "tel:123" is the
		// data.
		cyneVex.StartApp("tel:123");
		assertEquals(Intent.ACTION_DIAL, started().getAction());
	}

	@Test
	public void tappingTheNotificationRaisesItsSignalAndBringsTheAppToFront() throws Exception {
		// A single task, id 1, whose base activity is in the com.CyneVex package, so the move
		// caused by the tap should come back as [1].
		List<Integer> moved = runTasksAndMove("com.CyneVex/com.CyneVex.Screen1");
		// Only the signal of the notification shown last is expected back from the tap, not
		// "earlier".
		cyneVex.Notification("earlier");
		cyneVex.Notification("signal");
		assertEquals("action_call_method", tapIntent().getAction());
		shown().contentIntent.send();
		// send() only queues the delivery; events stay empty and nothing moves until the main
		// looper idles.
		shadowOf(getMainLooper()).idle();
		assertEquals(Arrays.asList("NotificationSignal [signal]"), screen.events);
		assertEquals(Arrays.asList(1), moved);
	}

	@Test
	public void notificationAppOpensTheIntentPropertyWithItsData() {
		cyneVex.NotificationApp("geo:36.53,-6.30");
		assertEquals(Intent.ACTION_VIEW, tapIntent().getAction());
		assertEquals(Uri.parse("geo:36.53,-6.30"), tapIntent().getData());
	}

	@Test
	public void notificationAppInventorOpensScreen1OfThePackage() {
		cyneVex.NotificationAppInventor("a.b.c");
		// The package a.b.c gives the component a.b.c/a.b.c.Screen1, with the package name also
		// used as the class prefix.
		assertEquals(new ComponentName("a.b.c", "a.b.c.Screen1"), tapIntent().getComponent());
	}

	@Test
	public void startAppStartsTheIntentPropertyWithItsData() {
		cyneVex.StartApp("vnd.youtube:S2qgjeSx24o");
		Intent intent = started();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("vnd.youtube:S2qgjeSx24o"), intent.getData());
	}

	@Test
	public void startAppInventorStartsScreen1OfThePackage() {
		cyneVex.StartAppInventor("a.b.c");
		assertEquals(new ComponentName("a.b.c", "a.b.c.Screen1"), started().getComponent());
	}

	@Test
	public void aDataUriOfTwoCharactersOrFewerAddsNoData() {
		// "ab" has length 2, so, as the test name states, neither StartApp nor NotificationApp
		// puts data on its intent.
		cyneVex.StartApp("ab");
		assertNull(started().getData());
		cyneVex.NotificationApp("ab");
		assertNull(tapIntent().getData());
	}

	@Test
	public void deleteNotificationCancelsTheNotificationShown() {
		cyneVex.Notification("signal");
		cyneVex.deleteNotification();
		// size() counts the notifications still active in the shadow manager, so 0 means the one
		// at id 0 was cancelled.
		assertEquals(0, shadowOf(notificationManager()).size());
	}

	@Test
	public void timerReportsEachTickThenTheLastValueWhenItEnds() {
		// Timer(3000, 1000, true) reports the values 3000, 2000 and 1000 with true, then repeats
		// 1000 with false at the end; idling for 4 s covers the 3 s run with room to spare.
		cyneVex.Timer(3000, 1000, true);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(Arrays.asList("TimerNow [3000, true]", "TimerNow [2000, true]", "TimerNow [1000, true]",
				"TimerNow [1000, false]"), screen.events);
	}

	@Test
	public void timerWithoutFirstTickLeavesTheFirstTickOut() {
		// With false, the 3000 tick is left out, and the rest matches the test above.
		cyneVex.Timer(3000, 1000, false);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(Arrays.asList("TimerNow [2000, true]", "TimerNow [1000, true]", "TimerNow [1000, false]"),
				screen.events);
	}

	@Test
	public void aNewTimerAndTimerBreakStopTheRunningOne() {
		cyneVex.Timer(10000, 1000, true);
		shadowOf(getMainLooper()).idle();
		cyneVex.Timer(5000, 1000, true);
		shadowOf(getMainLooper()).idle();
		// Only each timer's first report appears, because the second Timer call stops the 10 s
		// timer and TimerBreak stops the 5 s one; idling for 11 s shows that neither one ticks
		// again or reports an end.
		cyneVex.TimerBreak();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals(Arrays.asList("TimerNow [10000, true]", "TimerNow [5000, true]"), screen.events);
	}

	@Test
	public void toBackgroundStartsTheHomeIntent() {
		cyneVex.ToBackground();
		Intent intent = started();
		assertEquals(Intent.ACTION_MAIN, intent.getAction());
		// Comparing getFlags with assertEquals checks that CLEAR_TOP is the only flag set, not
		// just one of several.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags());
		assertTrue(intent.hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void toForegroundMovesOnlyTheTasksWhoseBaseActivityNamesThePackage() {
		// Tasks 1 and 3 have base activities in com.CyneVex and task 2 does not, so ToForeground
		// should move [1, 3] in that order.
		List<Integer> moved = runTasksAndMove("com.CyneVex/com.CyneVex.Screen1", "com.other/com.other.Main",
				"com.CyneVex/com.CyneVex.Screen2");
		cyneVex.ToForeground();
		assertEquals(Arrays.asList(1, 3), moved);
	}

	@Test
	public void screenOnAcquireHoldsAScreenWakeLockUntilReleaseAndAReleaseWithNoneHeldIsIgnored() {
		// A release before any acquire must not throw.
		cyneVex.ScreenOnRelease();
		cyneVex.ScreenOnAcquire();
		PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
		// A second acquire makes a new lock, and the single release below has to free both of
		// them, which is why first and lock are each checked.
		cyneVex.ScreenOnAcquire();
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		// WakeLock has no public getter for its flags, so the field is read by reflection.
		assertEquals(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, (int) ReflectionHelpers.getField(lock, "mFlags"));
		assertTrue(lock.isHeld());
		cyneVex.ScreenOnRelease();
		assertFalse(first.isHeld());
		assertFalse(lock.isHeld());
		// A second release with nothing held is the ignored case named in the test.
		cyneVex.ScreenOnRelease();
	}
}
