/*
 * Shows a music-control screen that mirrors a player elsewhere in the app. Every user action goes
 * out as a CMDCode broadcast, and incoming broadcasts are turned into Handler messages that update
 * the controls on the UI thread. The shared Music field music is the payload for most commands,
 * and setMusic copies the screen's play flag, state, volume and position into it just before
 * sending. A background UpdatePosition thread posts message 99 once a second while isPlay is true
 * and waits on lock otherwise; initMusic wakes it when a report says playing, and clean wakes it
 * so it can end. onCreate runs injection, init, setData, addListener and receiver registration in
 * that order, and each step needs the fields the earlier ones set.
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

/**
 * @ClassName: MusicActivityTwo
 * @Description: 音乐的界面
 * 
 */

@SuppressLint({ "SimpleDateFormat", "DefaultLocale", "HandlerLeak",
		"ShowToast" })
public class MusicActivityTwo extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener {

	@ViewInject(R.id.m_name0)
	private TextView m_name;
	@ViewInject(R.id.lv_listview)
	private ListView mListView;
	private PopupWindow pop;
	private LinearLayout online, sdcard, dlna, search;
	AlertDialog dialog_music;
	@ViewInject(R.id.iv_left)
	private ImageView iv_left;
	@ViewInject(R.id.ll_voice_layout)
	private LinearLayout ll_voice_layout;
	@ViewInject(R.id.ll_music_layout)
	private LinearLayout ll_music_layout;

	@ViewInject(R.id.swipe_container)
	private SwipeRefreshLayout swipe_container;// 音乐搜索服务
	@ViewInject(R.id.sb_seek)
	private SeekBar sb_time_seek;// 进度条
	@ViewInject(R.id.tv_runtime)
	private TextView tv_runtime;// 时间
	@ViewInject(R.id.tv_alltime)
	private TextView tv_alltime;// 总时间

	@ViewInject(R.id.tv_musicname)
	private AutoScrollTextView tv_musicname;// 音乐名字播放的TextView
	private int[] states;
	@ViewInject(R.id.sb_voice_seek0)
	private SeekBar sb_voice_seek;
	private Boolean isPlay = false;// 是否播放
	private int timenow;// 播放时间
	private int voiceProgress = 50;// 声音大小
	private int state;// 播放状态
	private boolean flag = true;// 是否播放线程
	@ViewInject(R.id.iv_voice)
	private ImageView iv_voice;// 打开大音量条
	@ViewInject(R.id.iv_voice_down)
	private ImageView iv_voice_down;// 音量减
	@ViewInject(R.id.iv_voice_up)
	private ImageView iv_voice_up;// 音量加
	@ViewInject(R.id.iv_music_up)
	private ImageView iv_music_up;// 上一首
	ImageView mImageView;
	@ViewInject(R.id.iv_music_next)
	private ImageView iv_music_next;// 下一首
	@ViewInject(R.id.iv_music_mode)
	private ImageView iv_music_mode;// 播放状态
	@ViewInject(R.id.iv_switch)
	private ImageView playSwitch;
	@ViewInject(R.id.ll_mode_others)
	private LinearLayout ll_mode_others;
	private List musics;
	@ViewInject(R.id.rl_mode_usb)
	private RelativeLayout rl_mode_usb;// usb的模式
	private MusicAdapter adapter;
	@ViewInject(R.id.iv_right)
	private ImageView iv_right;
	private MusicChangeReceiver receiver;
	private DbUtils db;
	private int MUSIC_MODE = 2;// 当前模式
	Music m_del;// 将要删除的音乐

	// Holds the track that commands refer to; replaced by list clicks, prev/next, search results
	// and UpdateMusicListReceiver reports.
	private Music music = new Music(0, "", 0);// blank until a track is chosen or reported
	GLSurfaceView surfaceView;
	MyRenderer renderer;
	Thread thread;
	UpdatePosition up;
	int item;
	// Stays 0 until the first report in mode 0 or 2, so that automatic search happens only once.
	private int count;// 首次收到可搜索模式时才自动发起搜索

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before setContentView so the layout is placed in a window that is already
		// fullscreen.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_musictwo);
		// Fills every @ViewInject field and binds the @OnClick method; the injected views are null
		// until this runs, so init must come after it.
		ViewUtils.inject(this);// 初始化XUitls工具，用于简化界面
		init();
		setData();
		addListener();
		registerMusicReceiver();
	}

	
	// Called with the new MUSIC_MODE from the mode-change broadcast and from handler message 100.
	public void modeChange(int mode) {
	    
    }
	
	// Creates the ImageView and adds it to ll_mode_others only on the first call; later calls just
	// swap the image, so views never stack up.
	public void showModeImage(int image) {
	    if (mImageView == null) {
	        mImageView = new ImageView(this);
	        mImageView.setLayoutParams(new ViewGroup.LayoutParams(
	                ViewGroup.LayoutParams.WRAP_CONTENT,
	                ViewGroup.LayoutParams.WRAP_CONTENT));
	        ll_mode_others.addView(mImageView);
	    }
	    mImageView.setImageResource(image);
	}

	
	/**
	 * @Title: init
	 * @Description: 初始化控件
	 * @return void
	 */
	@Override
	@SuppressLint("InlinedApi")
	protected void init() {
	    // The right button opens the source popup through onClick; it starts hidden.
	    iv_right.setVisibility(View.GONE);
		// This database handle serves getMusics and the local row removal after a successful
		// delete.
		db = DbUtils.create(this);// 创建Xutil的数据库对象
		swipe_container.setOnRefreshListener(this);
		swipe_container.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		// musics is still null here; the loaded list reaches the adapter later through setList in
		// handler messages 0 and 2.
		adapter = new MusicAdapter(this, musics);
		mListView.setAdapter(adapter);

		tv_musicname.initScrollTextView(getWindowManager(), "");
		// The spinner stays on until message 0 delivers the list, or until message 101 fires five
		// seconds later from timed.
		swipe_container.setRefreshing(true);
		// The query runs off the UI thread; the result goes into musics, and message 0 then
		// publishes it to the adapter on the UI thread.
		new Thread() {
			public void run() {
				musics = MusicDbUtils.findMusic(MusicActivityTwo.this, 0);
				handler.sendEmptyMessage(0);
			};
		}.start();

		// The progress thread starts now and loops while flag is true, blocking on lock while
		// isPlay is false.
		up = new UpdatePosition();
		new Thread(up).start();
		timed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// This local shadows the field flag and only reports whether the key event was consumed.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			if (voiceProgress > 0)
				;
			flag = true;
			// Steps by 10 and clamps at 0, so a volume of 5 becomes -5 and then 0. The clamped
			// value goes through setMusic into the command 7 payload.
			voiceProgress -= 10;
			if (voiceProgress < 0) {
				voiceProgress = 0;
			}

			sb_voice_seek.setProgress(voiceProgress);
			setMusic();
			sendCMD(7, music);

			Toast.makeText(MusicActivityTwo.this, "当前音量" + voiceProgress, Toast.LENGTH_SHORT)
					.show();
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if (voiceProgress < 99)
				;
			flag = true;
			// Steps by 10 and clamps at 99, so 95 becomes 105 and then 99. setProgress below fires
			// the voice bar listener when the value changes, which copies it into music before
			// command 6 is sent.
			voiceProgress += 10;
			if (voiceProgress > 99)
				voiceProgress = 99;
			sb_voice_seek.setProgress(voiceProgress);

			sendCMD(6, music);
			Toast.makeText(MusicActivityTwo.this, "当前音量值" + voiceProgress, Toast.LENGTH_SHORT)
					.show();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the back key after finish, so the default back handling does
			// not run as well.
			flag = true;
			finish();
		}
		return flag;

	}

	// Schedules a one-shot task five seconds out that cancels itself and posts message 101, which
	// stops the startup spinner if nothing else has.
	public void timed() {
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				cancel();
				handler.sendEmptyMessage(101);

			}
		};
		timer.schedule(task, 5000);

	}

	/**
	 * @Title: setData
	 * @Description: 请求当前播放信息，并初始化播放模式图标
	 * @return void
	 */
	@Override
	protected void setData() {
		// A blank Music is the payload for command 9, which asks for what is currently playing.
		sendCMD(9, new Music(0, "", 0));// 获取正在播放的音频的数据
		// Indexed by state, so the 0 to 3 cycle in onClick and the reported state in initMusic
		// pick the mode icon from these four entries.
		states = new int[] { R.drawable.selecter_music_order1,
				R.drawable.selecter_music_loop1,
				R.drawable.selecter_music_model_random1,
				R.drawable.selecter_music_single1 };

	}

	/**
	 * @Title: addListener
	 * @Description: 添加监听事件
	 * @return void
	 */
	@Override
	protected void addListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes musics, the list last handed to the adapter; item records it so
				// prev and next can step from here.
				music = (Music) musics.get(position);
				item = position;

				tv_musicname.initScrollTextView(getWindowManager(),
						music.getName());
				m_name.setText(music.getName());
				isPlay = true;
				setMusic();
				sendCMD(8, music);

			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});

		sb_voice_seek
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					// 停止滑动触发 这个方法
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Command 29 is sent only when the user lets go of the bar, carrying the
						// last voice set by onProgressChanged.
						sendCMD(29, music);

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					/**
					 * seekbar被用户拖动的时候触发这个方法 progress值范围0~max
					 */
					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Also runs for programmatic setProgress calls from the volume buttons,
						// keys and initMusic, which keeps music.voice equal to the bar.
						music.setVoice(progress);

					}
				});
		sb_time_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// 停止滑动触发 这个方法
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

				// The seek command 30 is sent once on release, with the position that
				// onProgressChanged last stored.
				sendCMD(30, music);

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			/**
			 * seekbar被用户拖动的时候触发这个方法 progress值范围0~max
			 */
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				// Also fires on each tick from message 99 and from initMusic, so the elapsed-time
				// label always follows the bar.
				tv_runtime.setText(timeToString(progress));
				music.setTimenow(progress);

			}
		});
	}

	/**
	 * @Title: showDeleteDialog
	 * @Description: 弹出确认删除音乐的对话框
	 * @param music 将要删除的音乐
	 * @return void
	 */
	public void showDeleteDialog(final Music music) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("音乐删除");
		builder.setMessage(music.getName() + "\n确定删除改音乐？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Stored both here and in MusicActivity.m_del; the delete-result branch of the
				// receiver later looks up the local row by m_del's name.
				m_del = MusicActivity.m_del = music;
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
        // clean unregisters the receiver and stops the progress thread.
        clean();
    }
    
	@Override
	protected void clean() {
		unregisterReceiver(receiver);
		// Setting flag under the lock and notifying lets a waiting progress thread wake, sleep
		// once, and then leave its loop on the flag check.
		synchronized (lock) {// wakes the progress thread if it waits for play, so it ends
			flag = false;
			lock.notify();
		}
	}

	private void sendCMD(int active, Object obj) {
		CMDCode cmdCode = new CMDCode();
		cmdCode.setActive(active);
		cmdCode.setMsgData(obj);
		// Every command carries keyword 4608, and the action code tells commands apart.
		cmdCode.setKeyword(4608);
		Intent sendIntent = new Intent("DataBroadcastReceiver");
		sendIntent.putExtra("object", cmdCode);
		// setPackage limits delivery to receivers in this app's package.
		sendIntent.setPackage(getPackageName());
		sendBroadcast(sendIntent);
	}

	// Builds exactly the same broadcast as sendCMD; the popup's source choices call it.
	private void sendCMD2(int active, Object obj) {
		CMDCode cmdCode = new CMDCode();
		cmdCode.setActive(active);
		cmdCode.setMsgData(obj);
		cmdCode.setKeyword(4608);
		Intent sendIntent = new Intent("DataBroadcastReceiver");
		sendIntent.putExtra("object", cmdCode);
		sendIntent.setPackage(getPackageName());
		sendBroadcast(sendIntent);
	}

	public void registerMusicReceiver() {
		receiver = new MusicChangeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("MusicBroadcastReceiver");
		filter.addAction("UpdateMusicListReceiver");
		filter.addAction("MusicDeleteBroadcastReceiver");
		filter.addAction("MusicModeChangeReceiver");
		// MusicChangeReceiver handles all four actions, and clean unregisters it.
		registerReceiver(receiver, filter);
	}

	public void getMusics() {
		new Thread() {
			public void run() {

				try {

					// On DbException musics keeps its previous value; message 2 is still posted,
					// so the spinner always stops.
					musics = db.findAll(Music.class);

				} catch (DbException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(2);
			}
		}.start();
	}

	/**
	 * @Title: createPopUpWindow
	 * @Description: 创建PopWindow
	 * @return void
	 */
	@SuppressLint("InflateParams")
	protected void createPopUpWindow(View view) {
		// The popup and its views are built only once and reused on later calls.
		if (pop == null) {
			pop = new PopupWindow();
			pop.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			// With a background drawable set, a focusable, outside-touchable PopupWindow closes
			// when the user touches outside it.
			pop.setBackgroundDrawable(new BitmapDrawable());
			pop.setFocusable(true);
			pop.setOutsideTouchable(true);
			View v = LayoutInflater.from(this).inflate(R.layout.pop_layout,
					null);
			v.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			pop.setContentView(v);
			online = (LinearLayout) v.findViewById(R.id.ll_fm);
			sdcard = (LinearLayout) v.findViewById(R.id.ll_sd);

			dlna = (LinearLayout) v.findViewById(R.id.ll_dlna);
			search = (LinearLayout) v.findViewById(R.id.ll_search);
			dlna.setVisibility(View.VISIBLE);
			TextView tv_frist = (TextView) v.findViewById(R.id.tv_frist);
			TextView tv_second = (TextView) v.findViewById(R.id.tv_second);
			TextView tv_dlna = (TextView) v.findViewById(R.id.tv_dlna);
			tv_frist.setText(R.string.music_sdcard);
			tv_second.setText(R.string.music_onlined);
			tv_dlna.setText(R.string.music_dlna);

		}
		// The search entry shows only in modes 0 and 2, the same modes in which onRefresh and
		// message 100 send the search command 12.
		if (MUSIC_MODE != 2&&MUSIC_MODE!=0) {
			search.setVisibility(View.GONE);
		} else {
			search.setVisibility(View.VISIBLE);
		}
		
		// The listeners are attached on every call and replace earlier ones; each source choice
		// sends command 41 with 1, 2 or 3 as the Music's third argument, then shows the six-second
		// progress dialog.
		online.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendCMD(41, new Music(0, "", 1));
				pop.dismiss();
				modeChange();
			
				
			}
		});
		sdcard.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendCMD2(41, new Music(0, "", 2));
				pop.dismiss();
				modeChange();

			}
		});
		dlna.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendCMD2(41, new Music(0, "", 3));
				pop.dismiss();
				modeChange();
			}
		});
		search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					Intent intent = new Intent(MusicActivityTwo.this,
							MusicSearchActivity.class);
					MusicActivityTwo.this.startActivityForResult(intent, 10);
					pop.dismiss();
			}
		});
		// Offsets come from the screen size in LayoutUtile: with sw = 1080, the popup shifts left
		// by 90 pixels.
		pop.showAsDropDown(view, -LayoutUtile.sw / 12, LayoutUtile.sh / 38);
	}
		
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 10 matches the search launch in createPopUpWindow; a cancelled search does
		// nothing.
		if(requestCode==10&&resultCode==RESULT_OK){
			String name=data.getStringExtra("musicName");
			getItem(name);
		}
	};
	
	// Does a linear search by exact name. If nothing matches, item and music keep their old values
	// and the current track is sent again with command 8.
	public void getItem(String name){
		List list= adapter.getList();
		for(int i=0;i<list.size();i++){
			Music m=(Music) list.get(i);
			if(m.getName().equals(name)){
				item=i;
				music=m;
				break;
			}
		}
		
		tv_musicname.initScrollTextView(getWindowManager(),
				music.getName());
		m_name.setText(music.getName());
		isPlay = true;
		setMusic();
		sendCMD(8, music);
	
	}

	@OnClick({ R.id.iv_right, R.id.iv_left, R.id.ll_voice_layout,
			R.id.iv_voice_down, R.id.iv_voice_up, R.id.iv_voice,
			R.id.iv_switch, R.id.iv_music_mode, R.id.iv_music_up,
			R.id.iv_music_next })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_right:// 切换模式
			createPopUpWindow(view);
			break;
		case R.id.iv_left:// 返回按钮
			finish();
			break;
		case R.id.ll_voice_layout:// 隐藏大音量条的界面
			ll_music_layout.setVisibility(View.VISIBLE);
			ll_voice_layout.setVisibility(View.GONE);
			break;
		case R.id.iv_voice_down:// 音量减
			// Unlike the key handler, these buttons check the bound before stepping, so nothing is
			// sent when already at 0 or 99.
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
		case R.id.iv_voice_up:// 音量加
			if (voiceProgress < 99) {
				voiceProgress += 10;
				if (voiceProgress > 99) {
					voiceProgress = 99;
				}
				sb_voice_seek.setProgress(voiceProgress);
				sendCMD(6, music);
			}
			break;
		case R.id.iv_voice:// 打开大音量条的界面
			ll_voice_layout.setVisibility(View.VISIBLE);
			break;
		case R.id.iv_switch:// 播放暂停按钮
			int active;
			// Command 2 is sent when playing and 3 when paused; isPlay flips before setMusic, so
			// the payload carries the new play flag.
			if (isPlay) {
				active = 2;
			} else {
				active = 3;
			}
			isPlay = !isPlay;
			setMusic();
			sendCMD(active, music);
			break;
		case R.id.iv_music_mode:// 播放模式
			// Cycles 0 to 3 and wraps, for example 3 becomes 4 and then 0, keeping the states
			// index valid.
			state++;
			if (state > 3) {
				state = 0;
			}
			setMusic();
			sendCMD(11, music);
			break;
		case R.id.iv_music_up:// 上一首
			// An empty list stops here, so adapter.getItem is never called on an empty list.
			if (adapter.getCount() == 0) {
				break;
			}
			// Wraps backwards: with 5 tracks, item 0 becomes 4.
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
		case R.id.iv_music_next:// 下一首
			if (adapter.getCount() == 0) {
				break;
			}
			// Wraps forwards: with 5 tracks, item 4 becomes 0.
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
		default:
			break;
		}
	}

	// The fields are copied into music just before each send. Mode is always written as 2,
	// whatever MUSIC_MODE holds.
	private void setMusic() {
		music.setState(state);
		music.setPlay(isPlay ? 1 : 0);
		music.setMode(2);
		music.setVoice(voiceProgress);
		music.setTimenow(timenow);
	}

	// 返回时间格式
	private String timeToString(int time) {
		// Takes seconds: 125 gives "02:05". Minutes are not capped, so 3600 gives "60:00".
		String m = String.format("%02d", (time / 60));
		String s = String.format("%02d", (time % 60));
		StringBuffer sb = new StringBuffer();
		sb.append(m).append(":").append(s);
		return sb.toString();

	}

	private void initMusic(Music music) {

		tv_alltime.setText(timeToString(music.getTimeall()));
		tv_runtime.setText(timeToString(music.getTimenow()));
		// The playing case sets isPlay under lock and notifies, waking the progress thread. The
		// paused case needs no lock, because the thread reads false on its next pass and goes back
		// to waiting.
		if (music.isPlay() == 1) {
			playSwitch.setBackgroundResource(R.drawable.music_pause_selecter1);
			synchronized (lock) {
				isPlay = true;
				lock.notify();// 唤醒
			}

		} else {
			playSwitch.setBackgroundResource(R.drawable.music_begin_selecter1);
			isPlay = false;
		}

		// Copied from the report, so the next setMusic and the tick counter continue from the
		// reported values.
		this.timenow = music.getTimenow();
		this.voiceProgress = music.getVoice();
		this.state = music.getState();

		// The max is set before the progress, so the reported position is not clamped to the
		// previous track's length.
		sb_time_seek.setMax(music.getTimeall());
		sb_time_seek.setProgress(timenow);

		String name = MusicDbUtils.disposeMusicName(music.getName());
		// A cleaned name containing "noll" is shown as empty in the scrolling text, while m_name
		// still shows the raw name.
		if (name.indexOf("noll") != -1) {
			name = "";
		}
		tv_musicname.initScrollTextView(getWindowManager(), name);
		m_name.setText(music.getName());
		sb_voice_seek.setProgress(this.voiceProgress);

		iv_music_mode.setBackgroundResource(states[state]);
	}

	// Shared by UpdatePosition, initMusic and clean to hand over isPlay and flag changes with wait
	// and notify.
	Object lock = new Object();// 锁

	// 播放时每秒更新一次播放进度，暂停时等待唤醒
	class UpdatePosition implements Runnable {

		public void run() {
			// The loop re-checks flag and isPlay after every wake-up, so a notify from either
			// initMusic or clean is enough to move it on.
			while (flag) {// 界面未销毁时一直循环
				if (!isPlay) {

					synchronized (lock) {
						try {
							lock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} else {
					// Sent about once a second; message 99 adds one second to timenow on the UI
					// thread.
					handler.sendEmptyMessage(99);
				}
				try {
					// Sleeps even right after being woken, so the first tick comes about one
					// second after playback resumes.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

	}
	}

	// 音乐相关广播的接收器
	class MusicChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("UpdateMusicListReceiver")) {
				// The report travels under the class name as its key; a missing extra is ignored
				// and leaves music unchanged.
				Music m = (Music) intent.getSerializableExtra(Music.class
						.getName());
				if (m != null) {
					music = m;
					handler.sendEmptyMessage(100);
				}
			} else if (intent.getAction().equals("MusicBroadcastReceiver")) {
				handler.sendEmptyMessage(1);
			} else if (intent.getAction().equals("MusicDeleteBroadcastReceiver")) {
				int result = intent.getIntExtra("result", 0);
				// A result of 0 means failure, -1 means the track is playing, and 1 means success;
				// only success removes the local row and reloads the list.
				if (result == 0) {
					Toast.makeText(getApplicationContext(), "删除失败", Toast.LENGTH_SHORT).show();
				} else if (result == -1) {
					Toast.makeText(getApplicationContext(), "改音乐正在播放，不能删除", Toast.LENGTH_SHORT)
							.show();
				} else if (result == 1) {
					Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
					try {
						// Looks the row up by m_del's name, so this relies on showDeleteDialog
						// having set m_del before the result arrives.
						Music music = db
								.findFirst(Selector.from(Music.class).where(
										"name", "=", m_del.getName()));
						db.delete(music);
					} catch (DbException e) {
						e.printStackTrace();
					}
					getMusics();
				}
			} else if (intent.getAction().equals("MusicModeChangeReceiver")) {
				Music m = (Music) intent.getSerializableExtra(Music.class
						.getName());
				// Reads the mode from the extra without a null check, unlike the update branch
				// above.
				MUSIC_MODE = m.getMode();
				modeChange(MUSIC_MODE);
				// Entering mode 2 sends the search command 12 right away.
				if (MUSIC_MODE == 2) {
					sendCMD(12, new Music(0, "", 0));
				}
			}
		}
	}

	// Created on the UI thread, so every case runs there; the worker threads and the receiver only
	// post message codes to it.
	Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			// The default dispatch runs first; all the work is done in the switch below.
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 0:
				adapter.setList(musics);
				adapter.notifyDataSetChanged();
				if (swipe_container.isRefreshing()) {
					swipe_container.setRefreshing(false);
				}
				break;
			case 1:
				getMusics();
				break;
			case 2:
				adapter.setList(musics);
				adapter.notifyDataSetChanged();
				if (swipe_container.isRefreshing()) {
					swipe_container.setRefreshing(false);
				}
				break;
			case 99:// 音乐秒表更新
				// Counts locally between reports; the next report replaces timenow through
				// initMusic.
				timenow += 1;
				sb_time_seek.setProgress(timenow);
				break;

			case 100:// 收到播放信息后更新控件的状态
				if (swipe_container.isRefreshing()) {
					swipe_container.setRefreshing(false);
				}
				MUSIC_MODE = music.getMode();
				modeChange(MUSIC_MODE);
				// count keeps this automatic search to the first report in mode 0 or 2; later
				// reports skip it.
				if((MUSIC_MODE == 0||MUSIC_MODE==2)&&count==0){
				    count++;
				    sendCMD(12, new Music(0, "", 0));
				}
				initMusic(music);
				break;
			
			case 101:
				if (swipe_container.isRefreshing()) {
					swipe_container.setRefreshing(false);
				}
				break;
			case 102:
	            // pd is the dialog that the latest modeChange call created before posting 102.
	            if (pd.isShowing()) {
	                pd.dismiss();
                }
				break;
			}

		}

	};
	
	// Shows a new blocking dialog on each call and closes it six seconds later through message
	// 102, whatever the player does; pd always points to the newest dialog.
	public void modeChange(){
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
	
	ProgressDialog pd;
	@Override
	public void onRefresh() {
	    System.out.println("MUSIC_MODE:"+MUSIC_MODE);
		// A search is sent only in modes 0 and 2, and the spinner then stays on until message 0, 2
		// or 100 clears it; in other modes it stops at once.
		if (MUSIC_MODE == 2||MUSIC_MODE==0) {
			showToast(R.string.music_searching);
			sendCMD(12, new Music(0, "", 0));
		} else {
			if (swipe_container.isRefreshing()) {
				swipe_container.setRefreshing(false);
			}
		}
	}
	
}
