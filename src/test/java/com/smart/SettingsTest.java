/*
 * Exercises the settings screen and the user, room, device, log and about screens it reaches. Taps
 * are driven through LoginFlow, and both the app's lists and GatewayServer's rows are checked.
 * Most tests log in through login(), which adds an ordinary guest account and an IR repeater
 * device before the login. Helpers then open screens with next(), tap list rows and dialog
 * buttons, and hand a closed screen's result back with returnTo(). Checks that depend on a server
 * reply poll with Wait.until, while local changes are asserted at once.
 */
package com.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Adapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.smart.activity.*;
import com.smart.entity.Defend;
import com.smart.entity.Device;
import com.smart.entity.Room;
import com.smart.entity.User;
import com.smart.model.MyDbUtils;
import com.smart.utils.LayoutUtile;
import com.standin.gateway.GatewayServer;
import com.welladex.neuterVersion.R;

/** The settings screen and the management screens it opens, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * The gateway id used in every server query of this class.
	 */
	static final String GW = LoginFlow.GW;
	final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// The flag is static and is set by entering a second password, so each test starts with it
		// off.
		LayoutUtile.hasPermission = false;
	}

	@After
	public void tearDown() {
		LoginFlow.stop();
	}

	@Test
	public void settingsRowsOpenTheirScreensForTheAdministrator() throws Exception {
		SettingActivity s = settings(LoginFlow.mainScreen());
		Class<?>[] screens = { ManageUserActivity.class, ManageAreaActivity.class, ManageIpCamActivity.class,
				SenceBoardActivity.class, ManageSceneActivity.class, ManageTimerActivity.class,
				ManageDefendActivity.class, LogActivity.class, DefandLogActivity.class, AboutUsActivity.class };
		ListView lv = s.findViewById(R.id.listView);
		// One list row per screen, in the order of screens.
		assertEquals(screens.length, lv.getAdapter().getCount());
		for (int i = 0; i < screens.length; i++) {
			tap(lv, i);
			// The started intent is only read and not opened, so the settings screen stays current
			// for the next tap.
			assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void ordinaryUserGetsAboutAndNeedsTheSecondPasswordInSettings() throws Exception {
		// guest has user type 0, unlike the administrator's 1.
		MainActivity main = login("guest", "guestpw");
		TextView setting = main.findViewById(R.id.tv_setting);
		// For this user, the settings button reads about_us and opens AboutUsActivity.
		assertEquals(main.getString(R.string.about_us), setting.getText().toString());
		setting.performClick();
		assertTrue(LoginFlow.next() instanceof AboutUsActivity);

		// Opened directly, because the settings button no longer leads here for this user.
		SettingActivity s = LoginFlow.open(SettingActivity.class, new Intent(main, SettingActivity.class));
		// Row 5 opens ManageTimerActivity for the administrator; for guest it first asks for a
		// second password.
		tap(s.findViewById(R.id.listView), 5);
		assertEquals(s.getString(R.string.ordinary_users), ShadowToast.getTextOfLatestToast());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		EditText pwd = d.findViewById(R.id.et_pwd);
		// 456789 is the administrator's second password and not guest's, so the dialog stays open
		// and nothing starts.
		pwd.setText("456789");
		d.findViewById(R.id.bt_wifi_check).performClick();
		assertTrue(d.isShowing());
		assertFalse(LayoutUtile.hasPermission);
		assertNull(shadowOf(app).getNextStartedActivity());
		// guest's second password from login() grants permission and starts the timer screen.
		pwd.setText("654321");
		d.findViewById(R.id.bt_wifi_check).performClick();
		assertTrue(LayoutUtile.hasPermission);
		assertEquals(ManageTimerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void usersAreListedEditedAndDeletedButNotTheAdministrator() throws Exception {
		MainActivity main = login(LoginFlow.NAME, LoginFlow.PWD);
		tap(settings(main).findViewById(R.id.listView), 0);
		ManageUserActivity m = (ManageUserActivity) LoginFlow.next();
		ListView lv = m.findViewById(R.id.lv_user);
		// Two rows: the administrator and guest.
		Wait.until("the user list", () -> lv.getAdapter().getCount() == 2);
		// Positions are looked up by name, so the checks do not depend on the list order.
		tap(lv, names(lv).indexOf("guest")); // an ordinary user's panel shows the secondary password
		assertEquals(View.VISIBLE, m.findViewById(R.id.ll_secpass).getVisibility());
		assertEquals("654321", ((TextView) m.findViewById(R.id.tv_info_3_1)).getText().toString());
		row(lv, names(lv).indexOf("guest")).findViewById(R.id.tv_edit).performClick();
		AddUserActivity edit = (AddUserActivity) LoginFlow.next();
		EditText pwd = edit.findViewById(R.id.cet_pwd);
		// An empty password is refused with a toast.
		pwd.setText("");
		edit.findViewById(R.id.btn_save).performClick();
		assertEquals(edit.getString(R.string.password_null), ShadowToast.getTextOfLatestToast());
		pwd.setText("newpw");
		((EditText) edit.findViewById(R.id.cet_pwd2)).setText("112233");
		edit.findViewById(R.id.btn_save).performClick();
		// Hands the edit screen's result back to the list screen, as Android would, so the list
		// screen can act on it.
		returnTo(m, edit);
		// Waits until the list has been reloaded with guest's new password.
		Wait.until("the list sent again", () -> lv.getAdapter().getCount() == 2
				&& "newpw".equals(((User) lv.getAdapter().getItem(names(lv).indexOf("guest"))).getUser_pwd()));
		assertEquals(m.getString(R.string.success), ShadowToast.getTextOfLatestToast());
		// The server row holds both the new password and the new second password.
		assertEquals("newpw", account("guest").get("user_pwd").getAsString());
		assertEquals("112233", account("guest").get("user_sec_pwd").getAsString());

		// The administrator's row cannot be deleted.
		row(lv, names(lv).indexOf(LoginFlow.NAME)).findViewById(R.id.tv_del).performClick();
		assertEquals(m.getString(R.string.not_delete), ShadowToast.getTextOfLatestToast());
		row(lv, names(lv).indexOf("guest")).findViewById(R.id.tv_del).performClick();
		// The row leaves the list at once; the deletion on the server is awaited below.
		assertEquals(List.of(LoginFlow.NAME), names(lv));
		Wait.until("the account deleted", () -> account("guest") == null);
		assertTrue(account(LoginFlow.NAME) != null);

		// the add screen, opened with no user, takes a new user's name
		AddUserActivity add = LoginFlow.open(AddUserActivity.class, new Intent(m, AddUserActivity.class));
		EditText name = add.findViewById(R.id.cet_name);
		assertTrue(name.isEnabled());
		name.setText("child");
		((EditText) add.findViewById(R.id.cet_pwd)).setText("childpw");
		((EditText) add.findViewById(R.id.cet_pwd2)).setText("778899");
		add.findViewById(R.id.btn_save).performClick();
		// Nothing delivers this result to a caller, so it is read from the shadow; the server is
		// not checked for the new user.
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		User added = (User) shadowOf(add).getResultIntent().getSerializableExtra(User.class.getName());
		assertEquals("child", added.getUser_name());
		assertEquals("778899", added.getUser_sec_pwd());
	}

	@Test
	public void roomsAreAddedFromPresetsEditedAndDeletedWithTheirDevices() throws Exception {
		MainActivity main = login(LoginFlow.NAME, LoginFlow.PWD);
		tap(settings(main).findViewById(R.id.listView), 1);
		ManageAreaActivity m = (ManageAreaActivity) LoginFlow.next();
		Wait.until("the room list", () -> ((ListView) m.findViewById(R.id.lv_area)).getAdapter() != null);
		ListView lv = m.findViewById(R.id.lv_area);
		// Before any change, the list holds seed()'s two rooms in their order.
		assertEquals(List.of(LoginFlow.ROOMS), names(lv));

		popup(m, R.id.ll_fm);
		AddRoomActivity add = (AddRoomActivity) LoginFlow.next();
		// An empty name and the name of an existing room are both refused, and the screen stays
		// open.
		save(add, "");
		assertEquals(add.getString(R.string.enter_name), ShadowToast.getTextOfLatestToast());
		save(add, LoginFlow.ROOMS[1]);
		assertEquals(add.getString(R.string.existsed_room), ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		save(add, "Study");
		returnTo(m, add);
		Wait.until("the new room listed", () -> names(lv).contains("Study"));

		popup(m, R.id.ll_dlna); // two rooms two halls
		// The list grows from 3 rooms to 11, and when sorted it equals the server's rooms, so
		// every preset room was stored there.
		Wait.until("the preset listed", () -> names(lv).size() == 11);
		List<String> held = LoginTest.names(GatewayServer.rows(GW, "room"), "room_name");
		assertEquals(held, names(lv).stream().sorted().collect(Collectors.toList()));
		popup(m, R.id.ll_search); // one room one hall, all of whose rooms are there: refused, none added twice
		// The refusal toast names the room listed at index 9.
		assertTrue(ShadowToast.getTextOfLatestToast().contains(names(lv).get(9)));

		row(lv, names(lv).indexOf("Study")).findViewById(R.id.tv_edit).performClick();
		AddRoomActivity edit = (AddRoomActivity) LoginFlow.next();
		// While Study is being edited it leaves the list, so the 11 rows drop to 10.
		Wait.until("the room off the list while it is edited", () -> lv.getCount() == 10);
		// Leaving with top_left discards the edit, and the returned result brings the list back to
		// 11 rows.
		edit.findViewById(R.id.top_left).performClick(); // back: the edit dropped
		returnTo(m, edit);
		Wait.until("the room back on the list", () -> lv.getCount() == 11 && names(lv).contains("Study"));
		row(lv, names(lv).indexOf("Study")).findViewById(R.id.tv_edit).performClick();
		edit = (AddRoomActivity) LoginFlow.next();
		save(edit, "Office");
		returnTo(m, edit);
		Wait.until("the room renamed", () -> names(lv).contains("Office") && !names(lv).contains("Study"));

		// The room id is read from the adapter item before the row is deleted, for the device
		// checks below.
		int at = names(lv).indexOf(LoginFlow.ROOMS[1]), bedroom = ((Room) lv.getAdapter().getItem(at)).getRoom_id();
		row(lv, at).findViewById(R.id.tv_del).performClick();
		// The deletion goes through only after the dialog's positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Wait.until("the room unlisted", () -> !names(lv).contains(LoginFlow.ROOMS[1]));
		// No local device is left in the deleted room.
		assertEquals(List.of(), MyDbUtils.findAllByR_id(bedroom));
		// 11 rooms less the deleted one leave 10 on the server, and that room's devices are gone
		// as well.
		Wait.until("the room deleted", () -> GatewayServer.rows(GW, "room").size() == 10);
		assertTrue(GatewayServer.rows(GW, "device").stream().noneMatch(d -> d.get("room_id").getAsInt() == bedroom));
		assertTrue(LoginTest.names(GatewayServer.rows(GW, "room"), "room_name").contains("Office"));

		// A new login syncs again, and the local tables must match the server after all these
		// changes.
		assertTrue(LoginFlow.login(LoginFlow.loginScreen(), GW, LoginFlow.NAME, LoginFlow.PWD) instanceof MainActivity);
		LoginTest.assertSynced();
	}

	@Test
	public void devicesAreAddedDirectlyOrViaARelayAndDeleted() throws Exception {
		MainActivity main = login(LoginFlow.NAME, LoginFlow.PWD);
		tap(settings(main).findViewById(R.id.listView), 1);
		ManageAreaActivity area = (ManageAreaActivity) LoginFlow.next();
		Wait.until("the room list", () -> ((ListView) area.findViewById(R.id.lv_area)).getAdapter() != null);
		tap(area.findViewById(R.id.lv_area), 0);
		ManageDeviceActivity m = (ManageDeviceActivity) LoginFlow.next();
		Wait.until("the device list", () -> ((ListView) m.findViewById(R.id.listView)).getAdapter() != null);
		ListView lv = m.findViewById(R.id.listView);
		int room = MyDbUtils.db.findFirst(Room.class).getRoom_id();
		// This count only matches while the first stored room is the one at row 0 tapped above.
		assertEquals(GatewayServer.rows(GW, "device").stream().filter(d -> d.get("room_id").getAsInt() == room).count(),
				lv.getAdapter().getCount());

		AddDeviceActivity add = addDevice(m);
		// Each pass saves and is refused, then taps grid item 0, so the first save has no type and
		// the second and third have the lamp type chosen.
		String[] refused = { "Desk lamp", "", LoginFlow.LIGHTS[0] }; // no type chosen, no name, a name in use
		int[] why = { R.string.no_device, R.string.enter_name, R.string.existsed_name };
		for (int i = 0; i < why.length; i++) {
			save(add, refused[i], false);
			assertEquals(add.getString(why[i]), ShadowToast.getTextOfLatestToast());
			tap(add.findViewById(R.id.gridView1), 0); // a lamp
		}
		save(add, "Desk lamp", false);
		returnTo(m, add);
		Wait.until("the lamp listed", () -> deviceNames(lv).contains("Desk lamp"));
		// Grid item 0 gives type 100 on the server, the same code as seed()'s ceiling light.
		assertEquals(100, device("Desk lamp").get("device_type").getAsInt());

		add = addDevice(m);
		// Grid item 7 with the relayed box checked makes the save ask which relay to use.
		tap(add.findViewById(R.id.gridView1), 7); // a TV
		save(add, "Wall TV", true);
		AlertDialog relays = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 is expected to be the repeater that login() added, which the relayed_id check
		// below confirms.
		shadowOf(relays).clickOnItem(0);
		relays.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		returnTo(m, add);
		Wait.until("the TV listed", () -> deviceNames(lv).contains("Wall TV"));
		assertEquals(device("IR repeater").get("device_id"), device("Wall TV").get("relayed_id"));
		// The device is also stored locally.
		assertTrue(MyDbUtils.isExist("Wall TV"));

		// No confirmation dialog is clicked here, unlike the room deletion.
		row(lv, deviceNames(lv).indexOf("Desk lamp")).findViewById(R.id.tv_del).performClick();
		Wait.until("the lamp gone", () -> !deviceNames(lv).contains("Desk lamp"));
		assertFalse(MyDbUtils.isExist("Desk lamp"));
		assertNull(device("Desk lamp"));
	}

	@Test
	public void operationLogShowsWhatWasDone() throws Exception {
		MainActivity main = LoginFlow.mainScreen();
		// Calls the switch handler directly with the value 1, rather than clicking the row's view.
		main.msg(MyDbUtils.findByName(LoginFlow.LIGHTS[0]), 1); // the light row's switch
		Wait.until("the light on", () -> device(LoginFlow.LIGHTS[0]).get("device_state").getAsInt() == 1);
		// Row 7 of the settings list is LogActivity.
		assertLogShows(main, 7, LoginFlow.LIGHTS[0] + " 1024/1");
	}

	@Test
	public void defenceLogShowsTheArming() throws Exception {
		MainActivity main = LoginFlow.mainScreen();
		// Selects the left_defand menu entry before the zone's switch is used.
		main.itemClick(main.getString(R.string.left_defand));
		main.msg(MyDbUtils.db.findFirst(Defend.class), 1); // the zone row's switch
		// The zone is the only alarm row that seed() adds, so index 0 is that zone.
		Wait.until("the zone armed", () -> GatewayServer.rows(GW, "alarm").get(0).get("state").getAsInt() == 1);
		// Row 8 of the settings list is DefandLogActivity.
		assertLogShows(main, 8, "Front door 4096/1");
	}

	@Test
	public void aboutShowsTheVersionAndSendsFeedbackOfAtMost128Characters() throws Exception {
		tap(settings(LoginFlow.mainScreen()).findViewById(R.id.listView), 9);
		AboutUsActivity a = (AboutUsActivity) LoginFlow.next();
		assertEquals(a.getString(R.string.current_version) + "1.0",
				((TextView) a.findViewById(R.id.tv_version)).getText().toString());
		EditText input = a.findViewById(R.id.et_input);
		TextView left = a.findViewById(R.id.tv_info_num);
		a.findViewById(R.id.bt_send).performClick();
		assertEquals(a.getString(R.string.enter_info), ShadowToast.getTextOfLatestToast());

		input.setText("x".repeat(130));
		// 130 characters are cut to 128, and the counter shows 0 left.
		assertEquals(128, input.getText().length());
		assertEquals("0", left.getText().toString());
		input.setText("Please add a night mode");
		// The 23-character text leaves 128 - 23 = 105.
		assertEquals("105", left.getText().toString());
		a.findViewById(R.id.bt_send).performClick();
		assertEquals(a.getString(R.string.success_submit), ShadowToast.getTextOfLatestToast());
		// A successful send clears the input.
		assertEquals("", input.getText().toString());
		// One feedback row is stored under the gateway id, holding the text that was sent.
		Wait.until("the feedback kept", () -> GatewayServer.rows(GW, "feedback").size() == 1);
		JsonObject f = GatewayServer.rows(GW, "feedback").get(0);
		assertEquals(GW, f.get("user_id").getAsString());
		assertEquals("Please add a night mode", f.get("info").getAsString());
	}

	// ---- helpers ----

	/** The stand-in with a second, ordinary account (second password 654321); logs in as name. */
	static MainActivity login(String name, String pwd) throws Exception {
		// The guest account and the repeater are added after seed(), so the login below receives
		// them.
		LoginFlow.seed();
		// guest has type 0 and the second password 654321.
		GatewayServer.addAccount(GW, "guest", "guestpw", "654321", 0);
		// Adds an IR repeater device marked as relayed in room id 1; this is the entry the relay
		// dialog offers.
		GatewayServer.seed("{\"" + GW + "\":{\"device\":[{\"room_id\":1,\"device_name\":\"IR repeater\","
				+ "\"device_type\":604,\"relayed\":\"yes\",\"key_type\":\"device\"}]}}");
		return (MainActivity) LoginFlow.login(LoginFlow.loginScreen(), GW, name, pwd);
	}

	/** Taps the main screen's settings button. */
	static SettingActivity settings(MainActivity main) {
		main.findViewById(R.id.tv_setting).performClick();
		return (SettingActivity) LoginFlow.next();
	}

	static android.view.View row(AdapterView<?> lv, int i) {
		// A new row view built by the adapter with no view to reuse, so its listeners work but it
		// is not the view shown on screen.
		return lv.getAdapter().getView(i, null, lv);
	}

	static void tap(AdapterView<?> lv, int i) {
		// Clicks position i with that row and the adapter's item id, as a real tap would report
		// them.
		lv.performItemClick(row(lv, i), i, lv.getAdapter().getItemId(i));
	}

	/** Android's delivery of a finished screen's result to the screen that started it. */
	static void returnTo(Activity caller, Activity callee) {
		// The result code and data are read only after the screen has finished.
		Wait.until("the screen closing", callee::isFinishing);
		// The callee's start intent is passed as the request being answered.
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(),
				shadowOf(callee).getResultIntent());
	}

	/** Taps the top_right popup's entry. */
	static void popup(ManageAreaActivity m, int entry) {
		m.findViewById(R.id.top_right).performClick();
		// The popup is found as the application's latest popup window, so it must be the last one
		// shown.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry)
				.performClick();
	}

	static void save(AddRoomActivity a, String name) {
		((EditText) a.findViewById(R.id.cet_name)).setText(name);
		a.findViewById(R.id.btn_save).performClick();
	}

	static AddDeviceActivity addDevice(ManageDeviceActivity m) {
		m.findViewById(R.id.top_right).performClick();
		return (AddDeviceActivity) LoginFlow.next();
	}

	static void save(AddDeviceActivity a, String name, boolean relayed) {
		((EditText) a.findViewById(R.id.et_device_name)).setText(name);
		((CheckBox) a.findViewById(R.id.cb_relayed)).setChecked(relayed);
		a.findViewById(R.id.btn_add_device).performClick();
	}

	static void assertLogShows(MainActivity main, int row, String line) {
		tap(settings(main).findViewById(R.id.listView), row);
		Activity log = LoginFlow.next();
		TextView text = log.findViewById(R.id.tv_log);
		// btn_search runs the log query, and its text can arrive later, so the check waits for it.
		log.findViewById(R.id.btn_search).performClick();
		Wait.until("the log shown", () -> text.getText().toString().contains(line));
		// top_left closes the log screen, so the settings screen is current again.
		log.findViewById(R.id.top_left).performClick();
		assertTrue(log.isFinishing());
	}

	static List<String> names(AdapterView<?> lv) {
		List<String> l = new ArrayList<>();
		Adapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			l.add(a.getItem(i) instanceof User ? ((User) a.getItem(i)).getUser_name() : ((Room) a.getItem(i)).getRoom_name());
		return l;
	}

	static List<String> deviceNames(AdapterView<?> lv) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			l.add(((Device) lv.getAdapter().getItem(i)).getDevice_Name());
		return l;
	}

	static JsonObject account(String name) {
		// The first server user row with that name, or null once the account is deleted.
		return GatewayServer.rows(GW, "user").stream().filter(u -> u.get("user_name").getAsString().equals(name))
				.findFirst().orElse(null);
	}

	static JsonObject device(String name) {
		// The first server device row with that name, or null when there is none.
		return GatewayServer.rows(GW, "device").stream().filter(d -> d.get("device_name").getAsString().equals(name))
				.findFirst().orElse(null);
	}
}
