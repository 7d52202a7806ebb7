/*
 * Drives the timer's options menu and checks each screen it opens: the request code it is started
 * with, what it shows from stored preferences, what it stores, and how the timer reacts to its
 * result. Each test follows choose, open, some interaction, then handBack, which delivers the
 * screen's result code to the timer as Android would.
 */
package com.telsazo.timer.yoga;

import static com.telsazo.timer.yoga.TimerTest.idle;
import static com.telsazo.timer.yoga.TimerTest.key;
import static com.telsazo.timer.yoga.TimerTest.quietTimer;
import static com.telsazo.timer.yoga.TimerTest.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The options menu and the screens it opens, with their results handed back to the timer. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest
{
	/**
	 * The preference file the screens write, read directly to check what they stored.
	 */
	SharedPreferences prefs;
	timer t;

	@Before
	public void setUp() throws Exception {
		Start.giveChimes();
		prefs = RuntimeEnvironment.getApplication()
			.getSharedPreferences(preferences.USER_PREFERENCE, Context.MODE_PRIVATE);
		t = quietTimer();
	}

	/** Chooses the menu item with this title and returns the screen it starts, or null. */
	IntentForResult choose(String title) {
		// Every item with a matching title is performed, idle runs what that posted, and the next
		// started-for-result intent is taken off the shadow's queue, so an item that starts no
		// screen, like Reset, gives null.
		Menu menu = shadowOf(t).getOptionsMenu();
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().toString().equals(title)) {
				menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
			}
		}
		idle();
		return shadowOf(t).getNextStartedActivityForResult();
	}

	<A extends Activity> A open(Class<A> screen, IntentForResult started) {
		// Builds the screen from the very intent the timer sent, after checking its target, and
		// runs it through create, start and resume.
		assertEquals(screen.getName(), started.intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started.intent).setup().get();
	}

	void handBack(IntentForResult started, Activity screen) {
		// The screen must have finished first; the original intent carries the request code back,
		// with no result data.
		assertTrue(screen.isFinishing());
		shadowOf(t).receiveResult(started.intent, shadowOf(screen).getResultCode(), null);
	}

	@Test
	public void menuOpensEachScreenAndResetStopsTheTimer() {
		Menu menu = shadowOf(t).getOptionsMenu();
		assertEquals(4, menu.size());
		assertEquals(1, choose("Preferences").requestCode);
		assertEquals(3, choose("Patterns").requestCode);
		assertEquals(2, choose("About").requestCode);

		// Up raises 2 s to 62 and centre starts the timer, giving Reset something to undo.
		key(t, KeyEvent.KEYCODE_DPAD_UP);
		key(t, KeyEvent.KEYCODE_DPAD_CENTER);
		tick(t, 5);
		// Reset stops the timer, clears the count and restores the stored 2 s.
		assertEquals(null, choose("Reset"));
		assertFalse(t.running);
		assertEquals(0, t.mySecondsPassed);
		assertEquals(2, t.mySecondsTotal);
	}

	@Test
	public void preferencesShowStoreAndReloadTheTimer() {
		IntentForResult started = choose("Preferences");
		preferences p = open(preferences.class, started);
		// With nothing stored, every box is checked, the first chime is chosen and the time
		// spinner is at 0.
		for (int id : new int[] {R.id.checkbox_notifySound, R.id.checkbox_notifyLight,
				R.id.checkbox_notifyVibrate, R.id.checkbox_notifyToast, R.id.checkbox_loopTimer}) {
			assertTrue(((CheckBox) p.findViewById(id)).isChecked());
		}
		assertEquals(R.id.radio1, ((RadioGroup) p.findViewById(R.id.group1)).getCheckedRadioButtonId());
		assertEquals(0, ((Spinner) p.findViewById(R.id.spinner_time)).getSelectedItemPosition());

		((CheckBox) p.findViewById(R.id.checkbox_notifySound)).setChecked(false);
		((RadioGroup) p.findViewById(R.id.group1)).check(R.id.radio2);
		((Spinner) p.findViewById(R.id.spinner_time)).setSelection(4);
		// OK stores at once and returns RESULT_OK; on that result the timer reloads, time position
		// 4 giving 5 s and radio2 giving R.raw.crystal.
		p.findViewById(R.id.okButton).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		assertFalse(prefs.getBoolean(preferences.PREF_NOTIFY_SOUND, true));
		handBack(started, p);
		assertFalse(t.notifySound);
		assertEquals(5, t.mySecondsTotal);
		assertEquals(R.raw.crystal, shadowOf(timer.mp).getSourceResId());

		key(t, KeyEvent.KEYCODE_DPAD_UP);
		started = choose("Preferences");
		p = open(preferences.class, started);
		assertEquals(R.id.radio2, ((RadioGroup) p.findViewById(R.id.group1)).getCheckedRadioButtonId());
		assertEquals(4, ((Spinner) p.findViewById(R.id.spinner_time)).getSelectedItemPosition());
		((Spinner) p.findViewById(R.id.spinner_time)).setSelection(0);
		// Cancel stores nothing and returns RESULT_CANCELED: position 4 stays stored and the timer
		// keeps the 65 s that up made of 5.
		p.findViewById(R.id.cancelButton).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(p).getResultCode());
		assertEquals(4, prefs.getInt(preferences.PREF_TIME, 0));
		handBack(started, p);
		assertEquals(65, t.mySecondsTotal);
	}

	@Test
	public void patternsShowStoreAndReloadTheTimer() {
		// Only C is stored, so C must show 3 and D fall back to 0.
		prefs.edit().putInt(patterns.PREF_C, 3).commit();
		IntentForResult started = choose("Patterns");
		patterns p = open(patterns.class, started);
		Spinner c = (Spinner) p.findViewById(R.id.spinner_C);
		assertEquals(p.getResources().getStringArray(R.array.pattern_options).length, c.getCount());
		assertEquals(3, c.getSelectedItemPosition());
		assertEquals(0, ((Spinner) p.findViewById(R.id.spinner_D)).getSelectedItemPosition());

		((Spinner) p.findViewById(R.id.spinner_A)).setSelection(2);
		p.findViewById(R.id.PokButton).performClick();
		assertEquals(2, prefs.getInt(patterns.PREF_A, 0));
		handBack(started, p);
		// 2 s times x2, skip (B showed position 0, as nothing was stored) and x3
		assertEquals(4, t.mySecondsArray[0]);
		assertEquals(0, t.mySecondsArray[1]);
		assertEquals(6, t.mySecondsArray[2]);
		assertEquals(4, t.mySecondsTotal);

		started = choose("Patterns");
		p = open(patterns.class, started);
		((Spinner) p.findViewById(R.id.spinner_A)).setSelection(4);
		// Cancel keeps the stored A at 2, not the 4 just picked.
		p.findViewById(R.id.PcancelButton).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(p).getResultCode());
		assertEquals(2, prefs.getInt(patterns.PREF_A, 0));
	}

	@Test
	public void aboutShowsTheVersionAndOkCloses() {
		about a = open(about.class, choose("About"));
		String page = shadowOf((WebView) a.findViewById(R.id.about_text)).getLastLoadData().data;
		assertTrue(page.contains("Version " + a.getString(R.string.version)));
		a.findViewById(R.id.okButton).performClick();
		assertTrue(a.isFinishing());
	}
}
