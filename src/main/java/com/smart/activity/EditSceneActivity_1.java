/*
 * Edits an existing scene or builds a new one, then returns it to the calling screen. The scene
 * from the intent is split by name: entries whose name matches a device from findAllDevice go to
 * selectList and the map/tempMap pair, the rest become Defend entries in selectDefend and
 * mapD/tempMapD, and its music goes to musics; meAdapter shows these as three groups in the
 * expandable list. The popup, the pickers, the remote screens and the adapter's msg callbacks
 * change only the edit side (tempMap, tempMapD, the lists and musics), while map and mapD keep the
 * scene as loaded. On save, getFinalMap compares both sides, tags entries with operation 14, 15 or
 * 16, folds the security entries into the device map and sends the scene back with RESULT_OK. The
 * device and security pickers work only after setData's background load has posted messages 1 and
 * 3.
 */
package com.smart.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welladex.neuterVersion.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.smart.activity.remote.AirConditionActivity;
import com.smart.activity.remote.DvdActivity;
import com.smart.activity.remote.ObtainColorActivity;
import com.smart.activity.remote.ObtainWarmActivity;
import com.smart.activity.remote.ProjectionActivity;
import com.smart.activity.remote.TvActivity;
import com.smart.activity.remote.VoiceBoxActivity;
import com.smart.adapter.MyExpandableAdapter;
import com.smart.adapter.SelectDefendAdapter;
import com.smart.adapter.SelectDeviceAdapter;
import com.smart.adapter.SelectMusicAdapter;
import com.smart.entity.Defend;
import com.smart.entity.Device;
import com.smart.entity.Music;
import com.smart.entity.Scene;
import com.smart.entity.SimpleDevice;
import com.smart.entity.SimpleMusic;
import com.smart.interfaces.SendMsg;
import com.smart.view.ClearEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/***
 * 编辑或添加场景
 * 
 * */
@SuppressLint({ "HandlerLeak", "UseSparseArrays", "InflateParams" }) public class EditSceneActivity_1 extends BaseActivity implements SendMsg {

	@ViewInject(R.id.btn_save) Button btnSave;// 保存
	@ViewInject(R.id.top_center) private TextView topInfo; // 标题
	@ViewInject(R.id.top_left) private TextView tvBack;// 返回
	@ViewInject(R.id.top_right) TextView addDevice;// 添加设备
	@ViewInject(R.id.et_name) ClearEditText etName;// 场景名
	@ViewInject(R.id.elv_select) ExpandableListView lv;
	MyExpandableAdapter meAdapter;
	SelectDeviceAdapter selectAdapter; // 选择设备
	SelectDefendAdapter defendAdapter; // 选择安防
	DbUtils db;
	Context context;
	List<SimpleMusic> musics;
	// selectList holds the devices shown in the scene; allList holds every usable device from
	// findAllDevice and feeds the device picker.
	List<SimpleDevice> selectList, allList;
	List<Defend> selectDefend, allDefends;
	private PopupWindow pop;
	Scene scene;
	private LinearLayout musicLayout, deviceLayout, defendLayout;
	// map keeps each scene device as loaded, tempMap the edited set, both keyed by device id;
	// finalMap is rebuilt from their difference on each save.
	HashMap<Integer, SimpleDevice> map, tempMap, finalMap;
	// Security maps are keyed by alarm id times 100, so alarm id 7 is stored under 700; getScene,
	// msg and getFinalMap all use this key.
	HashMap<Integer, Defend> mapD, tempMapD, finalMapD;// 安防

	public EditSceneActivity_1() {}

	// Runs on the main thread, so the worker in setData and the picker callbacks post here before
	// touching adapters. Message 0 refreshes the list, 1 and 3 build or refill the device and
	// security pickers, and 2 hands musics to the list adapter.
	Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			switch (msg.what) {	
			case 0:
				meAdapter.notifyDataSetChanged();
				break;
			case 1: // 所有设备
				if (selectAdapter == null) {
					selectAdapter = new SelectDeviceAdapter(allList, context);
				} else {
					selectAdapter.setList(allList);
				}
				break;
			case 2: // 同步音乐
				meAdapter.setMusic(musics);
				meAdapter.notifyDataSetChanged();
				break;
			case 3:// 添加安防
				if (defendAdapter == null) {
					defendAdapter = new SelectDefendAdapter(allDefends, context);
				} else {
					defendAdapter.setList(allDefends);
				}
				break;
				
			}
		}
	};									 

	// Views must be injected before init writes to topInfo and etName, and init must build
	// meAdapter before setData attaches it to the list.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_scene_1);
		ViewUtils.inject(this);
		init();
		setData();
		addListener();
	}

	/***
	 * 创建 弹出窗口
	 * */
	protected void createPopUpWindow(View view) {
		// The popup and its three rows are built only on the first call; later calls reuse them
		// and only set the click listeners again.
		if (pop == null) {
			pop = new PopupWindow();
			pop.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			pop.setBackgroundDrawable(new BitmapDrawable());
			pop.setFocusable(true);
			pop.setOutsideTouchable(true);
			View v = LayoutInflater.from(this).inflate(R.layout.pop_layout, null);
			v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			pop.setContentView(v);
			musicLayout = (LinearLayout) v.findViewById(R.id.ll_sd);
			deviceLayout = (LinearLayout) v.findViewById(R.id.ll_fm);
			defendLayout = (LinearLayout) v.findViewById(R.id.ll_de);
			defendLayout.setVisibility(View.VISIBLE);
		}
		musicLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectMusic(v);
				pop.dismiss();
			}
		});
		deviceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					createDialog();
					pop.dismiss();
			}
		});
		defendLayout.setOnClickListener(new View.OnClickListener() {
  			@Override
   			public void onClick(View v) {
				createDefendDialog();
				pop.dismiss();
			}
		});
		// Anchored to the top-right add button, whatever view is passed in.
		pop.showAsDropDown(addDevice);
	}

	/***
	 * 跳转
	 * 
	 * @param device
	 * @param val
	 * @param active
	 */
	public void skip(Device device, int val, int active) {
		// Only the device types listed below open a remote screen; any other type, or a null
		// device, starts nothing.
		Class cls = null;
		if (device != null) {
			switch (device.getDevice_type()) {
			case 501:
				cls = DvdActivity.class;
				break;
			case 502:
				cls = VoiceBoxActivity.class;
				break;
			case 503:
				cls = ProjectionActivity.class;
				break;
			case 504:
				cls = TvActivity.class;
				break;
			case 505:
				cls = AirConditionActivity.class;
				break;
			case 701:
				cls = ObtainWarmActivity.class;
				break;
			case 702:
				cls = ObtainColorActivity.class;
				break;
			}
			if (cls != null) {
				Intent remote = new Intent(context, cls);
				Bundle bundle = new Bundle();
				bundle.putSerializable("device",device);
				bundle.putInt("val", val);
				bundle.putInt("active", active);
				remote.putExtras(bundle);
				// Request code 100; the chosen function and value come back through
				// onActivityResult with result code 99.
				startActivityForResult(remote, 100);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 99 is handled. A did of 0, or an id not in tempMap, changes nothing;
		// otherwise fun and val are written into the tempMap entry, so getFinalMap later sees it
		// differ from map and marks it 16.
		if (resultCode == 99) {
			int did = data.getIntExtra("did", 0);
			int fun = data.getIntExtra("fun", 0);
			int val = data.getIntExtra("val", 0);
			System.out.println("did:" + did + " fun:" + fun + " val:"+ val);
			if (did != 0) {
				SimpleDevice sd = tempMap.get(did);
				if (sd != null) {
					sd.setFun(fun);
					sd.setVal(val);
				}
			}
		}
	}
	
	/**
	 * 得到物理设备类型
	 */
	public Device getDeviceType(SimpleDevice sd) {
		// Returns the first Device row whose device_id equals the entry's id, or null if there is
		// none or the query throws.
		Device device = null;
		try {
			device = db.findFirst(Selector.from(Device.class).where("device_id", "=",sd.getD_id()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return device;
	}

	protected void addListener() {
		lv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
				// Group 1 is the device group, following the order of the names built in init
				// (music, device, security). Only devices with state 1 open a remote screen,
				// passing the current val and, as the active extra, the current fun.
				if (groupPosition == 1) {
					SimpleDevice sd = (SimpleDevice) meAdapter.getChild(groupPosition, childPosition);
					int state = sd.getD_state();
					int val = sd.getVal();
					if (state == 1) {
						Device d = getDeviceType(sd);
						skip(d, val, sd.getFun());
					}
				}
				// Returning true consumes every child click, including clicks in the music and
				// security groups.
				return true;
			}
		});

		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = etName.getText().toString().trim();
				// An empty or blank name blocks saving: the user gets a toast and the field
				// shakes. Otherwise getFinalMap builds the result and closes the screen.
				if(name.equals("")){
					showToast(R.string.enter_name);
					etName.setShakeAnimation();
				}else{
					scene.setName(name);	
					getFinalMap();	
				}
			}
		});
		addDevice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createPopUpWindow(v);
			}
		});
	}

	/**
	 * 创建设备选择对话框
	 */
	private void createDialog() {
		// The picker exists once message 1 from setData's load has been handled; until then the
		// tap opens nothing.
		if (selectAdapter == null) {
			return;
		}
		selectAdapter.cleaSt();// 清空勾选状态，这里必须要进行状态的清空，否则会在打开两次的情况下，出现勾选错误的问题
		selectAdapter.cleaMap();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.device_list);
		ListView v = (ListView) LayoutInflater.from(context).inflate(
				R.layout.widget_listview, null);
		v.setAdapter(selectAdapter);
		builder.setView(v);
		builder.setNegativeButton(R.string.cancle,new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				selectAdapter.cleaMap();
				dialog.dismiss();
			}
			
		});
		builder.setPositiveButton(R.string.determine,new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// An id already in tempMap is replaced by the picker's entry; serchCheck then
				// rebuilds the shown list from the merged map.
				HashMap<Integer, SimpleDevice> selectmap = selectAdapter.getMap();
				tempMap.putAll(selectmap);// 向tempMap中添加对象
				serchCheck();			
				dialog.dismiss();
			}
			
		});
		builder.create().show();
	}

	/**
	 * 添加安防的钩子提示框
	 */
	private void createDefendDialog() {
		// As for the device picker, after message 3.
		if (defendAdapter == null) {
			return;
		}
		defendAdapter.cleaSt();// 清空勾选状态
		defendAdapter.cleaMap();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.device_list);
		ListView v = (ListView) LayoutInflater.from(context).inflate(R.layout.widget_listview, null);
		v.setAdapter(defendAdapter);
		builder.setView(v);
		builder.setNegativeButton(R.string.cancle,new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				defendAdapter.cleaMap();
				dialog.dismiss();
			}
			
		});
		builder.setPositiveButton(R.string.determine,new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				HashMap<Integer, Defend> selectmap = defendAdapter.getMap();
				// Entries from the picker are merged by its own keys; serchCheckD then rebuilds
				// selectDefend from tempMapD.
				tempMapD.putAll(selectmap);// 向tempMapD中添加对象
				serchCheckD();
				dialog.dismiss();
			}
			
		});
		builder.create().show();
	}	

	protected void clean() {
		// Clears only the device map pair when the screen is destroyed.
		map.clear();
		tempMap.clear();
	}

	protected void onDestroy() {
		super.onDestroy();
		clean();
	};

	/*
	 * 选择音乐
	 */
	@SuppressWarnings("unchecked")
	public void selectMusic(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.less_ten_music);
		ListView v = (ListView) LayoutInflater.from(context).inflate(
				R.layout.widget_listview, null);
		List<Music> list = null;
		try {
			// Lists every stored Music row; a failed query or null result leaves an empty picker
			// instead of a crash.
			list = db.findAll(Music.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (list == null) {
			list = new ArrayList<Music>();
		}
		final SelectMusicAdapter adapter = new SelectMusicAdapter(list, context);
		v.setAdapter(adapter);
		builder.setView(v);
		builder.setNegativeButton(R.string.cancle,new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
			
		});
		builder.setPositiveButton(R.string.determine,new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The picker's selection replaces the whole musics list rather than adding to it;
				// message 2 then passes the new list to the list adapter.
				musics = adapter.getSelectMusic();
				dialog.dismiss();
				handler.sendEmptyMessage(2);
			}
			
		});
		builder.create().show();
	}
	
	/**
	 * 检测选中了哪些安防设备
	 */
	private void serchCheckD() {
		runOnUiThread(new Runnable() {
			@SuppressWarnings("unchecked")
			public void run() {
				// Same rebuild as serchCheck, applied to security entries: selectDefend is
				// refilled from tempMapD with one entry per alarm id, then message 0 refreshes the
				// list.
				Iterator<Integer> iter = tempMapD.keySet().iterator();
				selectDefend.clear();
				while (iter.hasNext()) {
					int key = iter.next();
					Defend device = tempMapD.get(key);
					if (!isHaveD(selectDefend, device)) {
						selectDefend.add(device);
					}
				}
				handler.sendEmptyMessage(0);
			};
		});
	}

	/*
	 * 检测选中了哪些设备
	 */
	private void serchCheck() {
		runOnUiThread(new Runnable() {
			@SuppressWarnings("unchecked")
			public void run() {
				// Rebuilds the shown device list from tempMap on the main thread, where the list
				// adapter reads it, keeping one entry per device id, then message 0 refreshes the
				// list.
				java.util.Iterator<Integer> iter = tempMap.keySet().iterator();
				selectList.clear();
				while (iter.hasNext()) {
					int key = iter.next();
					SimpleDevice device = tempMap.get(key);
					if (!isHave(selectList, device)) {
						selectList.add(device);
					}
				}
				handler.sendEmptyMessage(0);
			};
		});
	}
	

	// Linear scan: true once any list entry has the same device id as the given one, so the cost
	// grows with the list length.
	public boolean isHave(List list, SimpleDevice device) {
		boolean flag = false;
		SimpleDevice de;
		for (int i = 0; i < list.size(); i++) {
			de = (SimpleDevice) list.get(i);
			if (de.getD_id() == (device.getD_id())) {
				flag = true;
				break;
			}
		}
		return flag;
	}
	
	// Same scan as isHave, matching on alarm id.
	public boolean isHaveD(List list, Defend device) {
		boolean flag = false;
		Defend de;
		for (int i = 0; i < list.size(); i++) {
			de = (Defend) list.get(i);
			if (de.getAlarm_id() == (device.getAlarm_id())) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/****************** 实现方法 **********************************************/

	protected void init() {
		db = DbUtils.create(this);	
		try {
			// allDefends is loaded here on the main thread; message 3 later hands it to the
			// security picker.
			allDefends = db.findAll(Defend.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		context = this;
		selectList = new ArrayList<SimpleDevice>();
		selectDefend = new ArrayList<Defend>();
		// The order of these names fixes the group positions; the child click handler relies on
		// devices being group 1.
		final ArrayList<String> names = new ArrayList<String>();
		names.add(getString(R.string.music));
		names.add(getString(R.string.device));
		names.add(getString(R.string.left_defand));
		// musics is still null at this point; getScene fills it and sends message 2, and later
		// fills selectList and selectDefend, after which only refresh message 0 is sent.
		meAdapter = new MyExpandableAdapter(musics,selectList,selectDefend,names, this, this);
		scene = getScene();
		// With no scene in the intent, a new scene is named with the default new-scene string,
		// which is also shown as the title.
		if (scene == null) {
			topInfo.setText(R.string.new_sence);
			scene = new Scene();
			scene.setName(getString(R.string.new_sence));
		} else {
			topInfo.setText(scene.getName());
			etName.setText(scene.getName());
		}
	}
	
    /**
     * 过滤掉重复的
     * @param sds 要过滤的数据
     * @return
     */
    public SimpleDevice[] filterSame(SimpleDevice[] sds){
    	// Works on a copy of the array and returns a new array. Entries with the same id and name
    	// as another entry are removed: for [A(id 5,"x"), B(id 5,"x"), C(id 6)], i=0 removes B at
    	// j=1, giving [A, C].
    	List<SimpleDevice> list = new ArrayList<SimpleDevice>();
		list.addAll(Arrays.asList(sds));
		for (int i = 0; i < list.size(); i++) {
    		SimpleDevice mSimpleDevice1 = list.get(i);
    		for (int j = 0; j < list.size(); j++) {
    			if(i!=j){
    				SimpleDevice mSimpleDevice2 = list.get(j);
    				 if (mSimpleDevice1.getD_id() == mSimpleDevice2.getD_id()&& mSimpleDevice1.getD_name().equals(mSimpleDevice2.getD_name())) {
    					list.remove(j);
    				}
    			}
    		}
    	}
    	return list.toArray(new SimpleDevice[list.size()]);
    }
    
    /**
     * 过滤掉重复的安防设备
     * @param sds 要过滤的数据
     * @return
     */
    public Defend[] filterSameD(Defend[] sds){
    	List<Defend> list = new ArrayList<Defend>();
		list.addAll(Arrays.asList(sds));
		for (int i = 0; i < list.size(); i++) {
    		Defend defend1 = list.get(i);
    		for (int j = 0; j < list.size(); j++) {
    			if(i!=j){
    				Defend defend2 = list.get(j);
    				 // Unlike filterSame, only the alarm id is compared; names are ignored.
    				 if (defend1.getAlarm_id() == defend2.getAlarm_id()){
    					list.remove(j);
    				}
    			}
    		}
    	}
    	return list.toArray(new Defend[list.size()]);
    }

	/**
	 * 获取场景
	 * 
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private Scene getScene() {
		// Reads the scene under the class-name key, the same key getFinalMap uses for the result.
		Scene scene = (Scene) getIntent().getSerializableExtra(Scene.class.getName());
		// The four maps are created before the null check, so they exist for a new scene too;
		// getFinalMap and clean use them either way.
		map = new HashMap<Integer, SimpleDevice>();
		tempMap = new HashMap<Integer, SimpleDevice>();
		mapD = new HashMap<Integer, Defend>();
		tempMapD = new HashMap<Integer, Defend>();
		if(scene != null){
			SimpleMusic[] ms = scene.getSceneMusic();
			SimpleDevice[] sds = filterSame(scene.getObj());//过滤掉重复的数据
			// Names of all usable devices; any scene entry whose name is not among them is treated
			// as a security entry from here on.
			List<String> sdL = new ArrayList<String>();//用来保存所有的设备名
			allList=findAllDevice();
			if (allList == null) {
				allList = new ArrayList<SimpleDevice>();
			}
			for (int j = 0; j < allList.size(); j++) {	//将所有设备名存到sdL里
				sdL.add(allList.get(j).getD_name());
			}
			List<Defend>  defends =new ArrayList<Defend>();
			for (int i = 0; i < sds.length; i++) {
				if(sdL.contains(sds[i].getD_name())){//判断有没有存在于所有设备里
				}else {
					Defend defend=new Defend();
					defend.setAlarm_id(sds[i].getD_id());//安防的id
					defend.setName(sds[i].getD_name());//安防的名称
					defend.setState(sds[i].getD_state());//安防的状态
					defend.setType(sds[i].getDevice_type());//安防的类型
					defend.setOperation(sds[i].getOperation());//安防的操作
					defends.add(defend);
					Log.i("问题所在！！", "问题所在！！"+sds[i].toString());
					selectList.remove(sds[i]);
				}
			}
			Defend[] sdsD = defends.toArray(new Defend[defends.size()]);
			// Copies the scene's music into a list, and message 2 hands it to the list adapter.
			musics = new ArrayList<SimpleMusic>();
			for (SimpleMusic sm : ms) {
				musics.add(sm);
			}
			handler.sendEmptyMessage(2);		
			if(sds!=null){
			selectList.addAll(Arrays.asList(sds));
			Log.d("!!!!!","要显示的设备"+selectList.toString());
			List <Defend> dfL =new ArrayList<Defend>();
			if(selectList!=null){
				Log.d("","所有设备名字"+sdL.toString());
				// Removes entries whose name is not a known device; the index steps back after
				// each removal so the entry that moves into its place is still checked.
				for (int i = 0; i < selectList.size(); i++) {
					SimpleDevice sde = selectList.get(i);
					String name = sde.getD_name();
					if (sdL.contains(name)) {
						
					}else{
						Defend defend=new Defend();//这个主要是用来装离线设备的
						defend.setAlarm_id(sde.getD_id());
						defend.setName(sde.getD_name());
						defend.setState(sde.getD_state());
						defend.setType(sde.getDevice_type());
						defend.setOperation(sde.getOperation());
						dfL.add(defend);
						selectList.remove(sde);
						i--;
					}
				}
			}
			Log.d("!!!!!","要显示的安防设备"+selectDefend.toString());
			}
			//存放之前都转成map<Integer,Object> 类型
			for (int i = 0; i < sds.length; i++) {
				SimpleDevice sd = sds[i];
				// Security entries are kept in mapD alone: here their id could take the place of a
				// device with the same number.
				if (!sdL.contains(sd.getD_name())) {
					continue;
				}
				// Each device gets two separate copies. map keeps the scene as it was loaded and
				// tempMap collects the edits, so changing a tempMap entry never changes its map
				// twin, and getFinalMap can compare the two. Both keep the loaded fun and val.
				SimpleDevice s = new SimpleDevice(sd.getD_id(),sd.getD_state(),sd.getD_name(), sd.getDevice_type());
				SimpleDevice s1 = new SimpleDevice(sd.getD_id(),sd.getD_state(),sd.getD_name(), sd.getDevice_type());
				s.setFun(sd.getFun());
				s.setVal(sd.getVal());
				s1.setFun(sd.getFun());
				s1.setVal(sd.getVal());
				map.put(sd.getD_id(), s);
				tempMap.put(sd.getD_id(), s1);
			}
			
			//将传过来的安防设备添加到selectDefend里
			if(sdsD!=null){
				// Security entries go into selectDefend and into both security maps as separate
				// copies, keyed by alarm id times 100.
				selectDefend.addAll(Arrays.asList(sdsD));
				for (int i = 0; i < sdsD.length; i++) {
					Defend sd = sdsD[i];
					Defend s = new Defend(sd.getAlarm_id(), sd.getState(), sd.getName(), sd.getType());
					Defend s1 = new Defend(sd.getAlarm_id(), sd.getState(), sd.getName(), sd.getType());
					mapD.put(sd.getAlarm_id()*100, s);
					tempMapD.put(sd.getAlarm_id()*100, s1);
				}
				return scene;
			}
			return scene;
		}
		return scene;	
  }

	protected void setData() {
		// The adapter is attached first; the device query then runs on a worker thread, and its
		// results reach the pickers only through handler messages 1 and 3.
		lv.setAdapter(meAdapter);
		new Thread() {
			public void run() {
				allList = findAllDevice();
				if (allList == null) {
					allList = new ArrayList<SimpleDevice>();
				}
				handler.sendEmptyMessage(1);
				handler.sendEmptyMessage(3);
			};
		}.start();
	}
	
	// Keeps a SimpleDevice row only when a Device row with the same id exists and that Device's
	// type is not 604. On a query exception, the entries collected so far are returned.
	public List findAllDevice(){
		List<SimpleDevice> list=null;
		List<SimpleDevice> list_new = new ArrayList<SimpleDevice>();
		try {
			list = db.findAll(SimpleDevice.class);
			if (list != null && list.size() != 0) {
				for (SimpleDevice mSimpleDevice : list) {
					if(mSimpleDevice!=null){ // 判断设备是否为空
						Device device = db.findFirst(Selector.from(Device.class).where("device_id","=", mSimpleDevice.getD_id()));
						if(device!=null){
							// Type 300 devices always get fun 35, with val 0 when state is 0 and
							// 100 for any other state.
							if (mSimpleDevice.getDevice_type()==300){
								mSimpleDevice.setFun(35);
							    if(mSimpleDevice.getD_state()==0){
							    	mSimpleDevice.setVal(0);
							    }else{
							    	mSimpleDevice.setVal(100);
							    }
							}
							if(device.getDevice_type()!= 604){
								list_new.add(mSimpleDevice);
							}
						}				
					}
				}
			}else {
				// When the query gives null or an empty list, that result is returned as is, so
				// callers can get null. setData and getScene replace null with an empty list.
				list_new=list;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list_new;
	}

	/**
	 * 得到最终的map
	 */
	private void getFinalMap() {
		// The result maps are reused across saves and cleared first, so an earlier save attempt
		// leaves nothing behind.
		if (finalMap == null) {
			finalMap = new HashMap<Integer, SimpleDevice>();
		} else {
			finalMap.clear();
		}
		if (finalMapD == null) {
			finalMapD = new HashMap<Integer, Defend>();
		} else {
			finalMapD.clear();
		}
		java.util.Iterator<Integer> iter = tempMap.keySet().iterator();
		java.util.Iterator<Integer> iterD = tempMapD.keySet().iterator();
		// 安防所对应的情景模式操作
		while(iterD.hasNext()){
			int key=iterD.next();
			Log.i("临时安防的key", "临时安防的key"+String.valueOf(key));
			Log.i("原本的安防", "原本的安防"+mapD.toString());
			// A key only on the edited side is tagged 14 (add). A key on both sides is tagged 16
			// (change) only when the two entries' toString output differs; unchanged entries are
			// left out of finalMapD.
			if(!mapD.containsKey(key)){ //如果安防的map中不包含tempMapD临时map中key的值，就进行添加操作
				Defend sd = tempMapD.get(key);//从tempMapD中获取key所对应的值并且赋给sd
				sd.setOperation(14);
				finalMapD.put(key,sd);
			}else{//判断两个的具体信息是否相同  如果不同就修改，否则保持不改变
				String str1 = mapD.get(key).toString(); // 原来的
				String str2 = tempMapD.get(key).toString(); // 修改后的
				if (!str1.equals(str2)) {
					tempMapD.get(key).setOperation(16);
					finalMapD.put(key, tempMapD.get(key));
				}
			}
		}
		// 设备所对应的情景模式操作
		while (iter.hasNext()) {
			int key = iter.next();
			// A device id not in the loaded map is tagged 14 and put into finalMap.
			if (!map.containsKey(key)) {
				SimpleDevice sd = tempMap.get(key);
				sd.setOperation(14);
				finalMap.put(key, sd);
				System.out.println("设备的添加操作！！");
			} else {
				List<String> name = new ArrayList<String>();
				List<SimpleDevice> devi = meAdapter.getDevi();
				for (int i = 0; i < devi.size(); i++) {
					name.add(devi.get(i).getD_name());
				}
				Log.d("已有的设备名", name.toString());
				// If no device in the adapter's list has this name, the tempMap entry is tagged 14
				// but is not put into finalMap here; otherwise a changed entry is tagged 16 and
				// stored.
				if (!name.contains(tempMap.get(key).getD_name())) {
					SimpleDevice sd = tempMap.get(key);
					sd.setOperation(14);
					System.out.println("设备的添加操作！！");
				} else {
					System.out.println("设备的修改的操作！！");
					String str1 = map.get(key).toString(); // 原来的
					String str2 = tempMap.get(key).toString(); // 修改后的
					if (!str1.equals(str2)) {
						tempMap.get(key).setOperation(16);
						finalMap.put(key, tempMap.get(key));
					}
				}
			}
		}
		
		
		// Keys that exist in the loaded maps but not in the edited maps were removed in this
		// screen and are tagged 15.
		iter = map.keySet().iterator();
		iterD = mapD.keySet().iterator();
		while (iter.hasNext()) {
			int key = iter.next();
			if (!tempMap.containsKey(key)) {
				SimpleDevice sd = map.get(key);
				sd.setOperation(15); // 删除标记
				finalMap.put(key, sd);
			}
		}
		while(iterD.hasNext()){
			int key=iterD.next();
			if(!tempMapD.containsKey(key)){
				Defend sd = mapD.get(key);
				sd.setOperation(15);
				finalMapD.put(key, sd);
			}
		}
		Intent intent = new Intent(this, ManageSceneActivity.class);
		List<SimpleDevice> devices = meAdapter.getDevices(); // adapter中的数据
		List<Defend> defends = meAdapter.getDefend();// 安防adapter中的数据
		// Copies the state shown in the adapter onto the matching final entries, looking up
		// security entries by alarm id times 100 and devices by id.
		for (int i = 0; i < defends.size(); i++) {
			// 同步安防的状态
			Defend sd = defends.get(i);
			if (finalMapD.containsKey(sd.getAlarm_id() * 100)) {
				Defend sde = finalMapD.get(sd.getAlarm_id() * 100);
				sde.setState(sd.getState());
			}
		}
		for (int i = 0; i < devices.size(); i++) {
				SimpleDevice sd = devices.get(i);
				if (finalMap.containsKey(sd.getD_id())) {
					SimpleDevice sde = finalMap.get(sd.getD_id());
					sde.setD_state(sd.getD_state());
					// For types 701 and 702, an entry switched on keeps its function, or gets
					// function 1 if it had none; any other state clears both function and value.
					if (sde.getDevice_type() == 701 || sde.getDevice_type() == 702) {
						if (sde.getD_state() == 1) {
							if (sde.getFun() == 0) {
								sde.setFun(1);
							}
						} else {
							sde.setFun(0);
							sde.setVal(0);
						}
					}
				}
			}
		int i;
		HashMap<Integer,SimpleDevice> finalMapDN = new HashMap<Integer, SimpleDevice>();
		if (!(finalMapD==null || finalMapD.isEmpty())) {
			Set<Integer> set = finalMapD.keySet();
			Iterator<Integer> it = set.iterator();
			// Security entries are turned into SimpleDevice and keyed from 100 upward in iteration
			// order, passing over keys a device entry already holds, so with no device from 100 up
			// three entries get keys 100, 101 and 102 and the putAll below replaces no device entry.
			i = 100;
			while (it.hasNext()) {
				SimpleDevice sd = new SimpleDevice();
				int key = it.next();
				Defend defend = finalMapD.get(key);
				sd.setD_id(defend.getAlarm_id());
				sd.setD_name(defend.getName());
				sd.setDevice_type(defend.getType());
				sd.setOperation(defend.getOperation());
				sd.setD_state(defend.getState());
				sd.setFun(0);
				sd.setVal(0);
				while (finalMap.containsKey(i)) {
					i++;
				}
				finalMapDN.put(i, sd);
				i++;
				Log.d("添加到finalMap前的安防", "添加到finalMap前的安防" + sd.toString());
				Log.d("finalMapDN", "finalMapDN" + finalMapDN.toString());
			}
		}
		Log.i("--------->添加安防前的finalMap", finalMap.toString());
		// Merges the converted security entries into the device map, so the scene carries both
		// kinds in one object map.
		finalMap.putAll(finalMapDN);// 将安防的map put到finalMap当中去	
		scene.setObj(finalMap);
		Log.i("--------->添加安防后的finalMap", finalMap.toString());
		// A scene without chosen music gets an empty array rather than null.
		if (musics == null) {
			scene.setSceneMusic(new SimpleMusic[0]);
		} else {
			SimpleMusic[] ms = new SimpleMusic[musics.size()];
			musics.toArray(ms);
			scene.setSceneMusic(ms);
		}
		intent.putExtra(Scene.class.getName(), scene);
		// The scene goes back to the caller under the same class-name key getScene reads; finish
		// ends this screen.
		setResult(RESULT_OK, intent);
		finish();
	}


	
	@Override
	public void msg(Object d, int active) {
		if(d instanceof SimpleDevice){
			SimpleDevice device = (SimpleDevice)d;
			switch (active) {
			case 15:// 删除已添加的设备
				selectList.remove(device);
				tempMap.remove(device.getD_id());
				meAdapter.notifyDataSetChanged();
				break;
			case 16:// 对设备进行修改
				int state = device.getD_state();
				System.out.println("mapstate:" + state);
				device.setOperation(16);
				tempMap.put(device.getD_id(), device);			
				break;
			}
		} else if (d instanceof SimpleMusic) {
			switch (active) {
			case 15:// 删除已添加的音乐
				SimpleMusic music = (SimpleMusic)d;
				musics.remove(music);
				meAdapter.notifyDataSetChanged();
				break;
			}
		}else if(d instanceof Defend){
			Defend device = (Defend)d;
			switch (active) {
			case 15:// 删除已添加的安防
				selectDefend.remove(device);
				// Uses the same times-100 key that getScene used to store the entry.
				tempMapD.remove(device.getAlarm_id()*100);
				meAdapter.notifyDataSetChanged();
				break;
			case 16:// 对安防进行修改
				int state = device.getState();
				System.out.println("mapstate:" + state);
				device.setOperation(16);
				tempMapD.put(device.getAlarm_id()*100, device);
				break;
			}
		}
	}
	
}
