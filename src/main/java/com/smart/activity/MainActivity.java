/*
 * Runs the main home-control screen: a sliding layout with a left menu, a room list, a content
 * list of devices, cameras, scenes, timers, alarm zones or locks, a camera preview and a weather
 * header. Choosing a menu entry or a room sets keyWord and roomID and queues a FindListFromDb job
 * on one background thread; the job posts itself to the handler, which shows its rows only if
 * keyWord still matches. User actions leave as CMDCode objects broadcast with the action
 * "DataBroadcastReceiver". Replies come back through MainReceiver and IpCamReceiver, which patch
 * list in place. Both receivers live only between onResume and onPause, and the camera object is
 * shared through MyAppliction.
 */
package com.smart.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.example.samplesep2p_appsdk.MyCamera;
import com.example.samplesep2p_appsdk.TouchedView;
import com.welladex.neuterVersion.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.smart.MyAppliction;
import com.smart.ReplaceAppliction;
import com.smart.WorkService;
import com.smart.activity.remote.AirConditionActivity;
import com.smart.activity.remote.DvdActivity;
import com.smart.activity.remote.ObtainColorActivity;
import com.smart.activity.remote.ObtainWarmActivity;
import com.smart.activity.remote.ProjectionActivity;
import com.smart.activity.remote.TvActivity;
import com.smart.activity.remote.VoiceBoxActivity;
import com.smart.adapter.LeftMenuAdapter;
import com.smart.adapter.MainAdapter;
import com.smart.adapter.RoomAdapter;
import com.smart.entity.CMDCode;
import com.smart.entity.Defend;
import com.smart.entity.Device;
import com.smart.entity.IPCamera;
import com.smart.entity.MsgObject;
import com.smart.entity.Music;
import com.smart.entity.Room;
import com.smart.entity.UseScene;
import com.smart.entity.UseTimer;
import com.smart.interfaces.SendMsg;
import com.smart.model.BaiduLocation;
import com.smart.model.MyDbUtils;
import com.smart.model.WeatherCondition;
import com.smart.model.WeatherCondition.SearchWeatherListner;
import com.smart.utils.LayoutUtile;
import com.smart.view.BidirSlidingLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the SendMsg callback handed to MainAdapter, the weather listener for
 * WeatherCondition and the click listener for the camera icons, so all three kinds of event end up
 * in methods of this one instance.
 */
@SuppressLint({"InflateParams", "HandlerLeak", "UseCheckPermission"})
public class MainActivity extends BaseActivity2 implements SendMsg,
        SearchWeatherListner, OnClickListener {
    // 布局
    private BidirSlidingLayout bidirSldingLayout;// 二次滑动布局
    @ViewInject(R.id.content_list)
    private ListView contentList;// 右边内容
    @ViewInject(R.id.area_list)
    private ListView areaList;// 区域数据
    @ViewInject(R.id.bottom)
    LinearLayout bottomLayout; // 底部布局
    @ViewInject(R.id.listView1)
    // 界面的左侧ListView
    ListView plv;
    @ViewInject(R.id.tv_setting)
    TextView tvSetting; // 设置
    @ViewInject(R.id.btn_on_all)
    Button btnOnAll; // 全开
    @ViewInject(R.id.btn_off_all)
    Button btnOffAll; // 全关
    @ViewInject(R.id.show_big)
    ImageView show_big; // 放大视频界面
    @ViewInject(R.id.show_view)
    private RelativeLayout show_view;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;// 顶部标题
    @ViewInject(R.id.show_image)
    ImageView show_image;// 视频预览图
    @ViewInject(R.id.qidongxiangji)
    ImageView qdxj;// 启动摄像机
    @ViewInject(R.id.ll_video_btn)
    private LinearLayout ll_video_btn;// 视频监控LinearLayout
    @ViewInject(R.id.xiangche)
    Button xc;// 相册
    @ViewInject(R.id.xiangji)
    Button xj;// 相机
    @ViewInject(R.id.quxiao)
    Button qx;// 取消
    @ViewInject(R.id.ll_xz)
    LinearLayout ll_xz;// 拍照相册取消
    @ViewInject(R.id.iv_talk)
    private ImageView iv_talk;
    @ViewInject(R.id.iv_listenre)
    private ImageView iv_listenre;
    @ViewInject(R.id.iv_recordvideo)
    private ImageView iv_recordvideo; // 视频录制
    @ViewInject(R.id.iv_snap)
    private ImageView iv_snap;
    @ViewInject(R.id.tv_temperature)
    TextView tv_temperature; // 温度
    @ViewInject(R.id.tv_humidity)
    TextView tv_humidity; // 湿度
    @ViewInject(R.id.te_pm)
    TextView te_pm; // Pm2.5
    @ViewInject(R.id.iv_location)
    TextView iv_location; // 城市
    // Video surface handed to MainAdapter and to the shared MyCamera; initCamera binds it again on
    // each resume because the camera object outlives this activity.
    @ViewInject(R.id.tv_video)
    TouchedView tView;// 监控视频
    @ViewInject(R.id.main_top)
    private View main_top;// 大布局顶部title

    // A new instance is made in each registerIpCamera call and unregistered in onPause, so at most
    // one is live, and only while the screen is resumed.
    private IpCamReceiver mIpCamReceiver; // 摄像机修改密码
    private MyCamera mMyCamera; // Camera控制类
    private final static String TAG = "MyActivity";

    private RoomAdapter roomAdapter; // 区域View adapter
    MainAdapter adapter; // 内容 adapetr
    private SendMsg sendMsg;
    private ExecutorService threadService = Executors.newSingleThreadExecutor(); // queries in the order asked
    private List<Room> rooms;
    // Rows currently behind the content list. Only main-thread code writes this field: the
    // handler, MainReceiver and IpCamReceiver. The background job fills its own field of the same
    // name instead.
    private List list; // 右侧数据
    // Starts as the user type read in init, then is overwritten with 100, 300 or 400 when lights,
    // curtains or alarm zones are chosen; the all-on and all-off buttons send it together with
    // roomID.
    private int type;
    private Context context;
    LeftMenuAdapter lmAdapter; // 左侧menu
    // Row id of the last left-menu tap; onResume reloads the menu's list for any value except 4.
    private int currentId = 1;
    private DbUtils db;
    MainReceiver receiver;// 这里注册的bro 是界面内容View innerBro
    Dialog dialog;
    private Vibrator mVibrator;// 震动
    // Alarm-zone states from the last MainReceiver broadcast; FindListFromDb reads this on the
    // background thread to lay those states over the stored Defend rows.
    List<Defend> dfs;
    Defend df;
    // Key of the list on screen, for example 1024 for lights, 4864 for cameras and 2304 for
    // timers. It picks the query, tags outgoing commands in msg and lets the handler drop results
    // from a menu that is no longer chosen.
    int keyWord;
    List<String> menus; // 左侧数据
    // Only what 0 is handled. With a FindListFromDb as obj it takes that job's rows; with a null
    // obj, as sent by IpCamReceiver, it pushes the list field that is already set. Example: the
    // user taps Lights and then Scenes quickly; the lights job finishes carrying 1024 while
    // keyWord is already 2048, so its rows are dropped and only the scenes result is shown.
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (msg.obj != null) { // a FindListFromDb result, taken in on the main thread
                        if (((FindListFromDb) msg.obj).keyWord != keyWord)
                            break; // another menu was chosen since
                        list = ((FindListFromDb) msg.obj).list;
                    }
                    adapter.setList(list);
                    adapter.setKeyword(keyWord);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 视频相关
     */
    private boolean isChangeVideo = false;// 横竖屏切换视频

    // Request codes that onActivityResult switches on: pick from the album, take a photo, then
    // crop the result of either.
    private static final int ALBUM_REQUEST_CODE = 1;
    private static final int CAMERA_REQUEST_CODE = 2;
    private static final int CROP_REQUEST_CODE = 4;
    private static final String IMAGE_UNSPECIFIED = "image/*";
    // Room filter for queries, where 0 means all rooms. A tap in the room list sets it, and only
    // the lights and curtains entries reset it to 0, so other menus keep the last chosen room.
    private int roomID;
    // Screen size in pixels, filled by getScreenSize when languageJudge runs; init reads sh, so
    // languageJudge must run before init.
    private int sw;
    private int sh;
    // Starts as the lights entry, so the first onResume loads the light list.
    private String clickName; // 点击的那个menu 用于左右滑动布局隐藏route切换后再回到之前的位置

    // File oo.jpg on external storage. The crop writes its output here, onActivityResult decodes
    // it, and onResume shows it as the preview image.
    Uri imageUri;

    /**
     * 裁剪图片大小
     *
     * @param uri
     */
    private void startCrop(Uri uri) {

        // Launches a crop activity by implicit action; its result comes back to onActivityResult
        // under CROP_REQUEST_CODE.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1.8);
        intent.putExtra("aspectY", 1);

        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 900);
        // 900 / 500 = 1.8, the same ratio as the aspectX to aspectY values set above.
        intent.putExtra("outputY", 500);
        // With return-data false the image is not carried in the result intent but written to
        // imageUri, which is why the crop branch of onActivityResult decodes that file.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        startActivityForResult(intent, CROP_REQUEST_CODE);
    }

    /**
     * 判断sdcard是否被挂载
     */
    private boolean isSDCardCanUser() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_smart);
        clickName = getResources().getString(R.string.left_light);

        // 相功能
        imageUri = Uri.fromFile(new File(Environment
                .getExternalStorageDirectory() + "/oo.jpg"));

        // The order matters here. Injection fills the @ViewInject fields that the later calls use,
        // languageJudge sets sw and sh before init reads them, and setData needs the lmAdapter
        // built in init.
        ViewUtils.inject(this); // 注入该Activity的布局文件中的子View
        languageJudge();
        init();
        setData();
        addListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 显示当前图片
        Bitmap bmp = getLocalBitmap(Environment
                .getExternalStorageDirectory() + "/oo.jpg");
        // getLocalBitmap returns null while oo.jpg does not exist, so the default drawable is
        // shown until a picture has been cropped.
        if (bmp != null) {
            show_image.setImageBitmap(bmp);
        } else {
            show_image.setImageResource(R.drawable.img);
        }

        // Registered here and unregistered in onPause, so broadcasts update the screen only while
        // it is in the foreground.
        register();// 分发广播接收
        registerIpCamera(); // 注册摄像机广播
        // 初始化摄像机
        initCamera();
        // 数据还原操作
        rooms = MyDbUtils.findRooms(db);
        // Rooms are read again on every resume, so rooms edited in other screens appear here.
        roomAdapter.setList(rooms);
        roomAdapter.notifyDataSetChanged();

        // itemClick reloads the menu's list for all rooms, and lights and curtains also reset
        // roomID. The second job then applies the room filter again, and the single thread runs
        // the two jobs in order, so the room result arrives last. Example: appliances shown for
        // room 3 queue (0, 1536) and then (3, 1536), and the room-3 rows win.
        if (currentId != 4) {
            itemClick(clickName);
            threadService.execute(new FindListFromDb(roomID, keyWord));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // These calls must mirror register and registerIpCamera in onResume; unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        unregisterReceiver(receiver);
        // Video stops while the screen is hidden; initCamera starts it again on resume if
        // mMyCamera still reports a connection.
        mMyCamera.stopPlay();
        unregisterReceiver(mIpCamReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clean();
    }

    // Only China and Taiwan locales get the weather header. They also start a location lookup that
    // reports to WeatherCondition, which then calls weatherInfo or error. All other locales get
    // the plain title. getScreenSize is told which header is visible so that it sizes that one.
    public void languageJudge() {
        String str = getResources().getConfiguration().locale.getCountry();
        System.out.println("language:" + str);
        boolean flag_cn = getResources().getConfiguration().locale
                .getCountry().equals("CN");
        boolean flag_tw = getResources().getConfiguration().locale
                .getCountry().equals("TW");
        if (flag_tw || flag_cn) {
            WeatherCondition wc = new WeatherCondition(this);// 天气信息网络请求类
            new BaiduLocation(wc, this); // 百度定位

            main_top.setVisibility(View.VISIBLE);
            tv_title.setVisibility(View.GONE);
            getScreenSize(true);
        } else {
            main_top.setVisibility(View.GONE);
            tv_title.setVisibility(View.VISIBLE);
            getScreenSize(false);
        }
    }

    // Reads the user type, opens the database and builds the left menu. Users whose type is not 1
    // get the normal menu, lose the record-video button and see About Us in place of the settings
    // entry. Type 1 users start with the short menu.
    @Override
    protected void init() {
        System.out.println("inittype:" + type);
        mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        context = MainActivity.this;
        sendMsg = this;
        db = DbUtils.create(context);
        bidirSldingLayout = (BidirSlidingLayout) this
                .findViewById(R.id.bidir_sliding_layout);
        bidirSldingLayout.setScrollEvent(contentList);

        // With no logged-in user, type stays 0, which takes the branch for types other than 1.
        if (ReplaceAppliction.user != null) {
            type = ReplaceAppliction.user.getUser_type();
        }
        if (type != 1) {
            iv_recordvideo.setVisibility(View.GONE);
            ((View) iv_recordvideo.getParent()).setVisibility(View.GONE);
            tvSetting.setText(R.string.about_us);
            String[] strm = getResources().getStringArray(
                    R.array.left_menu_arrays_nomarl);
            menus = Arrays.asList(strm);
            lmAdapter = new LeftMenuAdapter(menus, context);
            lmAdapter.setNormalList();
        } else {
            String[] strm = getResources().getStringArray(
                    R.array.left_menu_arrays_small);
            menus = Arrays.asList(strm);
            lmAdapter = new LeftMenuAdapter(menus, context);
        }
        // When the activity is built in landscape, the preview image is hidden and the video box
        // takes the full screen height with a top margin of sh / 12; for example, sh 1080 gives a
        // margin of 90 px.
        if (LayoutUtile.isLandscape) {
            show_image.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, sh);
            lp.topMargin = sh / 12;
            show_view.setLayoutParams(lp);
            show_view.bringToFront();
        }

        // Broadcasts command 12 with an empty Music payload under keyword 0x1200, through the same
        // channel as every other command.
        sendCMD(12, new Music(0, "", 0));
    }

    // Wraps the payload in a CMDCode and broadcasts it with the action DataBroadcastReceiver;
    // whatever handles it is registered elsewhere.
    private void sendCMD(int active, Object obj) {
        CMDCode cmdCode = new CMDCode();
        cmdCode.setActive(active);
        cmdCode.setMsgData(obj);
        cmdCode.setKeyword(0x1200);
        Intent sendIntent = new Intent("DataBroadcastReceiver");
        sendIntent.putExtra("object", cmdCode);
        sendBroadcast(sendIntent);
    }

    // The header is 2/27 of the screen height and the video box is 10/18 of the width; for
    // example, 1080 by 1920 gives a 142 px header and a 600 px video box. Whichever header is
    // visible gets id 1, so the BELOW rule places the video box under it.
    public void getScreenSize(boolean flag) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        sw = dm.widthPixels;
        sh = dm.heightPixels;
        if (flag) {
            main_top.setId(1);
            RelativeLayout.LayoutParams lp_top = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, sh * 2 / 27);
            lp_top.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            main_top.setLayoutParams(lp_top);
        } else {
            tv_title.setId(1);
            RelativeLayout.LayoutParams lp_top = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, sh * 2 / 27);
            lp_top.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            tv_title.setLayoutParams(lp_top);
        }

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, sw * 10 / 18);
        lp.addRule(RelativeLayout.BELOW, 1);
        show_view.setLayoutParams(lp);
    }

    // Marks did as the playing camera in the adapter and swaps the start button for the video view
    // and its control bar.
    public void playedIpCamera(String did) {
        adapter.setModifyEnableIPCamera(did);
        ll_video_btn.setVisibility(View.VISIBLE);
        qdxj.setVisibility(View.GONE);
        tView.setVisibility(View.VISIBLE);
        // ReplaceAppliction.user is read without a null check, so a user must be set when this
        // runs.
        if (ReplaceAppliction.user.getUser_type() != 1) {
            iv_recordvideo.setVisibility(View.GONE);
            ((View) iv_recordvideo.getParent()).setVisibility(View.GONE);
        }
    }

    // rooms and list are still null here; the adapters get real rows in onResume and from the
    // handler. MainAdapter receives this activity as its SendMsg, so its row actions come back
    // through msg.
    @Override
    protected void setData() {
        roomAdapter = new RoomAdapter(rooms, context, this, 0);
        areaList.setAdapter(roomAdapter);
        adapter = new MainAdapter(list, context, 1024, sendMsg, tView,
                ll_video_btn, qdxj);
        contentList.setAdapter(adapter);

        plv.setAdapter(lmAdapter);
    }

    // 启动助手，未安装则进入下载页
    @OnClick(R.id.iv_tvaide)
    public void onStartAide(View view) {
        // Looks up the helper app by package name; NameNotFoundException means it is not
        // installed, and the download screen opens instead.
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(
                    "com.oem.xiri.mobile", 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e("NameNotFoundException!");
            packageInfo = null;
        }
        if (packageInfo != null) {
            Intent mIntent = new Intent();
            ComponentName comp = new ComponentName("com.oem.xiri.mobile",
                    "com.iflytek.xiri.mobile.Welcome");
            mIntent.setComponent(comp);
            mIntent.setAction("android.intent.action.MAIN");
            startActivity(mIntent);
        } else {
            Intent intent = new Intent(this, DownloadTvAide.class);
            startActivity(intent);
        }
    }

    // A row whose name is empty works as an expand or collapse toggle. With more than six icons
    // the short menu is restored; otherwise the full menu for the user's type is loaded. Any other
    // row hides the bottom bar, records its id and name for onResume and loads its list.
    @OnItemClick(R.id.listView1)
    public void OnItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        String name = (String) lmAdapter.getList().get(position);
        if (TextUtils.isEmpty(name)) {
            if (lmAdapter.getIc_list().length > 6) {
                String[] strm = getResources().getStringArray(
                        R.array.left_menu_arrays_small);
                List list = Arrays.asList(strm);
                lmAdapter.setSmallList();
                lmAdapter.setList(list);
            } else {
                System.out.println("itemtype:" + type);
                String[] strm;
                if (ReplaceAppliction.user.getUser_type() != 1) {
                    strm = getResources().getStringArray(
                            R.array.left_menu_arrays_nomarl);
                } else {
                    strm = getResources().getStringArray(
                            R.array.left_menu_arrays);
                }
                List list = Arrays.asList(strm);
                lmAdapter.setAllList();
                lmAdapter.setList(list);
            }
            lmAdapter.notifyDataSetChanged();
        } else {
            // Hidden first; itemClick shows it again for lights, curtains and alarm zones.
            bottomLayout.setVisibility(View.GONE);
            currentId = (int) id;
            clickName = name;
            scrollToContent();
            itemClick(name);
        }
    }

    public CamObj m_objCam = null;

    // Index-based twin of itemClick(String), using the same keys for the same entries but leaving
    // the button texts alone. Index 5 has no case, so it does nothing.
    public void itemClick(int id) {
        switch (id) {
            case 0:// 摄像机
                keyWord = 4864;
                threadService.execute(new FindListFromDb(0, keyWord));
                break;
            case 1:
                keyWord = 1024;
                roomID = 0;
                threadService.execute(new FindListFromDb(0, keyWord));
                bottomLayout.setVisibility(View.VISIBLE);
                type = 100;
                break;

            case 2:
                keyWord = 1280;
                roomID = 0;
                threadService.execute(new FindListFromDb(0, keyWord));
                bottomLayout.setVisibility(View.VISIBLE);
                type = 300;
                break;
            case 3:
                keyWord = 1536;
                threadService.execute(new FindListFromDb(0, keyWord));
                break;
            // Music opens a separate screen and leaves keyWord unchanged; the bottom bar comes
            // back only if lights or curtains were on screen.
            case 4:
                if (keyWord == 1280
                        || keyWord == 1024) {
                    bottomLayout.setVisibility(View.VISIBLE);
                }
                Intent musicIntent = new Intent(this, FyzActivity.class);
                startActivity(musicIntent);
                break;
            case 6:
                keyWord = 768;
                threadService.execute(new FindListFromDb(0, keyWord));
                break;
            case 7:
                keyWord = 2048;
                threadService.execute(new FindListFromDb(0, keyWord));
                break;
            case 8:
                // Timers need user type 1 or an earlier correct second password. Otherwise the
                // password dialog opens, and it loads the list itself on success.
                boolean flag = ReplaceAppliction.user.getUser_type() == 1 ? true
                        : false;
                if (flag | LayoutUtile.hasPermission) {
                    keyWord = 2304;
                    threadService.execute(new FindListFromDb(0, keyWord));
                } else {
                    showToast(getString(R.string.No_authority));
                    showDefandDialog(2304);
                }
                break;
            case 9:// 安防
                if (ReplaceAppliction.user != null) {
                    boolean flag1 = ReplaceAppliction.user.getUser_type() == 1 ? true
                            : false;
                    if (flag1 | LayoutUtile.hasPermission) {
                        keyWord = 4096;
                        scrollToContent();
                        threadService.execute(new FindListFromDb(0, keyWord));
                        bottomLayout.setVisibility(View.VISIBLE);
                        type = 400;
                    } else {
                        showToast(getString(R.string.No_authority));
                        showDefandDialog(4096);
                    }
                }
                break;
            case 10:
                if (ReplaceAppliction.user != null) {
                    boolean flag2 = ReplaceAppliction.user.getUser_type() == 1 ? true
                            : false;
                    if (flag2 | LayoutUtile.hasPermission) {
                        keyWord = 1792;
                        scrollToContent();
                        threadService.execute(new FindListFromDb(0, keyWord));
                        bottomLayout.setVisibility(View.GONE);
                    } else {
                        showToast(getString(R.string.No_authority));
                        showDefandDialog(1792);
                    }
                }
                break;
        }
    }

    // 这个是左侧切换
    public void itemClick(String itemName) {
        // Compares against localized menu strings, so the menu arrays must use exactly these
        // string resources. A name that matches nothing leaves keyWord and the screen unchanged.
        if (itemName.equals(getString(R.string.left_ipcamera))) {// 摄像机
            keyWord = 4864;
            threadService.execute(new FindListFromDb(0, keyWord));
        } else if (itemName.equals(getString(R.string.left_light))) {// 灯光
            keyWord = 1024;
            roomID = 0;
            threadService.execute(new FindListFromDb(0, keyWord));
            bottomLayout.setVisibility(View.VISIBLE);
            btnOnAll.setText("全开");
            btnOffAll.setText("全关");
            type = 100;
        } else if (itemName.equals(getString(R.string.left_curtain))) {// 窗帘
            keyWord = 1280;
            roomID = 0;
            threadService.execute(new FindListFromDb(0, keyWord));
            bottomLayout.setVisibility(View.VISIBLE);
            btnOnAll.setText("全开");
            btnOffAll.setText("全关");
            type = 300;
        } else if (itemName.equals(getString(R.string.left_dianqi))) {// 电器
            keyWord = 1536;
            threadService.execute(new FindListFromDb(0, keyWord));
        } else if (itemName.equals(getString(R.string.left_music))) {// 音乐
            if (keyWord == 1280
                    || keyWord == 1024) {
                bottomLayout.setVisibility(View.VISIBLE);
                btnOnAll.setText("全开");
                btnOffAll.setText("全关");
            }

            Intent musicIntent = new Intent(this, FyzActivity.class);
            startActivity(musicIntent);

        } else if (itemName.equals(getString(R.string.left_area))) {// 区域
            keyWord = 768;
            threadService.execute(new FindListFromDb(0, keyWord));
        } else if (itemName.equals(getString(R.string.left_sence))) {// 场景
            keyWord = 2048;
            threadService.execute(new FindListFromDb(0, keyWord));
        } else if (itemName.equals(getString(R.string.left_timer))) {// 添加定时器界面
            boolean flag = ReplaceAppliction.user.getUser_type() == 1 ? true
                    : false;
            // The | operator evaluates both flags, and either one grants access. hasPermission is
            // static, so one correct password opens timers, alarm zones and locks for the rest of
            // the process.
            if (flag | LayoutUtile.hasPermission) {
                keyWord = 2304;
                threadService.execute(new FindListFromDb(0, keyWord));
            } else {
                showToast(getString(R.string.No_authority));
                showDefandDialog(2304);
            }
        } else if (itemName.equals(getString(R.string.left_defand))) {// (安防)
            if (ReplaceAppliction.user != null) {
                boolean flag1 = ReplaceAppliction.user.getUser_type() == 1 ? true
                        : false;
                if (flag1 | LayoutUtile.hasPermission) {
                    // type 400 goes with roomID in the all-on and all-off commands, whose buttons
                    // are relabelled with the on_de and off_de strings for this list.
                    type = 400;
                    keyWord = 4096;
                    scrollToContent();
                    threadService.execute(new FindListFromDb(0, keyWord));
                    bottomLayout.setVisibility(View.VISIBLE);
                    btnOnAll.setText(getString(R.string.on_de));
                    btnOffAll.setText(getString(R.string.off_de));
                } else {
                    showToast(getString(R.string.No_authority));
                    showDefandDialog(4096);
                }
            }
        } else if (itemName.equals(getString(R.string.left_door))) {// (智能门锁)
            if (ReplaceAppliction.user != null) {
                boolean flag2 = ReplaceAppliction.user.getUser_type() == 1 ? true
                        : false;
                if (flag2 | LayoutUtile.hasPermission) {
                    keyWord = 1792;
                    scrollToContent();
                    threadService.execute(new FindListFromDb(0, keyWord));
                    // Locks hide the bottom bar, so no all-on or all-off command can be sent for
                    // them.
                    bottomLayout.setVisibility(View.GONE);
                } else {
                    showToast(getString(R.string.No_authority));
                    showDefandDialog(1792);
                }
            }
        }
    }

    public void showDefandDialog(final int key) { // key: the list the password opens
        // When the button is pressed, the typed text is compared with the user's second password.
        // A match sets the process-wide hasPermission flag, opens the requested list and closes
        // the dialog; a mismatch only shows a toast. The dialog is stored in wifi_dialog so that
        // the button handler can dismiss it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = LayoutInflater.from(this).inflate(R.layout.wifi_dialog_layout,
                null);
        LinearLayout ll = (LinearLayout) v.findViewById(R.id.ll_linear);
        ll.setBackgroundResource(R.drawable.wifi_item_bg);
        Button bt = (Button) v.findViewById(R.id.bt_wifi_check);
        final EditText et_pwd = (EditText) v.findViewById(R.id.et_pwd);
        bt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 这里直接记录是否超级权限
                if (ReplaceAppliction.user != null) {
                    if (ReplaceAppliction.user.getUser_sec_pwd().equals(
                            et_pwd.getText().toString())) {
                        LayoutUtile.hasPermission = true;
                        keyWord = key;
                        scrollToContent();
                        threadService.execute(new FindListFromDb(0, keyWord));
                        // The bar is hidden for every key here, including 4096, where the menu
                        // path would show it.
                        bottomLayout.setVisibility(View.GONE);
                        wifi_dialog.dismiss();
                    } else {
                        showToast("密码错误");
                    }
                }
            }
        });
        builder.setView(v);
        wifi_dialog = builder.create();
        wifi_dialog.show();
    }

    // 全屏控制
    public void changeScreen(boolean flag) {
        // Requests the new orientation. isChangeVideo is set so that clean keeps the shared
        // camera, and the static isLandscape flag is what init and onKeyDown read.
        isChangeVideo = true;
        if (flag) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        LayoutUtile.isLandscape = flag;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap bitmap;
        // Album and camera results both feed startCrop, and the crop result is shown and kept as
        // oo.jpg, so every new preview passes through the crop step.
        switch (requestCode) {
            case ALBUM_REQUEST_CODE:
                Log.i(TAG, "相册，开始裁剪");
                Log.i(TAG, "相册 [ " + data + " ]");
                // A cancelled pick returns no intent, and nothing is cropped then.
                if (data != null) {
                    startCrop(data.getData());
                }
                break;
            case CAMERA_REQUEST_CODE:
                Log.i(TAG, "相机, 开始裁剪");
                // The camera wrote to temp.jpg because the capture intent named that file in
                // EXTRA_OUTPUT.
                File picture = new File(Environment.getExternalStorageDirectory()
                        + "/temp.jpg");
                if (resultCode == RESULT_OK) // no new photo when the camera was cancelled
                    startCrop(Uri.fromFile(picture));
                break;
            case CROP_REQUEST_CODE:
                Log.i(TAG, "相册裁剪成功");
                Log.i(TAG, "裁剪以后 [ " + data + " ]");
                if (data != null) {
                    Bundle extras = data.getExtras();
                    // The bitmap is read from imageUri, the file the crop wrote, not from the
                    // extras; the extras only have to be present.
                    if (extras != null) {
                        bitmap = decodeUriAsBitmap(imageUri);
                        if (bitmap == null) // the crop's output could not be read
                            break;
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                        try {
                            // Rewrites oo.jpg at quality 90; this is the file onResume loads on
                            // the next start.
                            saveBitmap(bitmap, "oo.jpg");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        show_image.setImageBitmap(bitmap);
                    }

                }
                break;
            default:
                break;
        }
    }

    // Returns null if the content resolver cannot open the uri; BitmapFactory also returns null
    // for data it cannot decode.
    private Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(getContentResolver()
                    .openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    // Static, so it needs no instance; returns null when the path does not exist or the file is
    // not a decodable image.
    public static Bitmap getLocalBitmap(String url) {
        Bitmap bitmap;
        try {
            FileInputStream fis = new FileInputStream(url);
            bitmap = BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    // Deletes any old file of the same name first; flush and close run only after compress reports
    // success.
    private void saveBitmap(Bitmap bitmap, String bitName) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory() + "/"
                + bitName);
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream out;
        try {
            out = new FileOutputStream(file);
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                out.flush();
                out.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Wires the camera icons to onClick and the other views to inner listeners. The album and
    // camera buttons hide the choice bar as they launch, and their results arrive in
    // onActivityResult.
    @Override
    protected void addListener() {

        iv_talk.setOnClickListener(this);
        iv_listenre.setOnClickListener(this);
        iv_recordvideo.setOnClickListener(this);
        iv_snap.setOnClickListener(this);
        show_big.setOnClickListener(this);
        qdxj.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the album, camera and cancel choices; the preview image is then replaced
                // from whichever source is picked.
                ll_xz.setVisibility(View.VISIBLE);
            }
        });
        xc.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "相册");
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        IMAGE_UNSPECIFIED);
                startActivityForResult(intent, ALBUM_REQUEST_CODE);
                ll_xz.setVisibility(View.GONE);
            }
        });
        xj.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "相机");
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(
                        MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(Environment
                                .getExternalStorageDirectory(), "temp.jpg")));
                startActivityForResult(intent, CAMERA_REQUEST_CODE);
                ll_xz.setVisibility(View.GONE);
            }
        });
        qx.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_xz.setVisibility(View.GONE);
            }
        });
        tvSetting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToContent();
                // The label decides the target. init sets About Us for users whose type is not 1,
                // so they reach AboutUsActivity, while type 1 users reach SettingActivity.
                if (tvSetting.getText().toString()
                        .equals(getString(R.string.about_us))) {
                    Intent settingIntent = new Intent(context,
                            AboutUsActivity.class);
                    startActivity(settingIntent);
                } else {
                    Intent settingIntent = new Intent(context,
                            SettingActivity.class);
                    startActivity(settingIntent);
                }
            }
        });

        btnOffAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends active 0 under keyword 256, carrying type and roomID; btnOnAll below
                // differs only in active 1. Example: curtains in room 2 send MsgObject(300, 2).
                mVibrator.vibrate(150);
                MsgObject mo = new MsgObject(type, roomID);
                CMDCode cmd = new CMDCode();
                cmd.setActive(0);
                cmd.setKeyword(256);
                cmd.setMsgData(mo);
                Intent sendIntent = new Intent("DataBroadcastReceiver");
                sendIntent.putExtra("object", cmd);
                sendBroadcast(sendIntent);
            }
        });

        btnOnAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                mVibrator.vibrate(150);
                MsgObject mo = new MsgObject(type, roomID);

                CMDCode cmd = new CMDCode();
                cmd.setActive(1);
                cmd.setKeyword(256);
                cmd.setMsgData(mo);
                Intent sendIntent = new Intent("DataBroadcastReceiver");
                sendIntent.putExtra("object", cmd);
                sendBroadcast(sendIntent);
            }
        });

        contentList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The tapped row's tv_execute label changes before any check. For scenes, timers
                // and alarm zones the method then returns without opening a screen.
                TextView tv = (TextView) view.findViewById(R.id.tv_execute);
                tv.setText("断开");
                adapter.notifyDataSetChanged();
                if (keyWord == 2048
                        || keyWord == 2304
                        || keyWord == 4096)
                    return;
                // Camera rows store the chosen IPCamera in LayoutUtile.ipCam, the static value
                // initCamera checks, and connect to that camera.
                if (keyWord == 4864) {
                    LayoutUtile.ipCam = (IPCamera) list.get(position);
                    if (LayoutUtile.ipCam != null) {
                        mMyCamera.connectCamera(LayoutUtile.ipCam.getDid(),
                                LayoutUtile.ipCam.getUser(),
                                LayoutUtile.ipCam.getPwd(),
                                LayoutUtile.ipCam.getAlias());
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
                Class<?> cls = null;
                Device device = (Device) list.get(position);
                // The device type chooses the remote-control screen. Type 301 opens one only for
                // type 1 users, and any type not listed opens nothing.
                switch (device.getDevice_type()) {
                    case 300:
                        cls = CurtainActivity.class;
                        break;
                    case 301:
                        if (ReplaceAppliction.user.getUser_type() == 1) {
                            cls = JuanLianActivity.class;
                        }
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
                    case 701:// 廉价暖灯
                        cls = ObtainWarmActivity.class;
                        break;
                    case 702:// 廉价彩灯
                        cls = ObtainColorActivity.class;
                        break;
                }

                if (cls != null) {
                    Intent remote = new Intent(context, cls);
                    Bundle bundle = new Bundle();
                    // The opened screen receives the device and the current keyWord as extras.
                    bundle.putSerializable("device", device);
                    remote.putExtras(bundle);
                    remote.putExtra("Keyword", keyWord);
                    context.startActivity(remote);
                }

            }
        });

        areaList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A room tap reloads the current list for that room and switches the video to that
                // room's camera, if it has one.
                Room mRoom = rooms.get(position);
                roomID = mRoom.getRoom_id();
                threadService
                        .execute(new FindListFromDb(roomID, keyWord));
                restartCam(mRoom);
            }
        });
    }

    // camer_id 0 means the room has no camera. Otherwise the camera row is loaded by id and
    // connected, and a missing row or a DbException changes nothing.
    public void restartCam(Room r) {
        if (r.getCamer_id() == 0)
            return;
        try {
            IPCamera cam = db.findById(IPCamera.class, r.getCamer_id());
            if (cam != null) {
                mMyCamera.connectCamera(cam.getDid(), cam.getUser(),
                        cam.getPwd(), cam.getAlias());
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private void initCamera() {

        // MyCamera is created once per process and kept in MyAppliction, so it survives this
        // activity; only the video view is bound again here.
        if (mMyCamera == null) {
            if (MyAppliction.mMyCamera == null) {
                MyAppliction.mMyCamera = new MyCamera(this, tView);
            }
            mMyCamera = MyAppliction.mMyCamera;
        }
        mMyCamera.setVideoView(tView);
        // With no camera chosen yet, playback starts only if at least one IPCamera row is stored
        // and the shared camera is already connected; no connection is opened here.
        if (LayoutUtile.ipCam == null) {
            IPCamera cam = null;
            try {
                cam = db.findFirst(IPCamera.class);
            } catch (DbException e) {
                e.printStackTrace();
            }
            if (cam != null) {
                if (mMyCamera.isConnectioned()) {
                    mMyCamera.playVideo(true);
                }
            }
        } else {
            if (mMyCamera.isConnectioned()) {
                mMyCamera.playVideo(true);
            }
        }
    }

    private void scrollToContent() {
        // Closes the left menu only when it is open; other layout states are left as they are.
        if (bidirSldingLayout.isLeftLayoutVisible()) {
            bidirSldingLayout.scrollToContentFromLeftMenu();
        }
    }

    @Override
    protected void clean() {
        // After an orientation request from changeScreen the camera is kept; otherwise its
        // resources are released.
        if (!isChangeVideo) {
            if (mMyCamera != null) {
                mMyCamera.doDestroy();
            }
        }
    }

    // SendMsg callback used by the adapter. It vibrates, then broadcasts the payload tagged with
    // the key of the list on screen, so the same row action becomes a different command in each
    // list.
    @Override
    public void msg(Object d, int active) {
        mVibrator.vibrate(150);
        CMDCode cmd = new CMDCode();
        cmd.setActive(active);
        cmd.setKeyword(keyWord);
        cmd.setMsgData(d);
        Intent intent = new Intent("DataBroadcastReceiver");
        intent.putExtra("object", cmd);
        sendBroadcast(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in landscape returns to portrait instead of leaving. In portrait it asks for
        // confirmation, then stops WorkService and CallbackService before exiting the app.
        // Returning true consumes the key in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (LayoutUtile.isLandscape) {
                changeScreen(!LayoutUtile.isLandscape);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.Exit_system);
                builder.setNegativeButton(R.string.cancle, null);
                builder.setPositiveButton(R.string.determine,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                Intent intent = new Intent(MainActivity.this,
                                        WorkService.class);
                                stopService(intent);
                                Intent mintent = new Intent(MainActivity.this,
                                        CallbackService.class);
                                stopService(mintent);
                                MyAppliction.getApp().exit();
                            }
                        });
                builder.create().show();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void register() {
        receiver = new MainReceiver();
        IntentFilter filter = new IntentFilter(
                "com.aldatix.activity.mainactivity.receiver");
        registerAppReceiver(receiver, filter);
    }

    // From API 33 a receiver registered at runtime must declare its export state;
    // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
    private Intent registerAppReceiver(BroadcastReceiver r, IntentFilter f) {
        if (Build.VERSION.SDK_INT >= 33) {
            return registerReceiver(r, f, Context.RECEIVER_NOT_EXPORTED);
        }
        return registerReceiver(r, f);
    }

    // Handles replies that concern the shown data. Result 1 in jsonStr means success, while a
    // missing or invalid JSON string leaves result 0, which every branch treats as failure. Rows
    // are matched with contains and indexOf, so the entities' equals decides which row is updated.
    class MainReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Before the first query result arrives there is no list to patch.
            if (list == null)
                return;
            int key = intent.getIntExtra("Keyword", 0);
            int result = 0;
            String jsonStr = intent.getStringExtra("jsonStr");
            try {
                JSONObject json = new JSONObject(jsonStr);
                result = json.getInt("Result");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // df and dfs are kept in fields; FindListFromDb later reads dfs to set alarm states on
            // a fresh query.
            df = (Defend) intent.getSerializableExtra(Defend.class.getName());
            dfs = (List<Defend>) intent.getSerializableExtra("cnm");
            // Timer reply: the stored row takes the state of the broadcast timer and is saved, and
            // the list is read again only while timers are on screen.
            if (key == 2304) {
                if (result == 1) {
                    UseTimer timer = (UseTimer) intent
                            .getSerializableExtra(UseTimer.class.getName());
                    UseTimer mUseTimer = (UseTimer) MyDbUtils.findOne(
                            UseTimer.class, "timer_id", timer.getTimer_id());
                    if (mUseTimer == null) // a timer made on another phone is not stored here
                        return;
                    mUseTimer.setState(timer.getState());
                    try {
                        db.saveOrUpdate(mUseTimer);
                        if (keyWord != 2304) // another list is shown: it keeps its rows
                            return;
                        list = db.findAll(UseTimer.class);
                        adapter.setList(list);
                        adapter.notifyDataSetChanged();
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            } else if (key == 1792) {
                // Lock reply: a toast reports success or failure, and on success the matching row
                // takes the new device state.
                if (result == 1) {
                    showToast(R.string.menjin_success);
                    Device de = (Device) intent.getSerializableExtra(Device.class
                            .getName());
                    LogUtils.e(de.toString());
                    if (list.contains(de)) {
                        ((Device) list.get(list.indexOf(de)))
                                .setDevice_state(de.getDevice_state());
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    showToast(R.string.menjin_failure);
                }
            } else if (key == 4096) {
                // Alarm-zone reply: on success the matching Defend row takes the new state.
                if (result == 1) {
                    Defend df = (Defend) intent.getSerializableExtra(Defend.class.getName());

                    if (list.contains(df)) {
                        ((Defend) list.get(list.indexOf(df))).setState(df
                                .getState());
                        adapter.setList(list);
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if (key == 0x3100) {
                // Device-state report: a row equal to the reported device takes its state. When
                // the adapter shows Defend rows and Result is 1, the zones are also read again and
                // the dfs states laid over them.
                Device d = (Device) intent.getSerializableExtra(Device.class.getName());
                LogUtils.e(d.toString());
                if (list.contains(d)) {
                    ((Device) list.get(list.indexOf(d))).setDevice_state(d
                            .getDevice_state());
                    adapter.notifyDataSetChanged();
                }
                if (adapter.getList() != null
                        && !adapter.getList().isEmpty()
                        && adapter.getList().get(0) instanceof Defend) {
                    if (result == 1) {
                        try {
                            list = db.findAll(Defend.class);
                            df = (Defend) intent.getSerializableExtra(Defend.class.getName());
                            Log.d("df", df.toString());
                            if (dfs != null) {
                                // 设置state
                                for (int i = 0; i < dfs.size(); i++) {
                                    Log.d("df", df.toString());
                                    Log.d("dfs", dfs.toString());
                                    Defend df = dfs.get(i);
                                    if (list.contains(df)) // a zone missing from the list has no row to set
                                        ((Defend) list.get(list.indexOf(df))).setState(df.getState());
                                }
                                Log.d("!!!!!!!!!!!!!!", list.toString());
                                adapter.setList(list);
                                adapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {

                        }
                    }
                }
            }
        }
    }

    // Runs on threadService. roomId 0 selects across all rooms; other values have a room query
    // only for keys 1024, 1280, 1536 and 768. The result goes into this object's own list field,
    // which hides the activity's, and the object itself is posted so the handler can compare its
    // keyWord with the current one.
    class FindListFromDb implements Runnable {
        int roomId;
        int keyWord;
        List list; // the query's result; the handler hands it to the screen

        public FindListFromDb(int roomId, int keyWord) {
            this.roomId = roomId;
            this.keyWord = keyWord;
        }

        @Override
        public void run() {
            if (roomId == 0) {
                // Example: (0, 1280) returns device types 300 and 301, while (5, 1280) returns
                // only type 300 in room 5.
                switch (keyWord) {
                    case 4864:
                        try {
                            list = db.findAll(IPCamera.class);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1024:
                        list = MyDbUtils.findLights();
                        break;
                    case 1280:
                        list = MyDbUtils.findAllByType(300, 301);
                        break;
                    case 1536:
                        list = MyDbUtils.findAllForEle();
                        break;
                    case 768:
                        list = MyDbUtils.findAllForArea();
                        break;
                    case 2304:
                        try {
                            list = db.findAll(UseTimer.class);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2048:
                        try {
                            list = db.findAll(UseScene.class);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 4096:
                        try {
                            list = db.findAll(Defend.class);
                            Log.d("CMD_ALARM安防设备", "CMD_ALARM安防设备" + list.toString());
                            // Zone states from the last broadcast are applied only when its first
                            // entry has a nonzero alarm id; rows without a match keep their stored
                            // state.
                            if (dfs != null && dfs.get(0).getAlarm_id() != 0) {
                                for (int i = 0; i < dfs.size(); i++) {
                                    Log.d("df", String.valueOf(df));
                                    Log.d("dfs", dfs.toString());
                                    Defend df = dfs.get(i);
                                    if (list.contains(df)) // a zone missing from the list has no row to set
                                        ((Defend) list.get(list.indexOf(df))).setState(df.getState());
                                }
                                Log.d("CMD_ALARM将开关状态写入集合", list.toString());
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1792:
                        try {
                            // Locks are the Device rows whose device_type is 200.
                            list = db.findAll(Selector.from(Device.class).where("device_type", "=", 200));
                        } catch (DbException e1) {
                            e1.printStackTrace();
                        }
                        break;
                    default:
                        return; // no query for this key: the list stays
                }
            } else {
                switch (keyWord) {
                    case 1024:
                        list = MyDbUtils.findLightsByRoomId(roomId);
                        break;
                    case 1280:
                        list = MyDbUtils.findAllByR_idType(roomId, 300);
                        break;
                    case 1536:
                        list = MyDbUtils.findAllByR_idForEle(roomId);
                        break;
                    case 768:
                        list = MyDbUtils.findAllByR_idForArea(roomId);
                        break;
                    default:
                        return; // no query for this key: the list stays
                }
            }

            // Also sent when a DbException left list null, in which case the adapter receives
            // null.
            handler.obtainMessage(0, this).sendToTarget();
        }
    }

    // Reply to a camera user change. On Result 1 the cameras are read again on the main thread and
    // an empty message makes the handler push them. The popup is dismissed either way, so
    // showPop4ModifyIpcameraUser must have created pop before a reply comes.
    class IpCamReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra("Result", 0) == 1) {
                showToast(R.string.ip_modify_success);
                try {
                    list = db.findAll(IPCamera.class);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(0);
            } else {
                showToast(R.string.operation_failed);
            }
            pop.dismiss();
        }
    }

    PopupWindow pop;

    // Only the camera that is now playing can be changed. The popup is filled with the stored user
    // and password, a tap on its background dismisses it, and the ensure button passes the trimmed
    // values to the camera. The outcome arrives later as a broadcast handled by IpCamReceiver.
    public void showPop4ModifyIpcameraUser(IPCamera ic) {
        String playDid = mMyCamera.getDid();
        if (!playDid.equals(ic.getDid())) {
            showToast(R.string.ip_no_play);
        } else {
            // 密码只输入
            View v = LayoutInflater.from(this).inflate(
                    R.layout.ipcamera_user_modify, null);
            final EditText et_name = (EditText) v.findViewById(R.id.et_name);
            final EditText et_pwd = (EditText) v.findViewById(R.id.et_pwd);
            TextView tv_ensure = (TextView) v.findViewById(R.id.tv_ensure);
            et_name.setText(ic.getUser());
            et_pwd.setText(ic.getPwd());
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pop.dismiss();
                }
            });

            tv_ensure.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String name = et_name.getText().toString().trim();
                    String pwd = et_pwd.getText().toString().trim();
                    mMyCamera.setUser(name, pwd);
                }
            });

            pop = new PopupWindow(v);

            pop.setWidth(LayoutParams.MATCH_PARENT);
            pop.setHeight(LayoutParams.MATCH_PARENT);

            pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            pop.setFocusable(true);
            pop.showAtLocation(bidirSldingLayout, Gravity.CENTER, 0, 0);
        }
    }

    // Stores the new credentials on the IPCamera row with this did and broadcasts command 16 under
    // the camera key with that row. findOne returns null when no row has this did, and the next
    // line needs a row.
    public void userModifySuccess(String userName, String userPwd, String did) {
        IPCamera ipCamera = (IPCamera) findOne(IPCamera.class, "did", did);
        ipCamera.setUser(userName);
        ipCamera.setPwd(userPwd);
        try {
            db.saveOrUpdate(ipCamera);
        } catch (DbException e) {
            e.printStackTrace();
        }
        cameraModifySendCMD(16, ipCamera);

    }

    private void registerIpCamera() {

        mIpCamReceiver = new IpCamReceiver();

        IntentFilter filter = new IntentFilter("ipcameraReceiver");
        registerAppReceiver(mIpCamReceiver, filter);
    }

    // Like sendCMD, but always under the camera key 4864.
    public void cameraModifySendCMD(int active, Object obj) {
        CMDCode cmd = new CMDCode();
        cmd.setActive(active);
        cmd.setKeyword(4864);
        cmd.setMsgData(obj);
        Intent sendIntent = new Intent("DataBroadcastReceiver");
        sendIntent.putExtra("object", cmd);
        sendBroadcast(sendIntent);
    }

    // First row of cla whose column key equals value, or null when none matches or the query
    // fails.
    public Object findOne(Class cla, String key, Object value) {
        Object obj = null;
        try {
            obj = db.findFirst(Selector.from(cla).where(key, "=", value));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return obj;
    }
    // Talk, listen, full screen and snapshot need running video, and recording needs a connection;
    // otherwise the taps are ignored.
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.show_big:
                if (mMyCamera.isPlayingVideo())
                    changeScreen(!LayoutUtile.isLandscape);
                break;
            case R.id.iv_talk:
                if (mMyCamera.isPlayingVideo())
                    mMyCamera.startTalk();
                break;
            case R.id.iv_listenre:
                if (mMyCamera.isPlayingVideo())
                    mMyCamera.playAudio();
                break;
            case R.id.iv_recordvideo:
                if (mMyCamera.isConnectioned())
                    startActivity(new Intent(MainActivity.this,
                            VideoRecordActivity.class));
                break;
            case R.id.iv_snap:
                if (mMyCamera.isPlayingVideo())
                    mMyCamera.snap();
                break;

            default:
                break;
        }
    }

    @Override
    public void weatherInfo(final String city, final String tem,
                            final String shidu, final String pm) {
        System.out.println("city:" + city + " tem:" + tem + " shidu:" + shidu
                + " pm:" + pm);
        // post queues each update on the UI thread, so WeatherCondition can call this method from
        // any thread.
        iv_location.post(new Runnable() {
            @Override
            public void run() {
                iv_location.setText(city);
            }
        });
        tv_temperature.post(new Runnable() {
            @Override
            public void run() {
                tv_temperature.setText(tem + "°");
            }
        });
        tv_humidity.post(new Runnable() {
            @Override
            public void run() {
                tv_humidity.setText(shidu);
            }
        });
        te_pm.post(new Runnable() {
            @Override
            public void run() {
                te_pm.setText(pm);
            }
        });
    }

    @Override
    public void error(Exception e) {
        // Only the city field shows the failure; the other weather fields keep their text.
        iv_location.post(new Runnable() {
            @Override
            public void run() {
                iv_location.setText("error");
            }
        });
    }

    // Returns the video view that initCamera binds to the shared camera.
    public TouchedView getTouchedView() {
        return tView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Does nothing beyond the base class, so the sizes set in getScreenSize stay as they were.
        super.onConfigurationChanged(newConfig);
    }

}
