/*
 * Drives the camera screens under Robolectric through LoginFlow's helpers. Each test logs in
 * against GatewayServer and clicks through to a screen. It then checks the screen's views, the
 * local database through MyDbUtils, and the rows GatewayServer holds for the gateway. setUp
 * registers the camera with SEP2P_AppSDK, so the camera object's flags (connected, video, user,
 * pwd) show what the app did to it. tearDown stops LoginFlow and resets the static landscape flag
 * so no state passes to the next test. Work finishing on other threads is awaited by polling with
 * Wait.until.
 */
package com.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.TouchedView;
import com.google.gson.JsonObject;
import com.p2p.SEP2P_AppSDK;
import com.smart.activity.AddIpCamActivity;
import com.smart.activity.LinWifiActivity;
import com.smart.activity.MainActivity;
import com.smart.activity.ManageIpCamActivity;
import com.smart.activity.VideoRecordActivity;
import com.smart.entity.IPCamera;
import com.smart.entity.Room;
import com.smart.model.MyDbUtils;
import com.smart.utils.LayoutUtile;
import com.smarteye.SEAT_API;
import com.standin.gateway.GatewayServer;
import com.welladex.neuterVersion.R;

/**
 * From their screens: a camera added, edited and deleted through Settings against the
 * gateway stand-in, put on Wi-Fi by sound, a room's camera watched full screen, its user and
 * password changed. (Watching from the camera menu, recording, playback and camera Wi-Fi: CameraTest.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraJobsTest {

	/**
	 * mainWithCamera seeds the gateway with this same DID, so the app connects to the camera
	 * registered in setUp.
	 */
	static final String DID = "CAM-000002";
	SEP2P_AppSDK.Camera cam;

	@Before
	public void setUp() {
		cam = SEP2P_AppSDK.addCamera(DID, "admin", "123");
		// A static field: cleared so a camera chosen in an earlier test is not carried into this
		// one.
		LayoutUtile.ipCam = null;
	}

	@After
	public void tearDown() {
		LoginFlow.stop();
		// Static too: a test that ended in full screen would otherwise start the next test in
		// landscape.
		LayoutUtile.isLandscape = false;
	}

	/** Main screen -> Settings row 2: the camera list. */
	static ManageIpCamActivity cameraList(MainActivity main) {
		main.findViewById(R.id.tv_setting).performClick();
		controller(main).pause();// the main screen is behind it
		ListView rows = LoginFlow.next().findViewById(R.id.listView);
		// performItemClick also takes the item id, read here from the adapter for position 2.
		rows.performItemClick(null, 2, rows.getAdapter().getItemId(2));
		return (ManageIpCamActivity) LoginFlow.next();
	}

	static AddIpCamActivity addScreen(ManageIpCamActivity manage) {
		manage.findViewById(R.id.top_right).performClick();
		return (AddIpCamActivity) LoginFlow.next();
	}

	/** Fills the form, taps save and hands the result back to the camera list. */
	static void save(AddIpCamActivity add, ManageIpCamActivity manage, String did, String alias) {
		((TextView) add.findViewById(R.id.tv_did)).setText(did);
		((EditText) add.findViewById(R.id.cet_user)).setText("admin");
		((EditText) add.findViewById(R.id.cet_pwd)).setText("123");
		((EditText) add.findViewById(R.id.cet_name)).setText(alias);
		add.findViewById(R.id.btn_save).performClick();
		// A save refused by validation leaves the form open and sets no result, so the list
		// receives a result only when the form is finishing.
		if (add.isFinishing())
			shadowOf(manage).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
	}

	static List<JsonObject> gatewayCams() {
		// Rows of the ipcamer table GatewayServer holds for the logged-in gateway.
		return GatewayServer.rows(LoginFlow.GW, "ipcamer");
	}

	@Test
	public void cameraAddedEditedAndDeletedThroughSettings() throws Exception {
		ManageIpCamActivity manage = cameraList(LoginFlow.mainScreen());
		AddIpCamActivity add = addScreen(manage);
		ListView list = manage.findViewById(R.id.lv_user);
		// An empty DID must be refused with the did_null toast while the form stays open. The same
		// form is then reused for the next try.
		save(add, manage, "", "Door");
		assertEquals(add.getString(R.string.did_null), ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());

		// The same form now has a DID, so the camera must be listed under its alias, stored
		// locally and stored on the gateway.
		save(add, manage, DID, "Door");
		Wait.until("camera listed", () -> list.getAdapter().getCount() == 1);
		// A null convertView makes the adapter build a new row, so its text can be read without
		// waiting for layout.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Door", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		assertEquals(DID, MyDbUtils.db.findFirst(IPCamera.class).getDid());
		assertEquals(DID, gatewayCams().get(0).get("did").getAsString());

		// The list must have drawn its row before the edit. While the edit screen is up, the row
		// must leave the list.
		Wait.until("the camera's row drawn", () -> list.getChildCount() == 1);
		row.findViewById(R.id.tv_edit).performClick();
		add = (AddIpCamActivity) LoginFlow.next();
		Wait.until("the row off the list while the camera is edited", () -> list.getChildCount() == 0);
		assertEquals(DID, ((TextView) add.findViewById(R.id.tv_did)).getText().toString());
		// Saving under the same DID renames the camera instead of adding one: the list still holds
		// exactly one entry.
		save(add, manage, DID, "Gate");
		Wait.until("camera renamed", () -> list.getAdapter().getCount() == 1
				&& "Gate".equals(((IPCamera) list.getAdapter().getItem(0)).getAlias()));
		assertEquals("Gate", MyDbUtils.db.findFirst(IPCamera.class).getAlias());
		assertEquals("Gate", gatewayCams().get(0).get("alias").getAsString());

		// The delete is tapped on a newly built row and no dialog is answered, so the tap alone
		// must remove the camera everywhere.
		list.getAdapter().getView(0, null, list).findViewById(R.id.tv_del).performClick();
		Wait.until("camera removed", () -> list.getAdapter().getCount() == 0);
		assertNull(MyDbUtils.db.findFirst(IPCamera.class));
		assertEquals(0, gatewayCams().size());
	}

	@Test
	public void wifiSentBySoundFromAddScreen() throws Exception {
		// The shadow's connection info gets SSID home and is set back on the manager. The Wi-Fi
		// screen must then show home as the current network.
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		shadowOf(info).setSSID("home");
		shadowOf(wifi).setConnectionInfo(info);
		AddIpCamActivity add = addScreen(cameraList(LoginFlow.mainScreen()));
		add.findViewById(R.id.btn_wifi).performClick();
		LinWifiActivity lin = (LinWifiActivity) LoginFlow.next();
		assertEquals("home", ((TextView) lin.findViewById(R.id.tv_current_wifi)).getText().toString());
		((EditText) lin.findViewById(R.id.tv_wifi_pw)).setText("secret");
		// Taken before the tap, since the counter is static and may include sounds played in
		// earlier tests.
		int played = SEAT_API.nSoundsPlayed;
		lin.findViewById(R.id.tv_next_connected).performClick();
		// SSID and password are handed over during the click itself, before the main looper runs.
		assertEquals("home", SEAT_API.lastSSID);
		assertEquals("secret", SEAT_API.lastPwd);
		// the tap returns at once; the sound plays then and again two seconds later
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(played + 1, SEAT_API.nSoundsPlayed);
		// idleFor moves Robolectric's clock forward, so the two seconds pass without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(played + 2, SEAT_API.nSoundsPlayed);
	}

	/** Logged in to a gateway that also holds the camera and a room "Hall" it watches. */
	static MainActivity mainWithCamera() throws Exception {
		LoginFlow.seed();
		// Room Hall points at the camera through camer_id 1, the camera's id in the same seed.
		GatewayServer.seed("{'" + LoginFlow.GW + "':{ipcamer:[{id:1,did:'" + DID
				+ "',user:'admin',pwd:'123',alias:'Hall cam'}],room:[{room_name:'Hall',camer_id:1}]}}");
		return (MainActivity) LoginFlow.login(LoginFlow.loginScreen(), LoginFlow.GW, LoginFlow.NAME, LoginFlow.PWD);
	}

	@SuppressWarnings("unchecked")
	static ActivityController<MainActivity> controller(MainActivity main) {
		// Finds by identity the controller LoginFlow holds for this very activity. get() throws
		// when there is none.
		return (ActivityController<MainActivity>) LoginFlow.activities.stream().filter(a -> a.get() == main).findFirst().get();
	}

	static void chooseRoom(MainActivity main, String name) {
		ListView rooms = main.findViewById(R.id.area_list);
		// Every row whose room has this name is clicked, with its index passed as both position
		// and id.
		for (int i = 0; i < rooms.getAdapter().getCount(); i++)
			if (name.equals(((Room) rooms.getAdapter().getItem(i)).getRoom_name()))
				rooms.performItemClick(null, i, i);
	}

	static boolean showsCamera(TouchedView v) {
		// Draws the view into a bitmap of its own size and samples one pixel near the top-left
		// corner. The class's NATIVE graphics mode gives real pixels to compare.
		Bitmap shot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(shot));
		return shot.getPixel(2, 2) == Color.DKGRAY;// the stand-in's picture
	}

	@Test
	public void roomCameraConnectsAndPlaysFullScreen() throws Exception {
		MainActivity main = mainWithCamera();
		chooseRoom(main, "Hall");
		// cam.video is set on the SDK's camera object once the app has video running.
		Wait.until("the room's camera live", () -> cam.video);

		main.findViewById(R.id.show_big).performClick();
		// show_big only requests landscape. The test performs the rotation itself below.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
		ActivityController<MainActivity> c = controller(main);
		// The +land qualifier, followed by configurationChange(), recreates the activity the way a
		// rotation does. The new instance is the one checked from here on.
		RuntimeEnvironment.setQualifiers("+land");
		MainActivity full = c.configurationChange().visible().get();
		assertNotSame("turning the screen makes a new main screen", main, full);
		assertEquals(View.GONE, full.findViewById(R.id.show_image).getVisibility());
		// In full screen the video area is exactly as tall as the screen is in pixels.
		assertEquals(full.getResources().getDisplayMetrics().heightPixels,
				full.findViewById(R.id.show_view).getLayoutParams().height);
		assertEquals(View.VISIBLE, full.getTouchedView().getVisibility());
		Wait.until("the picture in the full-screen view", () -> showsCamera(full.getTouchedView()));
		assertTrue("camera kept across the turn", cam.connected && cam.video);

		// In full screen, Back requests portrait and clears the landscape flag.
		full.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, full.getRequestedOrientation());
		assertFalse(LayoutUtile.isLandscape);
	}

	@Test
	public void cameraPasswordChangeIsSavedAndSent() throws Exception {
		MainActivity main = mainWithCamera();
		chooseRoom(main, "Hall");
		// Waits for the app's own camera object, not only the SDK's, to report a connection before
		// opening the record screen.
		Wait.until("connected", () -> MyAppliction.mMyCamera.isConnectioned());
		main.findViewById(R.id.iv_recordvideo).performClick();
		VideoRecordActivity rec = (VideoRecordActivity) LoginFlow.next();
		controller(main).pause();// the main screen is behind it
		rec.findViewById(R.id.tv_userinfo_modify).performClick();
		// The popup has no view id to look up, so it is taken from the application shadow as the
		// latest one shown.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View v = pop.getContentView();
		assertEquals("admin", ((EditText) v.findViewById(R.id.et_name)).getText().toString());
		((EditText) v.findViewById(R.id.et_name)).setText("boss");
		((EditText) v.findViewById(R.id.et_pwd)).setText("4567");
		v.findViewById(R.id.tv_ensure).performClick();
		assertEquals("4567", MyDbUtils.db.findFirst(IPCamera.class).getPwd());// kept before the gateway's answer

		// cam.pwd and cam.user change only when the app sends the new credentials to the camera.
		Wait.until("camera changed", () -> "4567".equals(cam.pwd) && "boss".equals(cam.user));
		Wait.until("reply shown", () -> rec.getString(R.string.ip_modify_success).equals(ShadowToast.getTextOfLatestToast()));
		// The popup must be closed once the reply toast has been shown.
		assertFalse(pop.isShowing());
		JsonObject stored = gatewayCams().get(0);
		assertEquals("4567", stored.get("pwd").getAsString());
		assertEquals("boss", stored.get("user").getAsString());
		IPCamera saved = MyDbUtils.db.findFirst(IPCamera.class);
		assertEquals("4567", saved.getPwd());
		assertEquals("boss", saved.getUser());
	}
}
