/*
 * Wraps one xUtils DbUtils instance, created from the application context, with static helpers
 * that save, delete and query Device, Room, IPCamera, UseTimer, Defend and related entities. Every
 * public method is static synchronized on the class, so calls from different threads run one at a
 * time over the shared db field. Most queries are built with Selector; a few use raw SQL against
 * table names derived from entity class names. Database exceptions are caught and printed rather
 * than thrown, so callers see null, an empty collection, zero or a partly completed write instead
 * of an error.
 */
package com.smart.model;

import android.database.Cursor;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.smart.MyAppliction;
import com.smart.entity.Defend;
import com.smart.entity.Device;
import com.smart.entity.IPCamera;
import com.smart.entity.Music;
import com.smart.entity.Room;
import com.smart.entity.SimpleDevice;
import com.smart.entity.UseScene;
import com.smart.entity.UseTimer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyDbUtils {
	/**
	 * Table name for raw SQL: the canonical class name with dots turned into underscores, e.g.
	 * com.smart.entity.Device becomes com_smart_entity_Device.
	 */
	static String deviceTable = Device.class.getCanonicalName().replace(".", "_")
			.trim();
	static String timerTable = UseTimer.class.getCanonicalName().replace(".", "_")
			.trim();
	static String defendTable = Defend.class.getCanonicalName().replace(".", "_")
			.trim();

	/**
	 * Shared handle used by every method except findRooms, which queries the DbUtils passed to it.
	 */
	public static DbUtils db = DbUtils.create(MyAppliction.getApp());

	public synchronized static void saveObject(Object t) {
		try {
			db.save(t);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// 设备同时保存一份简化记录
		if (t instanceof Device) {
			Device d = (Device) t;
			// The copy is saved even when the Device save above failed, because that exception is
			// only printed.
			SimpleDevice sd = new SimpleDevice(d.getDevice_id(),0,
					d.getDevice_Name(),d.getDevice_type());
			try {
				db.save(sd);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	public synchronized static void deleteObject(Object t) {
		try {
			db.delete(t);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public synchronized static void saveOrUpdate(Object t) {
		try {
			db.saveOrUpdate(t);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tables are cleared in this order; if one deleteAll throws, the tables after it are left
	 * untouched.
	 */
	public synchronized static void deleteDb() {
		try {
			db.deleteAll(IPCamera.class);
			db.deleteAll(Device.class);
			db.deleteAll(Room.class);
			db.deleteAll(UseScene.class);
			db.deleteAll(UseTimer.class);
			db.deleteAll(Defend.class);
			db.deleteAll(Music.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 查询单条数据
	 * 
	 * @param cla 数据类型
	 * @param key 字段名
	 * @param obj 查找的value
	 * @return 找到的第一条数据，没有则为null
	 */
	public synchronized static Object findOne(Class cla, String key, Object obj) {
		Object o = null;
		try {
			// An exception also yields null, so a caller cannot tell a missing row from a failed
			// query.
			o = db.findFirst(Selector.from(cla).where(key, "=",obj));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return o;
	}

	/**
	 * 判断当前房间下是否存在中继
	 */
	public synchronized static int isExistRepeater(int room_id) {
		Device d = null;
		try {
			// Returns 1 when at least one device of type 604 has this room_id, and 0 when none
			// does or the query fails.
			d = (Device) db.findFirst(Selector.from(Device.class)
					.where("room_id", "=", room_id)
					.and("device_type", "=", 604));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return d != null ? 1 : 0;
	}

	/**
	 * Ids come back ascending; a failed query gives an empty array, but a query that finds no rows
	 * gives null.
	 */
	public synchronized static int[] findDeviceIds() {
		String sql = "select device_id from "+deviceTable+" order by device_id;";
		Cursor cursor = null;
		try {
			cursor = db.execQuery(sql);
		} catch (DbException e) {
			e.printStackTrace();
			return new int[0];
		}

		List<Integer> list = new ArrayList<Integer>();
		if (null != cursor) {
			while (cursor.moveToNext()) {
				list.add(cursor.getInt(0));
			}
			cursor.close();
		}

		if (list != null && list.size() > 0) {
			int[] idArr = new int[list.size()];
			for (int i = 0; i < list.size(); i++) {
				idArr[i] = list.get(i);
			}
			return idArr;
		} else {
			return null;
		}
	}

	/**
	 * 通过房间id，查找该房间下所有的设备
	 */
	public synchronized static List<Device> findAllByR_id(int room_id) {
		List<Device> list = null;
		try {
			// Only rows with device_id above 0 are returned, sorted by device_type; both failure
			// and no result give an empty list, never null.
			list = db.findAll(Selector.from(Device.class)
					.where("room_id", "=", room_id)
					.and("device_id", ">", 0).orderBy("device_type"));
		} catch (DbException e) {
			e.printStackTrace();
			list = new ArrayList<Device>();
		}
		if (null == list) {
			list = new ArrayList<Device>();
		}
		return list;
	}
	
	/**
	 * 通过房间id，查找该房间下所有的设备（排除部分类型）
	 */
	public synchronized static List<Device> findAllByR_idForArea(int room_id) {
		List<Device> list = null;
		try {
			// Same room filter as findAllByR_id but drops types 603 and 604; returns null if the
			// query throws.
			list = db.findAll(Selector.from(Device.class)
					.where("room_id", "=", room_id)
					.and("device_type", "!=", 603)
					.and("device_type", "!=", 604)
					.and("device_id", ">", 0).orderBy("device_type"));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 查找所有的设备（排除部分类型）
	 */
	public synchronized static List<Device> findAllForArea() {
		List<Device> list = null;
		try {
			// Across all rooms, drops types 603, 604 and 200; null when the query throws.
			list = db.findAll(Selector.from(Device.class)
					.where("device_type", "!=", 603)
					.and("device_type", "!=", 604)
					.and("device_type", "!=", 200)
					.and("device_id", ">", 0).orderBy("device_type"));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 通过房间id，查找该房间下所有的设备（排除部分类型）
	 */
	public synchronized static List<Device> findAllByR_idForEle(int room_id) {
		List<Device> list = null;
		try {
			// Excludes eight device types (100, 300, 200, 702, 701, 301, 603, 604) within the
			// room; null when the query throws.
			list = db
					.findAll(Selector
							.from(Device.class)
							.where("room_id", "=", room_id)
							.and("device_type", "!=", 100)
							.and("device_type", "!=", 300)
							.and("device_type", "!=", 200)
							.and("device_type", "!=", 702)
							.and("device_type", "!=", 701)
							.and("device_type", "!=", 301)
							.and("device_type", "!=", 603)
							.and("device_type", "!=", 604)
							.and("device_id", ">", 0).orderBy("device_type"));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 查找所有的设备（排除部分类型）
	 */
	public synchronized static List<Device> findAllForEle() {
		List<Device> list = null;
		try {
			// Same eight exclusions as findAllByR_idForEle, without the room filter.
			list = db
					.findAll(Selector
							.from(Device.class)
							.where("device_type", "!=", 100)
							.and("device_type", "!=", 300)
							.and("device_type", "!=", 200)
							.and("device_type", "!=", 702)
							.and("device_type", "!=", 701)
							.and("device_type", "!=", 301)
							.and("device_type", "!=", 603)
							.and("device_type", "!=", 604)
							.and("device_id", ">", 0).orderBy("device_type"));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 查找该房间下指定类型的所有设备
	 */
	public synchronized static List<Device> findAllByR_idType(int room_id,
			int device_type) {
		List<Device> list = null;
		try {
			// Room and type must both match and device_id must be positive; null when the query
			// throws.
			list = db.findAll(Selector.from(Device.class)
					.where("room_id", "=", room_id)
					.and("device_type", "=", device_type)
					.and("device_id", ">", 0));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 查找所有
	 */
	public synchronized static List<Device> findAllByType(int device_type) {
		List<Device> list = null;
		try {
			list = db.findAll(Selector.from(Device.class)
					.where("device_type", "=", device_type)
					.and("device_id", ">", 0));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 查找所有类型的
	 */
	public synchronized static List<Device> findAllByType(int device_type,int device_type1) {
		List<Device> list = null;
		try {
			// The two types go to an in condition, so a device matching either one is returned;
			// passing the same type twice behaves like the single-type overload.
			list = db.findAll(Selector.from(Device.class)
					.where("device_type", "in", new int[] { device_type, device_type1 })
					.and("device_id", ">", 0));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 查找一组设备名称中是否存在指定名字
	 */
	public synchronized static boolean isExist(String name) {
		// True when any device has exactly this name; a failed lookup counts as absent.
		return findByName(name) != null;
	}

	/**
	 * 按名字查找设备
	 */
	public synchronized static Device findByName(String name) {
		Device d = null;
		try {
			// When several devices share the name, only the first row found is returned.
			d = (Device) db.findFirst(Selector.from(Device.class).where(
					"device_name", "=", name));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return d;
	}

	public synchronized static Device saveDevice(Device d) {
		Device device = null;
		try {
			// The row is reloaded by name, so with duplicate names the first matching row comes
			// back rather than necessarily d itself; a failed save returns null.
			db.save(d);
			device = findByName(d.device_name);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return device;
	}

	/**
	 * Null results from this DbUtils become an empty list.
	 */
	public synchronized static List<Room> findRooms(DbUtils db) {
		List<Room> rooms = null;
		try {
			rooms = db.findAll(Room.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return rooms != null ? rooms : new ArrayList<Room>();
	}

	/**
	 * The first row of a descending sort is the largest device_id, e.g. ids 3, 9, 5 give 9; an
	 * empty table or a failed query gives 0.
	 */
	public synchronized static int getMaxId() {
		int seq_id = 0;
		String sql = "select device_id from "+deviceTable+" order by device_id desc ;";
		try {
			Cursor c = db.execQuery(sql);
			if (c != null) {
				if (c.moveToFirst()) {
					seq_id = c.getInt(0);
				}
				c.close();
			}
		} catch (DbException e) {
			e.printStackTrace();
			LogUtils.e("查询顺序表异常!");
		}
		return seq_id;
	}

	public synchronized static int getMaxId(Class<Room> room) {
		int seq_id = 0;
		// Largest room_id stored on device rows; 0 when there are none or the query fails.
		String sql = "select room_id from "+deviceTable+" order by room_id desc ;";
		try {
			Cursor c = db.execQuery(sql);
			if (c != null) {
				if (c.moveToFirst()) {
					seq_id = c.getInt(0);
				}
				c.close();
			}
		} catch (DbException e) {
			e.printStackTrace();
			LogUtils.e("查询顺序表异常!");
		}
		return seq_id;
	}

	/**
	 * 根据did获取摄像头
	 * 
	 * @param did
	 * @return 对应的摄像头，没有则为null
	 */
	public synchronized static IPCamera findCamByDid(String did) {
		IPCamera cam = null;
		// did must be non-null since equals is called on it; the fixed literal text is never
		// looked up and returns null.
		if (!did.equals("请关联一个摄像头"))
			try {
				cam = (IPCamera) db.findFirst(Selector.from(IPCamera.class)
						.where("did", "=", did));
			} catch (DbException e) {
				e.printStackTrace();
			}
		return cam;
	}

	/**
	 * 根据别名获取did
	 * 
	 * @param alias
	 * @return 对应的did，找不到则返回别名本身
	 */
	public synchronized static String findDidByName(String alias) {
		IPCamera cam = null;
		if (!alias.equals("请关联一个摄像头"))
			try {
				cam = (IPCamera) db.findFirst(Selector.from(IPCamera.class)
						.where("alias", "=", alias));
			} catch (DbException e) {
				e.printStackTrace();
			}
		// A failed query also falls back to the alias; alias must be non-null because equals is
		// called on it.
		return cam != null ? cam.getDid() : alias;
	}

	/**
	 * 获取第一个摄像头
	 */
	public synchronized static IPCamera findFirstCam() {
		IPCamera cam = null;
		try {
			// Whichever IPCamera row the database returns first, or null when the table is empty
			// or the query fails.
			cam = db.findFirst(IPCamera.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return cam;
	}

	/**
	 * 获取所有的设备名
	 */
	public synchronized static List<String> findAllDeviceName() {
		List<String> list = null;
		String sql = "select device_name from "+deviceTable+" ;";
		Cursor c = null;
		try {
			// On a query exception c stays null and the method returns null instead of an empty
			// list.
			c = db.execQuery(sql);
		} catch (DbException e) {
			e.printStackTrace();
		}

		if (c != null) {
			list = new ArrayList<String>();
			while (c.moveToNext()) {
				// The column is looked up by name; device_name is the only selected column.
				String name = c.getString(c.getColumnIndex("device_name"));
				list.add(name);
			}
			c.close();
		}
		return list;

	}

	/**
	 * Keys are device names, so when two devices share a name the later one in the list replaces
	 * the earlier; null is returned if the query fails.
	 */
	public synchronized static HashMap<String, Device> findAllToMap() {
		List<Device> list = null;
		try {
			list = db.findAll(Device.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		HashMap<String, Device> map = null;
		if (null != list) {
			map = new HashMap<String, Device>();
			for (int i = 0; i < list.size(); i++) {
				map.put(list.get(i).getDevice_Name(), list.get(i));
			}
		}
		return map;
	}

	public synchronized static List<Device> findLights() {
		List<Device> list = null;
		try {
			// Matches types 100, 700, 701 or 702 in every room through an or chain.
			list = db.findAll(Selector.from(Device.class)
					.where("device_type", "=", 100)
					.or("device_type", "=", 700)
					.or("device_type", "=", 701)
					.or("device_type", "=", 702));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public synchronized static List<Device> findLightsByRoomId(int room_id) {
		List<Device> list = null;
		try {
			// Same four types as findLights, limited to one room.
			list = db.findAll(Selector.from(Device.class)
					.where("device_type","in",new Integer[]{100,700,701,702})
					.and("room_id", "=", room_id));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 更新设备状态
	 * 
	 * @param id
	 */
	public synchronized static void upDateDeviceById(int id, int state) {
		// Values are concatenated, e.g. id 5 and state 1 give update com_smart_entity_Device set
		// device_state = 1 where device_id = 5; nothing changes when no row has that id.
		String sql = "update "+deviceTable+" set device_state = "+state+" where device_id = "
				+ id + " ;";
		try {
			db.execNonQuery(sql);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新定时状态
	 * 
	 * @param id
	 */
	public synchronized static void upDateTimerById(int id, int state) {
		// Same pattern on the UseTimer table, keyed by timer_id.
		String sql = "update "+timerTable+" set state = "+state+" where timer_id = "
				+ id + " ;";
		try {
			db.execNonQuery(sql);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新安防状态
	 * 
	 * @param id
	 */
	public synchronized static void upDateDefendById(int id, int state) {
		// Same pattern on the Defend table, keyed by alarm_id.
		String sql = "update "+defendTable+" set state = "+state+" where alarm_id = "
				+ id + " ;";
		try {
			db.execNonQuery(sql);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
