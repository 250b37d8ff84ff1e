/*
 * Robolectric UI tests that log in as LoginFlow's user, open settings screens through the main
 * screen, and drive the scene, timer, zone and board editors by tapping their views. Each editor's
 * save finishes it, and back() hands its result to the list screen that opened it, because
 * Robolectric does not deliver results on its own. Every check then compares the names that list
 * shows with the rows GatewayServer stored, and sometimes with MyDbUtils' local tables.
 * LoginFlow.next() returns the activity the last tap started, and popupItem, pick and time read
 * the popup or dialog shown last, so each must come right after the tap that opens it.
 */
package com.smart.activity;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.smart.LoginFlow;
import com.smart.StartApp;
import com.smart.Wait;
import com.smart.activity.remote.TvActivity;
import com.smart.entity.Defend;
import com.smart.entity.UseScene;
import com.smart.entity.UseTimer;
import com.smart.model.MyDbUtils;
import com.standin.gateway.GatewayServer;
import com.welladex.neuterVersion.R;

/**
 * From the main screen's settings button (rows 3-6) as administrator against the gateway
 * stand-in: scenes, timers, defence zones, scene boards and remote key maps are created, edited and
 * deleted; the stand-in stores what the editors send and the lists show its answers.
 */
@RunWith(RobolectricTestRunner.class)
public class ScenesTimersZonesBoardsTest {

	/**
	 * Gateway key used in every seed JSON and every GatewayServer.rows lookup.
	 */
	static final String GW = LoginFlow.GW;
	/**
	 * Screen reached by the login in setUp; setting() taps its settings button, and tests that log
	 * in again replace it.
	 */
	MainActivity main;

	@Before
	public void setUp() throws Exception {
		// Runs before the song and scene seeds and before login, so the first login already meets
		// all seeded data.
		LoginFlow.seed();
		// This song is the one pick(edit, R.id.ll_sd, 0) ticks, and its path is what the scene's
		// sceneMusic later holds.
		GatewayServer.addSong(GW, "/sd/Evening song.mp3", 200);
		// The scene Night stays first in the gateway's scene table, so scenes made by the tests
		// are read at index 1 and scene lists begin with Night.
		GatewayServer.seed("{\"" + GW + "\": {\"scene\": [{\"name\": \"Night\"}]}}");
		// login returns a plain Activity, hence the cast.
		main = (MainActivity) LoginFlow.login(LoginFlow.loginScreen(), GW, LoginFlow.NAME, LoginFlow.PWD);
	}

	@After
	public void tearDown() {
		// JUnit runs this after each test, whether it passes or fails.
		LoginFlow.stop();
	}

	@Test
	public void sceneIsCreatedWithDeviceMusicAndZoneEditedAndDeleted() throws Exception {
		// Settings row 4 opens the scene list, as the cast shows.
		ManageSceneActivity scenes = (ManageSceneActivity) setting(4);
		scenes.findViewById(R.id.top_right).performClick();
		EditSceneActivity_1 edit = (EditSceneActivity_1) LoginFlow.next();
		// Saving with no name must show enter_name and leave the editor open.
		edit.findViewById(R.id.btn_save).performClick();
		toast(R.string.enter_name);
		assertFalse(edit.isFinishing());

		type(edit, R.id.et_name, "Evening");
		// The editor's list has group 0 for music, group 1 for devices and group 2 for zones; the
		// wait below expects 1, 2 and 1 children after these picks.
		pick(edit, R.id.ll_sd, 0);
		pick(edit, R.id.ll_fm, 1, 8);
		pick(edit, R.id.ll_de, 0);
		ExpandableListAdapter groups = groups(edit);
		Wait.until("the picks listed", () -> groups.getChildrenCount(0) == 1 && groups.getChildrenCount(1) == 2
				&& groups.getChildrenCount(2) == 1);
		// The song group is laid out, collapsed and the device group laid out next, so a view
		// built for the song row is reused for a device row; each device row must still show its
		// icon.
		ExpandableListView elv = edit.findViewById(R.id.elv_select);
		elv.expandGroup(0);
		lay(elv);
		elv.collapseGroup(0); // the song's row view is taken again for a device row
		elv.expandGroup(1);
		lay(elv);
		// A row counts as a device row only if it has a switch_btn; two such rows match the two
		// devices ticked from rows 1 and 8.
		int deviceRows = 0;
		for (int i = 0; i < elv.getChildCount(); i++) {
			View r = elv.getChildAt(i);
			if (r.findViewById(R.id.switch_btn) != null) { // a device row
				deviceRows++;
				assertEquals(View.VISIBLE, r.findViewById(R.id.iv_icon).getVisibility());
			}
		}
		assertEquals(2, deviceRows);
		// Switches the lamp and the TV on; their d_state becomes 1 in the stored scene, while the
		// zone stays 0.
		child(groups, LoginFlow.LIGHTS[1]).findViewById(R.id.switch_btn).performClick();
		child(groups, "TV").findViewById(R.id.switch_btn).performClick();
		TvActivity tv = (TvActivity) remote(edit, "TV"); // the TV: its function is chosen on its remote
		assertTrue(StartApp.shown(tv).stream().noneMatch(l -> l.endsWith("\"返回\""))); // no back word where back is hidden
		((GridView) tv.findViewById(R.id.gv_bottom)).performItemClick(null, 0, 0);
		String function = ((TextView) tv.findViewById(R.id.iv_info)).getText().toString();
		tv.findViewById(R.id.tv_save).performClick();
		// The remote was started for a result by the editor, so its choice reaches the editor only
		// through back().
		back(tv, edit);
		edit.findViewById(R.id.btn_save).performClick();
		back(edit, scenes);
		Wait.until("the new scene listed", () -> names(scenes).equals(List.of("Night", "Evening")));
		// Index 1, because row 0 is the seeded Night.
		JsonObject stored = GatewayServer.rows(GW, "scene").get(1);
		// fun 140 is what the first grid key stored for the TV; the zone's fun and d_state stay 0.
		String tvOn = "{\"d_id\":9,\"d_state\":1,\"device_type\":504,\"fun\":140}",
				zone = "{\"d_id\":1,\"d_state\":0,\"device_type\":402,\"fun\":0}";
		// The stored order is lamp (d_id 2), then zone 1, then TV (d_id 9), not the order the
		// groups are shown in.
		assertEquals("[{\"d_id\":2,\"d_state\":1,\"device_type\":701,\"fun\":1}," + zone + "," + tvOn + "]",
				brief(stored.getAsJsonArray("sceneDevice"), "d_id", "d_state", "device_type", "fun"));
		assertEquals("/sd/Evening song.mp3", stored.getAsJsonArray("sceneMusic").get(0).getAsJsonObject().get("name").getAsString());
		// The local table holds Night plus the new scene.
		assertEquals(2, MyDbUtils.db.findAll(UseScene.class).size());

		// edit: a new name, the song and the lamp taken out, the curtain added, the zone and the TV's function kept
		row(scenes, "Evening").findViewById(R.id.tv_edit).performClick();
		edit = (EditSceneActivity_1) LoginFlow.next();
		type(edit, R.id.et_name, "Late evening");
		ExpandableListAdapter groups2 = groups(edit);
		// Child 0 of group 0 is the only song, so its delete empties sceneMusic, as checked below.
		groups2.getChildView(0, 0, false, null, null).findViewById(R.id.tv_del).performClick();
		child(groups2, LoginFlow.LIGHTS[1]).findViewById(R.id.tv_del).performClick();
		// Row 3 is the curtain (d_id 4). Group 1 then holds the TV and the curtain again, since
		// the lamp was removed.
		pick(edit, R.id.ll_fm, 3);
		Wait.until("the curtain listed", () -> groups2.getChildrenCount(1) == 2);
		TvActivity tvAgain = (TvActivity) remote(edit, "TV"); // the TV's remote shows the function chosen for it
		assertEquals(function, ((TextView) tvAgain.findViewById(R.id.iv_info)).getText().toString());
		((GridView) tvAgain.findViewById(R.id.gv_bottom)).performItemClick(null, 0, 0);
		tvAgain.findViewById(R.id.tv_save).performClick();
		back(tvAgain, edit);
		edit.findViewById(R.id.btn_save).performClick();
		back(edit, scenes);
		Wait.until("the edited scene listed", () -> names(scenes).equals(List.of("Night", "Late evening")));
		stored = GatewayServer.rows(GW, "scene").get(1);
		// After the edit: zone 1 and TV 9 kept with fun 140, and the curtain added last with state
		// 0.
		assertEquals("[{\"d_id\":1,\"d_state\":0,\"fun\":0},{\"d_id\":9,\"d_state\":1,\"fun\":140},"
				+ "{\"d_id\":4,\"d_state\":0,\"fun\":0}]", brief(stored.getAsJsonArray("sceneDevice"), "d_id", "d_state", "fun"));
		assertEquals(0, stored.getAsJsonArray("sceneMusic").size());

		// Deleting the edited scene leaves only Night, both in the gateway's table and in the
		// local one.
		row(scenes, "Late evening").findViewById(R.id.tv_del).performClick();
		Wait.until("the deleted scene gone", () -> names(scenes).equals(List.of("Night")));
		assertEquals(1, GatewayServer.rows(GW, "scene").size());
		assertEquals("Night", MyDbUtils.db.findFirst(UseScene.class).getName());
	}

	/** A scene device's remote, opened from the scene editor and left with no key pressed, keeps the device's function. */
	@Test
	public void remoteLeftWithNoKeyPressedKeepsTheFunction() throws Exception {
		// Five remote devices get ids 6 to 10 and types 501 to 505 from the loop's index, each
		// with its own fun, in one seeded scene.
		String[] remotes = { "DVD player", "Audio box", "Projector screen", "TV", "Air conditioner" };
		int[] funs = { 140, 145, 148, 155, 124 };
		JsonArray devices = new JsonArray();
		for (int n = 0; n < remotes.length; n++) {
			JsonObject d = new JsonObject();
			d.addProperty("d_id", 6 + n);
			d.addProperty("d_state", 1);
			d.addProperty("d_name", remotes[n]);
			d.addProperty("device_type", 501 + n);
			d.addProperty("fun", funs[n]);
			devices.add(d);
		}
		// Seeded after setUp's login; the wait below holds until the scene list shows it.
		GatewayServer.seed("{\"" + GW + "\": {\"scene\": [{\"name\": \"Film\", \"sceneMusic\": [], \"sceneDevice\": "
				+ devices + "}]}}");
		ManageSceneActivity scenes = (ManageSceneActivity) setting(4);
		String scene = "Film";
		Wait.until("the scene listed", () -> names(scenes).contains("Film"));
		// scene always holds the current name, because row() finds the row by its text and each
		// save renames it.
		for (String name : remotes) { // each remote from a fresh editor, whose save then renames the scene
			row(scenes, scene).findViewById(R.id.tv_edit).performClick();
			EditSceneActivity_1 edit = (EditSceneActivity_1) LoginFlow.next();
			type(edit, R.id.et_name, scene = "Film " + name);
			Activity remote = remote(edit, name);
			// Leaves the remote with the back key before any key is pressed.
			remote.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			back(remote, edit);
			edit.findViewById(R.id.btn_save).performClick();
			back(edit, scenes);
			// A final copy, because the lambda cannot capture scene while the loop reassigns it.
			String renamed = scene;
			Wait.until("the edited scene listed", () -> names(scenes).contains(renamed));
		}
		// Every d_id keeps the fun it was seeded with, after all five remotes were left untouched.
		assertEquals(brief(devices, "d_id", "fun"),
				brief(GatewayServer.rows(GW, "scene").get(1).getAsJsonArray("sceneDevice"), "d_id", "fun"));
	}

	@Test
	public void timerIsCreatedWithTimeAndWeekdaysEditedAndDeleted() throws Exception {
		// Settings row 5 opens the timer list.
		ManageTimerActivity timers = (ManageTimerActivity) setting(5);
		timers.findViewById(R.id.top_right).performClick();
		EditTimerActivity edit = (EditTimerActivity) LoginFlow.next();
		edit.findViewById(R.id.btn_save).performClick();
		toast(R.string.enter_name);
		assertFalse(edit.isFinishing());

		type(edit, R.id.et_name, "Wake");
		time(edit, R.id.tv_time, 7, 5);
		// Day indexes run from 0 for Sunday, so Monday and Friday give weeks [0,1,0,0,0,1,0].
		day(edit, 1);
		day(edit, 5);
		// Row 2 is LIGHTS[2], stored as d_id 3 with device_type 702.
		pick(edit, R.id.ll_fm, 2);
		Wait.until("the lamp listed", () -> groups(edit).getChildrenCount(1) == 1);
		assertEquals(LoginFlow.LIGHTS[2], ((TextView) groups(edit).getChildView(1, 0, false, null, null)
				.findViewById(R.id.tv_name)).getText().toString());
		edit.findViewById(R.id.btn_save).performClick();
		back(edit, timers);
		// Timer rows show the name, two spaces and the time.
		Wait.until("the new timer listed", () -> names(timers).equals(List.of("Wake  07:05")));
		// Index 0, because no timer is seeded.
		JsonObject stored = GatewayServer.rows(GW, "timer").get(0);
		assertEquals("[0,1,0,0,0,1,0]", stored.get("weeks").toString());
		assertEquals("[{\"d_id\":3,\"device_type\":702}]", brief(stored.getAsJsonArray("devices"), "d_id", "device_type"));
		assertEquals("07:05", MyDbUtils.db.findFirst(UseTimer.class).getTime());

		row(timers, "Wake  07:05").findViewById(R.id.tv_edit).performClick(); // left without saving: the row stays
		Activity left = LoginFlow.next();
		// top_left leaves without saving; the row and its time must stay unchanged.
		left.findViewById(R.id.top_left).performClick();
		back(left, timers);
		assertEquals(List.of("Wake  07:05"), names(timers));
		row(timers, "Wake  07:05").findViewById(R.id.tv_edit).performClick();
		EditTimerActivity edit2 = (EditTimerActivity) LoginFlow.next();
		time(edit2, R.id.tv_time, 21, 30);
		// A second tap on Monday turns it off, leaving only Friday: [0,0,0,0,0,1,0].
		day(edit2, 1);
		edit2.findViewById(R.id.btn_save).performClick();
		back(edit2, timers);
		Wait.until("the edited timer listed", () -> names(timers).equals(List.of("Wake  21:30")));
		stored = GatewayServer.rows(GW, "timer").get(0);
		assertEquals("[0,0,0,0,0,1,0]", stored.get("weeks").toString());
		// The lamp picked at creation is kept though no device was touched.
		assertEquals(1, stored.getAsJsonArray("devices").size());
		assertEquals("21:30", MyDbUtils.db.findFirst(UseTimer.class).getTime());

		row(timers, "Wake  21:30").findViewById(R.id.tv_del).performClick();
		Wait.until("the deleted timer gone", () -> names(timers).isEmpty());
		assertTrue(GatewayServer.rows(GW, "timer").isEmpty());
		assertTrue(MyDbUtils.db.findAll(UseTimer.class).isEmpty());
	}

	@Test
	public void zonesAreAddedWithALearnedCodeOrWithoutEditedDeletedAndSyncedAtTheNextLogin() throws Exception {
		// Settings row 6 opens the zone list, which starts with the gateway's Front door.
		ManageDefendActivity zones = (ManageDefendActivity) setting(6);
		Wait.until("the stand-in's zone listed", () -> names(zones).equals(List.of("Front door")));
		zones.findViewById(R.id.top_right).performClick();
		AddDefendActivity add = (AddDefendActivity) LoginFlow.next();
		// Checks come in order: first the name, then the type.
		add.findViewById(R.id.btn_save).performClick();
		toast(R.string.enter_name);
		type(add, R.id.et_name, "Window");
		add.findViewById(R.id.btn_save).performClick();
		toast(R.string.select_type);
		((ViewGroup) add.findViewById(R.id.ll_device_type)).getChildAt(0).performClick();
		add.findViewById(R.id.cb_one_add).performClick(); // learning unticked, the other mode not ticked either
		add.findViewById(R.id.btn_save).performClick();
		toast(R.string.connect_alarm); // learning, no code learned yet
		assertFalse(add.isFinishing());
		// Two taps in a row ask for a code twice before any answer comes.
		add.findViewById(R.id.btn_getCode).performClick();
		add.findViewById(R.id.btn_getCode).performClick(); // again before the answer
		TextView code = (TextView) add.findViewById(R.id.tv_code);
		Wait.until("the learned code", () -> code.getText().length() > 0);
		Thread.sleep(10500); // past both taps' 10 s: answered, so no time-out shows
		Wait.until("the answers shown", () -> true);
		toast(R.string.successful_operation);
		add.findViewById(R.id.btn_save).performClick();
		back(add, zones);
		Wait.until("the learned zone listed", () -> names(zones).equals(List.of("Front door", "Window")));
		// The learned code shown is the alarm_code stored for the zone.
		assertEquals(code.getText().toString(), zone("Window").get("alarm_code").getAsString());
		assertEquals(402, zone("Window").get("type").getAsInt());

		// Pass 1 stores a third zone and pass 2 a fourth of the same name, so the row count goes 3
		// then 4 while the list keeps three names.
		for (int i = 1; i <= 2; i++) { // a zone without code, then a second of that name: stored but not listed again
			zones.findViewById(R.id.top_right).performClick();
			add = (AddDefendActivity) LoginFlow.next();
			type(add, R.id.et_name, "Smoke");
			((ViewGroup) add.findViewById(R.id.ll_device_type)).getChildAt(1).performClick();
			((CheckBox) add.findViewById(R.id.cb_two_add)).setChecked(true);
			add.findViewById(R.id.btn_save).performClick();
			back(add, zones);
			// Saving in this mode shows touch_5_second first, and successful_operation once the
			// gateway answers.
			toast(R.string.touch_5_second);
			Wait.until("the zone answered", () -> zones.getString(R.string.successful_operation)
					.equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(List.of("Front door", "Window", "Smoke"), names(zones));
			assertEquals(i + 2, GatewayServer.rows(GW, "alarm").size());
		}
		// A zone saved without a code stores alarm_code "-1"; zone() reads the first Smoke.
		assertEquals("-1", zone("Smoke").get("alarm_code").getAsString());

		row(zones, "Window").findViewById(R.id.tv_edit).performClick();
		ListView shown = zones.findViewById(R.id.listView); // the list is told of the row taken out while it is edited
		// The ListView's own count must equal its adapter's count, which holds only if the list
		// was notified of the row's removal.
		assertEquals(shown.getAdapter().getCount(), shown.getCount());
		EditDefendActivity_1 edit = (EditDefendActivity_1) LoginFlow.next();
		// An emptied name is rejected when editing, just as when adding.
		type(edit, R.id.et_name, "");
		edit.findViewById(R.id.btn_save).performClick();
		toast(R.string.enter_name);
		type(edit, R.id.et_name, "Back window");
		((CheckBox) edit.findViewById(R.id.cb_warning)).setChecked(true);
		time(edit, R.id.tv_timestart, 22, 0);
		day(edit, 0);
		edit.findViewById(R.id.btn_save).performClick();
		back(edit, zones);
		Wait.until("the edited zone listed", () -> names(zones).contains("Back window"));
		JsonObject stored = zone("Back window");
		assertEquals(1, stored.get("siren").getAsInt());
		assertEquals("22:00", stored.get("time_start").getAsString());
		assertEquals("[1,0,0,0,0,0,0]", stored.get("weeks").toString());

		// Only one of the two Smoke rows is deleted, so the gateway still holds the other.
		row(zones, "Smoke").findViewById(R.id.tv_del).performClick();
		Wait.until("the deleted zone gone", () -> !names(zones).contains("Smoke"));
		assertEquals(List.of("Front door", "Back window"), names(zones));

		// A fresh login reloads the local zone table from the gateway: 4 rows minus the deleted
		// one gives Front door, Back window and the remaining Smoke.
		LoginFlow.login(LoginFlow.loginScreen(), GW, LoginFlow.NAME, LoginFlow.PWD);
		assertEquals(List.of("Front door", "Back window", "Smoke"), MyDbUtils.db.findAll(Defend.class).stream()
				.map(Defend::getName).collect(Collectors.toList()));
	}

	@Test
	public void sevenKeyBoardIsCreatedWithASceneKeyAndADeviceKeyEditedAndDeleted() throws Exception {
		// Settings row 3 opens the board list; its ll_sd menu row opens the seven-key editor.
		SenceBoardActivity boards = (SenceBoardActivity) setting(3);
		menu(boards, R.id.ll_sd);
		AddSenceBoard add = (AddSenceBoard) LoginFlow.next();
		add.findViewById(R.id.tv_sure).performClick();
		toast(R.string.enter_name);
		assertFalse(add.isFinishing());
		// The empty-name refusal must leave no progress dialog showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // no progress left up
		type(add, R.id.et_name, "Hall panel");
		// Key 1 gets the scene Night (d_id 1, d_state 1, key_type scene).
		add.findViewById(R.id.bt_1).performClick();
		popupItem(0); // the scene Night
		// Key 2 gets the curtain with the second popup's row 2, stored as d_id 4, d_state 2.
		add.findViewById(R.id.bt_2).performClick();
		popupItem(4); // the curtain,
		popupItem(2); // paused
		add.findViewById(R.id.tv_sure).performClick();
		back(add, boards);
		Wait.until("the new board listed", () -> names(boards).equals(List.of("Hall panel")));
		JsonObject stored = GatewayServer.rows(GW, "board").get(0);
		assertEquals("scene", stored.get("type").getAsString());
		// An unset key is stored as d_id 0, d_state 0, key_type "-1"; two set keys plus five unset
		// ones make the seven keys.
		String unset = ",{\"d_id\":0,\"d_state\":0,\"key_type\":\"-1\"}";
		assertEquals("[{\"d_id\":1,\"d_state\":1,\"key_type\":\"scene\"},{\"d_id\":4,\"d_state\":2,\"key_type\":\"device\"}"
				+ unset.repeat(5) + "]", brief(stored.getAsJsonArray("fun"), "d_id", "d_state", "key_type"));

		row(boards, "Hall panel").findViewById(R.id.tv_edit).performClick();
		AddSenceBoard edit = (AddSenceBoard) LoginFlow.next();
		// Reopening the editor labels each key from the stored board, so bt_2 shows the device
		// name and the stop word.
		assertEquals("Night", ((TextView) edit.findViewById(R.id.bt_1)).getText().toString());
		assertEquals("Curtain," + edit.getString(R.string.stop), ((TextView) edit.findViewById(R.id.bt_2)).getText().toString());
		edit.findViewById(R.id.bt_1).performClick();
		// Row 11 comes after 1 scene and 10 devices; choosing it stores key 1 as unset again.
		popupItem(11); // cancel, after the scene and the ten devices
		type(edit, R.id.et_name, "Hall");
		edit.findViewById(R.id.tv_sure).performClick();
		back(edit, boards);
		Wait.until("the edited board listed", () -> names(boards).equals(List.of("Hall")));
		stored = GatewayServer.rows(GW, "board").get(0);
		assertEquals("[{\"d_id\":0,\"d_state\":0,\"key_type\":\"-1\"},{\"d_id\":4,\"d_state\":2,\"key_type\":\"device\"}"
				+ unset.repeat(5) + "]", brief(stored.getAsJsonArray("fun"), "d_id", "d_state", "key_type"));

		// The row view is kept, so the second click lands before the list reloads.
		View del = row(boards, "Hall").findViewById(R.id.tv_del);
		del.performClick();
		del.performClick(); // again before the list is back: the stand-in has it no more and refuses
		// Both must hold together: the list is empty and the last toast is operation_failed.
		Wait.until("the deleted board gone, the second delete refused", () -> names(boards).isEmpty()
				&& boards.getString(R.string.operation_failed).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(GatewayServer.rows(GW, "board").isEmpty());
	}

	@Test
	public void switchBoardAndRemoteMapKeysTheirOwnWay() throws Exception {
		SenceBoardActivity boards = (SenceBoardActivity) setting(3);
		// The ll_de menu row opens the switch-board editor; first it is saved with only a name.
		menu(boards, R.id.ll_de);
		SwActivity sw = (SwActivity) LoginFlow.next();
		type(sw, R.id.et_name, "Stairs");
		sw.findViewById(R.id.tv_sure).performClick();
		back(sw, boards);
		Wait.until("the switch board listed", () -> names(boards).equals(List.of("Stairs")));
		row(boards, "Stairs").findViewById(R.id.tv_edit).performClick();
		SwActivity swEdit = (SwActivity) LoginFlow.next();
		swEdit.findViewById(R.id.bt_2).performClick();
		// This popup lists only devices, so row 0 is the ceiling light (d_id 1).
		popupItem(0); // devices only: the ceiling light
		swEdit.findViewById(R.id.tv_sure).performClick();
		back(swEdit, boards);
		JsonObject stored = GatewayServer.rows(GW, "board").get(0);
		// The switch board's type and the key_type of its set key are both "105"; its other two
		// keys stay unset, giving three keys.
		assertEquals("105", stored.get("type").getAsString());
		assertEquals("[{\"d_id\":0,\"key_type\":\"-1\"},{\"d_id\":1,\"key_type\":\"105\"},{\"d_id\":0,\"key_type\":\"-1\"}]",
				brief(stored.getAsJsonArray("fun"), "d_id", "key_type"));

		// The ll_fm menu row opens the remote editor, whose keys are set by long clicks.
		menu(boards, R.id.ll_fm);
		Remote_SenceActivity remote = (Remote_SenceActivity) LoginFlow.next();
		type(remote, R.id.et_name, "TV remote");
		remote.findViewById(R.id.iv_1).performLongClick();
		popupItem(0); // the scene Night
		remote.findViewById(R.id.iv_2).performLongClick();
		// Row 9 is the TV (d_id 9), and the second popup's row 0 stores d_state 1.
		popupItem(9); // the TV,
		popupItem(0); // on
		remote.findViewById(R.id.tv_sure).performClick();
		back(remote, boards);
		Wait.until("the remote listed", () -> names(boards).equals(List.of("Stairs", "TV remote")));
		stored = GatewayServer.rows(GW, "board").get(1);
		assertEquals("device", stored.get("type").getAsString());
		// The remote stores 14 keys; the regex below removes each unset one that follows a comma,
		// leaving the two set keys.
		assertEquals(14, stored.getAsJsonArray("fun").size());
		assertEquals("[{\"d_id\":1,\"d_state\":1,\"key_type\":\"scene\"},{\"d_id\":9,\"d_state\":1,\"key_type\":\"device\"}]",
				brief(stored.getAsJsonArray("fun"), "d_id", "d_state", "key_type").replaceAll(",\\{[^}]*\"-1\"\\}", ""));
		row(boards, "TV remote").findViewById(R.id.tv_edit).performClick();
		// The editor opened for the saved remote shows its name again.
		assertEquals("TV remote", ((EditText) ((Remote_SenceActivity) LoginFlow.next()).findViewById(R.id.et_name)).getText().toString());
	}

	@Test
	public void devicesAndZonesOfOneNumberOrFrom100UpStayApartInScenesAndTimers() throws Exception {
		// Device 100 has device_type 100, and the zone Back door is seeded beside the gateway's
		// Front door; logging in again loads both locally.
		GatewayServer.seed("{\"" + GW + "\": {\"device\": [{\"device_id\": 100, \"room_id\": 1, \"device_name\": \"Hall light\","
				+ " \"device_type\": 100, \"key_type\": \"device\"}], \"alarm\": [{\"name\": \"Back door\", \"type\": 402}]}}");
		main = (MainActivity) LoginFlow.login(LoginFlow.loginScreen(), GW, LoginFlow.NAME, LoginFlow.PWD);
		// The hall light (d_id 100) and zone 1, which shares its number with the ceiling light,
		// device 1.
		String both = "{\"d_id\":100,\"device_type\":100},{\"d_id\":1,\"device_type\":402}";
		ManageSceneActivity scenes = (ManageSceneActivity) setting(4);
		scenes.findViewById(R.id.top_right).performClick();
		EditSceneActivity_1 scene = (EditSceneActivity_1) LoginFlow.next();
		type(scene, R.id.et_name, "Hall");
		// Rows 0 and 10 of the device checklist.
		pick(scene, R.id.ll_fm, 0, 10); // the ceiling light (device 1) and the hall light (device 100)
		// Zones are picked by hand here, so a row view can be reused between two positions.
		scene.findViewById(R.id.top_right).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_de)
				.performClick();
		ListView zoneList = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		View zoneRow = zoneList.getAdapter().getView(0, null, zoneList);
		((CheckBox) zoneRow.findViewById(R.id.cb_select)).setChecked(true); // the front door (zone 1)
		// Row 0's view, with its box ticked, is passed in as the view for row 1; it must come back
		// unticked.
		zoneRow = zoneList.getAdapter().getView(1, zoneRow, zoneList); // its row shown again for the back door
		assertFalse(((CheckBox) zoneRow.findViewById(R.id.cb_select)).isChecked());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Wait.until("the picks listed", () -> groups(scene).getChildrenCount(1) == 2 && groups(scene).getChildrenCount(2) == 1);
		child(groups(scene), "Hall light"); // the rows shown
		child(groups(scene), LoginFlow.LIGHTS[0]);
		scene.findViewById(R.id.btn_save).performClick();
		back(scene, scenes);
		Wait.until("the scene listed", () -> names(scenes).contains("Hall"));
		// The ceiling light and zone 1 are stored apart although both have d_id 1; only
		// device_type tells them apart.
		assertEquals("[{\"d_id\":1,\"device_type\":100}," + both + "]",
				brief(GatewayServer.rows(GW, "scene").get(1).getAsJsonArray("sceneDevice"), "d_id", "device_type"));
		row(scenes, "Hall").findViewById(R.id.tv_edit).performClick(); // the ceiling light taken out, zone 1 kept
		EditSceneActivity_1 scene2 = (EditSceneActivity_1) LoginFlow.next();
		child(groups(scene2), LoginFlow.LIGHTS[0]).findViewById(R.id.tv_del).performClick();
		scene2.findViewById(R.id.btn_save).performClick();
		back(scene2, scenes);
		// Waits until two entries are left, since the saved list is read from the gateway.
		Wait.until("the scene edited", () -> GatewayServer.rows(GW, "scene").get(1).getAsJsonArray("sceneDevice").size() == 2);
		// Removing device 1 must keep zone 1.
		assertEquals("[" + both + "]", brief(GatewayServer.rows(GW, "scene").get(1).getAsJsonArray("sceneDevice"), "d_id", "device_type"));

		ManageTimerActivity timers = (ManageTimerActivity) setting(5);
		timers.findViewById(R.id.top_right).performClick();
		EditTimerActivity timer = (EditTimerActivity) LoginFlow.next();
		type(timer, R.id.et_name, "Hall");
		time(timer, R.id.tv_time, 6, 0);
		// The timer editor gets the same picks, with the zone ticked through pick().
		pick(timer, R.id.ll_fm, 0, 10);
		pick(timer, R.id.ll_de, 0);
		Wait.until("the picks listed", () -> groups(timer).getChildrenCount(1) == 2 && groups(timer).getChildrenCount(2) == 1);
		child(groups(timer), "Hall light");
		child(groups(timer), LoginFlow.LIGHTS[0]);
		timer.findViewById(R.id.btn_save).performClick();
		back(timer, timers);
		Wait.until("the timer listed", () -> names(timers).equals(List.of("Hall  06:00")));
		// Index 0, because no timer is seeded.
		assertEquals("[{\"d_id\":1,\"device_type\":100}," + both + "]",
				brief(GatewayServer.rows(GW, "timer").get(0).getAsJsonArray("devices"), "d_id", "device_type"));
		row(timers, "Hall  06:00").findViewById(R.id.tv_edit).performClick();
		EditTimerActivity timer2 = (EditTimerActivity) LoginFlow.next();
		child(groups(timer2), LoginFlow.LIGHTS[0]).findViewById(R.id.tv_del).performClick();
		timer2.findViewById(R.id.btn_save).performClick();
		back(timer2, timers);
		Wait.until("the timer edited", () -> GatewayServer.rows(GW, "timer").get(0).getAsJsonArray("devices").size() == 2);
		assertEquals("[" + both + "]", brief(GatewayServer.rows(GW, "timer").get(0).getAsJsonArray("devices"), "d_id", "device_type"));
	}

	@Test
	public void deviceTakenOutOfItsRoomOpensNothingFromTheTimerOrZoneEditor() throws Exception {
		// Settings row 1 shows the rooms; tapping the first one opens its device list.
		ListView rooms = setting(1).findViewById(R.id.lv_area);
		Wait.until("the room list", () -> rooms.getAdapter() != null);
		rooms.performItemClick(rooms.getAdapter().getView(0, null, rooms), 0, rooms.getAdapter().getItemId(0));
		ListView devices = LoginFlow.next().findViewById(R.id.listView);
		Wait.until("the device list", () -> devices.getAdapter() != null);
		// Row 0 of the device list is the ceiling light; its delete removes it from the local
		// table, as the wait checks.
		devices.getAdapter().getView(0, null, devices).findViewById(R.id.tv_del).performClick(); // the ceiling light
		Wait.until("the light taken out", () -> MyDbUtils.findByName(LoginFlow.LIGHTS[0]) == null);

		ManageTimerActivity timers = (ManageTimerActivity) setting(5);
		timers.findViewById(R.id.top_right).performClick();
		// The timer editor stays open while the zone list and its edit screen are opened next.
		Activity timer = LoginFlow.next();
		ManageDefendActivity zones = (ManageDefendActivity) setting(6);
		Wait.until("the zone listed", () -> names(zones).equals(List.of("Front door")));
		row(zones, "Front door").findViewById(R.id.tv_edit).performClick();
		// The second element is the zone editor, started by the edit tap just above.
		for (Activity edit : new Activity[] { timer, LoginFlow.next() }) {
			// The checklist still offers the removed light at row 0.
			pick(edit, R.id.ll_fm, 0); // still offered
			Wait.until("the light listed", () -> groups(edit).getChildrenCount(1) == 1);
			child(groups(edit), LoginFlow.LIGHTS[0]).findViewById(R.id.switch_btn).performClick(); // on
			tapDevice(edit, LoginFlow.LIGHTS[0]);
			// getNextStartedActivity removes and returns the next queued start, so null means
			// tapping the light started nothing.
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		}
	}

	@Test
	public void oneKeyBoardOpensInTheSevenKeyEditorWithItsKey() throws Exception {
		// A board stored with one key only.
		GatewayServer.seed("{\"" + GW + "\": {\"board\": [{\"name\": \"Door panel\", \"type\": \"scene\","
				+ " \"fun\": [{\"d_id\": 1, \"d_state\": 1, \"key_type\": \"scene\"}]}]}}");
		SenceBoardActivity boards = (SenceBoardActivity) setting(3);
		Wait.until("the board listed", () -> names(boards).equals(List.of("Door panel")));
		row(boards, "Door panel").findViewById(R.id.tv_edit).performClick();
		AddSenceBoard edit = (AddSenceBoard) LoginFlow.next();
		// The seven-key editor labels key 1 with the scene Night.
		assertEquals("Night", ((TextView) edit.findViewById(R.id.bt_1)).getText().toString());
		edit.findViewById(R.id.tv_sure).performClick();
		back(edit, boards);
		// Saving without changes stores the one key plus 6 unset ones, 7 keys in all.
		assertEquals("[{\"d_id\":1,\"d_state\":1,\"key_type\":\"scene\"}" + ",{\"d_id\":0,\"d_state\":0,\"key_type\":\"-1\"}".repeat(6)
				+ "]", brief(GatewayServer.rows(GW, "board").get(0).getAsJsonArray("fun"), "d_id", "d_state", "key_type"));
	}

	// ---- helpers: settings row, editors' results, pickers, lists ----

	/** Taps the main screen's settings button and the settings row; returns the screen it opens. */
	Activity setting(int row) {
		// The settings screen comes next; its row is tapped with the position also used as the id.
		main.findViewById(R.id.tv_setting).performClick();
		ListView rows = (ListView) LoginFlow.next().findViewById(R.id.listView);
		rows.performItemClick(null, row, row);
		return LoginFlow.next();
	}

	/** Hands a finished editor's result to the screen that started it for a result, as Android does. */
	static void back(Activity editor, Activity caller) {
		// Waits for finish(), so the result code and intent have been set. The editor's own intent
		// is passed as the request, and Robolectric matches it to the startActivityForResult call.
		Wait.until("the editor closing", editor::isFinishing);
		shadowOf(caller).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(),
				shadowOf(editor).getResultIntent());
	}

	static ExpandableListAdapter groups(Activity a) {
		// In the scene and timer editors, group 0 holds music, group 1 devices and group 2 zones.
		return ((ExpandableListView) a.findViewById(R.id.elv_select)).getExpandableListAdapter();
	}

	/** The device row of an editor's list showing a name. */
	static View child(ExpandableListAdapter groups, String name) {
		// Searches group 1 only; each child view is built anew, without a convertView. An
		// AssertionError names the missing device.
		for (int i = 0; i < groups.getChildrenCount(1); i++) {
			View v = groups.getChildView(1, i, false, null, null);
			if (((TextView) v.findViewById(R.id.tv_name)).getText().toString().equals(name))
				return v;
		}
		throw new AssertionError("no device row " + name);
	}

	/** Taps an editor's device row of a name; returns the remote screen it opens. */
	static Activity remote(Activity edit, String name) {
		// The tap must start an activity, or next() has nothing to return.
		tapDevice(edit, name);
		return LoginFlow.next();
	}

	static void tapDevice(Activity edit, String name) {
		ExpandableListView elv = (ExpandableListView) edit.findViewById(R.id.elv_select);
		// Group 1 must be expanded so its children have flat list positions.
		elv.expandGroup(1);
		int at = 0;
		// The named device must be listed in group 1.
		while (!name.equals(((TextView) groups(edit).getChildView(1, at, false, null, null).findViewById(R.id.tv_name)).getText()))
			at++;
		// performItemClick wants a flat position, so the group and child pair is packed and
		// converted; the id passed is 0.
		elv.performItemClick(null, elv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, at)), 0);
	}

	/** Measures and lays out a list as a phone's layout pass does. */
	static void lay(View list) {
		// Exact sizes make the list create and place its row views, which getChildAt reads.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
	}

	/** Only the given fields of each entry of a stored list, as JSON. */
	static String brief(JsonArray a, String... fields) {
		// Fields keep the order given. Gson's add turns a missing field into JsonNull, which shows
		// as null in the output.
		JsonArray out = new JsonArray();
		for (JsonElement e : a) {
			JsonObject o = new JsonObject();
			for (String f : fields)
				o.add(f, e.getAsJsonObject().get(f));
			out.add(o);
		}
		return out.toString();
	}

	/** The stand-in's zone of a name. */
	static JsonObject zone(String name) {
		// get() throws NoSuchElementException when no zone has the name; with duplicates, the
		// first is returned.
		return GatewayServer.rows(GW, "alarm").stream().filter(z -> z.get("name").getAsString().equals(name))
				.findFirst().get();
	}

	/** Taps a time field and sets the picker it opens. */
	static void time(Activity a, int id, int hour, int minute) {
		a.findViewById(id).performClick();
		// The field's tap must have shown a TimePickerDialog as the latest dialog.
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		d.updateTime(hour, minute);
		// The positive button hands the picked time to the field.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Taps a weekday toggle (0 = Sunday). */
	static void day(Activity a, int day) {
		((ViewGroup) a.findViewById(R.id.ll_day_select)).getChildAt(day).performClick();
	}

	/** Taps the board list's add button and a row of its menu. */
	static void menu(Activity boards, int row) {
		// The add button shows a popup whose content holds the menu rows.
		boards.findViewById(R.id.top_right).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(row)
				.performClick();
	}

	/** Taps a row of the list in the popup shown last. */
	static void popupItem(int position) {
		// The popup shown last must have a ListView as its whole content; position doubles as the
		// id.
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		list.performItemClick(null, position, position);
	}

	static void toast(int id) {
		// Compares only the latest toast, so a later toast would hide an earlier one.
		assertEquals(RuntimeEnvironment.getApplication().getString(id), ShadowToast.getTextOfLatestToast());
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Opens an editor's add popup, taps one of its rows and ticks the given rows of the checklist it opens. */
	static void pick(Activity a, int popupRow, int... rows) {
		// Opens the add popup, and its row opens a checklist dialog.
		a.findViewById(R.id.top_right).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(popupRow)
				.performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Each ticked row's view is built anew with no convertView, then the positive button is
		// tapped.
		ListView list = (ListView) shadowOf(d).getView();
		for (int r : rows)
			((CheckBox) list.getAdapter().getView(r, null, list).findViewById(R.id.cb_select)).setChecked(true);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The names a list screen shows (the tv_name of each row). */
	static List<String> names(Activity a) {
		// A null adapter, before data arrive, gives an empty list, so Wait conditions can poll it.
		ListView lv = (ListView) a.findViewById(R.id.listView);
		ListAdapter ad = lv.getAdapter();
		List<String> l = new ArrayList<>();
		for (int i = 0; ad != null && i < ad.getCount(); i++)
			l.add(((TextView) ad.getView(i, null, lv).findViewById(R.id.tv_name)).getText().toString());
		return l;
	}

	/** The row of a list screen showing a name. */
	static View row(Activity a, String name) {
		ListView lv = (ListView) a.findViewById(R.id.listView);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Builds each row anew, so a click on it goes to that position's listeners.
			View v = lv.getAdapter().getView(i, null, lv);
			if (((TextView) v.findViewById(R.id.tv_name)).getText().toString().equals(name))
				return v;
		}
		// The message lists the names shown at the moment of failure.
		throw new AssertionError("no row " + name + " in " + names(a));
	}
}
