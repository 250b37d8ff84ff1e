/*
 * Drives the app's screens and services under Robolectric against GatewayServer. seed() fills the
 * server with one gateway's account, rooms, devices and zone, starts it, and resets the app's
 * static login state and database. loginScreen(), login() and mainScreen() then walk from the
 * splash to the main screen. The shadowed Android runs neither services nor recorded activity
 * starts by itself, so next() and services() take the recorded intents and drive their lifecycles.
 * The live controllers are kept in the two static collections until stop() ends them, and tests
 * call stop() after each case so that no service or server outlives it.
 */
package com.smart;

import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import com.lidroid.xutils.DbUtils;
import com.smart.activity.LoginActivity;
import com.smart.activity.LoginSyncActivity;
import com.smart.activity.MainActivity;
import com.smart.model.MyDbUtils;
import com.standin.gateway.GatewayServer;
import com.welladex.neuterVersion.R;

/**
 * Test helper: seed() (re)starts the gateway stand-in with the account, rooms and devices below, next() plays
 * Android (runs the services asked for, brings up the next activity asked for), mainScreen() logs in; stop() ends all.
 */
public final class LoginFlow {

	/**
	 * GW is both the gateway id typed into the mac field and the account's user id; NAME and PWD
	 * are the administrator account that seed() adds.
	 */
	public static final String GW = "20151008", NAME = "admin", PWD = "123456";
	/**
	 * Rooms are added in this order, so the first room's id receives the ceiling light and the
	 * extra devices, and the second room's id receives the other two lights.
	 */
	public static final String[] ROOMS = { "Living room", "Bedroom" },
			LIGHTS = { "Ceiling light", "Bedside lamp", "Colour lamp" };

	/**
	 * One controller per service class name: a repeated startService reuses it, so onCreate runs
	 * once and only onStartCommand repeats.
	 */
	static final Map<String, ServiceController<?>> services = new HashMap<>();
	/**
	 * Activities opened through open(); next() destroys those that are finishing, while stop()
	 * only forgets them.
	 */
	static final List<ActivityController<?>> activities = new ArrayList<>();

	private LoginFlow() {
	}

	/** A fresh stand-in holding one gateway (admin account, two rooms, a device of each kind, a zone); fresh app statics. */
	public static void seed() throws IOException {
		// The server is stopped first, so the accounts, rooms and devices below are all added
		// before it starts again.
		GatewayServer.stop();
		GatewayServer.addAccount(GW, NAME, PWD, "456789", 1);
		// addRoom returns the new room's id, which addDevice takes to place each device.
		int living = GatewayServer.addRoom(GW, ROOMS[0]), bed = GatewayServer.addRoom(GW, ROOMS[1]);
		GatewayServer.addDevice(GW, living, LIGHTS[0], 100);
		GatewayServer.addDevice(GW, bed, LIGHTS[1], 701);
		GatewayServer.addDevice(GW, bed, LIGHTS[2], 702);
		Object[][] more = { { "Curtain", 300 }, { "Roller blind", 301 }, { "DVD player", 501 }, { "Audio box", 502 },
				{ "Projector screen", 503 }, { "TV", 504 }, { "Air conditioner", 505 } };
		// Every entry of more goes into the first room; d[0] is the name and d[1] the type code.
		for (Object[] d : more)
			GatewayServer.addDevice(GW, living, (String) d[0], (Integer) d[1]);
		GatewayServer.addZone(GW, "Front door", 402);
		GatewayServer.start();
		// Cleared so a test can assert that a failed login leaves no user, and read a later
		// non-null user as proof that a login went through.
		ReplaceAppliction.user = null;
		MyAppliction.mMyCamera = null;
		MyDbUtils.db = DbUtils.create(RuntimeEnvironment.getApplication());
		// null when the server.ip system property is not set.
		WorkService.ip = System.getProperty("server.ip");
	}

	/** Starts an activity as Android does (create, start, resume, lay out). */
	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		// Kept so that next() can end its lifecycle once the app finishes it.
		activities.add(c);
		return c.get();
	}

	/** Waits for the app to start an activity (meanwhile running the services it starts and stops) and opens it. */
	@SuppressWarnings("unchecked")
	public static Activity next() {
		Application app = RuntimeEnvironment.getApplication();
		// A one-element array, because the lambda below cannot assign a local variable.
		Intent[] started = new Intent[1];
		// Each poll first carries out the service starts and stops recorded so far, so they keep
		// happening while the test waits for the activity.
		Wait.until("an activity start", () -> {
			services();
			return (started[0] = shadowOf(app).getNextStartedActivity()) != null;
		});
		// Finishing activities are taken through pause, stop and destroy and then dropped; the !=
		// null test always holds for a controller, so only isFinishing decides.
		activities.removeIf(c -> c.get().isFinishing() && c.pause().stop().destroy() != null);
		try {
			// The class comes from the intent's component name, and the same intent is handed to
			// open(), so the new activity sees its caller's extras.
			return open((Class<Activity>) Class.forName(started[0].getComponent().getClassName()), started[0]);
		} catch (ClassNotFoundException e) {
			// A class that the app names but the test classpath lacks fails the test instead of
			// being skipped.
			throw new AssertionError(e);
		}
	}

	/** Carries out the startService/stopService calls made so far: create once, onStartCommand, onDestroy. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void services() {
		Application app = RuntimeEnvironment.getApplication();
		Intent i;
		// All pending starts are handled before any stop, so a service that was started and
		// stopped in one batch is created, started and then destroyed.
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			String name = i.getComponent().getClassName();
			ServiceController c = services.get(name);
			if (c == null) {
				try {
					c = Robolectric.buildService((Class<Service>) Class.forName(name), i).create();
				} catch (ClassNotFoundException e) {
					throw new AssertionError(e);
				}
				services.put(name, c);
			}
			// withIntent sets the delivered intent on each start, so onStartCommand sees that
			// start's extras; the flags and start id are both 0.
			c.withIntent(i).startCommand(0, 0);
		}
		while ((i = shadowOf(app).getNextStoppedService()) != null) {
			// A stop for a service that never ran here is ignored.
			ServiceController<?> c = services.remove(i.getComponent().getClassName());
			if (c != null) {
				c.destroy();
			}
		}
	}

	/** The launcher after its 2 s splash: the login screen. */
	public static LoginActivity loginScreen() {
		// WelcomeActivity is not added to activities; only the LoginActivity it starts is.
		Robolectric.buildActivity(com.smart.activity.WelcomeActivity.class).setup();
		// Advances the main looper by two seconds, so the splash's delayed work runs and records
		// the start of the next activity.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		return (LoginActivity) next();
	}

	/** Types into the login screen, taps btn_login and returns the screen the login ends on. */
	public static Activity login(LoginActivity screen, String gw, String name, String pwd) {
		((EditText) screen.findViewById(R.id.et_mac)).setText(gw);
		((EditText) screen.findViewById(R.id.et_name)).setText(name);
		((EditText) screen.findViewById(R.id.et_pwd)).setText(pwd);
		screen.findViewById(R.id.btn_login).performClick();
		Activity a = next();
		// A login that passes through LoginSyncActivity needs a second next() to reach the screen
		// the sync leads to; any other first screen is returned as it is.
		return a instanceof LoginSyncActivity ? next() : a;
	}

	/** seed(), the splash, a good login: the main screen with the stand-in's rooms and devices. */
	public static MainActivity mainScreen() throws IOException {
		seed();
		return (MainActivity) login(loginScreen(), GW, NAME, PWD);
	}

	/** The phone on a Wi-Fi (info, or none) whose DHCP gateway is 127.0.0.1, so LAN broadcasts go to 127.0.0.255. */
	public static void loopbackWifi(WifiInfo info) {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.gateway = 0x0100007f;
		// The DHCP info is always set; when info is null, the connection info is left as the
		// shadow already holds it.
		shadowOf(wifi).setDhcpInfo(dhcp);
		if (info != null) {
			shadowOf(wifi).setConnectionInfo(info);
		}
	}

	/** Ends the app's services (and so their socket threads) and the stand-in. */
	public static void stop() {
		// Each service's onDestroy runs before the server is stopped.
		for (ServiceController<?> c : services.values()) {
			c.destroy();
		}
		services.clear();
		// Activities are forgotten without any lifecycle calls.
		activities.clear();
		GatewayServer.stop();
	}
}
