/*
 * Opens every activity in the app's manifest once, after a login through LoginFlow has filled the
 * local database with the synced rooms, devices and zones. Each row of screens gives a class and
 * the extras its caller sends. For each row the test builds the intent, runs the activity until it
 * is resumed and destroys it, collecting failures instead of stopping at the first one. A final
 * comparison with the manifest's activity list makes sure that no declared screen is left out and
 * none is listed twice.
 */
package com.smart;

import static org.junit.Assert.assertEquals;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.lidroid.xutils.db.sqlite.Selector;
import com.smart.activity.*;
import com.smart.activity.remote.*;
import com.smart.entity.Defend;
import com.smart.entity.Device;
import com.smart.entity.Room;
import com.smart.entity.SenceBoard;
import com.smart.entity.Small_Remote_Key;
import com.smart.entity.User;
import com.smart.model.MyDbUtils;

/** Every activity of the manifest opens (reaches RESUMED) with the extras its caller gives it. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@After
	public void tearDown() {
		LoginFlow.stop();
	}

	@Test
	public void everyScreenOpens() throws Exception {
		// The login fills the static user and the local tables that the extras below read.
		MainActivity main = LoginFlow.mainScreen();
		// The first stored room; rows that need a room pass this one.
		Room room = MyDbUtils.db.findFirst(Room.class);
		// the board editors are opened for a board by its key count (SenceBoardActivity.modifyScene)
		SenceBoard[] boards = new SenceBoard[5];
		// boards[i] gets keys[i] keys, so the five editors receive boards with 14, 2, 4, 3 and 7
		// keys; only boards[0] has the type device.
		int[] keys = { 14, 2, 4, 3, 7 };
		for (int i = 0; i < boards.length; i++) {
			boards[i] = new SenceBoard();
			boards[i].setType(i == 0 ? "device" : "scene");
			boards[i].setFun(new Small_Remote_Key[keys[i]]);
			// Every slot is given a key object, so no editor receives an array with null entries.
			for (int k = 0; k < keys[i]; k++)
				boards[i].getFun()[k] = new Small_Remote_Key(0, 0, "-1");
		}
		// Each row is a class followed by extra name and value pairs; device(type) picks the
		// synced device with that type code.
		Object[][] screens = { { WelcomeActivity.class }, { LoginActivity.class },
				{ LoginSyncActivity.class, User.class.getName(), ReplaceAppliction.user, "mac", LoginFlow.GW, "networkMode", 2 },
				{ Login4MessageVerificationActivity.class, "type", 1 }, { MainActivity.class },
				{ SettingActivity.class }, { AboutUsActivity.class }, { DownloadTvAide.class }, { FyzActivity.class },
				{ MusicActivity.class }, { MusicActivityTwo.class }, { MusicSearchActivity.class },
				{ VideoRecordActivity.class }, { RecordVideoPlay.class }, { CameraWifiSetsActivity.class },
				{ CurtainActivity.class, "device", device(300), "Keyword", 1280 },
				{ JuanLianActivity.class, "device", device(301), "Keyword", 1280 },
				{ DvdActivity.class, "device", device(501), "Keyword", 1536 },
				{ VoiceBoxActivity.class, "device", device(502), "Keyword", 1536 },
				{ ProjectionActivity.class, "device", device(503), "Keyword", 1536 },
				{ TvActivity.class, "device", device(504), "Keyword", 1536 },
				{ AirConditionActivity.class, "device", device(505), "Keyword", 1536 },
				{ ObtainWarmActivity.class, "device", device(701), "Keyword", 1024 },
				{ ObtainColorActivity.class, "device", device(702), "Keyword", 1024 },
				{ ManageUserActivity.class }, { AddUserActivity.class }, { ManageAreaActivity.class },
				{ AddRoomActivity.class }, { ManageDeviceActivity.class, Room.class.getName(), room },
				{ AddDeviceActivity.class, Room.class.getName(), room }, { ManageIpCamActivity.class },
				{ AddIpCamActivity.class, "Active", 14 }, { LinWifiActivity.class }, { SenceBoardActivity.class },
				{ Remote_SenceActivity.class, "SenceBoard", boards[0] }, { TwoActivity.class, "SenceBoard", boards[1] },
				{ FourActivity.class, "SenceBoard", boards[2] }, { SwActivity.class, "SenceBoard", boards[3] },
				{ AddSenceBoard.class, "SenceBoard", boards[4] }, { ManageSceneActivity.class },
				{ EditSceneActivity_1.class }, { ManageTimerActivity.class }, { EditTimerActivity.class },
				{ ManageDefendActivity.class }, { AddDefendActivity.class },
				{ EditDefendActivity_1.class, Defend.class.getName(), MyDbUtils.db.findFirst(Defend.class) },
				{ LogActivity.class }, { DefandLogActivity.class }, { ManageCommunicationActivity.class },
				{ EditCommunication.class }, { PushMessageActivity.class, "title", "Alarm", "content", "Front door" },
				{ com.aldatix.library.activity.OneKey2Connected.class }, { com.zxing.activity.CaptureActivity.class } };

		List<String> declared = new ArrayList<>(), opened = new ArrayList<>(), failed = new ArrayList<>();
		// The names of every activity that the manifest declares for the app's package.
		for (ActivityInfo a : main.getPackageManager().getPackageInfo(main.getPackageName(),
				PackageManager.GET_ACTIVITIES).activities)
			declared.add(a.name);
		for (Object[] s : screens) {
			Intent intent = new Intent(main, (Class<?>) s[0]);
			// Pairs are read two at a time from index 1, so a row with an unpaired name throws
			// ArrayIndexOutOfBoundsException.
			for (int i = 1; i < s.length; i += 2) {
				// Integer values go in as int extras and everything else as Serializable; a null
				// value, such as an empty findFirst result, passes the cast.
				if (s[i + 1] instanceof Integer)
					intent.putExtra((String) s[i], (int) (Integer) s[i + 1]);
				else
					intent.putExtra((String) s[i], (Serializable) s[i + 1]);
			}
			// Recorded before the launch, so a screen that throws still counts as listed.
			opened.add(intent.getComponent().getClassName());
			try {
				@SuppressWarnings("unchecked")
				ActivityController<Activity> c = Robolectric.buildActivity((Class<Activity>) s[0], intent).setup();
				boolean resumed = c.get().isResumed();
				// Torn down at once, so no screen stays resumed while the next one opens.
				c.pause().stop().destroy();
				if (!resumed)
					failed.add(((Class<?>) s[0]).getSimpleName() + ": not resumed");
			} catch (RuntimeException e) {
				// Only RuntimeExceptions are collected; the trace is printed because the failure
				// list keeps only the message.
				e.printStackTrace();
				failed.add(((Class<?>) s[0]).getSimpleName() + ": " + e);
			}
		}
		// Comparing with an empty list reports every failure in one message.
		assertEquals(List.of(), failed);
		declared.sort(null);
		opened.sort(null);
		// Equal sorted lists mean that each declared activity was opened exactly once and that
		// nothing undeclared was opened.
		assertEquals(declared, opened);
	}

	static Device device(int type) throws Exception {
		// null when no synced device has that type.
		return MyDbUtils.db.findFirst(Selector.from(Device.class).where("device_type", "=", type));
	}
}
