/*
 * Runs a remote-control screen for a music player: user actions are sent out as broadcast
 * commands, and status broadcasts coming back drive the views. Buttons, list taps, seek bars,
 * volume keys and the mode popup first copy the screen's playback fields into the shared `music`
 * object through setMusic, then broadcast a CMDCode. MusicChangeReceiver stores any reported track
 * in `music` and posts a code to `handler`, which runs on the main thread and refreshes the list,
 * mode panel and controls. Track lists load on worker threads and reach the views only through
 * handler messages. The UpdatePosition thread posts a one-second tick while playing and waits on
 * `lock` otherwise; initMusic wakes it and clean ends it.
 */
package com.smart.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welladex.neuterVersion.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.smart.adapter.MusicAdapter;
import com.smart.entity.CMDCode;
import com.smart.entity.Music;
import com.smart.model.MusicDbUtils;
import com.smart.utils.LayoutUtile;
import com.smart.view.AutoScrollTextView;
import com.smart.view.MyRenderer;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({ "SimpleDateFormat", "DefaultLocale", "HandlerLeak", "ShowToast" })
public class MusicActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

	@ViewInject(R.id.iv_switch)
	private ImageView playSwitch;

	@ViewInject(R.id.iv_music_mode)
	private ImageView iv_music_mode;

	@ViewInject(R.id.lv_listview)
	private ListView mListView;

	@ViewInject(R.id.iv_left)
	private ImageView iv_left;
	@ViewInject(R.id.iv_right)
	private ImageView iv_right;
	@ViewInject(R.id.model)
	private TextView model;

	@ViewInject(R.id.all_num)
	private TextView all_num;

	// Popup row that selects mode 1, which modeChange(int) shows as AUX.
	private LinearLayout online;

	// Popup row that selects mode 2, shown as SD/USB.
	private LinearLayout sdcard;
	
	TextView tv_frist, tv_second,tv_dlna;

	// Popup row that selects mode 3, shown as DLNA.
	private LinearLayout dlna;

	// Popup row that opens the search screen; visible only while MUSIC_MODE is 0 or 2.
	private LinearLayout search;

	@ViewInject(R.id.iv_music_up)
	private ImageView iv_music_up;

	@ViewInject(R.id.iv_music_next)
	private ImageView iv_music_next;

	@ViewInject(R.id.m_name)
	private TextView m_name;

	private MusicAdapter adapter;

	/** 音乐列表 */
	private List musics;

	@ViewInject(R.id.swipe_container)
	private SwipeRefreshLayout swipe_container;

	@ViewInject(R.id.ll_voice_layout)
	private LinearLayout ll_voice_layout;

	@ViewInject(R.id.ll_music_layout)
	private LinearLayout ll_music_layout;

	/** 当前播放时间 */
	@ViewInject(R.id.tv_runtime)
	private TextView tv_runtime;

	/** 音乐总时长 */
	@ViewInject(R.id.tv_alltime)
	private TextView tv_alltime;

	/** 音乐进度,可拖动 */
	@ViewInject(R.id.sb_seek)
	private SeekBar sb_time_seek;

	@ViewInject(R.id.sb_voice_seek0)
	private SeekBar sb_voice_seek;

	@ViewInject(R.id.iv_voice_down)
	private ImageView iv_voice_down;

	@ViewInject(R.id.iv_voice_up)
	private ImageView iv_voice_up;

	@ViewInject(R.id.iv_voice)
	private ImageView iv_voice;

	@ViewInject(R.id.tv_musicname)
	private AutoScrollTextView tv_musicname;

	/** 模式选择弹出窗口 */
	private PopupWindow pop;

	// Drawable ids for the four play-order states, indexed by `state`; setData fills it, so it
	// exists before any reply can reach initMusic.
	private int[] states;

	/** 是否正在播放 */
	private Boolean isPlay = false;
	/** 当前时间进度 */
	private int timenow;
	/** 音量 */
	private int voiceProgress = 50;
	/** 播放模式 */
	private int state;

	private DbUtils db;
	/** 音乐实体类, blank until a track is chosen or reported */
	private Music music = new Music(0, "", 0);

	/** 进度更新线程运行标志位 */
	private boolean flag = true;
	/** 删除对话框 */
	AlertDialog dialog_music;
	// Adapter index of the current track, used for wrap-around in previous/next.
	int item;
	// Created on each no-argument modeChange() call and dismissed by message 102.
	ProgressDialog pd;
	// 1, 2 and 3 select the AUX, SD/USB and DLNA panels in modeChange(int); 0 is handled like 2
	// for refresh and search.
	private int MUSIC_MODE = 2;
	// Static so the delete reply can find the confirmed track after the dialog has closed.
	static Music m_del;

	GLSurfaceView surfaceView;
	ImageView mImageView;
	MyRenderer renderer;
	Thread thread;
	// Limits the automatic command 12 to the first status report in modes 0 and 2.
	private int count;
	@ViewInject(R.id.ll_mode_others)
	private LinearLayout ll_mode_others;

	@ViewInject(R.id.rl_mode_usb0)
	private RelativeLayout rl_mode_usb;

	private MusicChangeReceiver receiver;

	@ViewInject(R.id.rl_m_list)
	private RelativeLayout rl_m_list;

	@ViewInject(R.id.rl_music)
	private RelativeLayout rl_music;

	// Created with the activity on the main thread, so every case runs there; worker threads,
	// timers and the receiver only post codes.
	Handler handler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			// 返回音乐列表
			case 0:
				// Code 0 follows the first load in init.
				adapter.setList(musics);
				adapter.notifyDataSetChanged();
				all_num.setText(String.valueOf(musics.size())
						+ getString(R.string.musics));
				if (swipe_container.isRefreshing()) {
					swipe_container.setRefreshing(false);
				}
				break;
			// 从数据库获取音乐
			case 1:
				getMusics();
				break;
			// 当前时间自增
			case 99:
				// Ticks once a second while playing; setProgress also triggers the bar listener,
				// which updates the runtime label and music's time.
				timenow++;
				sb_time_seek.setProgress(timenow);
				break;
			case 100:
				if (swipe_container.isRefreshing()) {
					swipe_container.setRefreshing(false);
				}
				// Code 100 is a status report; the receiver has already put the reported track in
				// `music`.
				MUSIC_MODE = music.getMode();
				modeChange(MUSIC_MODE);
				
				if ((MUSIC_MODE == 0 || MUSIC_MODE == 2) && count == 0) {
					count++;
					// Sent only once per screen, because `count` stays above zero after this.
					sendCMD(12, new Music(0, "", 0));
				}
				// Runs after the panel switch so the controls reflect the report whatever the
				// mode.
				initMusic(music);
				break;
			// Posted by timed() after 5 s, so the spinner stops even if no reply arrives.
			case 101:
				if (swipe_container.isRefreshing()) {
					swipe_container.setRefreshing(false);
				}
				break;
			// 模式切换等待结束，关闭进度框
			case 102:
				 // pd is set before modeChange() starts the thread that posts 102.
				 if (pd.isShowing()) {
					 pd.dismiss();
					 }

				break;
			// Code 2 follows a database reload from getMusics.
			case 2:
				adapter.setList(musics);
				all_num.setText(String.valueOf(musics.size())
						+ getString(R.string.musics));
                adapter.notifyDataSetChanged();
				if (swipe_container.isRefreshing()) {
					swipe_container.setRefreshing(false);
				}
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 隐藏状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The fullscreen flag is set before super.onCreate and setContentView so the window opens
		// without a status bar.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music);
		// Injection must come before init, which uses the injected views.
		ViewUtils.inject(this);
		init();
		setData();
		addListener();
		// The receiver is registered last, so `states` already exists when any status reply calls
		// initMusic.
		registerMusicReceiver();
	}
	
	// Switches between the SD/USB list panel and the image panel; any mode other than 1, 2 or 3
	// leaves the views as they are.
	public void modeChange(int mode){
		if(mode == 2){
			//usb模式
			rl_mode_usb.setVisibility(View.VISIBLE);
			ll_mode_others.setVisibility(View.GONE);
			model.setText("SD/USB");
			
		}else if(mode ==1){
			//audio模式
			ll_mode_others.setVisibility(View.VISIBLE);
			rl_mode_usb.setVisibility(View.GONE);
			model.setText("AUX");
			all_num.setText(getResources().getString(R.string.str_music_audioin));
			showModeImage(R.drawable.music_audio);
			Toast.makeText(this, getResources().getString(R.string.str_music_audio), Toast.LENGTH_LONG).show();
		}else if(mode == 3){
			//dlna 模式
			ll_mode_others.setVisibility(View.VISIBLE);
			rl_mode_usb.setVisibility(View.GONE);
			model.setText("DLNA");
			all_num.setText(getResources().getString(R.string.str_music_dlna0));
			showModeImage(R.drawable.music_dlna);
			Toast.makeText(this, getResources().getString(R.string.str_music_dlna), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 
	 * 显示当前模式的图片
	 */
	public void showModeImage(int image) {
		// The image view is created and appended once; later calls only swap its picture.
		if(mImageView == null){
		mImageView = new ImageView(this);
		mImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		ll_mode_others.addView(mImageView);
		}
		mImageView.setImageResource(image);
	}

	@Override
	@SuppressLint("InlinedApi")
	protected void init() {
		iv_right.setVisibility(View.INVISIBLE);
		// Shared by getMusics and the delete branch of the receiver.
		db = DbUtils.create(this);
		// 下拉刷新事件监听
		swipe_container.setOnRefreshListener(this);
		// 设置进度圈颜色
		swipe_container.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		// musics is still null here; the list arrives with message 0.
		adapter = new MusicAdapter(this, musics);
		mListView.setAdapter(adapter);
		tv_musicname.initScrollTextView(getWindowManager(), "");
		m_name.setText("");
		// The spinner stays on until message 0, 2, 100 or the 5 s timeout 101.
		swipe_container.setRefreshing(true);
		new Thread() {
			public void run() {
				musics = MusicDbUtils.findMusic(MusicActivity.this, 0);
				handler.sendEmptyMessage(0);
			};
		}.start();
		// Starts now but waits on `lock` until a status report says the track is playing.
		up = new UpdatePosition();
		new Thread(up).start();
		timed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the volume and back keys so the system does not act on them;
		// other keys return false. Example: at 5, down gives -5, clamped to 0; at 95, up gives
		// 105, clamped to 99.
		boolean ret = false;

		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {

			if (voiceProgress <= 0) {
			}
			ret = true;
			voiceProgress -= 10;
			if (voiceProgress < 0) {
				voiceProgress = 0;
			}
			sb_voice_seek.setProgress(voiceProgress);
			// Copies the new volume into `music` before command 7 carries it.
			setMusic();

			sendCMD(7, music);

			Toast.makeText(this, "当前音量" + voiceProgress, Toast.LENGTH_SHORT)
					.show();
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if (voiceProgress >= 99) {
			}
			ret = true;
			voiceProgress += 10;
			if (voiceProgress > 99) {
				voiceProgress = 99;
			}
			sb_voice_seek.setProgress(voiceProgress);

			sendCMD(6, music);

			Toast.makeText(this, "当前音量值" + voiceProgress, Toast.LENGTH_SHORT)
					.show();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			ret = true;
			finish();
		}
		return ret;
	}

	public void timed() {
		// One-shot: the task cancels itself and posts 101 after 5000 ms.
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				this.cancel();
				handler.sendEmptyMessage(101);
			}
		};
		timer.schedule(task, 5000);
	}

	@Override
	protected void setData() {

		// Sent once at startup with a blank track.
		sendCMD(9, new Music(0, "", 0));

		// Order matches `state` values 0 to 3 as cycled by the mode button.
		states = new int[] { R.drawable.selecter_music_order1,
				R.drawable.selecter_music_loop1,
				R.drawable.selecter_music_model_random1,
				R.drawable.selecter_music_single1 };
	}

	@Override
	protected void addListener() {

		model.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createPopUpWindow(v);
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				// position indexes `musics`, the list last handed to the adapter.
				music = (Music) musics.get(position);
				item = position;
				tv_musicname.initScrollTextView(getWindowManager(),
						music.getName());
				m_name.setText(music.getName());
				// Marks playing locally before command 8; the play icon changes only when a status
				// report reaches initMusic.
				isPlay = true;
				setMusic();
				sendCMD(8, music);

			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Consuming the long press keeps it from also firing the item click.
				return true;
			}
		});

		sb_voice_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The volume is sent once, when the drag ends; onProgressChanged has already
				// copied each value into `music`.
				sendCMD(29, music);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Also fires on setProgress calls from code, such as initMusic and the volume
				// buttons.
				music.setVoice(progress);
			}
		});

		sb_time_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Seeks once on release, using the time onProgressChanged stored in `music`.
				sendCMD(30, music);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Fires for user drags and for the message 99 tick, so the runtime label follows
				// both.
				tv_runtime.setText(timeToString(progress));
				music.setTimenow(progress);
			}
		});
		rl_m_list.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				Intent intent = new Intent(MusicActivity.this,MusicActivityTwo.class);
				startActivity(intent);
			}
		});
		
	}

	/**
	 * 删除歌曲对话框
	 */
	public void showDeleteDialog(final Music music) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("音乐删除");
		// Shows the track name above the confirmation question.
		builder.setMessage(music.getName() + "\n确定删除改音乐？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Remembered for the receiver, which deletes the matching database row when result
				// 1 arrives.
				m_del = music;
				sendCMD(15, music);
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog_music.dismiss();
			}
		});

		dialog_music = builder.create();
		dialog_music.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clean();
	}

	@Override
	protected void clean() {
		// Pairs with the registration done in onCreate.
		unregisterReceiver(receiver);
		// Wakes the progress thread if it waits for play, so it sees the flag and ends.
		synchronized (lock) {
			flag = false;
			lock.notify();
		}
	}

	/**
	 * 以广播形式发送指令
	 */
	private void sendCMD(int active, Object obj) {
		// Wraps a command number and payload in a CMDCode with the fixed keyword 4608 and
		// broadcasts it under the action "DataBroadcastReceiver". setPackage keeps the intent
		// inside this app.
		CMDCode cmdCode = new CMDCode();
		cmdCode.setActive(active);
		cmdCode.setMsgData(obj);
		cmdCode.setKeyword(4608);
		Intent sendIntent = new Intent("DataBroadcastReceiver");
		sendIntent.putExtra("object", cmdCode);
		sendIntent.setPackage(getPackageName());
		this.sendBroadcast(sendIntent);
	}
	
	/**
	 * 以广播形式发送指令
	 */
	private void sendCMD2(int active, Object obj) {
		// Builds and broadcasts the same intent as sendCMD.
		CMDCode cmdCode = new CMDCode();
		cmdCode.setActive(active);
		cmdCode.setMsgData(obj);
		cmdCode.setKeyword(4608);
		Intent sendIntent = new Intent("DataBroadcastReceiver");
		sendIntent.putExtra("object", cmdCode);
		sendIntent.setPackage(getPackageName());
		this.sendBroadcast(sendIntent);
	}
	
	public void registerMusicReceiver() {
		receiver = new MusicChangeReceiver();
		// Each action here has a branch in MusicChangeReceiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction("MusicBroadcastReceiver");
		filter.addAction("UpdateMusicListReceiver");
		filter.addAction("MusicDeleteBroadcastReceiver");
		filter.addAction("MusicModeChangeReceiver");
		registerReceiver(receiver, filter);
	}
	
	public void getMusics(){
		new Thread() {
			public void run() {
				try {
					// On DbException `musics` keeps its old value, and message 2 is still posted.
					musics = db.findAll(Music.class);
				} catch (DbException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(2);
			};
		}.start();
	}
	
	@SuppressLint("InflateParams")
	protected void createPopUpWindow(View view) {

		// Built once; later calls reuse the views but reattach the listeners.
		if (pop == null) {
			pop = new PopupWindow();
			pop.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			// A background drawable is needed for outside touches to dismiss the popup on older
			// Android versions.
			pop.setBackgroundDrawable(new BitmapDrawable());
			pop.setFocusable(true);
			pop.setOutsideTouchable(true);

			View v = LayoutInflater.from(this).inflate(R.layout.pop_layout0,
					null);
			v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			v.setBackgroundColor(Color.parseColor("#2b2b2b"));

			pop.setContentView(v);
			online = (LinearLayout) v.findViewById(R.id.ll_fm);
			sdcard = (LinearLayout) v.findViewById(R.id.ll_sd);
			dlna = (LinearLayout) v.findViewById(R.id.ll_dlna);
			search = (LinearLayout) v.findViewById(R.id.ll_search);
			dlna.setVisibility(View.VISIBLE);
			tv_frist = (TextView) v.findViewById(R.id.tv_frist);
			tv_second = (TextView) v.findViewById(R.id.tv_second);
			tv_dlna = (TextView) v.findViewById(R.id.tv_dlna);
			
			tv_frist.setText(R.string.music_sdcard);
			tv_second.setText(R.string.music_onlined);
			tv_dlna.setText(R.string.music_dlna);
		}
		// Search visibility follows the mode at the moment the popup opens.
		if(MUSIC_MODE == 2 || MUSIC_MODE == 0){
			search.setVisibility(View.VISIBLE);
		}else{
			search.setVisibility(View.GONE);
		}
		// 音频输入（AUX）
		online.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Command 41 with a blank track whose third value is 1; the SD/USB and DLNA rows
				// pass 2 and 3.
				sendCMD(41, new Music(0, "", 1));
				pop.dismiss();
			    // Shows a 6 s progress dialog; the labels change at once, and the panel switch
			    // waits for a MusicModeChangeReceiver broadcast.
			    modeChange();
				model.setText(tv_second.getText());
				all_num.setText(getResources().getString(R.string.str_music_audioin));
			}
		});

		// 本地
		sdcard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendCMD2(41, new Music(0, "", 2));
				pop.dismiss();
				modeChange();
				model.setText(tv_frist.getText());
			}
		});

		// DLNA
		dlna.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				sendCMD2(41, new Music(0, "", 3));
				pop.dismiss();
				modeChange();
				model.setText(tv_dlna.getText());
				all_num.setText(getResources().getString(R.string.str_music_dlna0));
				
			}
		});

		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(MusicActivity.this,
						MusicSearchActivity.class);
				// Request code 10 is matched in onActivityResult.
				startActivityForResult(intent, 10);
				pop.dismiss();
			}
		});
		// Offsets scale with the screen size in LayoutUtile: with 1080 and 1920 and integer
		// division they are -30 and 50 pixels.
		pop.showAsDropDown(view, (-LayoutUtile.sw) / 35, LayoutUtile.sh / 38);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 10 && resultCode == RESULT_OK){
			// Name returned by the search screen under the "musicName" extra.
			String name = data.getStringExtra("musicName");
			getItem(name);
		}
	}
	
	// Linear search for an exact name match; if none matches, `music` and `item` stay as they were
	// and the current track is sent again with command 8.
	public void getItem(String name){
		List list = adapter.getList();
		for(int i=0;i<list.size();i++){
			Music m = (Music) list.get(i);
			if(m.getName().equals(name)){
				item = i;
				music = m;
				break;
			}
		}
		tv_musicname.initScrollTextView(getWindowManager(), music.getName());
		m_name.setText(music.getName());
		isPlay = true;
		setMusic();
		sendCMD(8,  music);
	}
	

	// xUtils binds these view ids to this method during ViewUtils.inject.
	@OnClick({ R.id.iv_left, R.id.iv_right, R.id.ll_voice_layout,
			R.id.iv_voice_down, R.id.iv_voice_up, R.id.iv_voice,
			R.id.iv_switch, R.id.iv_music_mode, R.id.iv_music_up,
			R.id.iv_music_next })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			break;
		case R.id.iv_right:
			createPopUpWindow(v);
			break;
		case R.id.ll_voice_layout:
			ll_music_layout.setVisibility(View.VISIBLE);
			ll_voice_layout.setVisibility(View.GONE);
			break;
		case R.id.iv_voice_down:
			// Guards keep a command from being sent at the limits: from 95, up gives 99, and the
			// next up is ignored because 99 is not below 99.
			if (voiceProgress > 0) {
				voiceProgress -= 10;
				if (voiceProgress < 0) {
					voiceProgress = 0;
				}
				sb_voice_seek.setProgress(voiceProgress);
				setMusic();

				sendCMD(7, music);
			}
			break;
		case R.id.iv_voice_up:
			if (voiceProgress < 99) {
				voiceProgress += 10;
				if (voiceProgress > 99) {
					voiceProgress = 99;
				}
				sb_voice_seek.setProgress(voiceProgress);

				sendCMD(6, music);
			}
			break;
		case R.id.iv_voice:
			ll_music_layout.setVisibility(View.GONE);
			ll_voice_layout.setVisibility(View.VISIBLE);
			break;
		case R.id.iv_switch:
			int active;
			if (isPlay) {
				// Sends 2 if playing and 3 if paused, chosen before the flag flips.
				active = 2;
			} else {
				active = 3;
			}
			isPlay = !isPlay;
			setMusic();
			sendCMD(active, music);
			break;
		case R.id.iv_music_mode:
			// Cycles 0, 1, 2, 3, 0, matching the four `states` drawables.
			state++;
			if (state > 3) {
				state = 0;
			}
			setMusic();
			sendCMD(11, music);
			break;
		case R.id.iv_music_up:

			if (adapter.getCount() == 0) {
				break;
			}
			// Previous from the first track wraps to the last.
			if (item == 0) {
				item = adapter.getCount() - 1;
			} else {
				item--;
			}
			isPlay = true;
			music = (Music) adapter.getItem(item);
			setMusic();

			sendCMD(4, music);

			break;
		case R.id.iv_music_next:

			if (adapter.getCount() == 0) {
				break;
			}
			// Next from the last track wraps to the first.
			if (item == adapter.getCount() - 1) {
				item = 0;
			} else {
				item++;
			}
			isPlay = true;
			music = (Music) adapter.getItem(item);
			setMusic();
			sendCMD(5, music);

			break;
		}
	}

	// Copies the screen's playback fields into `music` before a send; the mode is always written
	// as 2.
	private void setMusic() {
		music.setState(state);
		music.setPlay(isPlay ? 1 : 0);
		music.setMode(2);
		music.setVoice(voiceProgress);
		music.setTimenow(timenow);
	}

	// Formats seconds as minutes:seconds, for example 125 gives "02:05".
	private String timeToString(int time) {
		String m = String.format("%02d", time / 60);
		String s = String.format("%02d", time % 60);
		StringBuffer sb = new StringBuffer();
		sb.append(m).append(":").append(s);
		return sb.toString();
	}

	private void initMusic(Music music) {
		tv_alltime.setText(timeToString(music.getTimeall()));
		tv_runtime.setText(timeToString(music.getTimenow()));

		if (music.isPlay() == 1) {
			playSwitch.setBackgroundResource(R.drawable.music_pause_selecter1);
			// Setting the flag and notifying under `lock` means the wake-up cannot be lost between
			// the thread's check and its wait.
			synchronized (lock) {
				isPlay = true;
				lock.notify();
			}
		} else {
			playSwitch
					.setBackgroundResource(R.drawable.music_begin_selecter1);
			isPlay = false;
		}

		// Takes the reported values, so the next setMusic sends them back unchanged.
		timenow = music.getTimenow();
		voiceProgress = music.getVoice();
		state = music.getState();
		// An out-of-range state is reset to 0 so `states[state]` stays in bounds.
		if (state < 0 || state >= states.length) {
			state = 0;
		}
		// The bar's maximum is the total seconds; setProgress then updates the runtime label
		// through the listener.
		sb_time_seek.setMax(music.getTimeall());
		sb_time_seek.setProgress(timenow);

		String name = MusicDbUtils.disposeMusicName(music.getName());
		// Names containing "noll" are blanked in the scrolling title, but m_name still shows the
		// raw name.
		if (name.indexOf("noll") != -1) {
			name = "";
		}
		tv_musicname.initScrollTextView(getWindowManager(), name);
		m_name.setText(music.getName());
		sb_voice_seek.setProgress(voiceProgress);
		iv_music_mode.setBackgroundResource(states[state]);
	}

	@Override
	public void onRefresh() {
		System.out.println("MUSIC_MODE:"+MUSIC_MODE);
		// Refresh sends command 12 only in modes 0 and 2; otherwise the spinner stops at once.
		if(MUSIC_MODE == 2 || MUSIC_MODE == 0){
			showToast(R.string.music_searching);
			sendCMD(12, new Music(0, "", 0));
		}else{
			if (swipe_container.isRefreshing()) {
				swipe_container.setRefreshing(false);
			}
		}
	}

	UpdatePosition up;

	// Each loop posts one tick and then sleeps 1 s, so the first tick comes about a second after
	// play starts or resumes.
	class UpdatePosition implements Runnable {

		public void run() {
			// The flag is read once per pass, so the thread ends within about a second after
			// clean.
			while (flag) {
				if (isPlay) {
					handler.sendEmptyMessage(99);
				} else {
					synchronized (lock) {
						try {
							// The flag is checked again under the lock, so a clean() that ran
							// first does not leave the thread waiting forever.
							if (flag) {
								lock.wait();
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// Shared by initMusic, clean and UpdatePosition; as a field initializer it exists before init
	// starts the thread.
	Object lock = new Object();

	/**
	 * 
	 * 切换模式后，弹出进度条
	 */
	public void modeChange(){
		// A new dialog on every call; message 102 after 6000 ms dismisses the one most recently
		// created.
		pd = new ProgressDialog(this);
		pd.setMessage("正在切换模式...");
		pd.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(6000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(102);
			}
		}).start();
		
	}
	
	class MusicChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("UpdateMusicListReceiver")) {

				Music m = (Music) intent
						.getSerializableExtra(Music.class.getName());
				// A report without a Music extra is ignored.
				if (m != null) {
					music = m;
					handler.sendEmptyMessage(100);
				}
			} else if (intent.getAction().equals("MusicBroadcastReceiver")) {

				handler.sendEmptyMessage(1);

			} else if (intent.getAction().equals("MusicDeleteBroadcastReceiver")) {
				// A missing extra reads as 0 and is shown as failure; values other than 0, -1 and
				// 1 do nothing.
				int result = intent.getIntExtra("result", 0);
				if (result == 0) {
					Toast.makeText(getApplicationContext(), "删除失败", Toast.LENGTH_SHORT).show();
				} else if (result == -1) {
					Toast.makeText(getApplicationContext(), "改音乐正在播放，不能删除",
							Toast.LENGTH_SHORT).show();
				} else if (result == 1) {
					Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
					try {
						// Looks up the row by the name stored in m_del when the delete was
						// confirmed.
						Music music = db.findFirst(Selector.from(Music.class)
								.where("name", "=", m_del.getName()));
						db.delete(music);
					} catch (DbException e) {
						e.printStackTrace();
					}
					// Reloads the list from the database so the deleted track disappears.
					getMusics();
				}
			} else if (intent.getAction().equals("MusicModeChangeReceiver")) {
				Music m = (Music) intent
						.getSerializableExtra(Music.class.getName());
				if (m == null) {
					return;
				}
				MUSIC_MODE = m.getMode();
				modeChange(MUSIC_MODE);
				// Only mode 2 sends command 12 here; mode 0 does not.
				if(MUSIC_MODE == 2){
					sendCMD(12, new Music(0, "", 0));
				}
			}
		}
	}


}
