/*
 * Runs the login paths end to end through LoginFlow against GatewayServer; each test begins with
 * seed() and ends with stop(). The tests check the screen a path ends on, the latest toast and the
 * static ReplaceAppliction.user. Through assertSynced() they also check that the local Room and
 * Device tables match the server's rows. Services run only when a test calls LoginFlow.services()
 * or next(), which lets some tests read the raw start and stop queues instead.
 */
package com.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.smart.activity.LoginActivity;
import com.smart.activity.LoginSyncActivity;
import com.smart.activity.MainActivity;
import com.smart.entity.Device;
import com.smart.entity.Room;
import com.smart.entity.User;
import com.smart.model.MyDbUtils;
import com.standin.gateway.GatewayServer;
import com.welladex.neuterVersion.R;

/** Logging in and syncing, and leaving the app, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * The Robolectric application, whose shadow records activity starts, service starts and stops,
	 * and toasts.
	 */
	final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		LoginFlow.seed();
	}

	@After
	public void tearDown() {
		LoginFlow.stop();
	}

	@Test
	public void wrongPasswordReturnsToLoginThenGoodOneSyncsToMain() throws Exception {
		// The wrong password still ends on a newly started LoginActivity, and the user stays null
		// as seed() left it.
		Activity a = LoginFlow.login(LoginFlow.loginScreen(), LoginFlow.GW, LoginFlow.NAME, "wrong");
		assertTrue(a instanceof LoginActivity);
		assertEquals(app.getString(R.string.name_or_password_error), ShadowToast.getTextOfLatestToast());
		assertNull(ReplaceAppliction.user);

		a = LoginFlow.login((LoginActivity) a, LoginFlow.GW, LoginFlow.NAME, LoginFlow.PWD);
		assertTrue(a instanceof MainActivity);
		// 1 is the user type that seed() gives the administrator account.
		assertEquals(1, ReplaceAppliction.user.getUser_type());
		assertSynced();
	}

	@Test
	public void emptyFieldIsRefused() {
		LoginActivity screen = LoginFlow.loginScreen();
		String[][] cases = { { "", LoginFlow.NAME, LoginFlow.PWD, app.getString(R.string.enter_host) },
				{ LoginFlow.GW, "", LoginFlow.PWD, app.getString(R.string.enter_name) },
				{ LoginFlow.GW, LoginFlow.NAME, "", app.getString(R.string.password_null) } };
		// Carries out the services the login screen started, so the queue is empty and any start
		// seen below would come from a click.
		LoginFlow.services();
		// Each case leaves one field blank (gateway, name, then password) and expects the toast
		// held in c[3].
		for (String[] c : cases) {
			((EditText) screen.findViewById(R.id.et_mac)).setText(c[0]);
			((EditText) screen.findViewById(R.id.et_name)).setText(c[1]);
			((EditText) screen.findViewById(R.id.et_pwd)).setText(c[2]);
			screen.findViewById(R.id.btn_login).performClick();
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
			assertNull("no connection for an empty field", shadowOf(app).getNextStartedService());
		}
	}

	@Test
	public void lanLoginFindsTheGatewayByBroadcastAndSyncsThenRefusesAWrongPassword() throws Exception {
		LoginFlow.loopbackWifi(null);
		WorkService.ip = null;
		assertTrue(lanLogin(LoginFlow.PWD) instanceof MainActivity);
		assertEquals("127.0.0.1", WorkService.ip);
		assertEquals("the logged-in user kept, as on the server path", LoginFlow.NAME,
				MyAppliction.getApp().getUser_2().getUser_name());
		assertEquals(1, ReplaceAppliction.user.getUser_type());
		assertSynced();

		// Added on the server only after the first sync, so finding it locally would mean the
		// refused login had synced.
		GatewayServer.addRoom(LoginFlow.GW, "Study"); // a sync would store it
		assertTrue(lanLogin("wrong") instanceof LoginActivity);
		assertEquals(app.getString(R.string.login_failure), ShadowToast.getTextOfLatestToast());
		assertTrue("no sync", MyDbUtils.db.findAll(Room.class).stream().noneMatch(r -> "Study".equals(r.getRoom_name())));
	}

	/** LoginSyncActivity's LAN login (networkMode 1) as admin with the given password; the screen it ends on. */
	Activity lanLogin(String pwd) {
		// The gateway id doubles as the user id, as in seed()'s addAccount call.
		User u = new User();
		u.setUser_id(LoginFlow.GW);
		u.setUser_name(LoginFlow.NAME);
		u.setUser_pwd(pwd);
		Intent intent = new Intent(app, LoginSyncActivity.class);
		intent.putExtra(User.class.getName(), u);
		intent.putExtra("mac", LoginFlow.GW);
		intent.putExtra("networkMode", 1);
		// Opened through LoginFlow.open, so that next() can end it when the app moves on.
		LoginFlow.open(LoginSyncActivity.class, intent);
		return LoginFlow.next();
	}

	@Test
	public void backOnLoginScreenStopsTheServiceAndLeaves() {
		LoginActivity screen = LoginFlow.loginScreen();
		// services() is not called, so the stop is read straight from the shadow's queue.
		screen.findViewById(R.id.btn_back).performClick();
		assertEquals(WorkService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void droppedSocketLogsInAgain() throws Exception {
		LoginFlow.mainScreen();
		// Carries out the services started by the login, so a connection exists before the server
		// restarts.
		LoginFlow.services();
		// seed() also sets ReplaceAppliction.user to null, so a non-null user below shows that a
		// new login took place.
		LoginFlow.seed(); // the stand-in restarts: every session is closed
		// peek leaves the start queued, for the services() call below to carry out.
		Wait.until("the keep-alive noticing the drop", () -> shadowOf(app).peekNextStartedService() != null);
		Wait.until("the login sent again", () -> {
			LoginFlow.services();
			return ReplaceAppliction.user != null;
		});
		assertEquals(LoginFlow.NAME, ReplaceAppliction.user.getUser_name());
	}

	/** The local tables hold exactly the stand-in's rooms and devices (the sync appends rows as they come). */
	static void assertSynced() throws Exception {
		// Sorted lists are compared, not sets, so a row stored twice changes the size and fails
		// the check.
		assertEquals(names(GatewayServer.rows(LoginFlow.GW, "room"), "room_name"),
				MyDbUtils.db.findAll(Room.class).stream().map(Room::getRoom_name).sorted().collect(Collectors.toList()));
		assertEquals(names(GatewayServer.rows(LoginFlow.GW, "device"), "device_name"),
				MyDbUtils.db.findAll(Device.class).stream().map(Device::getDevice_Name).sorted().collect(Collectors.toList()));
	}

	static List<String> names(List<JsonObject> rows, String field) {
		// A row without the field throws, because get then returns null.
		return rows.stream().map(r -> r.get(field).getAsString()).sorted().collect(Collectors.toList());
	}
}
