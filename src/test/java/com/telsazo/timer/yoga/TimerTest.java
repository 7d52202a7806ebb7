/*
 * Exercises the timer activity by sending it the same key, touch and per-second handler messages
 * the app uses, then reading its counters and those of its view. quietTimer stops the activity's
 * own refresh thread, so time moves only through tick, and each helper ends with idle so
 * everything posted has run before the asserts. Stored preferences set the segment lengths, so
 * tests write them before building a timer.
 */
package com.telsazo.timer.yoga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The timer screen's jobs, driven through the activity as the app joins it. */
@RunWith(RobolectricTestRunner.class)
public class TimerTest
{
	SharedPreferences prefs;

	@Before
	public void setUp() {
		Start.giveChimes();
		prefs = RuntimeEnvironment.getApplication()
			.getSharedPreferences(preferences.USER_PREFERENCE, Context.MODE_PRIVATE);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the timer and stops its own thread, so that only the test's ticks count. */
	static timer quietTimer() throws InterruptedException {
		timer t = Robolectric.buildActivity(timer.class).setup().get();
		// Interrupt, then join, so the thread has ended before any test tick; idle drains whatever
		// it posted meanwhile.
		t.myRefreshThread.interrupt();
		t.myRefreshThread.join();
		idle();
		return t;
	}

	static void key(timer t, int keyCode) {
		t.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		idle();
	}

	static void tick(timer t, int n) {
		for (int i = 0; i < n; i++) {
			// Each message stands for one elapsed second; all are handled in order by the idle
			// below.
			t.myYogaViewUpdateHandler.sendEmptyMessage(timer.SECONDPASSEDIDENTIFIER);
		}
		idle();
	}

	@Test
	public void startShowsTheStoredTime() throws Exception {
		int[] times = RuntimeEnvironment.getApplication().getResources().getIntArray(R.array.time_values);
		int[] multipliers = RuntimeEnvironment.getApplication().getResources().getIntArray(R.array.pattern_values);
		// With nothing stored, the total is time position 1 times multiplier position 1; the
		// second timer reads the newly stored positions, 3 and 2.
		assertEquals(times[1] * multipliers[1], quietTimer().myYogaView.mySecondsTotal);

		prefs.edit().putInt(preferences.PREF_TIME, 3).putInt(patterns.PREF_A, 2).commit();
		assertEquals(times[3] * multipliers[2], quietTimer().myYogaView.mySecondsTotal);
	}

	@Test
	public void dpadKeysChangeTheTimeNeverBelowZero() throws Exception {
		timer t = quietTimer();
		// From the stored 2 s: up adds 60, left adds 1, right takes 1 off twice, down takes 60 to
		// reach 1, and another down stops at 0.
		key(t, KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(62, t.myYogaView.mySecondsTotal);
		key(t, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(63, t.myYogaView.mySecondsTotal);
		key(t, KeyEvent.KEYCODE_DPAD_RIGHT);
		key(t, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(61, t.myYogaView.mySecondsTotal);
		key(t, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(1, t.myYogaView.mySecondsTotal);
		key(t, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(0, t.myYogaView.mySecondsTotal);
	}

	static void touch(timer t, int action, float x, float y) {
		t.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		idle();
	}

	@Test
	public void dragChangesTheTimeOneSecondAStep() throws Exception {
		timer t = quietTimer();
		touch(t, MotionEvent.ACTION_DOWN, 100, 100);
		assertEquals("a bare touch changes nothing", 2, t.mySecondsTotal);
		// A 3 pixel move counts for nothing; 10 pixels down adds a second.
		touch(t, MotionEvent.ACTION_MOVE, 100, 103);
		assertEquals(2, t.mySecondsTotal);
		touch(t, MotionEvent.ACTION_MOVE, 100, 110);
		assertEquals(3, t.myYogaView.mySecondsTotal);
		// Two moves left and two up, 10 pixels each, bring 3 to 0.
		touch(t, MotionEvent.ACTION_MOVE, 90, 110);
		touch(t, MotionEvent.ACTION_MOVE, 80, 110);
		touch(t, MotionEvent.ACTION_MOVE, 80, 100);
		touch(t, MotionEvent.ACTION_MOVE, 80, 90);
		assertEquals(0, t.myYogaView.mySecondsTotal);
		touch(t, MotionEvent.ACTION_UP, 80, 90);
		touch(t, MotionEvent.ACTION_DOWN, 300, 300);
		assertEquals("a new touch measures from where it went down", 0, t.mySecondsTotal);
	}

	@Test
	public void centreRunsTheCycleThroughSegmentsLongerThanZero() throws Exception {
		// 2 s with multipliers x1, skip, x2, skip: segments {2, 0, 4, 0}.
		prefs.edit().putInt(patterns.PREF_B, 0).putInt(patterns.PREF_C, 2).putInt(patterns.PREF_D, 0).commit();
		timer t = quietTimer();
		key(t, KeyEvent.KEYCODE_DPAD_CENTER);
		tick(t, 1);
		assertEquals(1, t.myYogaView.mySecondsPassed);
		// Segment 0 lasts 2 s and the 0 s segment 1 is skipped, so this tick lands on segment 2
		// with a fresh count.
		tick(t, 1);
		assertEquals(2, timer.pNum);
		assertEquals(4, t.myYogaView.mySecondsTotal);
		assertEquals(0, t.myYogaView.mySecondsPassed);
		// Segment 3 is 0 s as well, so the cycle wraps to segment 0, looping being on by default.
		tick(t, 4);
		assertEquals(0, timer.pNum);
		assertEquals(2, t.myYogaView.mySecondsTotal);
		tick(t, 1);
		// Stopped after one second; the three ticks after it leave the count alone.
		key(t, KeyEvent.KEYCODE_DPAD_CENTER);
		tick(t, 3);
		assertFalse(t.running);
		assertEquals("stopping keeps the count", 1, t.myYogaView.mySecondsPassed);

		prefs.edit().putBoolean(preferences.PREF_LOOP_TIMER, false).commit();
		t = quietTimer();
		key(t, KeyEvent.KEYCODE_DPAD_CENTER);
		tick(t, 2);
		// With looping off, the timer has stopped and shows 0 after segment 0's 2 s.
		assertFalse(t.running);
		assertEquals(0, t.myYogaView.mySecondsTotal);
	}

	@Test
	public void segmentsScaleTheSetTimeOnceAndEndBelowTheCount() throws Exception {
		// 2 s with multipliers x2, x1, x1, x1: segments {4, 2, 2, 2}.
		prefs.edit().putInt(patterns.PREF_A, 2).commit();
		timer t = quietTimer();
		key(t, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(4, t.mySecondsTotal);
		tick(t, 1);
		key(t, KeyEvent.KEYCODE_DPAD_CENTER);
		key(t, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("a restart does not grow the segments", 4, t.mySecondsTotal);
		tick(t, 1);
		// Three rights lower the total from 4 to 1, below the 2 s counted, so the next tick ends
		// segment 0.
		key(t, KeyEvent.KEYCODE_DPAD_RIGHT);
		key(t, KeyEvent.KEYCODE_DPAD_RIGHT);
		key(t, KeyEvent.KEYCODE_DPAD_RIGHT);
		tick(t, 1);
		assertEquals("a total lowered below the count ends the segment", 1, timer.pNum);
	}

	@Test
	public void theTimersOwnThreadTicksUntilDestroyed() throws Exception {
		ActivityController<timer> c = Robolectric.buildActivity(timer.class).setup();
		timer t = c.get();
		key(t, KeyEvent.KEYCODE_DPAD_CENTER);
		long end = SystemClock.uptimeMillis() + 2000;
		// Real time: sleep in 50 ms steps and drain the looper until the thread's first tick
		// lands, giving up after 2 s.
		while (t.mySecondsPassed == 0 && SystemClock.uptimeMillis() < end) {
			Thread.sleep(50);
			idle();
		}
		assertEquals(1, t.myYogaView.mySecondsPassed);
		// Destroying the activity must end its refresh thread; join waits up to 2 s for that.
		c.pause().stop().destroy();
		t.myRefreshThread.join(2000);
		assertFalse(t.myRefreshThread.isAlive());
	}

	/** Runs one 2 s segment to its end with the given settings. */
	void endSegment(boolean sound, boolean light, boolean vibrate, boolean toast) throws Exception {
		prefs.edit().putBoolean(preferences.PREF_NOTIFY_SOUND, sound)
			.putBoolean(preferences.PREF_NOTIFY_LIGHT, light)
			.putBoolean(preferences.PREF_NOTIFY_VIBRATE, vibrate)
			.putBoolean(preferences.PREF_NOTIFY_TOAST, toast)
			.putInt(preferences.PREF_CHIME, R.id.radio3).commit();
		// Clear what an earlier call in the same test left, so each case sees only its own toast
		// and notification.
		ShadowToast.reset();
		nm().cancelAll();
		timer t = quietTimer();
		key(t, KeyEvent.KEYCODE_DPAD_CENTER);
		// Two ticks end the 2 s segment.
		tick(t, 2);
	}

	static NotificationManager nm() {
		return (NotificationManager)
			RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	static Notification posted() {
		// Null when nothing is posted under NOTIFY_ID.
		return shadowOf(nm()).getNotification(timer.NOTIFY_ID);
	}

	@Test
	public void segmentEndNotifiesAsTheSettingsSay() throws Exception {
		endSegment(true, true, true, true);
		assertTrue((posted().flags & Notification.FLAG_SHOW_LIGHTS) != 0);
		assertEquals("Hold [Segment 2]", ShadowToast.getTextOfLatestToast());
		// radio3, stored in endSegment, plays R.raw.gong.
		assertEquals(R.raw.gong, shadowOf(timer.mp).getSourceResId());
		assertTrue(timer.mp.isPlaying());

		// Vibrate alone still posts a notification, with a vibrate pattern but no lights, no toast
		// and no chime.
		endSegment(false, false, true, false);
		assertNotNull(posted().vibrate);
		assertEquals(0, posted().flags & Notification.FLAG_SHOW_LIGHTS);
		assertEquals(0, ShadowToast.shownToastCount());
		assertFalse(timer.mp.isPlaying());

		// With all four off, nothing is posted at all.
		endSegment(false, false, false, false);
		assertNull(posted());
	}
}
