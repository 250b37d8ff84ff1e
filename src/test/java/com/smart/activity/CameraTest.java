/*
 * Drives the camera screens (MainActivity, VideoRecordActivity, RecordVideoPlay,
 * CameraWifiSetsActivity) under Robolectric against a SEP2P_AppSDK.Camera added for each test.
 * setUp logs in an admin user, clears the static camera fields MyAppliction.mMyCamera and
 * LayoutUtile.ipCam that an earlier test may have left, creates WorkService and adds the camera.
 * Each test preloads the camera's data, then opens it through watch or recordScreen. Results are
 * read from the camera object's fields (video, talk, audio, playing, sdcardRecParam, alarmInfo,
 * currentWifi) and from the screens. Wait.until bridges the app's background threads. tearDown
 * destroys MainActivity so its own cleanup runs.
 */
package com.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.MyCamera;
import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.p2p.MSG_GET_ALARM_INFO_RESP;
import com.p2p.MSG_GET_SDCARD_REC_PARAM_RESP;
import com.p2p.SEP2P_AppSDK;
import com.smart.MyAppliction;
import com.smart.ReplaceAppliction;
import com.smart.Wait;
import com.smart.WorkService;
import com.smart.entity.IPCamera;
import com.smart.entity.User;
import com.smart.utils.LayoutUtile;
import com.utility.Convert;
import com.welladex.neuterVersion.R;

/**
 * An admin watches an IP camera from the main screen and, through the recording
 * screen, sets its recording, plays its recordings back and puts it on a Wi-Fi network. The
 * camera SDK stand-in answers through the WorkService registered as its callback context.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest {

	/**
	 * The same id is given to addCamera and written into the saved IPCamera row, so the app's
	 * connection reaches this camera object.
	 */
	static final String DID = "CAM-000001";
	SEP2P_AppSDK.Camera cam;
	/**
	 * Null until watch runs; tearDown only destroys an activity that a test actually built.
	 */
	ActivityController<MainActivity> mainController;
	MainActivity main;

	@Before
	public void setUp() {
		ReplaceAppliction.user = new User(1, "1", "admin", "pwd", "");
		MyAppliction.mMyCamera = null;
		LayoutUtile.ipCam = null;
		// Created before any camera is added, so the service exists to receive the camera's
		// callbacks.
		Robolectric.buildService(WorkService.class).create();
		cam = SEP2P_AppSDK.addCamera(DID, "admin", "123");
	}

	@After
	public void tearDown() {
		if (mainController != null) {// the app's own teardown: MainActivity.clean destroys the camera
			mainController.pause().stop().destroy();
		}
	}

	/** The camera saved with this password; the user opens the camera menu and taps its row. */
	void watch(String pwd) throws Exception {
		// Gson parses the loose JSON (unquoted keys, single quotes) into an IPCamera with id 1.
		// Saving it before MainActivity is built means the camera list the menu loads already
		// holds the row.
		DbUtils.create(RuntimeEnvironment.getApplication()).save(new Gson().fromJson(
				"{id:1,did:'" + DID + "',user:'admin',pwd:'" + pwd + "',alias:'door'}", IPCamera.class));
		mainController = Robolectric.buildActivity(MainActivity.class).setup();
		main = mainController.get();
		((ListView) main.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
		ListView rows = main.findViewById(R.id.content_list);
		Wait.until("camera row", () -> rows.getAdapter().getCount() == 1);
		// performItemClick is given a row view built directly by the adapter, because this list
		// has never been laid out.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
	}

	/** The activity the given one started last, created and shown. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		// The intent is taken off the shadow's queue, so a later call sees the next started
		// activity. The class check fails the test if a different screen was started.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	VideoRecordActivity recordScreen() throws Exception {
		watch("123");
		Wait.until("connected", () -> MyAppliction.mMyCamera.isConnectioned());
		main.findViewById(R.id.iv_recordvideo).performClick();
		return next(main, VideoRecordActivity.class);
	}

	static View popup() {
		// Popups live in their own window, outside the activity's view tree, so tests reach their
		// fields through the latest popup's content view.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return pop.getContentView();
	}

	@Test
	public void watchCameraShowsLiveVideo() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);// snapshots need the SD card
		watch("123");
		Wait.until("live video", () -> cam.video);
		assertEquals(11, MyCamera.m_arrObjCam[0].getStatus());
		assertTrue(MyAppliction.mMyCamera.isPlayingVideo());
		assertEquals(View.VISIBLE, main.tView.getVisibility());
		// Draws the video view into an ARGB bitmap and samples pixel (2,2). The draw is repeated
		// on each poll because the first frame arrives from another thread.
		Wait.until("the camera's picture drawn", () -> {
			Bitmap shot = Bitmap.createBitmap(main.tView.getWidth(), main.tView.getHeight(), Bitmap.Config.ARGB_8888);
			main.tView.draw(new Canvas(shot));
			return shot.getPixel(2, 2) == Color.DKGRAY;// the stand-in's picture
		});

		// Talk, listen and snapshot are tapped in turn and their effects arrive asynchronously.
		// One wait covers all three, including exactly one file under IPcamer/pic on external
		// storage.
		main.findViewById(R.id.iv_talk).performClick();
		main.findViewById(R.id.iv_listenre).performClick();
		main.findViewById(R.id.iv_snap).performClick();
		File pics = new File(Environment.getExternalStorageDirectory(), "IPcamer/pic");
		Wait.until("talk, listen and a snapshot", () -> cam.talk && cam.audio && pics.list() != null && pics.list().length == 1);
	}

	@Test
	public void wrongPasswordIsReported() throws Exception {
		// The saved password "bad" differs from the "123" given to addCamera, so the login to the
		// camera is refused and no video starts.
		watch("bad");
		Wait.until("toast", () -> main.getString(R.string.wrong_user_pwd).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(8, MyCamera.m_arrObjCam[0].getStatus());
		assertFalse(MyAppliction.mMyCamera.isConnectioned());
		assertFalse(cam.video);
	}

	/** With another camera listed after it, the watched camera's row shows it disconnected once that is tapped. */
	@Test
	public void disconnectShownOnTheWatchedCamerasRow() throws Exception {
		watch("123");
		Wait.until("live video", () -> cam.video);
		// A second camera row (id 2) is saved after the first has connected. Tapping menu entry 0
		// again reloads the list, so both rows appear.
		DbUtils.create(RuntimeEnvironment.getApplication()).save(new Gson().fromJson(
				"{id:2,did:'CAM-000009',user:'admin',pwd:'1',alias:'yard'}", IPCamera.class));
		((ListView) main.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
		ListView rows = main.findViewById(R.id.content_list);
		Wait.until("both camera rows", () -> rows.getAdapter().getCount() == 2);
		// The list has no real window size here, so it is measured and laid out at 480x800 by
		// hand. Only after that does getChildAt(0) return the first row's view.
		rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		rows.layout(0, 0, 480, 800);
		TextView state = rows.getChildAt(0).findViewById(R.id.tv_execute);
		assertEquals("断开", state.getText().toString());
		// The click goes through the row's action label. The last assertion then reads the
		// connection state of the app's camera object, MyAppliction.mMyCamera.
		state.performClick();
		assertEquals("已断开", state.getText().toString());
		assertFalse(MyAppliction.mMyCamera.isConnectioned());
	}

	@Test
	public void recordingTogglesReadAndSetTheCamera() throws Exception {
		// Preloaded before the screen opens, since the screen reads the recording parameters when
		// it starts. After the toggle, the bytes are read back through
		// MSG_GET_SDCARD_REC_PARAM_RESP.
		cam.sdcardRecParam = new byte[] { 1, 0, 0, 0, 60, 0, 0, 0, 1, 0, 0, 0 };// plan recording on
		VideoRecordActivity rec = recordScreen();
		TextView plan = rec.findViewById(R.id.tv_plan_record);
		TextView alarm = rec.findViewById(R.id.tv_alarm_record);
		// Each label names the action a tap would take, so with plan recording on it reads
		// planStr_close. After the tap it reads planStr_open and the camera's stored record time
		// is 0.
		Wait.until("plan recording read", () -> rec.getString(R.string.planStr_close).equals(plan.getText().toString()));
		assertEquals(rec.getString(R.string.alarmStr_open), alarm.getText().toString());

		plan.performClick();
		Wait.until("plan recording off", () -> rec.getString(R.string.planStr_open).equals(plan.getText().toString()));
		assertEquals(0, new MSG_GET_SDCARD_REC_PARAM_RESP(cam.sdcardRecParam).getbRecordTime());

		// The alarm toggle is written through a separate record, alarmInfo, and is read back with
		// MSG_GET_ALARM_INFO_RESP.
		alarm.performClick();
		Wait.until("alarm recording on", () -> rec.getString(R.string.alarmStr_close).equals(alarm.getText().toString()));
		assertEquals(1, new MSG_GET_ALARM_INFO_RESP(cam.alarmInfo).getbRecordToSDWhenAlarm());
	}

	@Test
	public void playbackListsDaysThenFilesAndPlaysOne() throws Exception {
		// i % 2 + 1 alternates types 1 and 2. The nine odd i (1, 3 … 17) give type 2, the alarm
		// type the filter picks, so the 5th holds f1 to f17 as alarm files, with sizes 31 to 47.
		for (int i = 0; i < 18; i++) {// 9 alarm recordings (odd i) on the 5th: two 425 pages
			cam.addRecording(20240105, i % 2 + 1, 30 + i, 500, "/rec/f" + i + ".mp4");
		}
		// Filtering on month 202401 leaves the 5th and the 17th as day groups; the February
		// recording falls outside the month.
		cam.addRecording(20240117, 1, 5, 5, "/rec/g.mp4").addRecording(20240203, 2, 5, 5, "/rec/h.mp4");
		VideoRecordActivity rec = recordScreen();
		rec.findViewById(R.id.tv_play_record).performClick();
		ActivityController<RecordVideoPlay> c = Robolectric.buildActivity(RecordVideoPlay.class,
				shadowOf(rec).getNextStartedActivity()).setup();
		RecordVideoPlay play = c.get();
		// The play screen shows its filter popup on start. The month is typed, the alarm type
		// chosen, and then the filter confirmed.
		View filter = popup();
		((EditText) filter.findViewById(R.id.et_date)).setText("202401");
		filter.findViewById(R.id.tv_alarm).performClick();
		filter.findViewById(R.id.tv_ensure).performClick();

		ExpandableListView days = play.findViewById(R.id.elv_listview);
		Wait.until("days", () -> days.getExpandableListAdapter() != null);
		assertEquals(2, days.getExpandableListAdapter().getGroupCount());
		assertEquals("05", days.getExpandableListAdapter().getGroup(0));
		assertEquals("17", days.getExpandableListAdapter().getGroup(1));

		// Flat position 0 is the 5th's group header. Once the group is expanded its nine children
		// take flat positions 1 to 9, so position 9 is the last alarm file, f17.
		days.performItemClick(null, 0, 0);// expand the 5th
		Wait.until("files", () -> days.getExpandableListAdapter().getChildrenCount(0) == 9);
		days.performItemClick(null, 9, 0);// its last alarm recording, from the second page
		Wait.until("playing", () -> "/rec/f17.mp4".equals(cam.playing));
		// Destroying the play screen must stop playback, which sets cam.playing back to null.
		c.destroy();
		Wait.until("stopped", () -> cam.playing == null);
	}

	@Test
	public void cameraWifiListShownAndNetworkSet() throws Exception {
		// Two networks preloaded, so the list the screen requests has two entries. addWifi returns
		// the camera, so calls chain.
		cam.addWifi("home", 6, 7).addWifi("other", 1, 0);
		VideoRecordActivity rec = recordScreen();
		rec.findViewById(R.id.tv_wifi_set).performClick();
		CameraWifiSetsActivity wifi = next(rec, CameraWifiSetsActivity.class);
		TextView ssid = wifi.findViewById(R.id.tv_ssid);
		ListView list = wifi.findViewById(R.id.lv_datas);
		Wait.until("wifi list", () -> list.getAdapter().getCount() == 2);
		// No network is set on the camera yet, so the SSID label shows msg_nowifi.
		assertEquals(wifi.getString(R.string.msg_nowifi), ssid.getText().toString());

		// Tapping the "home" row opens a popup with the SSID filled in. Renaming it to
		// "elsewhere", a network the camera does not list, ends in the failure toast.
		list.performItemClick(null, 0, 0);
		View pop = popup();
		assertEquals("home", ((EditText) pop.findViewById(R.id.et_name)).getText().toString());
		((EditText) pop.findViewById(R.id.et_name)).setText("elsewhere");
		pop.findViewById(R.id.tv_ensure).performClick();
		Wait.until("failure toast", () -> "连接失败".equals(ShadowToast.getTextOfLatestToast()));

		// The second try keeps the SSID and only adds a password. Afterwards the label shows
		// "home" plus msg_connected, and the 64 bytes from offset 360 of the camera's current
		// Wi-Fi record hold the typed password.
		list.performItemClick(null, 0, 0);
		pop = popup();
		((EditText) pop.findViewById(R.id.et_pwd)).setText("secret");
		pop.findViewById(R.id.tv_ensure).performClick();
		Wait.until("connected wifi", () -> ("home" + wifi.getString(R.string.msg_connected)).equals(ssid.getText().toString()));
		assertEquals("secret", Convert.bytesToString(Arrays.copyOfRange(cam.currentWifi, 360, 424)));
	}
}
