/*
 * Plays back camera recordings. The user picks a record type and a month in a popup, and the
 * shared MyCamera from MyAppliction is asked which days have video; those days fill an
 * ExpandableListView. Expanding a day asks the camera for that day's videos, which arrive through
 * BackPlayListener and are stored in the adapter's child array at the expanded group's index.
 * Tapping a child plays that video into the TouchedView. The popup opens on creation and from the
 * top-right button, and onDestroy stops playback of the last chosen path.
 */
package com.smart.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.MyCamera;
import com.example.samplesep2p_appsdk.TouchedView;
import com.example.samplesep2p_appsdk.VideoObj;
import com.welladex.neuterVersion.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.smart.MyAppliction;
import com.smart.adapter.VideoAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录视频回放
 */
public class RecordVideoPlay extends BaseActivity {
	private String titleStr = "录像回放";
	private String pdStr = "正在获取数据，请稍后...";
	/**
	 * The type passed to findByDay: the tv_plan, tv_alarm and tv_all choices set 1, 2 and 3, and
	 * each new popup resets it to 3.
	 */
	private int playBackType = 0;

	private ProgressDialog pd;
	private VideoAdapter adapter;
	/**
	 * The type choice currently highlighted in the popup; it starts as the last one (tv_all),
	 * which matches the default type 3.
	 */
	private TextView tv_canche;
	private String playBackVideoPath;
	/**
	 * Index of the last expanded group; getVideoList writes its results there, so a reply is
	 * stored under whichever group was expanded most recently.
	 */
	private int itemSelector;

	private MyCamera mMyCamera;
	@ViewInject(R.id.top_center)
	private TextView top_center;
	@ViewInject(R.id.top_right)
	private TextView top_right;
	@ViewInject(R.id.tv_video)
	private TouchedView tv_video;
	@ViewInject(R.id.tv_moth)
	private TextView tv_moth;
	@ViewInject(R.id.elv_listview)
	private ExpandableListView elv_listview;
	private PopupWindow pop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voide_record_play_layout);
		init();
		setData();
		addListener();
	}

	@Override
	protected void init() {
		ViewUtils.inject(this);
		titleStr = getResources().getString(R.string.titleStr2);
		pdStr = getResources().getString(R.string.pdStr);
		tv_moth.setVisibility(View.GONE); // 隐藏日期
		pd = new ProgressDialog(RecordVideoPlay.this);
		pd.setMessage(pdStr);
		top_center.setText(titleStr);
		mMyCamera = MyAppliction.mMyCamera;
		// The camera object is shared through MyAppliction; the video view is attached here,
		// before any playback can start.
		mMyCamera.setVideoView(tv_video);
		top_right.setBackgroundResource(R.drawable.video_filter);
		showVideoFilterWindow();
	}

	@Override
	protected void setData() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMyCamera.playBackVido(playBackVideoPath, false);
	}

	@Override
	protected void addListener() {
		mMyCamera.setBackPlayListener(new MyCamera.BackPlayListener() {

			@Override
			public void getDayList(String[] days, String moth) { // 获得有视屏的日期
				// An empty reply returns early and leaves the progress dialog showing. Otherwise a
				// new adapter is built for the month, which discards any videos loaded for earlier
				// days.
				if (days == null || days.length == 0) {return;}
					pd.dismiss();
					tv_moth.setText(moth); // 设置日期
					adapter = new VideoAdapter(moth, days, RecordVideoPlay.this);
					elv_listview.setAdapter(adapter);
			}

			@Override
			public void getVideoList(VideoObj[] videoObjs) { // 获得当日的视屏列表
				System.out.println("---getVideoList---");
				if(videoObjs==null || videoObjs.length==0) return;
					// Fills the child slot of the group chosen in onGroupExpand, then redraws so
					// the day's videos appear under it.
					adapter.getChilds()[itemSelector] = videoObjs;
					adapter.notifyDataSetChanged();
			}
		});

		elv_listview .setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() { // 选择当前哪一个录像列表
			@Override
			public void onGroupExpand(int groupPosition) {
				itemSelector = groupPosition;
				// The day query joins the month text in tv_moth with the group's day string, so
				// month text M and day D give M followed by D.
				String str = adapter.getGroup()[groupPosition];
				String newDateStr = tv_moth.getText() + str;
				mMyCamera.findByDay(newDateStr, playBackType); // 类型
			}
		});

		elv_listview
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						VideoObj vo = adapter.getChilds()[groupPosition][childPosition];
						playBackVideoPath = vo.getPath();
						mMyCamera.playBackVido(playBackVideoPath, true);
						// Returning false leaves the list's default child-click handling in place.
						return false;
					}
				});

	}

	@Override
	protected void clean() {

	}

	@OnClick({ R.id.top_left, R.id.top_right })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.top_left:
			finish();
			break;
		case R.id.top_right:
			showVideoFilterWindow();
			break;
		}
	}

	@SuppressLint("InflateParams")
	public void showVideoFilterWindow() {
		View v = LayoutInflater.from(this).inflate(R.layout.video_filter_layout,
				null);
		final EditText et_date = (EditText) v.findViewById(R.id.et_date);
		List<TextView> list = new ArrayList<TextView>();
		TextView tv_1 = (TextView) v.findViewById(R.id.tv_plan);
		list.add(tv_1);
		list.add((TextView) v.findViewById(R.id.tv_alarm));
		list.add((TextView) v.findViewById(R.id.tv_all));
		// Every newly built popup starts at type 3, matching tv_canche, which is set to the last
		// choice below.
		playBackType = 3; // 类型

		// 点击消失pop
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});

		// 监听所有的textview的item
		for (int i = 0; i < list.size(); i++) {
			TextView tv = list.get(i);
			// The tag holds the choice's index; both reStore and the index-to-type mapping read
			// it.
			tv.setTag(i);
			if (i == list.size() - 1) {
				tv_canche = tv;
			}
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					reStore((TextView) v);
					int index = (Integer) v.getTag();
					if (index == 0) {
						playBackType = 1;
					}
					if (index == 1) {
						playBackType = 2;
					}
					if (index == 2) {
						playBackType = 3;
					}
				}
			});
		}

		// 点击确定按钮
		TextView tv = (TextView) v.findViewById(R.id.tv_ensure);
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String date = et_date.getText().toString().trim();
				// An empty date sends no month request, but the popup still closes and the dialog
				// is still shown.
				if (!TextUtils.isEmpty(date)) {
					mMyCamera.findByMoth(date); // 当月日获取列表
				}
				pop.dismiss(); // 取消pop
				pd.show(); // 显示对话框
			}
		});

		pop = new PopupWindow(v); // 新建窗口
		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		pop.setFocusable(true);
		// Showing is posted to tv_video so it runs after the layout is attached; showAtLocation
		// needs the decor view's window token, which is not yet available during onCreate.
		tv_video.post(new Runnable() {
			@Override
			public void run() {
				pop.showAtLocation(getWindow().getDecorView(),
						Gravity.CENTER, 0, 0);
			}
		});
	}

	/**
	 * Moves the highlight: the tapped choice gets the type2 background with white text, the
	 * previous one gets type1 with black text, and tv_canche follows the tap. Tapping the choice
	 * that is already highlighted changes nothing, and tv_canche must have been set by
	 * showVideoFilterWindow first.
	 */
	public void reStore(TextView tv) {
		int tag1 = (Integer) tv.getTag();
		int tag2 = (Integer) tv_canche.getTag();
		if (tag1 != tag2) {
			tv.setBackgroundResource(R.drawable.video_type2_selector);
			tv.setTextColor(Color.WHITE);
			tv_canche.setBackgroundResource(R.drawable.video_type1_selector);
			tv_canche.setTextColor(Color.BLACK);
			tv_canche = tv;
		}
	}

}
