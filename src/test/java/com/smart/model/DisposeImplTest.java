/*
 * Runs WorkService against a GatewayServer on a local socket and checks what DisposeImpl stores
 * and broadcasts for each answer. Commands enter as the screens send them, as a CMDCode broadcast
 * to DataBroadcastReceiver. The framed answer is read back, parsed, stored through MyDbUtils and
 * broadcast again under an action named for its kind. Frames that the server would not send are
 * handed as JSON straight to the service's private parseHandler, or written by hand from a
 * ServerSocket of the test's own. Every test starts with a new database, server and account, and
 * waits for the service's connection broadcast before it sends anything.
 */
package com.smart.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;

import com.lidroid.xutils.DbUtils;
import com.smart.ReplaceAppliction;
import com.smart.Wait;
import com.smart.WorkService;
import com.smart.entity.CMDCode;
import com.smart.entity.Defend;
import com.smart.entity.Device;
import com.smart.entity.Room;
import com.smart.entity.Scene;
import com.smart.entity.SimpleDevice;
import com.smart.entity.Timer;
import com.smart.entity.UseScene;
import com.smart.entity.UseTimer;
import com.smart.entity.User;
import com.standin.gateway.GatewayServer;

/**
 * The server's framed answers read back by WorkService (WorkTask -> ParseHandler) and stored and broadcast by
 * DisposeImpl; the app's commands go out as its screens send them.
 */
@RunWith(RobolectricTestRunner.class)
public class DisposeImplTest {

	/**
	 * Robolectric's application, which collects every broadcast that received() searches.
	 */
	Application app;
	/**
	 * Replaced in frameWhoseHeaderArrivesInTwoPiecesIsRead, so tearDown destroys whichever service
	 * is current.
	 */
	ServiceController<WorkService> service;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// A new database for each test in the static field that the lookups below go through.
		MyDbUtils.db = DbUtils.create(app);
		// Stopped first, so start never meets a server still running.
		GatewayServer.stop();
		GatewayServer.start();
		// The same gateway account on the server and as the app's session user, so the service
		// connects as it.
		GatewayServer.addAccount("gw1", "张三", "123456", "456789", 1);
		new ReplaceAppliction().setUser(new User(1, "gw1", "张三", "123456", "456789"));
		// startCommand(0, 1) starts the service with flags 0 and start id 1.
		service = Robolectric.buildService(WorkService.class).create().startCommand(0, 1);
		// Exactly one connection broadcast with Result true before any command is sent.
		Wait.until("the connection", () -> received("com.qiqi.activity.socketstate").size() == 1);
		assertEquals(true, received("com.qiqi.activity.socketstate").get(0).getBooleanExtra("Result", false));
	}

	@After
	public void tearDown() {
		service.destroy();
		GatewayServer.stop();
		ReplaceAppliction.user = null;
	}

	List<Intent> received(String action) {
		// The shadow's list is copied before streaming, since service threads can add to it
		// meanwhile; the result keeps send order and spans the whole test.
		return new ArrayList<>(shadowOf(app).getBroadcastIntents()).stream().filter(i -> action.equals(i.getAction()))
				.collect(Collectors.toList());
	}

	/** Sends a command as the screens do and waits for the n-th broadcast of the answer. */
	Intent ask(int keyword, int active, Object data, String answer, int n) {
		// The CMDCode fields ask receives: keyword, active and the data object.
		CMDCode cmd = new CMDCode();
		cmd.setKeyword(keyword);
		cmd.setActive(active);
		cmd.setMsgData(data);
		Intent intent = new Intent("DataBroadcastReceiver");
		// Limited to the app's own package, so only its receivers get the command.
		intent.setPackage(app.getPackageName());
		intent.putExtra("object", cmd);
		app.sendBroadcast(intent);
		// n counts every broadcast of that action since setUp, so a second ask for the same answer
		// passes 2.
		Wait.until(answer, () -> received(answer).size() == n);
		// The n-th, not the latest, so a later broadcast of the same action cannot change what is
		// returned.
		return received(answer).get(n - 1);
	}

	@Test
	public void roomWithChineseNameGoesOutAndItsAnswerIsStored() {
		// A room with a Chinese name, so the name must survive framing both ways.
		Intent got = ask(5120, 14, new Room("客厅"), "AreaListReceiver", 1);
		assertEquals("客厅", GatewayServer.rows("gw1", "room").get(0).get("room_name").getAsString());
		// The id the server gave the room; the answer, the broadcast and the stored row must all
		// carry it.
		int id = GatewayServer.rows("gw1", "room").get(0).get("room_id").getAsInt();

		assertEquals(14, got.getIntExtra("Active", 0));
		Room answered = (Room) got.getSerializableExtra(Room.class.getName());
		assertEquals(id, answered.getRoom_id());
		assertEquals("客厅", answered.getRoom_name());
		assertEquals("客厅", ((Room) MyDbUtils.findOne(Room.class, "room_id", id)).getRoom_name());
	}

	@Test
	public void sceneTimerAndZoneAnswersAreStoredAndBroadcast() {
		// A long answer: read in several 1024-byte pieces.
		SimpleDevice[] steps = new SimpleDevice[40];
		for (int i = 0; i < steps.length; i++) {
			steps[i] = new SimpleDevice(i + 1, 1, "客厅吊灯" + i, 100);
		}
		Scene scene = new Scene();
		scene.setName("回家模式");
		scene.setObj(steps);
		// Forty steps make the answer span several reads.
		Intent got = ask(2048, 14, scene, "SceneListReceiver", 1);
		Scene answered = (Scene) got.getSerializableExtra(Scene.class.getName());
		assertEquals(40, answered.getObj().length);
		// The last step, index 39, comes back with its name, so the pieces were joined in order.
		assertEquals("客厅吊灯39", answered.getObj()[39].getD_name());
		int sceneId = answered.getSecne_id();
		// A scene answer is stored as a UseScene row under the id in the answer.
		assertEquals("回家模式", ((UseScene) MyDbUtils.findOne(UseScene.class, "scene_id", sceneId)).getName());

		Timer timer = new Timer();
		timer.setName("起床");
		timer.setTime("07:30");
		timer.setState(1);
		got = ask(2304, 14, timer, "TimerListReceiver", 1);
		int timerId = ((Timer) got.getSerializableExtra(Timer.class.getName())).getTimer_id();
		// A timer answer is stored as a UseTimer row; time and state come back as sent.
		UseTimer ut = (UseTimer) MyDbUtils.findOne(UseTimer.class, "timer_id", timerId);
		assertEquals("07:30", ut.getTime());
		assertEquals(1, ut.getState());

		got = ask(5376, 14, new Defend("前门门磁", 402), "DefendListReceiver", 1);
		// The default of 0 makes a missing Result extra fail as well.
		assertEquals(1, got.getIntExtra("Result", 0));
		int alarmId = ((Defend) got.getSerializableExtra(Defend.class.getName())).getAlarm_id();
		assertEquals("前门门磁", ((Defend) MyDbUtils.findOne(Defend.class, "alarm_id", alarmId)).getName());
		// A zone the server does not know: refused, told to the screen, nothing stored.
		got = ask(5376, 16, new Defend(99, 1, "后门门磁", 402), "DefendListReceiver", 2);
		// The default of 1 means only an explicit 0 passes.
		assertEquals(0, got.getIntExtra("Result", 1));
		assertNull(MyDbUtils.findOne(Defend.class, "alarm_id", 99));

		// Active 15 on the scene answered earlier: the second scene broadcast carries 15, and the
		// UseScene row is gone.
		got = ask(2048, 15, answered, "SceneListReceiver", 2);
		assertEquals(15, got.getIntExtra("Active", 0));
		assertNull(MyDbUtils.findOne(UseScene.class, "scene_id", sceneId));
	}

	/** Hands a frame's JSON text to WorkService's parser as its socket reader does. */
	void frame(String json) throws Exception {
		// Reflection on the private field, so renaming parseHandler breaks every test that uses
		// frame().
		Field f = WorkService.class.getDeclaredField("parseHandler");
		f.setAccessible(true);
		Handler parser = (Handler) f.get(service.get());
		// The message is handled later, not during this call, so callers wait for the broadcast it
		// leads to.
		parser.obtainMessage(0, json.getBytes(StandardCharsets.UTF_8)).sendToTarget();
	}

	@Test
	public void answersWithoutTheirDataAreStillToldToTheScreens() throws Exception {
		// A login answered 1 with no user: told, the user kept.
		frame("{\"Keyword\":512,\"Active\":13,\"Result\":1}");
		// Only the broadcast is awaited here; the session user is checked after the other answers.
		Wait.until("the login answer", () -> received("LoginReceiver").size() == 1);
		// A registration answered 1 with no user: a failure.
		frame("{\"Keyword\":512,\"Active\":14,\"Result\":1}");
		Wait.until("the register answer", () -> received("RegUserReceiver").size() == 1);
		// The register answer is broadcast with Result 0 although the frame said 1.
		assertEquals(0, received("RegUserReceiver").get(0).getIntExtra("Result", 1));
		// Refused device and camera adds with no data.
		frame("{\"Keyword\":8448,\"Active\":14,\"Result\":0}");
		Wait.until("the device answer", () -> received("RegisterDeviceReceiver").size() == 1);
		assertEquals(0, received("RegisterDeviceReceiver").get(0).getIntExtra("Result", 1));
		frame("{\"Keyword\":4864,\"Active\":14,\"Result\":0}");
		Wait.until("the camera answer", () -> received("ipcameraReceiver").size() == 1);
		assertEquals(0, received("ipcameraReceiver").get(0).getIntExtra("Result", 1));
		// None of the four answers replaced or cleared the session user.
		assertEquals("gw1", ReplaceAppliction.user.getUser_id());

		// Sync frames with a type and no data: an empty room list, then the last (device) frame ends the sync.
		frame("{\"Keyword\":12800,\"Active\":25,\"Result\":1,\"MsgData1\":\"room\"}");
		frame("{\"Keyword\":12800,\"Active\":25,\"Result\":1,\"MsgData1\":\"device\"}");
		Wait.until("the end of the sync", () -> received("UpdateDevices").size() == 1);
		// A room frame with no data stored no rooms.
		assertTrue(MyDbUtils.db.findAll(Room.class).isEmpty());
	}

	@Test
	public void zoneStatePushesCarryEachZoneOnceWithItsLastState() throws Exception {
		// Zone 7 set, zone 8 set, then zone 7 cleared.
		frame("{\"Keyword\":12544,\"Active\":1,\"Result\":1,\"MsgData\":{\"alarm_id\":7,\"state\":1}}");
		frame("{\"Keyword\":12544,\"Active\":1,\"Result\":1,\"MsgData\":{\"alarm_id\":8,\"state\":1}}");
		frame("{\"Keyword\":12544,\"Active\":0,\"Result\":1,\"MsgData\":{\"alarm_id\":7,\"state\":0}}");
		String action = "com.aldatix.activity.mainactivity.receiver";
		// Every push is broadcast; the third carries the list of zones under the extra "cnm".
		Wait.until("the pushes", () -> received(action).size() == 3);
		@SuppressWarnings("unchecked")
		List<Defend> zones = (List<Defend>) received(action).get(2).getSerializableExtra("cnm");
		// Zone 7 appears once, after zone 8, with its last state 0: a later push moves a zone to
		// the end of the list instead of adding it again.
		assertEquals("[8:1, 7:0]",
				zones.stream().map(d -> d.getAlarm_id() + ":" + d.getState()).collect(Collectors.toList()).toString());
	}

	@Test
	public void frameWhoseHeaderArrivesInTwoPiecesIsRead() throws Exception {
		// The service and server from setUp are dropped, so a plain socket can hold the port and
		// choose how the bytes arrive.
		service.destroy();
		GatewayServer.stop();
		try (ServerSocket server = new ServerSocket()) {
			// Set before bind, so the port just freed by GatewayServer.stop can be bound again at
			// once.
			server.setReuseAddress(true);
			server.bind(new InetSocketAddress("127.0.0.1", GatewayServer.PORT));
			// A new service connects here; its connection broadcast is the second since setUp.
			service = Robolectric.buildService(WorkService.class).create().startCommand(0, 1);
			try (Socket s = server.accept()) {
				Wait.until("the connection", () -> received("com.qiqi.activity.socketstate").size() == 2);
				// Framed with DataUtils.getSendMsg, the app's own framing.
				byte[] f = DataUtils.getSendMsg("{\"Keyword\":8448,\"Active\":14,\"Result\":1,\"MsgData\":"
						+ "{\"device_id\":31,\"room_id\":1,\"device_name\":\"台灯\",\"device_type\":100}}");
				OutputStream out = s.getOutputStream();
				// Four bytes, a 500 ms pause, then the rest: the reader must put together a header
				// split across two reads.
				out.write(f, 0, 4);
				out.flush();
				Thread.sleep(500);
				out.write(f, 4, f.length - 4);
				out.flush();
				Wait.until("the device answer", () -> received("RegisterDeviceReceiver").size() == 1);
			}
		}
		// Device 31 was stored with its name, so the whole frame was parsed.
		assertEquals("台灯", ((Device) MyDbUtils.findOne(Device.class, "device_id", 31)).getDevice_Name());
	}
}
