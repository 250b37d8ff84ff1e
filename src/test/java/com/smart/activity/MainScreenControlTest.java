/*
 * Logs in to the GatewayServer through LoginFlow and drives MainActivity's left menu and main list
 * to exercise remotes, scenes, timers, zones, the door, the album picture and the header button.
 * Effects are checked at the gateway (its operation log and stored rows), in the app's database
 * and on screen. main seeds the gateway and logs in. menu, row, open and tap work the screen.
 * logged and stored read the gateway, and Wait.until covers replies that arrive on other threads.
 */
package com.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldatix.library.view.MySwitchButton;
import com.google.gson.JsonObject;
import com.lidroid.xutils.db.sqlite.Selector;
import com.smart.LoginFlow;
import com.smart.ReplaceAppliction;
import com.smart.Wait;
import com.smart.activity.remote.*;
import com.smart.adapter.LeftMenuAdapter;
import com.smart.entity.Defend;
import com.smart.entity.UseScene;
import com.smart.entity.UseTimer;
import com.smart.model.DisposeImpl;
import com.smart.model.MyDbUtils;
import com.smart.utils.LayoutUtile;
import com.standin.gateway.GatewayServer;
import com.welladex.neuterVersion.R;

/** Working the home from the main screen after a login against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenControlTest {

	static final String GW = LoginFlow.GW;

	@Before
	public void setUp() {
		// These static flags outlive a single test in the same JVM, so they are reset before each
		// test to keep one test's values from changing another's layouts.
		LayoutUtile.hasPermission = false;
		LayoutUtile.isLandscape = false;
	}

	@After
	public void tearDown() {
		LoginFlow.stop();
	}

	/** Each remote row opens its remote, whose keys reach the gateway (through the app alone) once the set is on. */
	@Test
	public void remotesOpenFromTheirRowsAndSendTheirKeys() throws Exception {
		MainActivity main = main(null);
		menu(main, R.string.left_dianqi);
		String[] names = { "DVD player", "Audio box", "Projector screen", "TV", "Air conditioner" };
		Class<?>[] screens = { DvdActivity.class, VoiceBoxActivity.class, ProjectionActivity.class, TvActivity.class,
				AirConditionActivity.class };
		for (int n = 0; n < names.length; n++) {
			// The broadcast count before this remote opens, so the check below looks only at
			// intents sent while it was open.
			int before = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
			Activity remote = open(main, names[n]);
			assertEquals(screens[n], remote.getClass());
			View up = remote.findViewById(R.id.iv_top); // the air conditioner has none
			if (up != null) {
				up.performClick(); // the set is off: ignored
				// OK and the four direction keys stand apart, each with a size
				List<Rect> pad = new ArrayList<>();
				// Each key's window rectangle must be non-empty and must not intersect any earlier
				// key's, so a layout change that overlaps or collapses a key fails here.
				for (int id : new int[] { R.id.tv_ok, R.id.iv_top, R.id.iv_bottom, R.id.iv_left, R.id.iv_right }) {
					View key = remote.findViewById(id);
					int[] at = new int[2];
					key.getLocationInWindow(at);
					Rect r = new Rect(at[0], at[1], at[0] + key.getWidth(), at[1] + key.getHeight());
					assertFalse(r.isEmpty());
					for (Rect other : pad)
						assertFalse(Rect.intersects(other, r));
					pad.add(r);
				}
			}
			// Switching the set on is logged at the gateway as the device name plus 1536/131, and
			// the top panel's background turns to air_bg_on.
			remote.findViewById(R.id.iv_on).performClick();
			logged(names[n] + " 1536/131");
			assertEquals(R.drawable.air_bg_on,
					shadowOf(remote.findViewById(R.id.air_rl_top).getBackground()).getCreatedFromResId());
			if (up != null) {
				// The up key must be absent from the log before it is pressed again; this proves
				// the earlier press, made while the set was off, sent nothing.
				assertFalse(GatewayServer.opLog(GW).contains(names[n] + " 1536/136"));
				up.performClick();
				logged(names[n] + " 1536/136");
				assertEquals(remote.getString(R.string.remote_up), text(remote, R.id.iv_info));
			}
			// Only intents from index before onward belong to this remote. Each one with the
			// DataBroadcastReceiver action must be addressed to the app's package.
			List<Intent> sent = new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents());
			for (Intent i : sent.subList(before, sent.size()))
				if ("DataBroadcastReceiver".equals(i.getAction()))
					assertEquals(remote.getPackageName(), i.getPackage()); // the keys' commands stay in the app
			remote.finish();
		}
	}

	/** In study mode a key goes to the gateway as 8448, even with the set off. */
	@Test
	public void studyModeTeachesTheGatewayAKey() throws Exception {
		MainActivity main = main(null);
		menu(main, R.string.left_dianqi);
		Activity tv = open(main, "TV");
		// tv_use_mode switches the remote into study_mode. In that mode the up key is logged with
		// 8448 rather than 1536, even though the set was never turned on.
		tv.findViewById(R.id.tv_use_mode).performClick();
		assertEquals(tv.getString(R.string.study_mode), text(tv, R.id.tv_use_mode));
		tv.findViewById(R.id.iv_top).performClick();
		logged("TV 8448/136");
		assertEquals(tv.getString(R.string.remote_up), text(tv, R.id.iv_info));
		assertFalse(GatewayServer.opLog(GW).contains("TV 1536/136"));
	}

	/**
	 * The gateway carries out the scene run from its row (a light on, the zone armed: its pushes reach
	 * the open scene list); the light shows on in the lights list.
	 */
	@Test
	public void sceneRunsOnTheGateway() throws Exception {
		// The scene lists two entries with d_id 1, types 100 and 402. At the gateway these are the
		// rows asserted below as Ceiling light and Front door.
		MainActivity main = main("{scene:[{name:'Evening',sceneDevice:[{d_id:1,device_type:100,d_state:1},"
				+ "{d_id:1,device_type:402,d_state:1}]}]}");
		menu(main, R.string.left_sence);
		row(main, "Evening").findViewById(R.id.tv_execute).performClick();
		logged("Evening 2048/1");
		assertEquals(1, stored("device", "device_name", "Ceiling light").get("device_state").getAsInt());
		assertEquals(1, stored("alarm", "name", "Front door").get("state").getAsInt());
		// The zone's push is handled off the main thread; a Defend row with state 1 in the app's
		// database shows it has arrived.
		Wait.until("the zone's push handled", () -> MyDbUtils.findOne(Defend.class, "state", 1) != null);
		menu(main, R.string.left_light);
		// row rebuilds the row view from the adapter on each poll, so the switch shows the list's
		// current data.
		Wait.until("the light shown on", () -> ((MySwitchButton) row(main, "Ceiling light").findViewById(R.id.switch_btn))
				.isFlag_switch());
	}

	/**
	 * The second password: an ordinary user's menu has no timer entry, so the dialog shows when the
	 * account stops being an administrator while the screen is open (the gateway demotes it; after the socket
	 * drops the app logs in again). A wrong second password is refused; the right one opens the timers, and the
	 * switched timer is on at the gateway and in the list.
	 */
	@Test
	public void timerWithTheSecondPassword() throws Exception {
		String timer = "{timer:[{name:'Wake up',time:'07:00',state:0}]}";
		MainActivity main = main(timer);
		menu(main, R.string.left_area); // expands the admin's menu
		// The server is restarted with the same account as type 2 and the second password 456789,
		// and the timer rows are seeded again.
		GatewayServer.stop();
		GatewayServer.addAccount(GW, LoginFlow.NAME, LoginFlow.PWD, "456789", 2);
		GatewayServer.seed("{'" + GW + "':" + timer + "}");
		GatewayServer.start();
		// LoginFlow.services is called on every poll before ReplaceAppliction.user is read. The
		// wait ends once the user's type is 2, the type addAccount was given.
		Wait.until("the login as an ordinary user", () -> {
			LoginFlow.services();
			return ReplaceAppliction.user.getUser_type() == 2;
		});

		// The menu still holds the timer entry from the admin session, so tapping it runs the
		// authority check, which shows the No_authority toast and the second-password dialog.
		menu(main, R.string.left_timer);
		assertEquals(main.getString(R.string.No_authority), ShadowToast.getTextOfLatestToast());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText pwd = dialog.findViewById(R.id.et_pwd);
		// 654321 differs from the 456789 set above, so the dialog stays open with an error toast;
		// 456789 then closes it.
		pwd.setText("654321");
		dialog.findViewById(R.id.bt_wifi_check).performClick();
		assertEquals("\u5bc6\u7801\u9519\u8bef", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		pwd.setText("456789");
		dialog.findViewById(R.id.bt_wifi_check).performClick();
		assertFalse(dialog.isShowing());
		tap(row(main, "Wake up").findViewById(R.id.switch_btn));
		// The gateway's stored timer state changes first and the app's own UseTimer row later.
		// Waiting for both means that reopening the timer menu reads the new state.
		Wait.until("the timer on at the gateway", () -> stored("timer", "name", "Wake up").get("state").getAsInt() == 1);
		Wait.until("the answer stored", () -> timerState() == 1);
		menu(main, R.string.left_timer);
		assertTrue(((MySwitchButton) row(main, "Wake up").findViewById(R.id.switch_btn)).isFlag_switch());
	}

	/** The zone's switch arms it at the gateway; its answer turns the row's switch on. */
	@Test
	public void zoneArms() throws Exception {
		MainActivity main = main(null);
		menu(main, R.string.left_defand);
		tap(row(main, "Front door").findViewById(R.id.switch_btn));
		// The gateway's stored alarm row changes first; the row's switch follows only once the
		// gateway's answer comes back.
		Wait.until("the zone armed at the gateway", () -> stored("alarm", "name", "Front door").get("state").getAsInt() == 1);
		Wait.until("the row armed", () -> ((MySwitchButton) row(main, "Front door").findViewById(R.id.switch_btn))
				.isFlag_switch());
	}

	/**
	 * Alarms: the gateway's pushes (12544) of the zone set its row, also after a light's push, whose
	 * zone (none) the list does not hold: when the zone list opens, and while it is shown.
	 */
	@Test
	public void zoneAlarmPushesSetItsRow() throws Exception {
		MainActivity main = main(null);
		// A DisposeImpl bound to the main screen takes the pushes directly, just as if they had
		// come from the gateway.
		DisposeImpl pushes = new DisposeImpl(main);
		pushes.upDateState(12544, push("{alarm_id:1,name:'Front door',type:402,state:1}"));
		pushes.upDateState(12544, push("{device_id:1,device_name:'Ceiling light',device_type:100,device_state:1}"));
		// Runs the posted handlers before the zone menu opens, so the first check covers state
		// applied while the zone list was not shown.
		shadowOf(Looper.getMainLooper()).idle();
		menu(main, R.string.left_defand);
		Wait.until("the zone shown alarmed", () -> ((MySwitchButton) row(main, "Front door").findViewById(R.id.switch_btn))
				.isFlag_switch());
		pushes.upDateState(12544, push("{alarm_id:1,name:'Front door',type:402,state:0}"));
		Wait.until("the zone shown quiet", () -> !((MySwitchButton) row(main, "Front door").findViewById(R.id.switch_btn))
				.isFlag_switch());
	}

	/**
	 * Menus switched quickly: the lights' query, held up while the app's database is busy (as while the service
	 * stores a sync), ends after the scenes' query asked for next; the scenes stay on the screen.
	 */
	@Test
	public void quickMenuSwitchShowsTheLastMenu() throws Exception {
		MainActivity main = main("{scene:[{name:'Evening'}]}");
		// While the test holds MyDbUtils.class's monitor, any app query that synchronizes on it
		// waits. Both taps happen inside the block, and the lock is held one more second, so the
		// lights query finishes only after the scenes query has been asked for.
		synchronized (MyDbUtils.class) {
			menu(main, R.string.left_light);
			menu(main, R.string.left_sence);
			Thread.sleep(1000);
		}
		// Another second for both delayed queries to finish before the list is checked.
		Thread.sleep(1000);
		row(main, "Evening");
		ListView lv = main.findViewById(R.id.content_list);
		// Every item must be a UseScene; a light left in the adapter would mean the late lights
		// query replaced the scenes.
		for (int p = 0; p < lv.getAdapter().getCount(); p++)
			assertTrue(lv.getAdapter().getItem(p) instanceof UseScene);
	}

	/** The door row opens the door at the gateway; its answer is toasted and the row shows it open. */
	@Test
	public void doorOpens() throws Exception {
		// A door lock is seeded with type 200 and state 0. After the click the gateway stores
		// state 1 and the row's icon is ic_menjin.
		MainActivity main = main("{device:[{room_id:1,device_name:'Door lock',device_type:200,device_state:0}]}");
		menu(main, R.string.left_door);
		row(main, "Door lock").findViewById(R.id.tv_execute).performClick();
		Wait.until("the answer", () -> main.getString(R.string.menjin_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, stored("device", "device_name", "Door lock").get("device_state").getAsInt());
		ImageView icon = row(main, "Door lock").findViewById(R.id.iv_icon);
		assertEquals(R.drawable.ic_menjin, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	/**
	 * Album pick (a cancelled pick or photo crops nothing), crop into oo.jpg (a crop that wrote nothing
	 * changes nothing), the picture saved and shown.
	 */
	@Test
	public void pictureFromTheAlbumIsCroppedSavedAndShown() throws Exception {
		MainActivity main = main(null);
		// Each call takes one pending request and returns null when none are left, so the loop
		// empties the queue before the picture buttons are tried.
		while (shadowOf(main).getNextStartedActivityForResult() != null) // the login's screens
			;
		main.findViewById(R.id.qidongxiangji).performClick();
		assertTrue(main.findViewById(R.id.ll_xz).isShown());
		main.findViewById(R.id.xiangche).performClick();
		IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// A cancelled pick, like the cancelled camera shot below, must start no crop request.
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertEquals(null, shadowOf(main).getNextStartedActivityForResult());
		main.findViewById(R.id.qidongxiangji).performClick();
		main.findViewById(R.id.xiangji).performClick();
		IntentForResult shot = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		shadowOf(main).receiveResult(shot.intent, Activity.RESULT_CANCELED, null);
		assertEquals(null, shadowOf(main).getNextStartedActivityForResult());

		main.findViewById(R.id.xiangche).performClick();
		pick = shadowOf(main).getNextStartedActivityForResult();
		Uri photo = Uri.parse("content://media/external/images/media/7");
		// An OK pick with a content Uri starts a crop on that same Uri, with an output Uri passed
		// as EXTRA_OUTPUT.
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
		IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(photo, crop.intent.getData());
		Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		ImageView shown = main.findViewById(R.id.show_image);
		Object before = shown.getDrawable();
		// This first crop result arrives before any file exists at the output, so the shown
		// drawable must remain the same object.
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
		assertEquals(before, shown.getDrawable()); // nothing written yet
		// the crop app writes its 900x500 cut where it was asked to
		try (FileOutputStream f = new FileOutputStream(out.getPath())) {
			Bitmap.createBitmap(900, 500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
		}
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));

		// Both the saved oo.jpg and the shown bitmap are 900 wide, so the crop was copied and
		// shown without being resized.
		File saved = new File(Environment.getExternalStorageDirectory(), "oo.jpg");
		assertEquals(900, BitmapFactory.decodeFile(saved.getPath()).getWidth());
		assertEquals(900, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
	}

	/** The header's assistant button (pinned id) opens the download page, or the assistant once installed. */
	@Test
	@Config(qualifiers = "zh-rCN") // the header is shown for Chinese locales
	public void tvAssistantButton() throws Exception {
		MainActivity main = main(null);
		View aide = main.findViewById(2131493245);
		assertTrue(aide.isShown());
		aide.performClick();
		// Without the package installed, the tap starts DownloadTvAide. Once installPackage
		// registers it, the same tap starts an activity in that package.
		assertTrue(LoginFlow.next() instanceof DownloadTvAide);
		PackageInfo assistant = new PackageInfo();
		assistant.packageName = "com.oem.xiri.mobile";
		shadowOf(main.getPackageManager()).installPackage(assistant);
		aide.performClick();
		assertEquals(assistant.packageName,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getPackageName());
	}

	/** LoginFlow.seed() plus the given rows of the gateway, then the login: the main screen. */
	static MainActivity main(String rows) throws IOException {
		// The extra rows are keyed by the gateway id GW and added after LoginFlow.seed; the login
		// then starts from a newly created login screen.
		LoginFlow.seed();
		if (rows != null)
			GatewayServer.seed("{'" + GW + "':" + rows + "}");
		return (MainActivity) LoginFlow.login(LoginFlow.loginScreen(), GW, LoginFlow.NAME, LoginFlow.PWD);
	}

	/** Taps a left-menu entry, first expanding the admin's short menu when the entry is not in it. */
	static void menu(MainActivity main, int entry) {
		ListView plv = main.findViewById(R.id.listView1);
		// The adapter's list holds the entry titles, and the entry that expands the short menu is
		// the one with an empty title, so indexOf("") finds it. The list is read again afterwards
		// because expanding changes it.
		List<?> items = ((LeftMenuAdapter) plv.getAdapter()).getList();
		if (!items.contains(main.getString(entry))) {
			plv.performItemClick(null, items.indexOf(""), items.indexOf(""));
			items = ((LeftMenuAdapter) plv.getAdapter()).getList();
		}
		int p = items.indexOf(main.getString(entry));
		plv.performItemClick(null, p, p);
	}

	/** The main list's row whose name starts so, as the list draws it now (waits for the list to hold it). */
	static View row(MainActivity main, String name) {
		ListView lv = main.findViewById(R.id.content_list);
		// A one-element array, because the lambda cannot assign a local variable; it keeps the
		// last row built.
		View[] row = new View[1];
		Wait.until("the row " + name, () -> {
			for (int p = 0; p < lv.getAdapter().getCount(); p++) {
				row[0] = lv.getAdapter().getView(p, null, lv);
				// The position is stored as a tag under the content_list key so that open can
				// click the same position without searching again.
				row[0].setTag(R.id.content_list, p);
				// A prefix match, so a row whose text adds more after the name is still found.
				if (text(row[0], R.id.tv_name).startsWith(name))
					return true;
			}
			return false;
		});
		return row[0];
	}

	/** Taps a row of the main list; returns the screen it opens. */
	static Activity open(MainActivity main, String name) {
		View r = row(main, name);
		int p = (Integer) r.getTag(R.id.content_list);
		((ListView) main.findViewById(R.id.content_list)).performItemClick(r, p, p);
		return LoginFlow.next();
	}

	static void tap(View v) {
		// A down and then an up at (1,1), with event times 0 and 50, sent straight to the view
		// rather than through the window.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	static String text(Object in, int id) {
		// Accepts either an Activity or a View as the place to search.
		View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/** Waits for the gateway's operation log to hold the entry (device name, keyword/action). */
	static void logged(String entry) {
		Wait.until("the gateway receiving " + entry, () -> GatewayServer.opLog(GW).contains(entry));
	}

	static JsonObject stored(String kind, String field, String value) {
		// Returns the first row of that kind whose field, read as a string, equals value; if no
		// row matches, the test fails.
		for (JsonObject r : GatewayServer.rows(GW, kind))
			if (r.get(field).getAsString().equals(value))
				return r;
		throw new AssertionError("no " + kind + " " + value);
	}

	/** A gateway push frame (keyword 12544) carrying the given data. */
	static JSONObject push(String data) throws JSONException {
		// The given data is parsed as the MsgData object inside the frame.
		return new JSONObject("{Keyword:12544,Active:1,Result:1,MsgData:" + data + "}");
	}

	static int timerState() {
		try {
			// Checked exceptions are rethrown as AssertionError so the method can be used inside
			// Wait.until's BooleanSupplier.
			return ((UseTimer) MyDbUtils.db.findFirst(Selector.from(UseTimer.class))).getState();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
