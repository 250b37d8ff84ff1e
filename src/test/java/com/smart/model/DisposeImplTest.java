package com.smart.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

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

import com.lidroid.xutils.DbUtils;
import com.smart.ReplaceAppliction;
import com.smart.Wait;
import com.smart.WorkService;
import com.smart.entity.CMDCode;
import com.smart.entity.Defend;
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

	Application app;
	ServiceController<WorkService> service;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		MyDbUtils.db = DbUtils.create(app);
		GatewayServer.stop();
		GatewayServer.start();
		GatewayServer.addAccount("gw1", "张三", "123456", "456789", 1);
		new ReplaceAppliction().setUser(new User(1, "gw1", "张三", "123456", "456789"));
		service = Robolectric.buildService(WorkService.class).create().startCommand(0, 1);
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
		return new ArrayList<>(shadowOf(app).getBroadcastIntents()).stream().filter(i -> action.equals(i.getAction()))
				.collect(Collectors.toList());
	}

	/** Sends a command as the screens do and waits for the n-th broadcast of the answer. */
	Intent ask(int keyword, int active, Object data, String answer, int n) {
		CMDCode cmd = new CMDCode();
		cmd.setKeyword(keyword);
		cmd.setActive(active);
		cmd.setMsgData(data);
		Intent intent = new Intent("DataBroadcastReceiver");
		intent.setPackage(app.getPackageName());
		intent.putExtra("object", cmd);
		app.sendBroadcast(intent);
		Wait.until(answer, () -> received(answer).size() == n);
		return received(answer).get(n - 1);
	}

	@Test
	public void roomWithChineseNameGoesOutAndItsAnswerIsStored() {
		Intent got = ask(5120, 14, new Room("客厅"), "AreaListReceiver", 1);
		assertEquals("客厅", GatewayServer.rows("gw1", "room").get(0).get("room_name").getAsString());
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
		Intent got = ask(2048, 14, scene, "SceneListReceiver", 1);
		Scene answered = (Scene) got.getSerializableExtra(Scene.class.getName());
		assertEquals(40, answered.getObj().length);
		assertEquals("客厅吊灯39", answered.getObj()[39].getD_name());
		int sceneId = answered.getSecne_id();
		assertEquals("回家模式", ((UseScene) MyDbUtils.findOne(UseScene.class, "scene_id", sceneId)).getName());

		Timer timer = new Timer();
		timer.setName("起床");
		timer.setTime("07:30");
		timer.setState(1);
		got = ask(2304, 14, timer, "TimerListReceiver", 1);
		int timerId = ((Timer) got.getSerializableExtra(Timer.class.getName())).getTimer_id();
		UseTimer ut = (UseTimer) MyDbUtils.findOne(UseTimer.class, "timer_id", timerId);
		assertEquals("07:30", ut.getTime());
		assertEquals(1, ut.getState());

		got = ask(5376, 14, new Defend("前门门磁", 402), "DefendListReceiver", 1);
		assertEquals(1, got.getIntExtra("Result", 0));
		int alarmId = ((Defend) got.getSerializableExtra(Defend.class.getName())).getAlarm_id();
		assertEquals("前门门磁", ((Defend) MyDbUtils.findOne(Defend.class, "alarm_id", alarmId)).getName());
		// A zone the server does not know: refused, told to the screen, nothing stored.
		got = ask(5376, 16, new Defend(99, 1, "后门门磁", 402), "DefendListReceiver", 2);
		assertEquals(0, got.getIntExtra("Result", 1));
		assertNull(MyDbUtils.findOne(Defend.class, "alarm_id", 99));

		got = ask(2048, 15, answered, "SceneListReceiver", 2);
		assertEquals(15, got.getIntExtra("Active", 0));
		assertNull(MyDbUtils.findOne(UseScene.class, "scene_id", sceneId));
	}
}
