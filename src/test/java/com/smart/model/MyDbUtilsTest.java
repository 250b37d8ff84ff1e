/*
 * Saves rows through MyDbUtils's static database and checks its finders, its device lists by type
 * and its raw SQL queries against them, plus MusicDbUtils's separate song store. device() saves a
 * Device with a chosen id. types() and sorted() reduce a result to its device_type values, so that
 * order or membership can be compared. The tests pin down which type numbers each main-screen list
 * takes, that device_id is unique, that a device with id 0 stays out, and that songs never reach
 * MyDbUtils's database.
 */
package com.smart.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.smart.Wait;
import com.smart.entity.BaseObj;
import com.smart.entity.Defend;
import com.smart.entity.Device;
import com.smart.entity.Music;
import com.smart.entity.Room;
import com.smart.entity.SimpleDevice;
import com.smart.entity.UseScene;
import com.smart.entity.UseTimer;
import com.smart.utils.LayoutUtile;
import com.smart.utils.SynchrodataUtil;

/** The app's stored rows, found again by MyDbUtils's where-clauses and raw SQL, and by MusicDbUtils. */
@RunWith(RobolectricTestRunner.class)
public class MyDbUtilsTest {

	Context ctx;

	@Before
	public void setUp() {
		// Robolectric's application, the Context for both databases.
		ctx = RuntimeEnvironment.getApplication();
		// The static field keeps the first test's database; each test has a new data dir.
		MyDbUtils.db = DbUtils.create(ctx);
	}

	static Device device(int room, int id, String name, int type) {
		// The constructor takes room, name and type; the id is set afterwards.
		Device d = new Device(room, name, type);
		d.setDevice_id(id);
		// Saved with saveObject, which drops a second row with the same device_id, as the second
		// device with id 21 shows.
		MyDbUtils.saveObject(d);
		return d;
	}

	static List<Integer> types(List<Device> list) {
		// Keeps the query's order, so comparing lists also compares order.
		return list.stream().map(Device::getDevice_type).collect(Collectors.toList());
	}

	@Test
	public void devicesAreFoundByRoomIdAndNameAndTheRawSqlFindsTheirTable() throws Exception {
		device(1, 12, "电视", 504);
		device(1, 11, "台灯", 100);
		device(1, 13, "中继", 604);
		device(2, 21, "窗帘", 300);
		device(2, 21, "窗帘二", 300); // device_id is unique: refused

		// Room 1's devices come back as 100, 504, 604, not in insertion order, where 504 came
		// first.
		assertEquals(Arrays.asList(100, 504, 604), types(MyDbUtils.findAllByR_id(1)));
		// Of the two rows with id 21, the first one saved is kept.
		assertEquals("窗帘", ((Device) MyDbUtils.findOne(Device.class, "device_id", 21)).getDevice_Name());
		assertEquals(12, MyDbUtils.findByName("电视").getDevice_id());
		// Room 1 holds the type-604 device and gives 1; room 2, whose only type is 300, gives 0.
		assertEquals(1, MyDbUtils.isExistRepeater(1));
		assertEquals(0, MyDbUtils.isExistRepeater(2));
		// The saved device is also found as a SimpleDevice by d_id.
		assertEquals("台灯", ((SimpleDevice) MyDbUtils.findOne(SimpleDevice.class, "d_id", 11)).getD_name());

		// Ids from all rooms in ascending order; the rejected duplicate adds no second 21.
		assertArrayEquals(new int[] { 11, 12, 13, 21 }, MyDbUtils.findDeviceIds());
		assertEquals(21, MyDbUtils.getMaxId());
		assertEquals(2, MyDbUtils.getMaxId(Room.class));
		// Four names: the rejected duplicate adds none.
		assertEquals(4, MyDbUtils.findAllDeviceName().size());

		// Each upDate…ById call changes the state of the row with that id, which must already be
		// saved.
		MyDbUtils.upDateDeviceById(12, 1);
		assertEquals(1, ((Device) MyDbUtils.findOne(Device.class, "device_id", 12)).getDevice_state());

		UseTimer t = new UseTimer();
		t.setTimer_id(5);
		t.setTime("07:00");
		MyDbUtils.saveOrUpdate(t);
		MyDbUtils.upDateTimerById(5, 1);
		assertEquals(1, ((UseTimer) MyDbUtils.findOne(UseTimer.class, "timer_id", 5)).getState());
		MyDbUtils.saveOrUpdate(new Defend(7, 0, "门磁", 402));
		MyDbUtils.upDateDefendById(7, 1);
		assertEquals(1, ((Defend) MyDbUtils.findOne(Defend.class, "alarm_id", 7)).getState());

		// The last sync frame rebuilds the simple records from the devices, repeaters left out.
		SynchrodataUtil.copy(ctx);
		// copy() is polled; an exception from findAll just means the next poll.
		Wait.until("the simple records", () -> {
			try {
				List<SimpleDevice> l = MyDbUtils.db.findAll(SimpleDevice.class);
				// Three simple records for four devices: id 13, type 604, is left out.
				return l.size() == 3 && MyDbUtils.findOne(SimpleDevice.class, "d_id", 13) == null;
			} catch (Exception e) {
				return false;
			}
		});
	}

	@Test
	public void mainScreenListsGroupDevicesByType() throws Exception {
		// Twelve devices with ids 1 to 12, six in room 1 and then six in room 2, one per type.
		int[][] rows = { { 1, 100 }, { 1, 702 }, { 1, 300 }, { 1, 504 }, { 1, 200 }, { 1, 604 }, { 2, 700 },
				{ 2, 701 }, { 2, 301 }, { 2, 505 }, { 2, 603 }, { 2, 999 } };
		for (int i = 0; i < rows.length; i++) {
			device(rows[i][0], i + 1, "设备" + i, rows[i][1]);
		}
		// The light types, 100 and 700 to 702, from both rooms.
		assertEquals(Arrays.asList(100, 700, 701, 702), sorted(MyDbUtils.findLights()));
		assertEquals(Arrays.asList(100, 702), sorted(MyDbUtils.findLightsByRoomId(1)));
		device(1, 0, "未注册窗帘", 300); // device_id 0: not yet registered, in no list
		// Two results, not three: the id-0 device of type 300 is left out.
		assertEquals(Arrays.asList(300, 301), sorted(MyDbUtils.findAllByType(300, 301)));
		// A single row: the id-0 device in room 1 of the same type is left out.
		assertEquals(Arrays.asList(300), types(MyDbUtils.findAllByR_idType(1, 300)));
		List<Integer> ele = types(MyDbUtils.findAllForEle());
		assertTrue(ele.containsAll(Arrays.asList(504, 505, 999)));
		// Light, curtain, 200 and 60x types are all kept out of the electric list.
		for (int no : new int[] { 100, 701, 702, 300, 301, 200, 603, 604 }) {
			assertTrue(no + " in " + ele, !ele.contains(no));
		}
		assertEquals(Arrays.asList(504), types(MyDbUtils.findAllByR_idForEle(1)));
		// The area list leaves out 200, 603, 604 and the id-0 device, and is ordered by type, not
		// id.
		assertEquals(Arrays.asList(100, 300, 301, 504, 505, 700, 701, 702, 999), types(MyDbUtils.findAllForArea()));
		// Room 1's area list keeps 200 but not 604; in id order it would read 100, 702, 300, 504,
		// 200.
		assertEquals(Arrays.asList(100, 200, 300, 504, 702), types(MyDbUtils.findAllByR_idForArea(1)));

		// Pickers list the scenes first, then the devices.
		UseScene us = new UseScene();
		us.setId(3);
		us.setName("回家");
		MyDbUtils.saveOrUpdate(us);
		// One scene before room 2's six devices makes seven entries.
		List<BaseObj> bos = LayoutUtile.groupList(MyDbUtils.db.findAll(UseScene.class), MyDbUtils.findAllByR_id(2));
		assertEquals(7, bos.size());
		assertEquals("回家", ((UseScene) bos.get(0)).getName());
		// Room 2's first device by id has type 700, yet 301 comes first, so findAllByR_id orders
		// by type.
		assertEquals(301, ((Device) bos.get(1)).getDevice_type());
	}

	static List<Integer> sorted(List<Device> list) {
		return types(list).stream().sorted().collect(Collectors.toList());
	}

	@Test
	public void songListIsKeptInMusicDbAndReplacedAsAWhole() throws Exception {
		ArrayList<Music> songs = new ArrayList<Music>();
		// Song ids 3 and 1 in room 1, and id 2 in room 2.
		int[][] rows = { { 3, 1 }, { 1, 1 }, { 2, 2 } };
		for (int[] r : rows) {
			Music m = new Music(r[0], "/sdcard/音乐/晴天" + r[0] + ".mp3", 2);
			m.setRoom_id(r[1]);
			songs.add(m);
		}
		MusicDbUtils.saveOrUpdate(ctx, songs);
		assertEquals(Arrays.asList(1, 3),
				MusicDbUtils.findMusic(ctx, 1).stream().map(Music::getID).collect(Collectors.toList()));
		// The file name without its folder.
		assertEquals("晴天3.mp3", MusicDbUtils.findMusicName(ctx, 3).trim());
		// An unknown id gives an empty string, not null.
		assertEquals("", MusicDbUtils.findMusicName(ctx, 9));
		// Songs live in MusicDbUtils's own store; MyDbUtils's database holds no Music rows.
		assertTrue(MyDbUtils.db.findAll(Music.class).isEmpty());

		// A second save replaces the whole list: only song 4, with no room set, is left, and room
		// 1 has no songs.
		MusicDbUtils.saveOrUpdate(ctx, new ArrayList<Music>(Arrays.asList(new Music(4, "a.mp3", 2))));
		assertEquals(4, MusicDbUtils.findFirst(ctx).getID());
		assertTrue(MusicDbUtils.findMusic(ctx, 1).isEmpty());
		assertNull(MyDbUtils.findOne(Music.class, "id", 4));
	}
}
