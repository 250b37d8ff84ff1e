/*
 * Drives the app's own views through real touch events, canvases and the main looper under
 * Robolectric. Device screens are started as the main list starts them (start, device). Values are
 * picked by dragging a PickerView a whole number of rows (row, drag, move). What a screen sent is
 * read back from its CMDCode broadcasts (commands, lastCommand). Dials are touched on their ring
 * with ControlTest.touch and read by progress and angle, while the watch is read by drawing it on
 * PhoneCanvas, which records the rotation at each rectangle. Timer threads are found by their
 * "Timer-" name, to show that clock views tick only while in a window.
 */
package com.smart.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aldatix.library.view.MyCricle_new;
import com.aldatix.library.view.MyWatch;
import com.lidroid.xutils.DbUtils;
import com.smart.ControlTest;
import com.smart.ReplaceAppliction;
import com.smart.Wait;
import com.smart.activity.JuanLianActivity;
import com.smart.activity.LoginActivity;
import com.smart.activity.MainActivity;
import com.smart.activity.remote.AirConditionActivity;
import com.smart.activity.remote.ObtainWarmActivity;
import com.smart.entity.CMDCode;
import com.smart.entity.Device;
import com.smart.entity.User;
import com.smart.utils.LayoutUtile;
import com.welladex.neuterVersion.R;

/**
 * The app's own views and adapters deliver what the user picks to the screens that use them; its drawn dials and
 * clocks draw, follow touches and keep their time.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

	@Test
	public void airConditionerSendsAndShowsTheTemperaturePicked() {
		// Keyword 1536 comes in as the main list passes it; the command sent must carry it back.
		AirConditionActivity a = start(AirConditionActivity.class, device(505), 1536);
		PickerView pv = a.findViewById(R.id.air_pv_tem);
		// two rows up from 18: the third temperature, 22
		drag(pv, -2 * row(30));
		// After a pick the text uses a degree sign followed by C, while before any pick it shows
		// the single ℃ sign.
		assertEquals("22\u00b0C", ((TextView) a.findViewById(R.id.air_tv_tem)).getText().toString());
		CMDCode sent = lastCommand();
		// Active is 100 plus the temperature here: 122 for 22, like the scene test's 120 for 20.
		assertEquals(122, sent.getActive());
		assertEquals(1536, sent.getKeyword());
	}

	@Test
	public void airConditionerInASceneReturnsThePickWithoutSendingIt() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AirConditionActivity.class);
		i.putExtra("device", device(505));
		// The "active" extra instead of "Keyword": the screen returns the pick instead of sending
		// it.
		i.putExtra("active", 124);
		AirConditionActivity a = Robolectric.buildActivity(AirConditionActivity.class, i).setup().get();
		// Runs the work the screen posted while starting, before its text is read.
		shadowOf(Looper.getMainLooper()).idle();
		TextView tem = a.findViewById(R.id.air_tv_tem);
		assertEquals("24\u2103", tem.getText().toString());
		drag(a.findViewById(R.id.air_pv_tem), -row(30));
		assertEquals("20\u00b0C", tem.getText().toString());
		// "save" sits in the clickable air_iv_back
		a.findViewById(R.id.air_iv_back).performClick();
		assertTrue(a.isFinishing());
		// Result code 99, with did as the device's id and fun 120 for the 20 picked.
		assertEquals(99, shadowOf(a).getResultCode());
		assertEquals(505, shadowOf(a).getResultIntent().getIntExtra("did", 0));
		assertEquals(120, shadowOf(a).getResultIntent().getIntExtra("fun", 0));
		// Nothing was broadcast to WorkService.
		assertTrue(commands().isEmpty());
	}

	@Test
	public void rollerBlindTravelTimeComesFromBothPickers() {
		JuanLianActivity a = start(JuanLianActivity.class, device(301), 1280);
		// init() hides bt_changec; its listener still opens the time picker
		a.findViewById(R.id.bt_changec).performClick();
		// The time picker is the latest popup window Robolectric saw.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// One row on the minute picker and five on the second picker, both with 24 sp rows.
		drag(popup.findViewById(R.id.min_pv), -row(24));
		drag(popup.findViewById(R.id.sec_pv), -5 * row(24));
		popup.findViewById(R.id.tv_sure).performClick(); // 01 min 05 s
		CMDCode sent = lastCommand();
		assertEquals(0x2B, sent.getActive());
		// The travel time goes out in seconds as the device's bar, 60 + 5 = 65, and the seek bar's
		// maximum follows it.
		assertEquals(65, ((Device) sent.getMsgData()).getBar());
		assertEquals(65, ((SeekBar) a.findViewById(R.id.seekBar1)).getMax());
	}

	@Test
	public void savedUserListFillsInAndDeletesUsers() throws Exception {
		// Two users saved straight into the default database, which the login screen's list shows.
		DbUtils db = DbUtils.create(RuntimeEnvironment.getApplication());
		db.saveOrUpdate(new User(0, "GW-A", "alice", "pa", null));
		db.saveOrUpdate(new User(0, "GW-B", "bob", "pb", null));
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText name = a.findViewById(R.id.et_name);
		ListPopupWindow lpw = openUserList(name);
		assertEquals(2, lpw.getListView().getAdapter().getCount());
		// Picking the second row fills in name, password and gateway field from that user and
		// closes the popup.
		row(lpw, 1).performClick();
		assertEquals("bob", name.getText().toString());
		assertEquals("pb", ((EditText) a.findViewById(R.id.et_pwd)).getText().toString());
		assertEquals("GW-B", ((EditText) a.findViewById(R.id.et_mac)).getText().toString());
		assertFalse(lpw.isShowing());

		lpw = openUserList(name);
		// The delete button inside the first row removes that user from the database, and the list
		// shows one user when opened again.
		row(lpw, 0).findViewById(R.id.tv_del).performClick();
		List<User> left = db.findAll(User.class);
		assertEquals(1, left.size());
		assertEquals("bob", left.get(0).getUser_name());
		assertEquals(1, openUserList(name).getListView().getAdapter().getCount());
	}

	@Test
	public void swipeOnTheListOpensTheLeftMenuAndAPickClosesIt() {
		// Main screen as the login leaves it.
		MainActivity a = startMain();
		BidirSlidingLayout sliding = a.findViewById(R.id.bidir_sliding_layout);
		View list = a.findViewById(R.id.content_list);
		View menu = a.findViewById(R.id.listView1);
		assertFalse(sliding.isLeftLayoutVisible());
		// less than half the menu's width springs back
		swipe(list, menu.getWidth() * 0.3f);
		assertFalse(sliding.isLeftLayoutVisible());
		// 0.8 of the menu's width passes the half, so the left menu stays open.
		swipe(list, menu.getWidth() * 0.8f);
		assertTrue(sliding.isLeftLayoutVisible());
		assertTrue(menu.isShown());
		ListView plv = (ListView) menu;
		// A click on the menu's third item; the close is animated, so the looper runs a second
		// before the checks.
		plv.performItemClick(plv.getChildAt(2), 2, 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(sliding.isLeftLayoutVisible());
		assertFalse(menu.isShown());
	}

	/** The warm light's dial draws its background and follows touches and the progress set from code. */
	@Test
	public void warmDialDrawsAndFollowsTouchesAndProgress() {
		ObtainWarmActivity a = start(ObtainWarmActivity.class, device(701), 768);
		com.aldatix.library.view.MySeekBar dial = a.findViewById(R.id.in_m2);
		// the background is as big as the dial (240dp)
		dial.draw(new PhoneCanvas());
		float c = dial.getWidth() / 2f;
		// c / 1.28 from the centre reaches the dial's ring, as in threeOClock.
		ControlTest.touch(dial, c - 0.5f, c - c / 1.28f); // just left of twelve o'clock: the middle of the arc
		assertEquals(50, dial.getProgress());
		threeOClock(dial);
		// Three o'clock is 90 degrees: (90 + 360 − 217) / 288 = 233 / 288, 81 percent.
		assertEquals(81, dial.getProgress());
		threeOClock(dial); // the same progress again
		dial.setProgress(128); // half of the screen's 255
		// setProgress takes 0–255: 128 maps to the middle of the arc, 217 + 144 = 361, which wraps
		// to angle 1, and 50 percent.
		assertEquals(1, dial.getAngle());
		assertEquals(50, dial.getProgress());
		dial.setCurrentProgress(75);
		assertEquals(75, dial.getProgress());
		dial.setCurrentProgress(100);
		// setCurrentProgress takes percent: 100 is the end of the arc, 217 + 288 = 505, which
		// wraps to 145.
		assertEquals(145, dial.getAngle());
		assertEquals(100, dial.getProgress());
	}

	/** The dials a screen builds in code (one-argument constructor) draw and take touches with no listener set. */
	@Test
	public void dialsMadeInCodeDrawAndTakeTouches() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// Each dial is built both from the library's class and from this package's class of the
		// same name.
		com.aldatix.library.view.MySeekBar warm = new com.aldatix.library.view.MySeekBar(a);
		// The background bitmap must be set before the dial is drawn.
		warm.setBgBitmap(BitmapFactory.decodeResource(a.getResources(), R.drawable.bg_circle_warm_full));
		MySeekBar warm2 = new MySeekBar(a);
		warm2.setBgBitmap(BitmapFactory.decodeResource(a.getResources(), R.drawable.bg_circle_warm_full));
		com.aldatix.library.view.MyCircle wheel = new com.aldatix.library.view.MyCircle(a);
		wheel.setProgressColor(Color.RED);
		MyCircle wheel2 = new MyCircle(a);
		wheel2.setProgressColor(Color.RED);
		for (View dial : new View[] { warm, warm2, wheel, wheel2 }) {
			// A 240-pixel view and an idle looper lay the dial out, so getWidth is set before
			// threeOClock reads it.
			a.addContentView(dial, new ViewGroup.LayoutParams(240, 240));
			shadowOf(Looper.getMainLooper()).idle();
			threeOClock(dial);
			dial.draw(new PhoneCanvas());
		}
		// 90 degrees: on the seek bars' 288-degree arc from 217, 81 percent; a quarter of the wheels' 100
		assertEquals(81, warm.getProgress());
		assertEquals(81, warm2.getProgress());
		// A quarter turn is 25 of the wheels' 100, counted clockwise from twelve o'clock.
		assertEquals(25, wheel.getProgress());
		assertEquals(25, wheel2.getProgress());
		// the same touch again, then a progress set from code: the handles move to it
		for (View dial : new View[] { warm2, wheel, wheel2 }) {
			threeOClock(dial);
		}
		warm2.setProgress(90); // a quarter of 360
		// This setProgress maps 0–360 onto the 288-degree arc: 90 gives 217 + 72 = 289 and 25
		// percent.
		assertEquals(289, warm2.getAngle());
		assertEquals(25, warm2.getProgress());
		wheel.setProgress(50);
		// On the wheel, 50 is half of 360 degrees, 180.
		assertEquals(180, wheel.getAngle());
		assertEquals(50, wheel.getProgressPercent());
		wheel2.setProgress(50);
		assertEquals(180, wheel2.getAngle());
	}

	/** A touch on a dial's ring at three o'clock. */
	static void threeOClock(View dial) {
		// c is half the width, so c + c / 1.28 is straight right of the centre, on the ring of a
		// dial that fills its view.
		float c = dial.getWidth() / 2f;
		ControlTest.touch(dial, c + c / 1.28f, c);
	}

	/** The watch draws each hand at its own angle; a touch sets the second hand, which still turns the minute. */
	@Test
	public void watchHandsShowTheTime() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		MyWatch watch = new MyWatch(a);
		// 200 pixels square, so the centre is at 100, 100.
		a.addContentView(watch, new ViewGroup.LayoutParams(200, 200));
		shadowOf(Looper.getMainLooper()).idle();
		watch.setTime(3, 30, 0);
		// 3:30:00 puts the hour hand at 90 + 15 = 105 and the minute hand at 180; the second hand
		// is not compared.
		assertEquals(Arrays.asList(105f, 180f), hands(watch).subList(0, 2));
		watch.setTime(3, 59, 0);
		ControlTest.touch(watch, 99.5f, 5); // just left of twelve o'clock: 359 degrees
		// At 3:59 the hour hand is at 119; the wait ends once the clock has moved on from there.
		Wait.until("the next minute", () -> hands(watch).get(0) != 119f);
		// four o'clock
		assertEquals(Arrays.asList(120f, 0f), hands(watch).subList(0, 2));
		((ViewGroup) watch.getParent()).removeView(watch);
	}

	/** The watch and the turning circle tick while they are in a window: their timers stop when they leave it. */
	@Test
	public void clockViewsTickOnlyInAWindow() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ViewGroup content = a.findViewById(android.R.id.content);
		List<Thread> before = timerThreads();
		// Building the two views already starts one Timer thread each; comparing the thread sets
		// before and after isolates those two.
		View[] views = { new MyWatch(a), new MyCricle_new(a) };
		List<Thread> timers = timerThreads();
		timers.removeAll(before);
		assertEquals(2, timers.size());
		for (View v : views) {
			content.addView(v, 200, 200);
		}
		shadowOf(Looper.getMainLooper()).idle();
		// Leaving the window must end both threads; join waits up to 5 s for each.
		content.removeAllViews();
		for (Thread t : timers) {
			t.join(5000);
			assertFalse("a timer still runs", t.isAlive());
		}
		before = timerThreads();
		// Adding the same views again starts two new timers.
		for (View v : views) {
			content.addView(v, 200, 200);
		}
		timers = timerThreads();
		timers.removeAll(before);
		assertEquals(2, timers.size());
		// Removed again, so the new timers end as well.
		content.removeAllViews();
	}

	static List<Thread> timerThreads() {
		List<Thread> timers = new ArrayList<>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// java.util.Timer names its threads "Timer-" followed by a number, so other timers in
			// the process count too, hence the before-and-after sets in the callers.
			if (t.getName().startsWith("Timer-")) {
				timers.add(t);
			}
		}
		return timers;
	}

	/** The turns of a watch's hour, minute and second hands, in degrees, as it draws them. */
	static List<Float> hands(View watch) {
		PhoneCanvas c = new PhoneCanvas();
		// The watch draws its hands as rectangles inside rotations, so the turns list holds their
		// angles in draw order.
		watch.draw(c);
		return c.turns;
	}

	/** A canvas that refuses a recycled bitmap, as a phone's does, and notes the turn each rectangle is drawn at. */
	static class PhoneCanvas extends Canvas {
		/**
		 * One entry per drawRect: the total rotation in force at that call.
		 */
		final List<Float> turns = new ArrayList<>();
		/**
		 * save pushes the current turn and restore pops it, following the canvas's own save stack;
		 * a restore with no matching save fails on the empty deque.
		 */
		private final Deque<Float> saved = new ArrayDeque<>();
		private float turn;

		@Override
		public int save() {
			saved.push(turn);
			return super.save();
		}

		@Override
		public void restore() {
			turn = saved.pop();
			super.restore();
		}

		@Override
		public void rotate(float degrees) {
			// Only this rotate overload adds to turn.
			turn += degrees;
			super.rotate(degrees);
		}

		@Override
		public void drawRect(Rect r, Paint paint) {
			// Every rectangle is counted, hand or not, but only through this drawRect overload.
			turns.add(turn);
			super.drawRect(r, paint);
		}

		@Override
		public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
			// Only this drawBitmap overload checks for a recycled bitmap.
			if (bitmap.isRecycled()) {
				throw new RuntimeException("Canvas: trying to use a recycled bitmap " + bitmap);
			}
			super.drawBitmap(bitmap, left, top, paint);
		}
	}

	/** The main screen as the login leaves it: an admin user in the session. */
	public static MainActivity startMain() {
		ReplaceAppliction.user = new User(1, "GW-1", "admin", "pw", "456789");
		ReplaceAppliction.name = "admin";
		// LayoutUtile.isLandscape is static, so it is set here in case another test left it
		// changed.
		LayoutUtile.isLandscape = false;
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs the work the screen posted while starting.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** A tap on the right end of a field, where its icon is. */
	public static void tapRightEnd(View v) {
		// Two pixels in from the right edge, at half height.
		ControlTest.touch(v, v.getWidth() - 2, v.getHeight() / 2f);
	}

	static ListPopupWindow openUserList(EditText name) {
		tapRightEnd(name);
		// The latest list popup shown anywhere; if the tap opened none this could be an older one,
		// hence the isShowing check.
		ListPopupWindow lpw = ShadowListPopupWindow.getLatestListPopupWindow();
		assertTrue(lpw.isShowing());
		return lpw;
	}

	static View row(ListPopupWindow lpw, int position) {
		ListView lv = lpw.getListView();
		// getChildAt counts visible rows only, so the position is shifted by the first visible
		// one.
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	static Device device(int type) {
		Device d = new Device(1, "dev" + type, type);
		// The id equals the type, so a result's did, such as 505, tells which device was used.
		d.setDevice_id(type);
		return d;
	}

	/** Starts a device screen as the main list does: extras "device" and "Keyword". */
	static <T extends Activity> T start(Class<T> cls, Device d, int keyword) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
		i.putExtra("device", d);
		i.putExtra("Keyword", keyword);
		T a = Robolectric.buildActivity(cls, i).setup().get();
		// Runs the work the screen posted while starting.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** Pixel distance between two picker rows whose middle text is sp big. */
	static float row(float sp) {
		// sp to pixels through scaledDensity, times 1.6 for the row spacing; 30 sp is 48 px at a
		// scaledDensity of 1.
		return sp * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().scaledDensity * 1.6f;
	}

	static void drag(View v, float dy) {
		move(v, 0, dy);
	}

	static void swipe(View v, float dx) {
		move(v, dx, 0);
	}

	/** A slow finger move by (dx, dy) pixels that stops before it lifts (no fling), then the view settles. */
	static void move(View v, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		// Starts half of dx left of the centre, so a swipe is centred on the view.
		float x = v.getWidth() / 2f - dx / 2, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves 50 ms apart spread the distance evenly.
		for (int k = 1; k <= 10; k++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * k, MotionEvent.ACTION_MOVE, x + dx * k / 10,
					y + dy * k / 10, 0));
		}
		// The finger rests at the end point for 400 ms, so the speed read on the lift is near zero
		// and nothing flings.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		// A second of looper time lets the view animate and settle.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The commands the screens broadcast to WorkService, oldest first. */
	static List<CMDCode> commands() {
		List<CMDCode> sent = new ArrayList<>();
		// The broadcast list is copied first, since screens may add to it while it is being read.
		for (Intent i : new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())) {
			if ("DataBroadcastReceiver".equals(i.getAction())) {
				// The command rides in the "object" extra, as DisposeImplTest's ask sends it.
				sent.add((CMDCode) i.getSerializableExtra("object"));
			}
		}
		return sent;
	}

	static CMDCode lastCommand() {
		List<CMDCode> sent = commands();
		// A screen that sent nothing fails here with a message instead of an index error.
		assertFalse("no command sent", sent.isEmpty());
		return sent.get(sent.size() - 1);
	}
}
