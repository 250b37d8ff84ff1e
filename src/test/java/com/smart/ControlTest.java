/*
 * Tests device control end to end. A test logs in through LoginFlow, seeding GatewayServer first
 * when it needs special rows. It then taps rows, switches, sliders and dials on MainActivity and
 * the device screens. Afterwards it checks the last CMDCode the screens broadcast for WorkService,
 * the row GatewayServer now holds, and the screen once the app has passed on GatewayServer's
 * pushes. pushes(n) counts every device and zone push since the test began, so each test calls it
 * with a running total, one step per answer it waits for. otherPhone opens a second connection to
 * send a change as another client would; tearDown closes those sockets and stops LoginFlow.
 */
package com.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aldatix.library.view.MyCircle;
import com.aldatix.library.view.MySeekBar;
import com.aldatix.library.view.MySwitchButton;
import com.google.gson.JsonObject;
import com.lidroid.xutils.db.sqlite.Selector;
import com.smart.activity.CurtainActivity;
import com.smart.activity.JuanLianActivity;
import com.smart.activity.MainActivity;
import com.smart.activity.remote.ObtainColorActivity;
import com.smart.activity.remote.ObtainWarmActivity;
import com.smart.adapter.MainAdapter;
import com.smart.entity.CMDCode;
import com.smart.entity.Device;
import com.smart.entity.UseTimer;
import com.smart.model.DataUtils;
import com.smart.model.MyDbUtils;
import com.smart.view.MySelectView;
import com.standin.gateway.GatewayServer;
import com.welladex.neuterVersion.R;

/**
 * Devices switched and set from the main screen (and the screens its rows open) against
 * the gateway stand-in: what the stand-in holds afterwards and what the screen shows once it has answered and pushed.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlTest {

	/**
	 * Names of the curtain and roller blind devices that the tests look up in GatewayServer's
	 * device table and on the main list.
	 */
	static final String CURTAIN = "Curtain", BLIND = "Roller blind";

	MainActivity main;
	/**
	 * Sockets opened by otherPhone, kept so tearDown can close every one of them.
	 */
	final List<Socket> phones = new ArrayList<>();

	@After
	public void tearDown() throws Exception {
		for (Socket s : phones)
			s.close();
		LoginFlow.stop();
	}

	/** The row switch sends K 1024 and the row follows the push, also for a change made on another phone. */
	@Test
	public void switchALight() throws Exception {
		main = LoginFlow.mainScreen();
		String lamp = LoginFlow.LIGHTS[0];
		tap(row(lamp).findViewById(R.id.switch_btn));
		assertEquals(1024, lastCommand().getKeyword());
		// Waits for the first device push of this test.
		pushes(1);
		assertEquals(1, state(lamp));
		assertTrue(on(lamp));
		// The row's icon must be the light icon, checked through the drawable's resource id.
		assertEquals(R.drawable.ic_light, shadowOf(((ImageView) row(lamp).findViewById(R.id.iv_icon))
				.getDrawable()).getCreatedFromResId());

		// Sent by another client with Active 0. This phone sent nothing, so only the push can turn
		// the row off.
		otherPhone(1024, 0, device(lamp));
		pushes(2);
		assertEquals(0, state(lamp));
		assertFalse(on(lamp));

		menu(main.getString(R.string.left_area)); // the same switch in the rooms' list
		// Waiting for the curtain's row ensures the rooms' list has loaded before the lamp's row
		// is looked up.
		row(CURTAIN);
		Thread.sleep(400); // the list's rows take a tap at most every 400 ms
		tap(row(lamp).findViewById(R.id.switch_btn));
		// From this list the same switch sends keyword 768, not the 1024 it sends from the lights
		// list.
		assertEquals(768, lastCommand().getKeyword());
		pushes(3);
		assertEquals(1, state(lamp));
		assertTrue(on(lamp));
	}

	/** Colour light: the row opens ObtainColorActivity showing the stored light; wheel, brightness, mode, on; opened again, it shows them. */
	@Test
	public void setColourBrightnessAndModeOfALight() throws Exception {
		LoginFlow.seed();
		String lamp = LoginFlow.LIGHTS[2];
		// Brightness 60 and angle 90 are put on the lamp's row before login. The colour screen
		// must open showing them.
		device(lamp).addProperty("light_light", 60);
		device(lamp).addProperty("light_rgb_angle", 90);
		main = (MainActivity) LoginFlow.login(LoginFlow.loginScreen(), LoginFlow.GW, LoginFlow.NAME, LoginFlow.PWD);

		ObtainColorActivity a = (ObtainColorActivity) open(lamp);
		SeekBar brightness = a.findViewById(R.id.seekBar1);
		MyCircle wheel = a.findViewById(R.id.obtaincolroview);
		assertEquals(60, brightness.getProgress());
		assertEquals(90, wheel.getAngle());

		// c is the wheel's centre on both axes, since the wheel is square. For a 400-pixel wheel,
		// c = 200 and the touch below lands at (200, 356).
		int c = wheel.getWidth() / 2;
		// one setting at a time, each answered before the next as a user's are (WorkService sends from a pool)
		touch(wheel, c, c + c / 1.28f); // the bottom of the wheel: 180 degrees
		pushes(1);
		// A touch 30% along the bar. The progress it produced becomes the value expected at
		// GatewayServer and in the database.
		touch(brightness, brightness.getWidth() * 0.3f, 1);
		int light = brightness.getProgress();
		assertTrue(light < 50);
		pushes(2);
		// The mode picker is the first child of layout_2. It is checked to be a MySelectView
		// before the test clicks into it.
		ViewGroup modes = (ViewGroup) ((ViewGroup) a.findViewById(R.id.layout_2)).getChildAt(0);
		assertTrue(modes instanceof MySelectView);
		((ViewGroup) modes.getChildAt(1)).getChildAt(0).performClick(); // the third mode
		pushes(3);
		a.findViewById(R.id.btn_on).performClick();
		// The screen's on button sends keyword 1024, the same as the row switch.
		assertEquals(1024, lastCommand().getKeyword());
		pushes(4);
		// Four pushes means wheel, brightness, mode and on have each been answered.
		JsonObject held = device(lamp);
		assertEquals(180, held.get("light_rgb_angle").getAsInt());
		assertEquals(light, held.get("light_light").getAsInt());
		assertEquals(3, held.get("light_mode").getAsInt());
		assertEquals(1, state(lamp));

		// The colour screen is destroyed only once the list's Device for the lamp carries the new
		// angle.
		back(a, () -> listed(lamp).getLight_rgb_angle() == 180);
		Wait.until("the row on", () -> on(lamp));
		// The local database row for the lamp, found by device_name.
		Device stored = MyDbUtils.db.findFirst(Selector.from(Device.class).where("device_name", "=", lamp));
		assertEquals(light, stored.getLight_light());
		assertEquals(3, stored.getLight_mode());
		assertEquals(180, stored.getLight_rgb_angle());
		a = (ObtainColorActivity) open(lamp); // opened again at once, it shows what was set
		assertEquals(light, ((SeekBar) a.findViewById(R.id.seekBar1)).getProgress());
		assertEquals(180, ((MyCircle) a.findViewById(R.id.obtaincolroview)).getAngle());
	}

	/** Warm light: the row opens ObtainWarmActivity; warmth dial and on reach the stand-in. */
	@Test
	public void setWarmthOfALight() throws Exception {
		main = LoginFlow.mainScreen();
		String lamp = LoginFlow.LIGHTS[1];
		ObtainWarmActivity a = (ObtainWarmActivity) open(lamp);
		MySeekBar dial = a.findViewById(R.id.in_m2);
		int c = dial.getWidth() / 2;
		// The touch lies c / 1.28 to the right of centre at centre height, the same ring distance
		// the colour wheel test uses.
		touch(dial, c + c / 1.28f, c); // three o'clock
		pushes(1);
		a.findViewById(R.id.btn_on).performClick();
		pushes(2);
		// GatewayServer stores whatever value the dial ended at, so the dial's progress is the
		// expected value.
		assertEquals(dial.getProgress(), device(lamp).get("light_warm").getAsInt());
		assertEquals(1, state(lamp));
		int warmth = dial.getProgress();
		back(a, () -> listed(lamp).getLight_warm() == warmth); // the row hands the new warmth to the next opening
		Wait.until("the row on", () -> on(lamp));
	}

	/** All on / all off of the lights (all rooms, then one room) and all arm of the defence zones (K 256). */
	@Test
	public void allOnAllOffAndArmAll() throws Exception {
		main = LoginFlow.mainScreen();
		main.findViewById(R.id.btn_on_all).performClick();
		// All on across every room sends one command per light, and three pushes come back.
		pushes(3);
		for (String lamp : LoginFlow.LIGHTS) {
			assertEquals(1, state(lamp));
			assertTrue(on(lamp));
		}

		ListView rooms = main.findViewById(R.id.area_list);
		rooms.performItemClick(null, 1, 1); // the bedroom
		// The bedroom lists two lights, the ones the off-all below must turn off.
		Wait.until("the bedroom's lights", () -> adapter().getCount() == 2);
		main.findViewById(R.id.btn_off_all).performClick();
		// Running total 5: the two bedroom lights answered after the earlier three.
		pushes(5);
		// LIGHTS[0] is outside the bedroom, so the bedroom's off-all leaves it on.
		assertEquals(1, state(LoginFlow.LIGHTS[0]));
		for (String lamp : new String[] { LoginFlow.LIGHTS[1], LoginFlow.LIGHTS[2] }) {
			assertEquals(0, state(lamp));
			assertFalse(on(lamp));
		}

		menu(main.getString(R.string.left_defand));
		// In the defence menu the all-on button carries the arm label.
		assertEquals(main.getString(R.string.on_de), ((TextView) main.findViewById(R.id.btn_on_all)).getText());
		assertFalse(on("Front door"));
		main.findViewById(R.id.btn_on_all).performClick();
		// The sixth push is the zone push (keyword 4096), which pushes() counts together with
		// device pushes.
		pushes(6);
		assertEquals(1, GatewayServer.rows(LoginFlow.GW, "alarm").get(0).get("state").getAsInt());
		Wait.until("the zone row armed", () -> on("Front door"));
	}

	/** The curtain row's radio buttons (K 1280 A 1/0), then CurtainActivity's buttons and position slider. */
	@Test
	public void openCloseAndPositionACurtain() throws Exception {
		main = LoginFlow.mainScreen();
		menu(main.getString(R.string.left_curtain));
		row(CURTAIN).findViewById(R.id.rb_cutain_on).performClick();
		assertEquals(1280, lastCommand().getKeyword());
		// Both sides must agree: GatewayServer's row, and the list's Device that follows the push.
		Wait.until("the curtain open", () -> state(CURTAIN) == 1 && listed(CURTAIN).getDevice_state() == 1);
		row(CURTAIN).findViewById(R.id.rb_cutain_off).performClick();
		Wait.until("the curtain closed", () -> state(CURTAIN) == 0 && listed(CURTAIN).getDevice_state() == 0);

		CurtainActivity a = (CurtainActivity) open(CURTAIN);
		SeekBar slider = a.findViewById(R.id.seekBar1);
		// A touch 70% along the slider. Its resulting progress is what GatewayServer must store as
		// bar.
		touch(slider, slider.getWidth() * 0.7f, 1);
		int pos = slider.getProgress();
		assertTrue(pos > 50);
		Wait.until("the position held", () -> device(CURTAIN).get("bar").getAsInt() == pos);
		a.findViewById(R.id.bt_changec).performClick();
		// bt_changec sends Active 42.
		assertEquals(42, lastCommand().getActive());

		// The other phone sends a deep copy with bar 20, so the row returned by device() is not
		// edited here.
		JsonObject moved = device(CURTAIN).deepCopy();
		moved.addProperty("bar", 20);
		otherPhone(1280, 35, moved);
		Wait.until("the slider at the pushed position", () -> slider.getProgress() == 20);
	}

	/** JuanLianActivity opens with the blind's travel time, runs it open and closed and takes a new time pushed. */
	@Test
	public void runARollerBlindWithItsTravelTime() throws Exception {
		LoginFlow.seed();
		device(BLIND).addProperty("bar", 2); // seconds from closed to open
		main = (MainActivity) LoginFlow.login(LoginFlow.loginScreen(), LoginFlow.GW, LoginFlow.NAME, LoginFlow.PWD);
		menu(main.getString(R.string.left_curtain));
		JuanLianActivity a = (JuanLianActivity) open(BLIND);
		SeekBar bar = a.findViewById(R.id.seekBar1);
		// The bar's maximum is the travel time: 2 seconds gives a maximum of 2.
		assertEquals(2, bar.getMax());

		a.findViewById(R.id.btn_on).performClick();
		// Open runs the bar to its maximum, and close runs it back to 0.
		Wait.until("the blind open", () -> state(BLIND) == 1 && bar.getProgress() == 2);
		a.findViewById(R.id.btn_off).performClick();
		Wait.until("the blind closed", () -> state(BLIND) == 0 && bar.getProgress() == 0);

		JsonObject slower = device(BLIND).deepCopy();
		slower.addProperty("bar", 75);
		// Active 0x2B is 43. The pushed bar of 75 becomes the new travel time and so the bar's
		// maximum.
		otherPhone(1280, 0x2B, slower);
		Wait.until("the new travel time", () -> bar.getMax() == 75);
	}

	/** An appliance's row switch sends K 1536; a device whose jack is "no" has no switch. */
	@Test
	public void switchAnAppliance() throws Exception {
		LoginFlow.seed();
		// Set before login so the appliance list is built with it.
		device("Projector screen").addProperty("jack", "no");
		main = (MainActivity) LoginFlow.login(LoginFlow.loginScreen(), LoginFlow.GW, LoginFlow.NAME, LoginFlow.PWD);
		menu(main.getString(R.string.left_dianqi));
		assertEquals(View.GONE, row("Projector screen").findViewById(R.id.switch_btn).getVisibility());
		tap(row("TV").findViewById(R.id.switch_btn));
		assertEquals(1536, lastCommand().getKeyword());
		pushes(1);
		assertEquals(1, state("TV"));
		assertTrue(on("TV"));

		((ListView) main.findViewById(R.id.area_list)).performItemClick(null, 1, 1); // the bedroom: its lamps are lights
		Wait.until("the bedroom's appliances: none", () -> adapter().getCount() == 0);
	}

	/** What the lists refuse: a repeated tap within 400 ms, and the roller blind screen to an ordinary user. */
	@Test
	public void quickRepeatTapsAndTheBlindForOrdinaryUsersAreRefused() throws Exception {
		LoginFlow.seed();
		// A second account, guest, on the same gateway. The test logs in with it as the ordinary
		// user.
		GatewayServer.addAccount(LoginFlow.GW, "guest", "654321", "456789", 0);
		main = (MainActivity) LoginFlow.login(LoginFlow.loginScreen(), LoginFlow.GW, "guest", "654321");
		String lamp = LoginFlow.LIGHTS[0];
		// Commands are counted before the taps, so only the ones sent here are compared.
		int sent = commands().size();
		for (int i = 0; i < 3; i++) // three taps at once: one command
			tap(row(lamp).findViewById(R.id.switch_btn));
		assertEquals(sent + 1, commands().size());
		pushes(1);
		assertEquals(1, state(lamp));
		assertTrue(on(lamp));
		// After 400 ms the next tap is taken again and switches the lamp off.
		Thread.sleep(400);
		tap(row(lamp).findViewById(R.id.switch_btn));
		pushes(2);
		assertEquals(0, state(lamp));

		menu(main.getString(R.string.left_curtain));
		click(row(BLIND));
		// The blind's row starts no activity for this user, while the curtain's row starts
		// CurtainActivity.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		click(row(CURTAIN));
		assertEquals(CurtainActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Timers switched on another phone while the lights are shown: the push of a timer held here is stored and the
	 * lights stay listed; that of a timer made on the other phone (not held here) changes nothing.
	 */
	@Test
	public void timerPushesFromAnotherPhoneLeaveTheLightsListed() throws Exception {
		LoginFlow.seed();
		// A timer held both here and on GatewayServer from login, starting in state 0.
		GatewayServer.seed("{'" + LoginFlow.GW + "':{timer:[{name:'Wake up',time:'07:00',state:0}]}}");
		main = (MainActivity) LoginFlow.login(LoginFlow.loginScreen(), LoginFlow.GW, LoginFlow.NAME, LoginFlow.PWD);
		String lamp = LoginFlow.LIGHTS[0];
		row(lamp);
		// Keyword 2304 with Active 1 must store the timer as on in the local database.
		otherPhone(2304, 1, timer("Wake up"));
		Wait.until("the timer stored on", () -> ((UseTimer) MyDbUtils.findOne(UseTimer.class, "name", "Wake up")).getState() == 1);
		// The lamp's row must still be listed after the timer push.
		row(lamp);
		JsonObject made = new JsonObject();
		made.addProperty("name", "Night");
		made.addProperty("time", "22:00");
		// Active 14 makes the timer Night on GatewayServer only; this phone holds no record of it.
		otherPhone(2304, 14, made);
		Wait.until("the timer made there", () -> GatewayServer.rows(LoginFlow.GW, "timer").size() == 2);
		otherPhone(2304, 1, timer("Night"));
		// Waits until both timer pushes have been broadcast, then runs the main looper so their
		// receivers have finished before the checks.
		Wait.until("both pushes passed on", () -> new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication())
				.getBroadcastIntents()).stream().filter(i -> i.getIntExtra("Keyword", 0) == 2304).count() == 2);
		shadowOf(Looper.getMainLooper()).idle();
		// A push for a timer not held locally must not create a local row.
		assertNull(MyDbUtils.findOne(UseTimer.class, "name", "Night"));
		row(lamp);
	}

	// ---- the main screen ----

	/** Picks a left-menu entry by its label, unfolding the menu first when the label is folded away. */
	void menu(String label) {
		ListView plv = main.findViewById(R.id.listView1);
		List<?> items = ((com.smart.adapter.LeftMenuAdapter) plv.getAdapter()).getList();
		if (!items.contains(label)) {
			// The folded part opens from the entry whose label is empty. The list is read again
			// because unfolding changes it.
			plv.performItemClick(null, items.indexOf(""), items.indexOf(""));
			items = ((com.smart.adapter.LeftMenuAdapter) plv.getAdapter()).getList();
		}
		plv.performItemClick(null, items.indexOf(label), items.indexOf(label));
		// Runs the main looper so the content list reloads before the caller looks for rows.
		shadowOf(Looper.getMainLooper()).idle();
	}

	MainAdapter adapter() {
		return (MainAdapter) ((ListView) main.findViewById(R.id.content_list)).getAdapter();
	}

	/** The main list's row showing the named item, once the list holds it. */
	View row(String name) {
		ListView list = main.findViewById(R.id.content_list);
		// A one-element array, because the lambda cannot assign to a local variable.
		View[] found = new View[1];
		Wait.until("a row for " + name, () -> {
			// Each poll measures and lays out the list at 480 by 2000 pixels so it creates child
			// rows; without a layout the ListView has no children to search.
			list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 480, 2000);
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView tv = list.getChildAt(i).findViewById(R.id.tv_name);
				if (name.equals(tv.getText().toString()))
					return (found[0] = list.getChildAt(i)) != null;
			}
			return false;
		});
		return found[0];
	}

	/** The list's Device behind the named row. */
	Device listed(String name) {
		for (Object o : adapter().getList())
			if (o instanceof Device && name.equals(((Device) o).getDevice_Name()))
				return (Device) o;
		// A missing Device fails the test with the name as its message.
		throw new AssertionError(name);
	}

	boolean on(String name) {
		return ((MySwitchButton) row(name).findViewById(R.id.switch_btn)).isFlag_switch();
	}

	/** Taps a row of the main list. */
	void click(View row) {
		ListView list = main.findViewById(R.id.content_list);
		// The row's position is found from the view itself and passed as both position and id.
		int p = list.getPositionForView(row);
		list.performItemClick(row, p, p);
	}

	/** Taps a row and brings up the screen it opens, the main screen pausing meanwhile as on a phone. */
	Activity open(String name) {
		click(row(name));
		// The main screen is paused before the new screen is taken, as when a new activity covers
		// it.
		controller(main).pause();
		return LoginFlow.next();
	}

	/** The back arrow of a device screen: it finishes, the main screen comes back, then the screen is destroyed. */
	void back(Activity a) {
		back(a, () -> true);
	}

	/** As back(a), the screen being destroyed only once the main screen's list shows what it reloaded, as on a phone. */
	void back(Activity a, BooleanSupplier reloaded) {
		// The order matches a phone: the screen finishes and pauses, the main screen resumes and
		// reloads, and only then is the finished screen stopped and destroyed.
		a.findViewById(R.id.top_left).performClick();
		assertTrue(a.isFinishing());
		ActivityController<?> c = controller(a);
		c.pause();
		controller(main).resume();
		Wait.until("the main list reloaded", reloaded);
		c.stop().destroy();
		// Removed so later controller lookups cannot find the destroyed screen.
		LoginFlow.activities.remove(c);
	}

	static ActivityController<?> controller(Activity a) {
		for (ActivityController<?> c : LoginFlow.activities)
			if (c.get() == a)
				return c;
		throw new AssertionError(a);
	}

	// ---- touches, commands, pushes ----

	/** A finger down and up at one point of a view. */
	public static void touch(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down and up share the down time t, with the up 50 ms later.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Idling the main looper runs the click that the up event posts, along with whatever it
		// posts in turn.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void tap(View v) {
		// (1, 1) lies inside even a small view.
		touch(v, 1, 1);
	}

	/** The commands the screens gave WorkService, oldest first. */
	static List<CMDCode> commands() {
		List<CMDCode> sent = new ArrayList<>();
		// Screens hand commands over as DataBroadcastReceiver broadcasts whose object extra is a
		// CMDCode. The recorded list is copied before looping so a broadcast added meanwhile
		// cannot disturb the loop.
		for (Intent i : new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()))
			if ("DataBroadcastReceiver".equals(i.getAction()))
				sent.add((CMDCode) i.getSerializableExtra("object"));
		return sent;
	}

	static CMDCode lastCommand() {
		List<CMDCode> sent = commands();
		// Throws when no command has been sent yet.
		return sent.get(sent.size() - 1);
	}

	/** Waits until the app has passed on n device (12544) and zone (4096) pushes in all, then lets the screen take them. */
	static void pushes(int n) {
		// Counts from every broadcast since the test began, so n is a running total. For example,
		// pushes(1) followed by pushes(2) each wait for one new push.
		Wait.until(n + " pushes", () -> {
			int k = 0;
			for (Intent i : new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()))
				if ("com.aldatix.activity.mainactivity.receiver".equals(i.getAction())
						&& (i.getIntExtra("Keyword", 0) == 12544 || i.getIntExtra("Keyword", 0) == 4096))
					k++;
			return k >= n;
		});
		// The main looper then runs so the receivers update the screen before the checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A second phone logged in to the same gateway sends one command. */
	void otherPhone(int keyword, int active, JsonObject device) throws Exception {
		// The socket goes to the same host and port the app uses, from server.ip and
		// GatewayServer.PORT.
		Socket s = new Socket(System.getProperty("server.ip"), GatewayServer.PORT);
		phones.add(s);
		JsonObject user = new JsonObject();
		user.addProperty("user_id", LoginFlow.GW);
		user.addProperty("user_name", LoginFlow.NAME);
		user.addProperty("user_pwd", LoginFlow.PWD);
		OutputStream out = s.getOutputStream();
		// Keyword 512 with Active 13 carries the gateway id, user name and password. It logs this
		// connection in before the command is sent.
		out.write(DataUtils.getSendMsg(frame(512, 13, user)));
		out.write(DataUtils.getSendMsg(frame(keyword, active, device)));
		out.flush();
	}

	/**
	 * Builds the JSON frame. For example, frame(1024, 0, d) gives
	 * {"Keyword":1024,"Active":0,"MsgData":d}.
	 */
	static String frame(int keyword, int active, JsonObject data) {
		JsonObject f = new JsonObject();
		f.addProperty("Keyword", keyword);
		f.addProperty("Active", active);
		f.add("MsgData", data);
		return f.toString();
	}

	// ---- the stand-in ----

	static JsonObject device(String name) {
		// Searches GatewayServer's device table by device_name. An unknown name fails the test.
		for (JsonObject d : GatewayServer.rows(LoginFlow.GW, "device"))
			if (d.get("device_name").getAsString().equals(name))
				return d;
		throw new AssertionError(name);
	}

	static JsonObject timer(String name) {
		for (JsonObject t : GatewayServer.rows(LoginFlow.GW, "timer"))
			if (t.get("name").getAsString().equals(name))
				return t;
		throw new AssertionError(name);
	}

	/**
	 * device_state as GatewayServer holds it: in these tests 1 means on or open, and 0 means off
	 * or closed.
	 */
	static int state(String name) {
		return device(name).get("device_state").getAsInt();
	}
}
