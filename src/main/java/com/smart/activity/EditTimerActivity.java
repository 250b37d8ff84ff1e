/*
 * Lets the user create or edit a timer: its name, time of day, repeat weekdays, music, the devices
 * it acts on and its defend zones, and returns the result to the calling screen. An incoming
 * Timer, read from the intent under its class name, is split into devices whose names match a
 * stored SimpleDevice and defend zones for everything else. Each entry is copied twice, into a
 * baseline map and a working map. Dialogs, list callbacks and remote-screen results then change
 * the working maps and lists, while a worker thread loads the device list for the pickers and
 * passes it to the main thread through the handler. On save, getFinalMap compares working maps
 * with baseline maps to mark each entry as added, changed or deleted, folds the zones into the
 * device map and finishes with RESULT_OK.
 */
package com.smart.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.TimePicker;

import com.welladex.neuterVersion.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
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
import com.smart.entity.SimpleDevice;
import com.smart.entity.SimpleMusic;
import com.smart.entity.Timer;
import com.smart.interfaces.SendMsg;
import com.smart.view.ClearEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The activity is passed twice to the MyExpandableAdapter constructor in init, and msg is its
 * SendMsg entry point for removals and state changes of list rows.
 */
@SuppressLint({"UseSparseArrays", "HandlerLeak", "InflateParams"})
public class EditTimerActivity extends BaseActivity implements SendMsg {

    // These view fields are filled by ViewUtils.inject in onCreate and are null before it, so init
    // and everything after it may rely on them.
    @ViewInject(R.id.btn_save) Button btnSave;
    @ViewInject(R.id.top_center) private TextView topInfo;
    @ViewInject(R.id.top_left) private TextView tvback;
    @ViewInject(R.id.top_right) TextView addDevice;
    @ViewInject(R.id.et_name) ClearEditText etName;
    @ViewInject(R.id.tv_time) TextView tvTime;
    @ViewInject(R.id.ll_day_select) private LinearLayout ll_day_select;
    @ViewInject(R.id.elv_select) ExpandableListView lv;
    // Built on first use in createPopUpWindow and then kept; sd, fm and de are rows inside its
    // content view.
    private PopupWindow pop;
    private LinearLayout sd;
    private LinearLayout fm;
    private LinearLayout de;

    // map holds the devices as loaded from the incoming timer, keyed by d_id, and is the baseline
    // getFinalMap compares against. tempMap holds separate copies of the same devices, and these
    // are what dialogs, msg and onActivityResult change, so an edit never reaches the baseline
    // objects.
    HashMap<Integer, SimpleDevice> map;//设备的原始数据
    HashMap<Integer, SimpleDevice> tempMap;//设备的临时数据
    // The zone maps are keyed by alarm_id times 100, so alarm_id 3 is stored under 300. getTimer,
    // msg and getFinalMap all use this scaling, so a change in one place must be made in all
    // three.
    HashMap<Integer, Defend> mapD;//安防的原始数据
    HashMap<Integer, Defend> tempMapD;//安防的临时数据
    // Filled only in getFinalMap: entries marked 14 are added, 16 changed and 15 deleted,
    // following that method's own comments.
    HashMap<Integer, SimpleDevice> finalMap;//设备的最终结果的集合
    HashMap<Integer, Defend> finalMapD;//安防的最终结果的集合
    // These lists are the rows under the device and zone groups; they are created once in init and
    // afterwards only cleared and refilled, never replaced.
    List<SimpleDevice> selectList;//选择的设备集合
    List<Defend> selectDefend;//选择的安防设备集合
    // allList is set in getTimer when a timer is passed in, and set again by setData's worker
    // thread; message 1 hands it to the device picker. allDefends is loaded once in init.
    List<SimpleDevice> allList;//所有添加的设备
    List<Defend> allDefends;//所有添加的防区
    // Null for a new timer until a music selection is confirmed; getFinalMap sends an empty array
    // in that case.
    List<SimpleMusic> musics;//音乐的集合
    // The timer being edited, or a fresh one; getFinalMap fills it and returns it as the result.
    Timer timer;

    MyExpandableAdapter meAdapter;//扩展的ListView适配器
    SelectDeviceAdapter selectAdapter;//选择设备的ListView的适配器
    SelectDefendAdapter defendAdapter;
    DbUtils db;
    Context context;//上下文对象
    private int[] weeks = new int[7];//长度为7的int型数组,用于获取周日\周一\周二至周六的选择状态,1代表选中,0未选中

    /**
     * 初始化数据的handler，这里用于初始化所有设备权限的集合
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        // The handler is created together with the activity on the main thread, so these cases run
        // there even when setData's worker thread sends the message. Cases 1 and 3 build each
        // picker adapter once and afterwards only give it the new list.
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 0://刷新适配器数据
                    meAdapter.notifyDataSetChanged();
                    break;
                case 1://更新一级列表的弹出框数据
                    if (selectAdapter == null) {
                        selectAdapter = new SelectDeviceAdapter(allList, context);
                    } else {
                        selectAdapter.setList(allList);
                    }
                    break;
                case 2://显示音乐数据
                    meAdapter.setMusic(musics);
                    meAdapter.notifyDataSetChanged();
                    break;
                case 3://弹出的防区选择的adapter
                    if (defendAdapter == null) {
                        defendAdapter = new SelectDefendAdapter(allDefends, context);
                    } else {
                        defendAdapter.setList(allDefends);
                    }
                    break;
                default:
                    break;
            }

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_timer);
        ViewUtils.inject(this);
        // init needs the injected views, and setData must follow init because it attaches
        // meAdapter, which init creates, and starts the thread that builds the picker adapters.
        init();
        setData();
        addListener();
    }

    /**
     * 弹出选择音乐、设备、安防的PopUpWindow
     *
     * @param view
     */
    protected void createPopUpWindow(View view) {
        // The window is built only once. A background drawable, focus and outside-touch are set
        // together so that a tap outside the window closes it.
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
            sd = (LinearLayout) v.findViewById(R.id.ll_sd);
            fm = (LinearLayout) v.findViewById(R.id.ll_fm);
            de = (LinearLayout) v.findViewById(R.id.ll_de);
            de.setVisibility(View.VISIBLE);
        }
        // Listeners are attached again on every call; each one opens its own picker and then
        // closes the window.
        sd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectMusic(v);
                pop.dismiss();
            }
        });
        fm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createDialog();
                pop.dismiss();
            }
        });
        de.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createDefendDialog();
                pop.dismiss();
            }
        });
        // The window is anchored below the top-right view, not below the view passed in.
        pop.showAsDropDown(addDevice);
    }

    private void createDefendDialog() {
        // defendAdapter exists only after message 3 from setData's thread has been handled; until
        // then the tap opens nothing. Its selection is cleared each time so the dialog opens with
        // nothing checked.
        if (defendAdapter == null) {
            return;
        }
        defendAdapter.cleaMap();
        defendAdapter.cleaSt();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.device_list);
        ListView v = (ListView) LayoutInflater.from(context).inflate(R.layout.widget_listview, null);
        v.setAdapter(defendAdapter);
        builder.setView(v);
        // Cancel only clears the picker's selection; tempMapD and the zone rows are left as they
        // were.
        builder.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                defendAdapter.cleaMap();//清除选择设备集合
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirmed zones are merged into tempMapD, replacing any entry under the same key
                // and keeping earlier ones, then serchCheckD rebuilds the zone rows.
                HashMap<Integer, Defend> selectmap = defendAdapter
                        .getMap();
                tempMapD.putAll(selectmap);
                serchCheckD();
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 弹出音乐的选择框
     *
     * @param view
     */
    @SuppressLint("InflateParams")
    public void selectMusic(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.less_ten_music);
        ListView v = (ListView) LayoutInflater.from(context).inflate(R.layout.widget_listview, null);
        List<Music> list = null;
        try {
            list = db.findAll(Music.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // A failed query and a null result both lead to an empty list, so the dialog still opens.
        if (list == null) {
            list = new ArrayList<Music>();
        }
        final SelectMusicAdapter adapter = new SelectMusicAdapter(list, context);
        v.setAdapter(adapter);
        builder.setView(v);
        builder.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The confirmed selection replaces musics entirely rather than adding to it;
                // message 2 then gives the new list to meAdapter.
                musics = adapter.getSelectMusic();
                dialog.dismiss();
                handler.sendEmptyMessage(2);
            }
        });
        builder.create().show();
    }

    /**
     * 星期的选择，在初始化调用
     *
     */
    @SuppressLint("InflateParams")
    public void daySelecter(int[] weeks) {
        // The order of these labels must stay in step with the weeks index: Sunday first.
        String[] strs = {"日", "一", "二", "三", "四", "五", "六"};
        // weeks now refers to the caller's array, so every toggle in changeState writes straight
        // into it.
        this.weeks = weeks;
        for (int i = 0; i < strs.length; i++) {
            // 批量创建星期的视图
            View v = LayoutInflater.from(this).inflate(R.layout.widget_view_day, null);
            // The tag is the weekday index that changeState uses to flip weeks.
            v.setTag(i);
            TextView tv_weekday = (TextView) v.findViewById(R.id.tv_weekday);
            // A weight of 1 on each of the seven views splits the row evenly between them.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            v.setLayoutParams(lp);
            tv_weekday.setText(strs[i]);
            ll_day_select.addView(v);
            // Unselected days keep the layout's default look; only selected days are restyled
            // here.
            if (weeks[i] == 1) {
                tv_weekday.setTextColor(Color.WHITE);
                tv_weekday.setBackgroundResource(R.drawable.week_bg);
            }
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeState(v);
                }
            });
        }
    }

    /**
     * 显示时间控件
     *
     * @param v
     */
    @OnClick(R.id.tv_time)
    public void timeSelect(View v) {
        showTimePacker();
    }

    /**
     * 显示时间选择控件
     */
    public void showTimePacker() {
        // The picker opens at the current hour and minute in 24-hour mode.
        TimePickerDialog time = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Each part is padded to two digits: 9 and 5 become "09:05", while 14 and 30 stay
                // "14:30". getFinalMap saves this text unchanged.
                String hour = "" + hourOfDay;
                String min = "" + minute;
                if (hourOfDay < 10)
                    hour = "0" + hourOfDay;
                if (minute < 10)
                    min = "0" + minute;
                tvTime.setText(hour + ":" + min);
            }
        }, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE), true);
        time.show();
    }

    /**
     * 改变Timer的星期的状态
     *
     * @param v
     */
    public void changeState(View v) {
        // Expects one of the day views from daySelecter: a LinearLayout whose first child is the
        // label and whose tag is the weekday index. For a tag of 2 with weeks[2] at 0, the label
        // turns white on week_bg and weeks[2] becomes 1; tapping again sets it back to grey and 0.
        LinearLayout ll = (LinearLayout) v;
        TextView tv = (TextView) ll.getChildAt(0);
        int tag = (Integer) v.getTag();
        int flag = weeks[tag];
        if (flag == 1) {
            tv.setTextColor(0xff999999);
            tv.setBackgroundResource(R.drawable.week_bg0);
            weeks[tag] = 0;
        } else {
            tv.setTextColor(Color.WHITE);
            tv.setBackgroundResource(R.drawable.week_bg);
            weeks[tag] = 1;
        }
    }

    /**
     * 根据SimpleDevice对象查询出所对应的Device对象,用于执行跳转
     *
     * @param sd
     * @return
     */
    public Device getDeviceType(SimpleDevice sd) {
        Device device = null;
        try {
            // Finds the Device whose device_id equals the simple device's d_id; the result is null
            // when no row matches or the query throws.
            device = db.findFirst(Selector.from(Device.class).where("device_id", "=", sd.getD_id()));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return device;
    }

    /**
     * 根据设备类型比较,仅用于执行跳转
     *
     * @param device
     * @param val
     * @param active
     */
    public void skip(Device device, int val, int active) {
        Class<?> cls = null;
        // Only these device types open a remote screen. Any other type leaves cls null and nothing
        // starts, as does a device with no Device row.
        if (device == null) {
            return;
        }
        switch (device.getDevice_type()) {// 设置跳转类型
            case 300:// 窗帘类型
                cls = CurtainActivity.class;
                break;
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
        // The remote screen receives the device, val and active in its extras and is started with
        // request code 100; its reply is read in onActivityResult.
        if (cls != null) {
            Intent remote = new Intent(context, cls);
            Bundle bundle = new Bundle();
            bundle.putSerializable("device", device);
            bundle.putInt("val", val);
            bundle.putInt("active", active);
            remote.putExtras(bundle);
            startActivityForResult(remote, 100);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 99 is handled, whatever the request code was. The returned fun and val
        // overwrite those of the working copy in tempMap stored under did; a did of 0, which is
        // also the default when the extra is absent, or a did that is not in tempMap changes
        // nothing. The baseline copy in map stays as it was loaded.
        if (resultCode == 99) {
            int did = data.getIntExtra("did", 0);
            int fun = data.getIntExtra("fun", 0);
            int val = data.getIntExtra("val", 0);
            if (did != 0) {
                SimpleDevice sd = tempMap.get(did);
                if (sd != null) {
                    sd.setFun(fun);
                    sd.setVal(val);
                }
            }
        }
    }

    @Override
    protected void addListener() {
        lv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                                        long id) {
                // Group 1 is the device group, following the order of the group names built in
                // init: music, device, zone. Only a device whose state is 1 opens its remote
                // screen, and its fun is passed as skip's active argument. Returning true marks
                // every child click as handled.
                if (groupPosition == 1) {
                    SimpleDevice sd = (SimpleDevice) meAdapter.getChild(groupPosition, childPosition);

                    int state = sd.getD_state();//获取设备状态,打开时进行跳转
                    if (state == 1) {
                        Device d = getDeviceType(sd);
                        skip(d, sd.getVal(), sd.getFun());
                    }
                }
                return true;
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A name that is empty or only whitespace stops the save with a toast and a shake.
                // Otherwise the name goes to the title and the timer before getFinalMap runs, and
                // getFinalMap reads the final name back from the title.
                String name = etName.getText().toString().trim();
                if (name.equals("")) {
                    showToast(R.string.enter_name);
                    etName.setShakeAnimation();
                    return;
                } else {
                    topInfo.setText(name);
                    timer.setName(name);
                    getFinalMap();
                }
            }
        });
        tvback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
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
     * 设备选择列表
     */
    private void createDialog() {
        // selectAdapter exists only after message 1 from setData's thread has been handled; until
        // then the tap opens nothing. Its selection is cleared so each dialog starts unchecked.
        if (selectAdapter == null) {
            return;
        }
        selectAdapter.cleaMap();//在每次弹出对话框时清除设备集合
        selectAdapter.cleaSt();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.device_list);
        ListView v = (ListView) LayoutInflater.from(context).inflate(R.layout.widget_listview, null);
        v.setAdapter(selectAdapter);
        builder.setView(v);
        builder.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the selection is cleared; the dialog's buttons close the dialog on their
                // own.
                selectAdapter.cleaMap();//清除选择设备集合
            }
        });
        builder.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Selections are merged into tempMap, so devices chosen earlier stay and any under
                // the same key are replaced; serchCheck then rebuilds the device rows from the
                // whole map.
                HashMap<Integer, SimpleDevice> selectmap = selectAdapter
                        .getMap();
                /** 设置选择的设备集合到扩展列表  **/
                tempMap.putAll(selectmap);
                serchCheck();
            }
        });
        builder.create().show();
    }

    /**
     * 清空map和tempMap
     */
    @Override
    protected void clean() {
        // Only the two device maps are emptied; the zone maps and the row lists are left as they
        // are.
        map.clear();
        tempMap.clear();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clean();
    }

    /**
     * 从所选择的设备集合中找出扩展列表所需要的列表数据
     */
    private void serchCheck() {
        runOnUiThread(new Runnable() {
            public void run() {
                // This runs on the main thread, where the list adapter reads selectList, and
                // rebuilds it from tempMap, judging duplicates by d_id. Message 0 then refreshes the
                // list.
                Iterator<Integer> iter = tempMap.keySet().iterator();
                selectList.clear();//先清除集合中的数据
                while (iter.hasNext()) {
                    int key = iter.next();
                    SimpleDevice device = tempMap.get(key);
                    if (!isHave(selectList, device)) {
                        selectList.add(tempMap.get(key));
                    }
                }
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * 从所选择的安防集合中找出扩展列表所需要的列表数据
     */
    private void serchCheckD() {
        runOnUiThread(new Runnable() {
            public void run() {
                // Works like serchCheck but for zones: selectDefend is cleared in place and
                // refilled from tempMapD, keeping one row per alarm_id, and message 0 then
                // refreshes the list.
                Iterator<Integer> iter = tempMapD.keySet().iterator();
                selectDefend.clear();//先清除集合中的数据
                while (iter.hasNext()) {
                    int key = iter.next();
                    Defend device = tempMapD.get(key);
                    if (!isHaveD(selectDefend, device)) {
                        selectDefend.add(tempMapD.get(key));
                    }
                }
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * 数组去重
     */
    public Defend[] filterSameD(Defend[] sds) {
        // Copies the array into a new list, removes an entry j whenever its alarm_id equals that
        // of entry i, and returns what is left as a new array; the array passed in is not changed.
        List<Defend> list = new ArrayList<Defend>();
        list.addAll(Arrays.asList(sds));
        for (int i = 0; i < list.size(); i++) {
            Defend defend1 = list.get(i);
            for (int j = 0; j < list.size(); j++) {
                if (i != j) {
                    Defend defend2 = list.get(j);
                    if (defend1.getAlarm_id() == defend2.getAlarm_id()) {
                        list.remove(j);
                    }
                }
            }
        }
        return list.toArray(new Defend[list.size()]);
    }

    /**
     * 判断SimpleDevice是不是已经存在
     *
     * @param list
     * @param device
     * @return
     */
    public boolean isHave(List list, SimpleDevice device) {
        // A linear scan that stops at the first element with the same d_id; an empty list gives
        // false. Every element must be a SimpleDevice, otherwise the cast throws.
        boolean flag = false;
        for (int i = 0; i < list.size(); i++) {
            SimpleDevice de = (SimpleDevice) list.get(i);
            if (de.getD_id() == device.getD_id()) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * 判断Defend是不是已经存在集合中
     *
     * @param list
     * @param device
     * @return
     */
    public boolean isHaveD(List list, Defend device) {
        // Same scan as isHave, comparing alarm_id; every element must be a Defend.
        boolean flag = false;
        for (int i = 0; i < list.size(); i++) {
            Defend de = (Defend) list.get(i);
            if (de.getAlarm_id() == device.getAlarm_id()) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    @SuppressLint("UseSparseArrays")
    @Override
    protected void init() {
        // The database handle must exist before getTimer runs, because getTimer queries devices
        // through findAllDevice.
        db = DbUtils.create(this);
        try {
            // allDefends stays null if the query fails. defendAdapter is later built from whatever
            // this holds.
            allDefends = db.findAll(Defend.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        context = this;
        // Both lists must exist before meAdapter is built and before getTimer, which fills them.
        selectList = new ArrayList<SimpleDevice>();
        selectDefend = new ArrayList<Defend>();
        final ArrayList<String> names = new ArrayList<String>();
        names.add(getString(R.string.music));
        names.add(getString(R.string.device));
        names.add(getString(R.string.left_defand));
        // musics is still null at this point; for an edited timer getTimer fills it, and message 2
        // passes the list to the adapter.
        meAdapter = new MyExpandableAdapter(musics, selectList, selectDefend, names, this, this);
        timer = getTimer();
        // No timer in the intent means a new timer: weeks stays all zeros and the title shows the
        // new-timer text.
        if (timer == null) {
            timer = new Timer();
            topInfo.setText(R.string.new_timer);
        } else {
            // When editing, weeks is replaced by the timer's own weeks array, and day toggles write
            // into it.
            weeks = timer.getWeeks();
            tvTime.setText(timer.getTime());
            etName.setText(timer.getName());
            topInfo.setText(timer.getName());
        }
        daySelecter(weeks);
    }

    /**
     * 获取传入的Timer并初始化hashMap<id,SimpleDevice>
     */
    private Timer getTimer() {
        // 从Intent中获取Timer
        Timer timer = (Timer) getIntent().getSerializableExtra(Timer.class.getName());
        // All four maps are created whether or not a timer arrived, so later code can use them
        // without null checks.
        map = new HashMap<Integer, SimpleDevice>();
        tempMap = new HashMap<Integer, SimpleDevice>();
        //下面是安防的初始化
        mapD = new HashMap<Integer, Defend>();
        tempMapD = new HashMap<Integer, Defend>();
        //安防初始化结束
        if (timer != null) {
            SimpleDevice[] sds = timer.getDevices();
            SimpleMusic[] ms = timer.getMusic();
            List<String> sdL = new ArrayList<String>();
            // Device names stored in the database decide what counts as a device: any timer entry
            // whose name is not among them is treated as a defend zone.
            allList = findAllDevice();
            if (allList == null) {
                allList = new ArrayList<SimpleDevice>();
            }
            for (int j = 0; j < allList.size(); j++) {
                sdL.add(allList.get(j).getD_name());
            }

            /*****************************
             * 防区处理开始
             **********************/
            List<Defend> defends = new ArrayList<Defend>();
            int i = 0;
            // Each entry whose name is not a stored device name becomes a Defend with the same id,
            // name, state, type and operation. With stored names Lamp and TV, an entry named Door
            // becomes a zone.
            for (i = 0; i < sds.length; i++) {
                if (!sdL.contains(sds[i].getD_name())) {
                    Defend defend = new Defend();
                    defend.setAlarm_id(sds[i].getD_id());
                    defend.setName(sds[i].getD_name());
                    defend.setState(sds[i].getD_state());
                    defend.setType(sds[i].getDevice_type());
                    defend.setOperation(sds[i].getOperation());
                    defends.add(defend);
                    Log.i("问题所在！！", "问题所在！！" + sds[i].toString());
                    selectList.remove(sds[i]);
                }
            }
            Defend[] sdsD = defends.toArray(new Defend[defends.size()]);
            // musics gets a fresh list even when the timer carries no music.
            musics = new ArrayList<SimpleMusic>();
            if (ms != null) {
                for (SimpleMusic sm : ms) {
                    musics.add(sm);
                }
            }
            handler.sendEmptyMessage(2);
            if (sds != null) {
                // Every entry is added first, then entries whose names are not stored device names
                // are removed again; the i-- keeps the loop on the element that moves into the
                // freed slot.
                selectList.addAll(Arrays.asList(sds));//将数组装进集合
                Log.d("!!!!!", "要显示的设备" + selectList.toString());
                List<Defend> dfL = new ArrayList<Defend>();
                if (selectList != null) {
                    Log.d("", "所有设备名字" + sdL.toString());
                    for (i = 0; i < selectList.size(); i++) {
                        SimpleDevice sde = selectList.get(i);
                        String name = sde.getD_name();
                        if (!sdL.contains(name)) {
                            Defend defend = new Defend();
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
                Log.d("!!!!!", "要显示的安防设备" + selectDefend.toString());
                for (i = 0; i < sds.length; i++) {
                    SimpleDevice sd = sds[i];
                    // Defend zones are kept in mapD alone: here their id could take the place of a
                    // device with the same number.
                    if (!sdL.contains(sd.getD_name())) {
                        continue;
                    }
                    // Two separate objects are made: one is the baseline in map and the other is
                    // the working entry in tempMap, both keyed by d_id.
                    SimpleDevice s = new SimpleDevice(sd.getD_id(), sd.getD_state(), sd.getD_name(),
                            sd.getDevice_type());
                    SimpleDevice s1 = new SimpleDevice(sd.getD_id(), sd.getD_state(), sd.getD_name(),
                            sd.getDevice_type());
                    map.put(sd.getD_id(), s);
                    tempMap.put(sd.getD_id(), s1);
                }
            }
            /****** 安防 *****/
            if (sdsD != null) {
                // Zones go into the zone rows and, as two separate copies each, into mapD and
                // tempMapD under alarm_id times 100.
                selectDefend.addAll(Arrays.asList(sdsD));
                for (i = 0; i < sdsD.length; i++) {
                    Defend sd = sdsD[i];
                    Defend s = new Defend(sd.getAlarm_id(), sd.getState(), sd.getName(), sd.getType());
                    Defend s1 = new Defend(sd.getAlarm_id(), sd.getState(), sd.getName(), sd.getType());
                    mapD.put(sd.getAlarm_id() * 100, s);
                    tempMapD.put(sd.getAlarm_id() * 100, s1);
                }
            }
            /****** 安防 *****/
        }
        return timer;
    }

    /**
     * 设置扩展列表将数据适配到界面上
     */
    @Override
    protected void setData() {
        // The adapter is attached right away. The device query runs on a worker thread, and
        // messages 1 and 3 are sent only after allList is assigned, so the picker adapters are
        // built from loaded data.
        lv.setAdapter(meAdapter);
        new Thread() {
            public void run() {
                allList = findAllDevice();
                if (allList == null)
                    allList = new ArrayList<SimpleDevice>();
                handler.sendEmptyMessage(1);
                handler.sendEmptyMessage(3);
            }
        }.start();
    }

    /**
     * 查找所有设备权限集合,去除人体感应的设备,给窗帘的设备添加默认的属性
     */
    public List findAllDevice() {
        // Returns null when the query throws or gives null. Curtains, type 300, get fun 35 and a
        // val of 0 when their state is 0, or 100 otherwise. Nothing is written back to the
        // database; only the returned objects change.
        List<SimpleDevice> list = null;
        try {
            list = db.findAll(SimpleDevice.class);//查询所有设备
            if (list != null) {
                Iterator<SimpleDevice> it = list.iterator();
                while (it.hasNext()) {
                    SimpleDevice mSimpleDevice = it.next();
                    if (mSimpleDevice != null) {
                        if (mSimpleDevice.getDevice_type() == 300) {//设备类型为窗帘时
                            mSimpleDevice.setFun(35);
                            if (mSimpleDevice.getD_state() == 0) {//为关闭时
                                mSimpleDevice.setVal(0);
                            } else {//为打开时
                                mSimpleDevice.setVal(100);
                            }
                        }
                        // One extra query per device. A device whose Device row has type 604 is
                        // removed through the iterator, which is what allows removal during the
                        // loop; a missing Device row keeps the entry.
                        Device device = db.findFirst(Selector.from(Device.class)
                                .where("device_id", "=", mSimpleDevice.getD_id()));
                        if (device != null) {
                            if (device.getDevice_type() == 604) {//设备类型是人体感应器的进行去除
                                it.remove();
                            }
                        }
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 最后点击保存时组装所传输的timer对象
     */
    private void getFinalMap() {
        // Both result maps are reused across saves and emptied before use.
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
        Iterator<Integer> iter = tempMap.keySet().iterator();//对设备的数据和安防的数据进行分开处理
        Iterator<Integer> iterD = tempMapD.keySet().iterator();
        // Working entries are compared with the baseline: a key found only in the working map is
        // marked 14, and a key found in both is marked 16 and kept only when the two toString
        // results differ. With map keys 5 and 9 and tempMap keys 5 and 7, key 7 is added, key 5 is
        // kept only if it changed, and key 9 is handled in the deletion pass below.
        while (iterD.hasNext()) {
            int key = iterD.next();
            Log.i("临时安防的key", "临时安防的key" + String.valueOf(key));
            Log.i("原本的安防", "原本的安防" + mapD.toString());
            if (!mapD.containsKey(key)) {
                Defend sd = tempMapD.get(key);
                sd.setOperation(14);
                finalMapD.put(key, sd);
            } else {
                String str1 = mapD.get(key).toString();
                String str2 = tempMapD.get(key).toString();
                if (!str1.equals(str2)) {
                    tempMapD.get(key).setOperation(16);
                    finalMapD.put(key, tempMapD.get(key));
                }
            }
        }
        while (iter.hasNext()) {
            int key = iter.next();
            if (!map.containsKey(key)) {//是新增的存入
                SimpleDevice sd = tempMap.get(key);
                sd.setOperation(14);
                finalMap.put(key, sd);
            } else {//原先的设备中存在所要选择的设备,原本的map和tempMap的toString不一样时就是修改
                String str1 = map.get(key).toString();
                String str2 = tempMap.get(key).toString();
                if (!str1.equals(str2)) {
                    tempMap.get(key).setOperation(16);
                    finalMap.put(key, tempMap.get(key));
                }
            }
        }
        /* 以下是设备处理 */
        iter = map.keySet().iterator();
        /*安防的数据操作*/
        iterD = mapD.keySet().iterator();
        // Keys found only in the baseline are marked 15 as deleted; the baseline object is used
        // because no working copy exists for them.
        while (iter.hasNext()) {//用原本的集合来进行遍历,临时集合中不存在该设备就是删除
            int key = iter.next();
            if (!tempMap.containsKey(key)) {
                SimpleDevice sd = map.get(key);
                sd.setOperation(15);//是删除的
                finalMap.put(key, sd);
            }
        }
/**安防数据操作*/
        while (iterD.hasNext()) {//用原本的集合来进行遍历,临时集合中不存在该安防设备就是删除
            int key = iterD.next();
            if (!tempMapD.containsKey(key)) {
                Defend sd = mapD.get(key);
                sd.setOperation(15);//是删除的
                finalMapD.put(key, sd);
            }
        }
        /*求得最后操作的设备和状态*/
        List<SimpleDevice> devices = meAdapter.getDevices();
        List<Defend> defends = meAdapter.getDefend();
/**安防数据设置,将安防设备的数据设置给他*/
        for (int i = 0; i < defends.size(); i++) {
            Defend sd = defends.get(i);
            if (finalMapD.containsKey(sd.getAlarm_id() * 100)) {
                Defend sde = finalMapD.get(sd.getAlarm_id() * 100);
                sde.setState(sd.getState());
            }
        }
        /*向设备集合中将属性进行赋值*/
        for (int i = 0; i < devices.size(); i++) {
            SimpleDevice sd = devices.get(i);
            if (finalMap.containsKey(sd.getD_id())) {
                SimpleDevice sde = finalMap.get(sd.getD_id());
                sde.setD_state(sd.getD_state());
                // A curtain is set to fun 35. When open, a val of 0 becomes 100 while any other
                // position, such as 40, is kept; when closed, val becomes 0.
                if (sde.getDevice_type() == 300) {//设备类型是窗帘时进行此赋值操作
                    sde.setFun(35);
                    if (sde.getD_state() == 1) {//状态是打开,此时的val为100
                        if (sde.getVal() == 0)
                            sde.setVal(100);
                    } else {//关闭是val为0
                        sde.setVal(0);
                    }
                } else if (sde.getDevice_type() == 701 || sde.getDevice_type() == 702) {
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

        // When no music was chosen, an empty array is sent rather than null.
        if (musics == null) {
            timer.setMusic(new SimpleMusic[0]);
        } else {
            SimpleMusic[] ms = new SimpleMusic[musics.size()];
            musics.toArray(ms);
            timer.setMusic(ms);
        }

        /***************************安防开始*****************************/

        HashMap<Integer, SimpleDevice> finalMapDN = new HashMap<Integer, SimpleDevice>();//最终的安防数据
        if (finalMapD != null || !finalMapD.isEmpty()) {
            Set<Integer> set = finalMapD.keySet();
            Iterator<Integer> it = set.iterator();
            // Each zone is turned into a SimpleDevice with fun and val 0. The zones are stored
            // under keys counting up from 100, passing over keys a device already holds, and then
            // merged into the device map that is sent back.
            int i = 100;
            while (it.hasNext()) {
                int key = it.next();
                Defend defend = finalMapD.get(key);
                SimpleDevice sd = new SimpleDevice();
                sd.setD_id(defend.getAlarm_id());
                sd.setD_name(defend.getName());
                sd.setDevice_type(defend.getType());
                sd.setOperation(defend.getOperation());
                sd.setD_state(defend.getState());
                sd.setFun(0);
                sd.setVal(0);
                // With finalMap holding keys 100 and 101 and two zones to place, the first zone
                // goes to 102 and the second to 103.
                while (finalMap.containsKey(i)) {
                    i++;
                }
                finalMapDN.put(i, sd);
                i++;
            }
        }
        finalMap.putAll(finalMapDN);

        Intent intent = new Intent(this, ManageTimerActivity.class);
        // Only the changes are sent: devices and zones that are unchanged do not appear in the map
        // given to the timer.
        timer.setDevices(finalMap);
        timer.setTime(tvTime.getText().toString());
        timer.setWeeks(weeks);
        // The name is read back from the title, which the save button set just before calling this
        // method.
        timer.setName(topInfo.getText().toString());
        intent.putExtra(Timer.class.getName(), timer);
        // The edited timer travels under its class name, the same key used to read it in getTimer.
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 实现SendMsg的方法
     */
    @Override
    public void msg(Object d, int active) {
        // Removal (15) drops the device from the rows and from tempMap, so getFinalMap later marks
        // it deleted if map holds it. A state change (16) marks the passed object with 16 and
        // stores it in tempMap under its d_id, replacing the working copy there.
        if (d instanceof SimpleDevice) {
            SimpleDevice device = (SimpleDevice) d;
            switch (active) {
                case 15://删除设备时
                    selectList.remove(device);
                    tempMap.remove(device.getD_id());
                    meAdapter.notifyDataSetChanged();
                    break;
                case 16://修改设备状态时
                    device.setOperation(16);
                    tempMap.put(device.getD_id(), device);
                    break;
                default:
                    break;
            }
        } else if (d instanceof SimpleMusic) {//删除音乐
            // For music only removal is handled; the entry is dropped from musics and the list is
            // refreshed.
            if (active == 15) {
                SimpleMusic music = (SimpleMusic) d;
                musics.remove(music);
                meAdapter.notifyDataSetChanged();
            }
        } else if (d instanceof Defend) {//安防的
            // Zones follow the same rules under keys of alarm_id times 100, matching getTimer, so
            // alarm_id 4 is removed from or stored under 400.
            Defend device = (Defend) d;
            switch (active) {
                case 15://删除设备时
                    selectDefend.remove(device);
                    tempMapD.remove(device.getAlarm_id() * 100);
                    meAdapter.notifyDataSetChanged();
                    break;
                case 16://修改设备状态时
                    int state = device.getState();
                    System.out.println("mapstate:" + state);
                    device.setOperation(16);
                    tempMapD.put(device.getAlarm_id() * 100, device);
                    break;
                default:
                    break;
            }
        }


    }

}
