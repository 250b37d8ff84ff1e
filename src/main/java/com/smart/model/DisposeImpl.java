/*
 * Turns JSON replies into entity objects with Gson, keeps local SQLite tables in step through
 * MyDbUtils or the db field, and tells the app's screens what happened through broadcasts limited
 * to the app's own package. Most handlers read the "MsgData" field and parse it. Depending on the
 * Active code they save the row (14) or delete it (15). They then send an Intent carrying Active,
 * Result and the parsed object. The synchroX(JSONArray) methods replace a whole table, while
 * synchroData(JSONObject) appends rows by type. The defendList field is the only state kept
 * between calls, and only upDateState changes it.
 */
package com.smart.model;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.impl.Idispose;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.smart.ReplaceAppliction;
import com.smart.entity.Defend;
import com.smart.entity.Device;
import com.smart.entity.IPCamera;
import com.smart.entity.Music;
import com.smart.entity.Room;
import com.smart.entity.Scene;
import com.smart.entity.SimpleDevice;
import com.smart.entity.SysContacts;
import com.smart.entity.Timer;
import com.smart.entity.UseScene;
import com.smart.entity.UseTimer;
import com.smart.entity.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DisposeImpl implements Idispose {

	private Context context;
	Gson gson;
	/**
	 * Database opened by DbUtils.create(context) without a name. It is separate from the Music.db
	 * used by MusicDbUtils, and synchroData, synchroObj, saveMusicData and findOne write to it
	 * directly.
	 */
	DbUtils db;

	public DisposeImpl(Context context) {
		this.context = context;
		this.gson = new Gson();
		this.db = DbUtils.create(context);
	}

	// 登陆result == 1 success result == 0 faild
	@Override
	public void login(JSONObject json, int result) {
		// The result is broadcast before anything is parsed, so listeners hear it even if MsgData
		// turns out to be missing or unreadable.
		Intent intent = new Intent("LoginReceiver");
		intent.setPackage(context.getPackageName());
		intent.putExtra("Result", result);
		context.sendBroadcast(intent);
		JSONObject jsonUser = null;
		if (result == 1) {

			try {
				jsonUser = json.getJSONObject("MsgData");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A missing MsgData leaves jsonUser null, so no user is stored, although the broadcast
			// has already reported success.
			User u = jsonUser == null ? null : gson.fromJson(jsonUser.toString(), User.class);
			if (u != null) {
				new ReplaceAppliction().setUser(u);
			}
		}

	}

	// 注册用户和修改用户
	@Override
	public void registerUser(JSONObject json, int result, int active) {
		Intent intent = new Intent("RegUserReceiver");
		intent.setPackage(context.getPackageName());
		intent.putExtra("Active", active);
		// A reply marked 1 but lacking MsgData is broadcast as Result 0. Receivers therefore only
		// see 1 together with a User extra.
		if (result == 1) {
			JSONObject jsonUser = null;
			try {
				jsonUser = json.getJSONObject("MsgData");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			User u = jsonUser == null ? null : gson.fromJson(jsonUser.toString(), User.class);
			if (u != null) {
				intent.putExtra(User.class.getName(), u);
				intent.putExtra("Result", 1);
			} else {
				intent.putExtra("Result", 0);
			}
		} else {
			intent.putExtra("Result", 0);
		}
		context.sendBroadcast(intent);
	}

	// 查询用户
	@Override
	public void serchUser(JSONObject json) {
		JSONArray array = null;
		try {
			array = json.getJSONArray("MsgData");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A reply without a MsgData array sends no broadcast at all, while an empty array sends an
		// empty list.
		if (array != null) {
			JSONObject jsonObj = null;
			ArrayList<User> users = new ArrayList<User>();
			for (int i = 0; i < array.length(); i++) {

				try {
					jsonObj = array.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (jsonObj != null) {
					User user = gson.fromJson(jsonObj.toString(), User.class);
					users.add(user);
				}
			}
			Intent intent = new Intent("UserListReceiver");
			intent.setPackage(context.getPackageName());
			intent.putExtra("userList", users);
			context.sendBroadcast(intent);
		}
	}
	//查询系统联系人
	public void serchSysContacts(JSONObject json) {
		JSONArray array = null;
		try {
			array = json.getJSONArray("MsgData");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (array != null) {
			JSONObject jsonObj = null;
			ArrayList<SysContacts> users = new ArrayList<SysContacts>();
			for (int i = 0; i < array.length(); i++) {

				try {
					jsonObj = array.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (jsonObj != null) {
					SysContacts user = gson.fromJson(jsonObj.toString(), SysContacts.class);
					users.add(user);
				}
			}
			Intent intent = new Intent("com.aldatix.activity.ManageCommunicationActivity.list");
			intent.setPackage(context.getPackageName());
			intent.putExtra("userList", users);
			context.sendBroadcast(intent);
		}
	}

	// 设备验正
	public void remoteProofread(int result) {
		Intent intent = new Intent("com.aldatix.activity.receiver");
		intent.setPackage(context.getPackageName());
		intent.putExtra("Result", result);
		context.sendBroadcast(intent);

	}

	// 区域解析
	public void area(JSONObject json, int active) {
		JSONObject jo = null;
		try {
			jo = json.getJSONObject("MsgData");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jo != null) {
			Room room = gson.fromJson(jo.toString(), Room.class);

			// Any Active code other than 14 or 15 leaves the database alone, but the room is
			// broadcast in every case.
			if (active == 14) {
				MyDbUtils.saveOrUpdate(room);
			} else if (active == 15) {
				MyDbUtils.deleteObject(room);
			}
			Intent intent = new Intent("AreaListReceiver");
			intent.setPackage(context.getPackageName());
			intent.putExtra("Active", active);
			intent.putExtra(Room.class.getName(), room);
			context.sendBroadcast(intent);
		}
	}

	// 每次状态更新累积的安防数据
	ArrayList<Defend> defendList = new ArrayList<>();

	// 安防解析
	public void alarm(JSONObject json, int active, int result) {

		JSONObject jo = null;
		try {
			jo = json.getJSONObject("MsgData");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jo != null) {
			Defend df = gson.fromJson(jo.toString(), Defend.class);
			if (df != null) {
				// A zero Result skips the database yet still broadcasts, so listeners get both the
				// Defend and the failed Result.
				if (result != 0) {
					if (active == 14) {
						MyDbUtils.saveOrUpdate(df);
					} else if (active == 15) {
						MyDbUtils.deleteObject(df);
					}
				}
				Intent intent = new Intent("DefendListReceiver");
				intent.setPackage(context.getPackageName());
				intent.putExtra("Result", result);
				intent.putExtra("Active", active);
				intent.putExtra(Defend.class.getName(), df);
				context.sendBroadcast(intent);
			}
		}

	}

	// 场景解析
	@Override
	public void scene(JSONObject json, int active, int result) {
		JSONObject jo = null;
		try {
			jo = json.getJSONObject("MsgData");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jo != null) {
			Scene scene = gson.fromJson(jo.toString(), Scene.class);

			// Only the id and name are persisted, as a UseScene, while the full Scene goes out in
			// the broadcast. Unlike alarm, Result is not checked before writing.
			UseScene us = new UseScene();
			us.setId(scene.getSecne_id());
			us.setName(scene.getName());

			if (active == 14) {
				MyDbUtils.saveOrUpdate(us);

			} else if (active == 15) {
				MyDbUtils.deleteObject(us);
			}
			Intent intent = new Intent("SceneListReceiver");
			intent.setPackage(context.getPackageName());
			intent.putExtra("Active", active);
			intent.putExtra("Result", result);
			intent.putExtra(Scene.class.getName(), scene);
			context.sendBroadcast(intent);
		}
	}

	// 定时器解析
	@Override
	public void timer(JSONObject json, int active, int result) {
		JSONObject jo = null;
		try {
			jo = json.getJSONObject("MsgData");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jo != null) {
			Timer timer = gson.fromJson(jo.toString(), Timer.class);
			// Only time, timer_id, name and state are copied into the stored UseTimer.
			UseTimer us = new UseTimer();
			us.setTime(timer.getTime());
			us.setTimer_id(timer.getTimer_id());
			us.setName(timer.getName());
			us.setState(timer.getState());
			// Active codes 14, 0, 1 and 16 all replace the stored timer, and 15 deletes it.
			if (active == 14 || active == 0 || active == 1 || active == 16) {
				// 先删除同 timer_id 的旧记录再保存
				UseTimer mUseTimer = (UseTimer) MyDbUtils.findOne(UseTimer.class, "timer_id", us.getTimer_id());
				if (mUseTimer != null) {
					MyDbUtils.deleteObject(mUseTimer);
				}
				MyDbUtils.saveOrUpdate(us);
			} else if (active == 15) {
				MyDbUtils.deleteObject(us);
			}
			Intent intent = new Intent("TimerListReceiver");
			intent.setPackage(context.getPackageName());
			intent.putExtra("Active", active);
			intent.putExtra("Result", result);
			intent.putExtra(Timer.class.getName(), timer);
			context.sendBroadcast(intent);
		}
	}

	// 系统联系人变更
	public void syscontacts(JSONObject json, int active) {
		JSONObject jo = null;
		try {
			jo = json.getJSONObject("MsgData");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jo != null) {
			SysContacts contact = gson.fromJson(jo.toString(), SysContacts.class);
			// Nothing is stored here; the parsed contact and Active code are only broadcast.
			Intent intent = new Intent("com.aldatix.updata.contact");
			intent.setPackage(context.getPackageName());
			intent.putExtra("Active", active);
			intent.putExtra(SysContacts.class.getName(), contact);
			context.sendBroadcast(intent);
		}
	}

	// 查询日志
	public void serachLog(JSONObject json, String action) {
		// If MsgData is missing, both the empty string and 0 are sent. If only Result is missing,
		// the text already read is kept and Result stays 0. MsgData is passed on as text, so the
		// receiver parses it itself.
		String str = "";
		int result = 0;
		try {
			str = json.getString("MsgData");
			result = json.getInt("Result");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		intent.putExtra("MsgData", str);
		intent.putExtra("Result", result);
		context.sendBroadcast(intent);
	}

	// 查询情景
	public void searchSenceBroad(JSONObject json, String action) {
		// The whole reply is passed on as text to whatever action the caller chose.
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		intent.putExtra("json", json.toString());
		context.sendBroadcast(intent);
	}

	// 当前播放歌曲状态更新
	public void upDateMusicState(JSONObject json) {
		// A missing MsgData throws before the Intent is built, so no broadcast is sent.
		try {
			JSONObject jo = json.getJSONObject("MsgData");
			Music music = gson.fromJson(jo.toString(), Music.class);

			Intent intent = new Intent("UpdateMusicListReceiver");
			intent.setPackage(context.getPackageName());
			intent.putExtra(Music.class.getName(), music);
			context.sendBroadcast(intent);
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	// 播放模式改变
	public void musicModeChange(JSONObject json) {
		try {
			JSONObject jo = json.getJSONObject("MsgData");
			Music music = gson.fromJson(jo.toString(), Music.class);
			Intent intent = new Intent("MusicModeChangeReceiver");
			intent.setPackage(context.getPackageName());
			intent.putExtra(Music.class.getName(), music);
			context.sendBroadcast(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void synchroDevice(JSONArray array) {
		// A failure on any element aborts the loop before synchroData is reached, so the table
		// keeps its old rows rather than a partial list.
		LogUtils.i("同步" + array.length() + "个device....");
		try {
			List<Device> list = new ArrayList<Device>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObj = array.getJSONObject(i);

				Device device = gson.fromJson(jsonObj.toString(), Device.class);
				list.add(device);
			}
			synchroData(Device.class, list);
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	public void synchroRoom(JSONArray array) {
		LogUtils.i("同步room....");

		try {
			// Null results from Gson are skipped, and unlike synchroDevice any Exception, not just
			// JSONException, is caught.
			List<Room> rooms = new ArrayList<Room>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObj = array.getJSONObject(i);
				Room room = gson.fromJson(jsonObj.toString(), Room.class);
				if (room != null) {
					rooms.add(room);
				}
			}
			synchroData(Room.class, rooms);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	public void synchroScene(JSONArray array) {
		LogUtils.i("同步scene....");
		List<UseScene> usList = new ArrayList<UseScene>();

		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObj = array.getJSONObject(i);
				UseScene us = gson.fromJson(jsonObj.toString(), UseScene.class);
				if (us != null) {
					usList.add(us);
				}
			}
			synchroData(UseScene.class, usList);
		} catch (JSONException e) {

			e.printStackTrace();
		}

	}

	public void synchroTimer(JSONArray array) {
		LogUtils.i("同步timer....");
		List<UseTimer> usList = new ArrayList<UseTimer>();

		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObj = array.getJSONObject(i);
				UseTimer ut = gson.fromJson(jsonObj.toString(), UseTimer.class);
				if (ut != null) {
					usList.add(ut);
				}
			}
			synchroData(UseTimer.class, usList);
		} catch (JSONException e) {

			e.printStackTrace();
		}

	}

	public void synchroIpCam(JSONArray array) {
		LogUtils.i("同步ipCam....");
		try {
			List<IPCamera> cams = new ArrayList<IPCamera>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObj = array.getJSONObject(i);
				IPCamera cam = gson.fromJson(jsonObj.toString(), IPCamera.class);
				if (cam != null) {
					cams.add(cam);
				}
			}
			synchroData(IPCamera.class, cams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 逐条保存同步数据，设备另存一份简化记录
	public void synchroObj(JSONArray array, Class cla) {
		JSONObject jsonObj = null;
		// Rows are saved one by one and the table is not rebuilt first. Each Device also gets a
		// SimpleDevice row in db, built with 0 as its second argument.
		for (int i = 0; i < array.length(); i++) {
			try {
				jsonObj = array.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Object obj = gson.fromJson(jsonObj.toString(), cla);
			if (obj != null) {
				MyDbUtils.saveObject(obj);
				if (obj instanceof Device) {
					Device device = (Device) obj;
					SimpleDevice sd = new SimpleDevice(device.getDevice_id(), 0, device.getDevice_Name(),
							device.getDevice_type());
					try {
						db.save(sd);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	public void synchroDefend(JSONArray array) {
		LogUtils.i("同步Defend....");
		try {
			List<Defend> defends = new ArrayList<Defend>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObj = array.getJSONObject(i);
				Defend defend = gson.fromJson(jsonObj.toString(), Defend.class);
				if (defend != null)
					defends.add(defend);
			}
			synchroData(Defend.class, defends);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// device 解析广播
	public void disposeDevice(int result, JSONObject json) {
		LogUtils.i("-----------------disposeDevice");
		JSONObject jo = null;
		int active = 0;
		try {
			jo = json.getJSONObject("MsgData");
			// Active comes from the reply itself. If MsgData is missing, the getInt is skipped and
			// active stays 0, so nothing is written.
			active = json.getInt("Active");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Device device = jo == null ? null : gson.fromJson(jo.toString(), Device.class);

		if (active == 14 && result == 1) {
			MyDbUtils.saveObject(device);
		} else if (active == 15 && result == 1) {
			// Deletion looks up the stored row by device_id and deletes that row, not the parsed
			// object.
			Device d = (Device) MyDbUtils.findOne(Device.class, "device_id", device.getDevice_id());
			MyDbUtils.deleteObject(d);
		}
		Intent intent = new Intent("RegisterDeviceReceiver");
		intent.setPackage(context.getPackageName());
		intent.putExtra("Result", result);
		intent.putExtra("Active", active);
		intent.putExtra(Device.class.getName(), device);
		context.sendBroadcast(intent);
	}

	// 注册摄像机解析广播
	public void disposeIpCam(int result, JSONObject json, int active) {
		JSONObject jo = null;
		try {
			jo = json.getJSONObject("MsgData");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		IPCamera device = jo == null ? null : gson.fromJson(jo.toString(), IPCamera.class);

		// Both branches need result 1; every other case only broadcasts.
		if (active == 14 && result == 1) {
			MyDbUtils.saveOrUpdate(device);
		} else if (active == 15 && result == 1) {
			MyDbUtils.deleteObject(device);
		}
		Intent intent = new Intent("ipcameraReceiver");
		intent.setPackage(context.getPackageName());
		intent.putExtra("Result", result);
		intent.putExtra("Active", active);
		intent.putExtra(IPCamera.class.getName(), device);
		context.sendBroadcast(intent);

	}

	/** 相同设备更新状态 */
	public void upDateState(int keyword, JSONObject json) {
		try {
			JSONObject deveceJson = json.getJSONObject("MsgData");
			// The same MsgData is parsed twice, once as a Device and once as a Defend. Only the
			// Device's state is written, keyed by its device_id.
			Device d = gson.fromJson(deveceJson.toString(), Device.class);
			Defend df = gson.fromJson(deveceJson.toString(), Defend.class);
			MyDbUtils.upDateDeviceById(d.getDevice_id(), d.getDevice_state());

			// upDateTimerState and upDateDefendState use this same action too; receivers tell them
			// apart by the Keyword extra.
			Intent intent = new Intent("com.aldatix.activity.mainactivity.receiver");
			intent.setPackage(context.getPackageName());
			intent.putExtra("Keyword", keyword);
			intent.putExtra("jsonStr", json.toString());
			intent.putExtra(Device.class.getName(), d);
			intent.putExtra(Defend.class.getName(), df);
			// defendList keeps the last state of each zone (Defend.equals compares alarm_id). The
			// "cnm" extra carries every zone gathered so far.
			defendList.remove(df);
			defendList.add(df);
			intent.putExtra("cnm",defendList);
			Log.d("在upDateState中获取的安防！",
					"在upDateState中获取的安防！" + defendList.toString());
			context.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 相同设备更新定时器状态 */
	public void upDateTimerState(int keyword, JSONObject json) {
		try {
			JSONObject deveceJson = json.getJSONObject("MsgData");
			UseTimer ut = gson.fromJson(deveceJson.toString(), UseTimer.class);
			Intent intent = new Intent("com.aldatix.activity.mainactivity.receiver");
			intent.setPackage(context.getPackageName());
			intent.putExtra("Keyword", keyword);
			intent.putExtra("jsonStr", json.toString());
			intent.putExtra(UseTimer.class.getName(), ut);
			context.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 相同设备更新安防状态 */
	public void upDateDefendState(int keyword, JSONObject json, int result) {
		try {
			JSONObject deveceJson = json.getJSONObject("MsgData");
			Defend df = gson.fromJson(deveceJson.toString(), Defend.class);
			// The stored Defend changes only when result is 1, but the broadcast is sent either
			// way.
			if (result == 1)
				MyDbUtils.upDateDefendById(df.getAlarm_id(), df.getState());
			Intent intent = new Intent("com.aldatix.activity.mainactivity.receiver");
			intent.setPackage(context.getPackageName());
			intent.putExtra("Keyword", keyword);
			intent.putExtra("jsonStr", json.toString());
			intent.putExtra(Defend.class.getName(), df);
			context.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 重建表并保存全部数据
	private void synchroData(Class<?> cls, List list) {
		try {

			// Dropping and recreating the table empties it, so the saved list becomes its whole
			// content. If a later step throws, the table is left empty or absent.
			db.dropTable(cls);
			db.createTableIfNotExist(cls);
			db.saveAll(list);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	// 保存和传递歌曲数据
	public void saveMusic(JSONObject json) {
		try {
			// Songs arrive over several replies. An infor of 0 clears the shared list and then
			// appends the batch, any value other than 2 appends the batch tagged with room_id, and
			// 2 writes the gathered list to Music.db and notifies listeners. For example, the
			// sequence 0, 1, 1, 2 stores three batches.
			JSONObject jo = json.getJSONObject("MsgData1");
			int info = jo.getInt("infor");
			int room_id = jo.getInt("room_id");
			LogUtils.e("当前infor码为:" + info);
			if (info == 0) {
				ReplaceAppliction.musicList.clear();
			}
			if (info == 2) {
				MusicDbUtils.saveOrUpdate(context,ReplaceAppliction.musicList);
				Intent intent = new Intent("MusicBroadcastReceiver");
				intent.setPackage(context.getPackageName());
				context.sendBroadcast(intent);
			} else {
				JSONArray array = json.getJSONArray("MsgData");
				// This local Gson hides the field of the same name.
				Gson gson = new Gson();
				Music mc;
				for (int i = 0; i < array.length(); i++) {
					mc = gson.fromJson(array.getJSONObject(i).toString(), Music.class);
					mc.setRoom_id(room_id);
					ReplaceAppliction.musicList.add(mc);
				}
			}

		} catch (JSONException e) {

			e.printStackTrace();
			LogUtils.e("--------------------------json.getJSONArray");
		}

	}
	public void saveMusicData(JSONObject json) {
		JSONArray array = null;
		try {
			array = json.getJSONArray("MsgData");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A missing or empty array returns before the broadcast is sent.
		if (array ==null || array.length() == 0) {
			return;
		}
		Gson gson = new Gson();
		JSONObject jsonObj = null;
		for (int i = 0; i < array.length(); i++) {

			try {
				jsonObj = array.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Music mc = gson.fromJson(jsonObj.toString(), Music.class);
			if (mc != null) {
				// Any stored row with the same id is deleted before saving, so each id ends up
				// holding the newest entry.
				Music mm = (Music) findOne(Music.class, "id", mc.getID());
				if (mm != null) {
					try {
						db.delete(mm);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
				MyDbUtils.saveObject(mc);
			}
			
		}
		try {
			// The shared musicList is replaced with every Music row in db, not just this batch,
			// and unlike saveMusic this does not touch Music.db.
			List<Music> musics =db.findAll(Music.class);
			ReplaceAppliction.musicList  = (ArrayList<Music>) musics;
		} catch (DbException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent("MusicBroadcastReceiver");
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	/**
	 * Returns the first row whose column key equals value. It returns null when nothing matches or
	 * the query fails.
	 */
	public Object findOne(Class cla, String key, Object value) {
		Object obj = null;
		try {
			obj = db.findFirst(Selector.from(cla).where(key, "=", value));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	/**
	 * Dispatches on the type string in "MsgData1". An unknown type, or a missing "MsgData1" (type
	 * stays ""), does nothing; a missing "MsgData" stores nothing. Unlike the synchroX(JSONArray)
	 * methods, rows are appended through synchroObj and the table is not rebuilt.
	 */
	public void synchroData(JSONObject json){
		String type ="";
		JSONArray array = new JSONArray();
		try {
			type = json.getString("MsgData1");
			array = json.getJSONArray("MsgData");
		} catch (JSONException e1) {
			LogUtils.e(e1.getMessage());
		}
		if (type.equals("ipcamer")) {
			LogUtils.i("同步ipcamer....");
			synchroObj(array, IPCamera.class);
		} else if (type.equals("device")) {
			LogUtils.i("同步device....");
			synchroObj(array, Device.class);
		}else if (type.equals("room")) {
			LogUtils.i("同步room....");
			synchroObj(array, Room.class);
		}else if (type.equals("scene")) {
			LogUtils.i("同步scene....");
			synchroObj(array, UseScene.class);
		}else if (type.equals("timer")) {
			LogUtils.i("同步timer....");
			synchroObj(array, UseTimer.class);
		}else if (type.equals("alarm")) {
			LogUtils.i("同步alarm....");
			synchroObj(array, Defend.class);
		}
	
	}

}
