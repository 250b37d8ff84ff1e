/*
 * Runs the app under Robolectric from its splash screen through the login screen to the main
 * screen, printing each screen's visible text views and asserting on them. start seeds the gateway
 * data through LoginFlow, advances the main looper's clock past the splash delay, logs in and then
 * swipes the main list. shown and walk turn a window's view tree into one line per visible text
 * view, and print echoes those lines and returns them for the checks. tearDown stops LoginFlow
 * after every run so the next run starts fresh.
 */
package com.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.smart.activity.LoginActivity;
import com.smart.activity.MainActivity;
import com.smart.activity.WelcomeActivity;
import com.welladex.neuterVersion.R;

/**
 * The app's start command (mvn -B -q test -Dtest=StartApp): starts the app as Android does against the gateway
 * stand-in, prints the splash, the login screen and, after logging in, the main screen, and checks what it printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@After
	public void tearDown() {
		LoginFlow.stop();
	}

	@Test
	public void start() throws Exception {
		LoginFlow.seed();
		Activity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		System.out.println("== splash: " + splash.getClass().getSimpleName() + " (image only)");
		assertEquals(List.of(), shown(splash));
		// The clock is advanced in two steps so the test proves the login screen is not started
		// early. After 1900 ms nothing has been started; after another 100 ms (2000 ms in all)
		// LoginFlow.next can take the started activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull("login opens after 2 s", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		LoginActivity login = (LoginActivity) LoginFlow.next();
		List<String> loginScreen = print("login screen", login);
		// Each expected view must begin a line with its type and id followed by a space, so an id
		// such as et_name does not also match a longer id like et_name2.
		for (String view : new String[] { "EditText et_mac", "EditText et_name", "EditText et_pwd", "CheckBox cb_login",
				"Button btn_login", "Button btn_back", "TextView tv_forget", "TextView tv_new" })
			assertTrue(view, loginScreen.stream().anyMatch(s -> s.startsWith(view + " ")));

		System.out.println("== logging in as " + LoginFlow.NAME + " to gateway " + LoginFlow.GW);
		Activity main = LoginFlow.login(login, LoginFlow.GW, LoginFlow.NAME, LoginFlow.PWD);
		assertTrue(main instanceof MainActivity);
		List<String> mainScreen = print("main screen", main);
		// a left swipe on the empty part of the list (on a row it would work the row) shows the rooms
		View list = main.findViewById(R.id.content_list);
		long t = SystemClock.uptimeMillis();
		// Down at x 300, moves to 200 then 0, up at 0, all at y 400: a 300 px leftward drag.
		// Arguments are evaluated left to right, so each event's down time is the previous event's
		// time and its event time is 50 ms later, i.e. t0+50, +100, +150, +200.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 300 }, { MotionEvent.ACTION_MOVE, 200 },
				{ MotionEvent.ACTION_MOVE, 0 }, { MotionEvent.ACTION_UP, 0 } })
			list.dispatchTouchEvent(MotionEvent.obtain(t, t += 50, e[0], e[1], 400, 0));
		// Runs 300 ms of main-looper time so that work posted by the swipe has run before the
		// screen is read again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		List<String> rooms = print("main screen swiped left: its rooms", main);
		// The lights are checked in the lines captured before the swipe and the rooms in those
		// after it, so the swipe must have changed what the list shows.
		for (String name : LoginFlow.LIGHTS)
			assertTrue(name, mainScreen.contains("TextView tv_name \"" + name + "\""));
		for (String name : LoginFlow.ROOMS)
			assertTrue(name, rooms.contains("TextView tv_name \"" + name + "\""));
	}

	static List<String> print(String title, Activity a) {
		System.out.println("== " + title + " (" + a.getClass().getSimpleName() + ")");
		List<String> lines = shown(a);
		lines.forEach(l -> System.out.println("  " + l));
		return lines;
	}

	/** The text views (fields, buttons, labels) shown on the screen, in layout order: type, id, text, hint. */
	public static List<String> shown(Activity a) {
		List<String> out = new ArrayList<>();
		walk(a.getWindow().getDecorView(), out);
		return out;
	}

	static void walk(View v, List<String> out) {
		// isShown checks this view and every ancestor, so a hidden group drops its whole subtree
		// here.
		if (!v.isShown())
			return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// Only ids whose top byte is 0x7f (the app's own resources) are turned into entry
			// names. An unset id (-1, top byte 0xff) or a framework id prints as "-".
			String id = v.getId() >>> 24 == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : "-";
			String line = v.getClass().getSimpleName() + " " + id + " \"" + t.getText() + "\"";
			// Only edit fields report their hint; labels and buttons print text alone.
			if (v instanceof EditText && t.getHint() != null)
				line += " hint \"" + t.getHint() + "\"";
			// A view with neither text nor hint is skipped, so empty labels add no line, but its
			// children are still walked.
			if (t.length() > 0 || t.getHint() != null)
				out.add(line);
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				walk(((ViewGroup) v).getChildAt(i), out);
	}
}
