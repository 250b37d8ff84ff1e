/*
 * Wraps one peer-to-peer camera for an Android screen. It initialises the camera API and connects
 * with a device ID and credentials. It then switches live video, audio, talk, local recording,
 * snapshots, alarm and SD-card recording settings, playback and the camera's Wi-Fi. Requests go
 * out through the shared camera object in slot 0, and replies come back through updateMsg.
 * updateMsg posts them to MsgHandler, which decodes each payload by message type and hands the
 * results to the registered listeners or to the owning MainActivity. The constructor must run
 * first, because it calls init, and doDestroy ends the API and the callback service.
 */
package com.example.samplesep2p_appsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.welladex.neuterVersion.R;
import com.lidroid.xutils.util.LogUtils;
import com.p2p.AlarmBean;
import com.p2p.MSG_GET_ALARM_INFO_RESP;
import com.p2p.MSG_GET_CURRENT_WIFI_RESP;
import com.p2p.MSG_GET_REMOTE_REC_DAY_BY_MONTH_RESP;
import com.p2p.MSG_GET_REMOTE_REC_FILE_BY_DAY_RESP;
import com.p2p.MSG_GET_SDCARD_REC_PARAM_RESP;
import com.p2p.MSG_GET_WIFI_LIST_RESP;
import com.p2p.MSG_START_PLAY_REC_FILE_RESP;
import com.p2p.MSG_STOP_PLAY_REC_FILE_RESP;
import com.p2p.REC_FILE_INFO;
import com.p2p.SEP2P_RESULT_WIFI_INFO;
import com.smart.activity.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressLint("ShowToast")
public class MyCamera implements CallbackService.ILANSearch, IAVListener, CallbackService.IEvent {

	/**
	 * Static, so every MyCamera instance shares the same camera slots; the shown code only ever
	 * uses index 0, and each init call replaces it.
	 */
	public final static int MAX_NUM_CAM_OBJ = 2;
	public static CamObj m_arrObjCam[] = new CamObj[MAX_NUM_CAM_OBJ];

	/**
	 * Static copies of the last values passed to connectCamera; STR_DID is later used to filter
	 * events and to tag the alarm bean.
	 */
	private static String STR_USER;
	private static String STR_PWD;
	private static String STR_DID;
	
	private BackPlayListener mBackPlayListener;
	private RecordVideoListener mRecordVideoListener;
	private WifiListener mWifiListener;
	/**
	 * Path of the recording last given to playBackVido, kept so that starting another one can stop
	 * this one first.
	 */
	private String strRecFiles;
	/**
	 * Collects file entries across several paged replies of type 425 until their count reaches the
	 * reported total.
	 */
	private List list_new;

	private Context mContext;
	/**
	 * These flags track local state only: isconnect becomes true when a status reply reports a
	 * connection, and the others flip on each toggle call.
	 */
	private boolean isconnect = false;
	private boolean isvideo = false;
	private boolean isaudio = false;
	private boolean isrecord = false;
	private boolean istalk = false;
	private boolean m_bSearchingLAN = false;
	private TouchedView m_arrViewLive[] = new TouchedView[MAX_NUM_CAM_OBJ];

	/**
	 * Shared text written by mHandler and onEvent; case 256 of MsgHandler declares its own local
	 * string of the same name instead.
	 */
	private String strMsg = "";

	/**
	 * The context is later cast to MainActivity in setUser and showModifyIcon, so it must be that
	 * activity.
	 */
	public MyCamera(Context pContext, TouchedView pViewLive) {

		super();
		this.mContext = pContext;
		m_arrViewLive[0] = pViewLive;
		init();
	}                  

	/**
	 * Needs init to have filled slot 0, otherwise a null camera is attached.
	 */
	public void setVideoView(TouchedView pViewLive) {

		m_arrViewLive[0] = pViewLive;

		m_arrViewLive[0].attachCamera(m_arrObjCam[0]);

	}

	/**
	 * initAPI runs before the camera object is created, and registering this as the AV listener is
	 * what routes every reply into updateMsg. The callback service is started and this object is
	 * registered for LAN search and event callbacks.
	 */
	public void init() {

		CamObj.initAPI("com.example.smart_vertical");

		m_arrObjCam[0] = new CamObj();
		m_arrObjCam[0].regAVListener(this);
		
		alermBean = new AlarmBean();

		Intent service = new Intent();
		service.setClass(mContext, CallbackService.class);
		mContext.startService(service);

		CallbackService.setLANSearchInterface(this);

		CallbackService.setEventInterface(this);

	}

	public String getDid() {
		return m_arrObjCam[0].getDid();
	}

	/**
	 * Only when the call returns 0 does MainActivity receive the new user, password and current
	 * DID.
	 */
	public void setUser(String pUser, String pPwd) {
		int result = m_arrObjCam[0].setUserInfo("-1", "-1", pUser, pPwd);

		if (result == 0) {
			MainActivity ma = (MainActivity) mContext;
			ma.userModifySuccess(pUser, pPwd, m_arrObjCam[0].getDid());
		}
	}

	/**
	 * For isOpen true, b is 1, so motion detection is on in all four areas at sensitivity 6 and
	 * audio sensitivity is 60. For false, all of these become 0. Snapshot and record to SD stay at
	 * 1 either way, and mail and FTP stay at 0. The reply arrives as message 387.
	 */
	public void cameraAlarmOperate(final boolean isOpen) {
		byte b = (byte) (isOpen ? 1 :0);
		
		byte[] bMDEnable = { b ,b ,b , b };
		byte[] nMDSensitivity = { 6, 6, 6, 6 };
		int bInputAlarm = b;
		int nInputAlarmMode = 6;
		int bIOLinkageWhenAlarm = b;
		int nPresetbitWhenAlarm = 0;
		int bMailWhenAlarm = 0;
		int bSnapshotToSDWhenAlarm = 1;
		int bRecordToSDWhenAlarm = 1;
		int bSnapshotToFTPWhenAlarm = 0;
		int bRecordToFTPWhenAlarm = 0;
		byte nAudioAlarmSensitivity = (byte) (isOpen ? 60 :0);

		m_arrObjCam[0].setAlarmInfo(bMDEnable, nMDSensitivity, bInputAlarm,
				nInputAlarmMode, bIOLinkageWhenAlarm, nPresetbitWhenAlarm,
				bMailWhenAlarm, bSnapshotToSDWhenAlarm, bRecordToSDWhenAlarm,
				bSnapshotToFTPWhenAlarm, bRecordToFTPWhenAlarm,
				nAudioAlarmSensitivity, null, null, null, null);

	}

	/**
	 * Any running video is stopped and any existing connection dropped before the new ID and
	 * credentials are stored. connectDev only starts the attempt, and the outcome arrives later as
	 * status message 256.
	 */
	public void connectCamera(String pDid, String pUser, String pPwd, String pCamName) {

		if (isvideo) {

			playVideo(false);

		}

		if (isconnect) {
			disconnectCamera();
		}

			STR_DID = pDid;
			STR_USER = pUser;
			STR_PWD = pPwd;

			m_arrObjCam[0].setDid(STR_DID);
			m_arrObjCam[0].setUser(STR_USER);
			m_arrObjCam[0].setPwd(STR_PWD);
			m_arrObjCam[0].setName(pCamName);

			m_arrObjCam[0].connectDev();

			Toast.makeText(mContext, R.string.connectting_video,
					Toast.LENGTH_SHORT).show();

		}

	public String getUserName() {
		return m_arrObjCam[0].getUser();
	}

	public String getpwd() {
		return m_arrObjCam[0].getPwd();
	}

	public void disconnectCamera() {//断开连接

		isconnect = false;

		m_arrObjCam[0].disconnectDev();

	}

	/**
	 * 播放视频
	 * 
	 */
	public void playVideo(boolean pIsEnable) {

		// The view is attached before startVideo so decoded frames have a target. Both branches
		// then pass the current DID to MainActivity.
		if (pIsEnable) {
			isvideo = true;

			m_arrViewLive[0].attachCamera(m_arrObjCam[0]);

			m_arrObjCam[0].startVideo();


		} else {

			isvideo = false;

			m_arrObjCam[0].stopVideo();

		}
		showModifyIcon(m_arrObjCam[0].getDid());
	}

	public boolean isPlayingVideo() {
		return isvideo;
	}

	public void showModifyIcon(String did) {

		MainActivity ma = (MainActivity) mContext;
		ma.playedIpCamera(did);
	}

	/**
	 * 音频
	 * 
	 */
	public void playAudio() {

		// The flag is flipped first and then decides the branch, so each call alternates between
		// starting and stopping audio.
		isaudio = !isaudio;

		if (!isaudio) {
			isaudio = false;
			m_arrObjCam[0].stopAudio();
			Toast.makeText(mContext, "关闭音频", Toast.LENGTH_SHORT).show();

		} else {
			isaudio = true;
			m_arrObjCam[0].startAudio();
			Toast.makeText(mContext, "音频已打开", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 语音对讲
	 * 
	 */
	public void startTalk() {

		// Alternates like playAudio: the first call starts talk, the next one stops it.
		istalk = !istalk;
		if (!istalk) {
			istalk = false;
			m_arrObjCam[0].stopTalk();

			Toast.makeText(mContext, "讲话停止", Toast.LENGTH_SHORT).show();
		} else {
			istalk = true;

			m_arrObjCam[0].startTalk();

			Toast.makeText(mContext, "请讲话...", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 截图操作
	 * 
	 */
	public void snap() {

		// Snapshots are only allowed while live video is on.
		if (!isvideo) {
			Toast.makeText(mContext,
					mContext.getString(R.string.no_video),
					Toast.LENGTH_LONG).show();
			return;
		}

		if (existSdcard()) {

			// Only raises a static flag on CamObj, which performs the capture itself; the toast
			// shows where the file goes.
			CamObj.isTakepic = true;
			Toast.makeText(
					mContext,
					mContext.getString(R.string.screenshot_save_in)
							+ "IPcamer/pic", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(mContext,
					mContext.getString(R.string.failure_screenshot),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 视频录像
	 * 
	 */

	public void startRecord() {

		// Recording itself is driven by the camera object's m_bRecording flag; this method only
		// alternates it. It is set only when external storage is mounted.
		isrecord = !isrecord;

		if (!isrecord) {

			isrecord = false;

			m_arrObjCam[0].m_bRecording = false;

			Toast.makeText(
					mContext,
					mContext.getString(R.string.video_save)
							+ "IPcamer/video", Toast.LENGTH_LONG).show();
		} else {

			isrecord = true;

			if (existSdcard()) {

				m_arrObjCam[0].m_bRecording = true;

				Toast.makeText(mContext, "正在录像...", 3000).show();
			}
		}
	}

	/**
	 * 局域网搜索
	 * 
	 */
	public void lanSearch(boolean ispLAN) {

		// The argument sets the state directly rather than toggling it: true starts a LAN search,
		// false stops it.
		m_bSearchingLAN = ispLAN;

		if (!m_bSearchingLAN) {
			m_bSearchingLAN = false;

			CamObj.stopSearchInLAN();
		} else {
			m_bSearchingLAN = true;

			CamObj.startSearchInLAN();
		}

	}

	/**
	 * 查找是否存在SD卡
	 * 
	 */
	private boolean existSdcard() {
		// True only when external storage reports the mounted state.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED) ? true : false;
	}

	/**
	 * 停止播放
	 * 
	 */
	public void stopPlay() {


		// Stops the LAN search, talk, audio and video but keeps the connection and the recording
		// flag, unlike doStop.
		CamObj.stopSearchInLAN();

		m_arrObjCam[0].stopTalk();

		m_arrObjCam[0].stopAudio();

		m_arrObjCam[0].stopVideo();

	}

	public boolean isConnectioned() {

		return isconnect;
	}

	/**
	 * 停止播放并断开连接
	 * 
	 */
	public void doStop() {

		// Recording is switched off before the streams stop, and the device is disconnected last.
		CamObj.stopSearchInLAN();


		m_arrObjCam[0].m_bRecording = false;

		m_arrObjCam[0].stopTalk();

		m_arrObjCam[0].stopAudio();

		m_arrObjCam[0].stopVideo();

		m_arrObjCam[0].disconnectDev();
	}

	/**
	 * 退出操作
	 * 
	 */
	public void doDestroy() {
		
		// Same teardown as doStop, then the API is released and the callback service stopped.
		// Nothing on the camera object may be called after this until init runs again.
		System.out.println("---doDestroy---");

		CamObj.stopSearchInLAN();


		m_arrObjCam[0].m_bRecording = false;

		m_arrObjCam[0].stopTalk();

		m_arrObjCam[0].stopAudio();

		m_arrObjCam[0].stopVideo();

		m_arrObjCam[0].disconnectDev();

		CamObj.deinitAPI();

		Intent service = new Intent();
		service.setClass(mContext, CallbackService.class);
		mContext.stopService(service);
	}

	@Override
	public void updateMsg(Object pObj, int nMsgType, byte[] pMsg,
						  int pMsgSize, int pDataLen) {

		// The payload travels as msg.obj and the size arguments are dropped, so each case relies
		// on the array's own length. Posting to the handler moves the work onto the thread that
		// created this object, where toasts and view calls can run.
		Message msg = MsgHandler.obtainMessage();
		msg.what = nMsgType;
		msg.obj = pMsg;

		MsgHandler.sendMessage(msg);
	}

	@SuppressLint("HandlerLeak")
	Handler MsgHandler = new Handler() {

		@SuppressLint({ "HandlerLeak", "DefaultLocale" })
		public void handleMessage(Message msg) {
			
			System.out.println("msg.what:" + msg.what);
			
			switch (msg.what) {
			case 256://连接状态

				String strMsg = "";

				// The status is read from the camera object, not from the message payload.
				int result = m_arrObjCam[0].getStatus();
				
				// Status 11 counts as connected and starts live video right away.
				if (result == 11) {
					
					isconnect = true;

					playVideo(isconnect);

				} else if (result == 5) {
					// Each of the listed failure statuses selects an error string, disconnects,
					// and gives MainActivity "-1" as the DID. Any other status changes nothing and
					// shows no toast, because the string stays empty.
					strMsg = mContext.getString(R.string.INVALID_ID);
					m_arrObjCam[0].disconnectDev();

					showModifyIcon("-1");

				} else if (result == 3) {
					strMsg = mContext.getString(R.string.failur_connect_video);
					m_arrObjCam[0].disconnectDev();

					showModifyIcon("-1");

				} else if (result == 6) {
					strMsg = mContext.getString(R.string.NOT_ONLINE);
					m_arrObjCam[0].disconnectDev();

					showModifyIcon("-1");
				} else if (result == 8) {

					strMsg = mContext.getString(R.string.wrong_user_pwd);
					m_arrObjCam[0].disconnectDev();
					showModifyIcon("-1");

				} else if (result == 7) {
					strMsg = mContext.getString(R.string.CONNECT_TIMEOUT);
					m_arrObjCam[0].disconnectDev();

					showModifyIcon("-1");

				} else if (result == 10) {
					strMsg = mContext.getString(R.string.MAX_USER);
					m_arrObjCam[0].disconnectDev();

					showModifyIcon("-1");

				}
				if (!TextUtils.isEmpty(strMsg)) {
					Toast.makeText(mContext, strMsg, Toast.LENGTH_SHORT).show();

				}
				break;
				
			case 305://获取当前连接Wifi信息
				System.out.println("---SEP2P_MSG_GET_CURRENT_WIFI_RESP---");
				// The SSID goes to the record listener and the whole response goes to the Wi-Fi
				// listener; each one is optional.
				byte[] bytes2 = (byte[])msg.obj;
				if(bytes2 != null){
					MSG_GET_CURRENT_WIFI_RESP mCWResp = new MSG_GET_CURRENT_WIFI_RESP(bytes2);
					
					if(mWifiListener != null){
						mWifiListener.getCurrentWifi(mCWResp);
					}
					
					String currrentWifi = mCWResp.getChSSID();
					if(mRecordVideoListener != null){
						mRecordVideoListener.currrentWifi(currrentWifi);
					}
				}
				break;
				
			case 307://设置当前连接Wifi
				System.out.println("---SEP2P_MSG_SET_CURRENT_WIFI_RESP---");
				byte[] bytesMsg = (byte[])msg.obj;
				System.out.println("bytes:" + Arrays.toString(bytesMsg));
				if(bytesMsg != null){
					
					if(mWifiListener != null){
						// A first payload byte of 0 is reported as a successful connection.
						mWifiListener.connectionResult(bytesMsg[0] == 0);
					}
				}
				break;
				
			case 385://获取报警信息
				if(msg.obj != null){
					byte[] bytes3 = (byte[])msg.obj;
					MSG_GET_ALARM_INFO_RESP mGAlarmResp = new MSG_GET_ALARM_INFO_RESP();
					mGAlarmResp.setData(bytes3);
					
					// Only the DID is stored in the alarm bean; from the reply, just the
					// record-to-SD flag is used, and a value of 1 means alarm recording is on.
					alermBean.setDid(STR_DID);
					int haveAlarmRecarod = mGAlarmResp.getbRecordToSDWhenAlarm();
					
					if(mRecordVideoListener != null){
						mRecordVideoListener.isAlarmVideoing(haveAlarmRecarod == 1);
					}
				}
				break;
				
			case 309://获取wifi列表
				if(msg.obj != null){
					byte[] bytes4 = (byte[])msg.obj;
					MSG_GET_WIFI_LIST_RESP mGetWifiListResq = new MSG_GET_WIFI_LIST_RESP(bytes4);
					SEP2P_RESULT_WIFI_INFO[] info = mGetWifiListResq.getWifi();
					if(mWifiListener != null){
						mWifiListener.getWifiList(info);
					}
					System.out.println("---SEP2P_MSG_GET_WIFI_LIST_REQ---");
				}
				break;
			case 387://设置报警信息结果
				if(msg.obj != null){
					byte[] bytes5= (byte[])msg.obj;
					if(bytes5 != null){
						// A first byte of 0 posts what = 1 to mHandler and anything else posts 0;
						// neither matches ALERMPARAMS, so mHandler takes its default branch.
						if(bytes5[0] == 0){
							mHandler.sendEmptyMessage(1);
						}else{
							mHandler.sendEmptyMessage(0);
						}
					}
				}
				break;
			case 401://获取录像参数
				
				if(msg.obj != null){
					byte[] bb = (byte[])msg.obj;
					MSG_GET_SDCARD_REC_PARAM_RESP mGetMsg = new MSG_GET_SDCARD_REC_PARAM_RESP(bb);
					// A record-time value of exactly 1 is reported as plan recording on.
					int info = mGetMsg.getbRecordTime();
					if(mRecordVideoListener!= null){
						mRecordVideoListener.isPlanVideoing(info == 1);
					}
				}
			
				break;
				
			case 423://获取回放dayList信息
				
				
				if(msg.obj != null){
					
					byte[] bb3 = (byte[])msg.obj;
					MSG_GET_REMOTE_REC_DAY_BY_MONTH_RESP stResp = new MSG_GET_REMOTE_REC_DAY_BY_MONTH_RESP(bb3);
					
					// The days come as one comma-separated string. mBackPlayListener has no null
					// check here, so it must be set before findByMoth is called.
					String[] time = stResp.getnChDay().split(",");
					
					System.out.println("PlaybackActivity.java] response:"+stResp.getnChDay()+" of "+stResp.getnYearMon());
					
					mBackPlayListener.getDayList(time, stResp.getnYearMon() + "");
				}
						
				break;
				
			case 425://获取回放VideoList
				
				if(msg.obj != null){
					
					byte []byBuff =(byte[])msg.obj;
					MSG_GET_REMOTE_REC_FILE_BY_DAY_RESP stResp = new MSG_GET_REMOTE_REC_FILE_BY_DAY_RESP(byBuff);

					int nResult = stResp.getnResult();
					int nFileTotalNum = stResp.getnFileTotalNum();
					System.out.println("PlaybackActivity.java] response: result="+stResp.getnResult()+",TotalNum="+stResp.getnFileTotalNum()+", range of no=["+stResp.getnBeginNoOfThisTime()+","+stResp.getnEndNoOfThisTime()+"]");
					
					String str;
					// Both ends of the page range are included, so begin 0 and end 9 gives 10
					// files. The count is then capped by the entries the buffer can hold after its
					// header. For example, room for 6 entries cuts 10 down to 6.
					int nFileNumOfThisTime = stResp.getnEndNoOfThisTime() - stResp.getnBeginNoOfThisTime()+1;
					int nMaxFileNum = (byBuff.length - MSG_GET_REMOTE_REC_FILE_BY_DAY_RESP.MY_LEN) / REC_FILE_INFO.MY_LEN;
					if(nFileNumOfThisTime > nMaxFileNum){
						nFileNumOfThisTime = nMaxFileNum;
					}
					int nStartNo = stResp.getnBeginNoOfThisTime();
					List list = new ArrayList();
					for(int i=0; i<nFileNumOfThisTime; i++){
						// Entry i begins right after the fixed header, at header length plus i
						// times the entry length.
						REC_FILE_INFO stRecFileInfo = new REC_FILE_INFO(byBuff,MSG_GET_REMOTE_REC_FILE_BY_DAY_RESP.MY_LEN+REC_FILE_INFO.MY_LEN*i);
						
						VideoObj vo = new VideoObj(stRecFileInfo.getchnRecType(),stRecFileInfo.getnTimeLen_sec(),stRecFileInfo.getnFileSize_KB(),stRecFileInfo.getchFilePath());
						list.add(vo);
						str = String.format("  %d, type=%d %dsec %dKB, %s",i,stRecFileInfo.getchnRecType(),stRecFileInfo.getnTimeLen_sec(),stRecFileInfo.getnFileSize_KB(),stRecFileInfo.getchFilePath());
						System.out.println(str);
					}
					if(list_new == null){
						list_new = new ArrayList();
					}
					list_new.addAll(list);
					// Pages add up until their count equals the total. With 25 files sent as 10,
					// 10 and 5, the list goes to the listener after the third page and is then
					// reset. mBackPlayListener must be set before findByDay.
					if(list_new.size() == stResp.getnFileTotalNum()){
						
						VideoObj[] videos = new VideoObj[list_new.size()];
						list_new.toArray(videos);
						mBackPlayListener.getVideoList(videos);
						
						list_new = new ArrayList();
					}
					
				}
				
				break;
				
			case 427://开始播放录像
				if(msg.obj != null){
					// Replies to starting and stopping playback are only logged.
					byte[] by = (byte[]) msg.obj;
					MSG_START_PLAY_REC_FILE_RESP stResp= new MSG_START_PLAY_REC_FILE_RESP(by);
					
					String str = String.format("result=%d TimeLen_sec=%d aparam=%d file=%s",stResp.getnResult(),stResp.getnTimeLen_sec(),stResp.getnAudioParam(),stResp.getchFilePath());
				
					System.out.println("StartPlayback]"+str);
				}
			 	break;
			 	
			case 429://停止播放录像
				
				if(msg.obj != null){
					byte[] by = (byte[]) msg.obj;
					MSG_STOP_PLAY_REC_FILE_RESP stResp = new MSG_STOP_PLAY_REC_FILE_RESP(by);
					System.out.println("StopPlayback]"+stResp.getnResult());
				}
			 	break;	
			
			default:
				break;
			}



		}
	};

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		// Only what = ALERMPARAMS (3) is handled, and it reads the alarm bean's motion, input and
		// audio fields to build toasts and a log line.
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case ALERMPARAMS:

				if (alermBean.getMotion_armed()[0] == 0) {
					strMsg = "0 area: close motion armed";
					Toast.makeText(mContext, strMsg, Toast.LENGTH_LONG).show();

				} else {
					strMsg = "0 area: start motion armed";
					Toast.makeText(mContext, strMsg, Toast.LENGTH_LONG).show();
				}

				if (alermBean.getInput_armed() == 0) {
					strMsg = "close input armed";
					Toast.makeText(mContext, strMsg, Toast.LENGTH_LONG).show();

				} else {
					strMsg = "start input armed";
					Toast.makeText(mContext, strMsg, Toast.LENGTH_LONG).show();
				}

				if (alermBean.getnAudioAlarmSensitivity() == 0) {
					strMsg = "close audio armed";
				} else {
					strMsg = "start audio armed";

				}
				
				LogUtils.e("ALERMPARAMS strMsg:" + strMsg);

				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	private final int ALERMPARAMS = 3;
	public AlarmBean alermBean = null;//报警bean

	@Override
	public void updateFrameInfo(Object pCamera, int nFormat, int nTimeStamp) {
		
	}

	@Override
	public void updateBmpFrame(Object pCamera, byte[] pBmpData, Bitmap pBmp) {
		
	}

	@Override
	public void onLANSearch(byte[] pLanSearchRespBuf, int nBufLen) {
		
	}

	@Override
	public void onEvent(String did, int nEventType, int nEventParam) {
		// Events for any other device ID are ignored, and matching ones are only logged. STR_DID
		// must already be set by connectCamera.
		if(STR_DID.equals(did)){//防止统一网段下，其他设备ID
			switch (nEventType) {
			case 1:
				strMsg = "EVENT_TYPE_MOTION_ALARM";
				System.out.println(strMsg);
				break;

			case 2:
				strMsg = "EVENT_TYPE_INPUT_ALARM";
				System.out.println(strMsg);
				break;

			case 3:
				strMsg = "EVENT_TYPE_AUDIO_ALARM";
				System.out.println(strMsg);
				break;
			}
		}
	}
	
	public void playBackVido(String strRecFiles, boolean isPlayBack){
		
		// An empty path is ignored. Starting playback first stops the path stored from the
		// previous call, and either branch then stores the new path.
		if(!TextUtils.isEmpty(strRecFiles)){
			if(isPlayBack){
				
				if(!TextUtils.isEmpty(this.strRecFiles)){
					
					//播放下一个视频时，停止上一个视频
					m_arrObjCam[0].stopPlayback(this.strRecFiles);
				}

				m_arrObjCam[0].startPlayback(0, 0, strRecFiles);
			}else{
				
				m_arrObjCam[0].stopPlayback(strRecFiles);
			}
			
			this.strRecFiles = strRecFiles;
		}
	}
	
	public void findByMoth(String strRecMoth){
		
		// The month string is parsed as an int, so text that is not a number throws
		// NumberFormatException. The reply arrives as message 423.
		m_arrObjCam[0].getRemote_rec_day_by_yyyymm(Integer.parseInt(strRecMoth),3);
	}
	
	public void findByDay(String strRecDate, int recordType){
	
		// An empty date is skipped; results arrive as one or more 425 pages.
		if (!strRecDate.equals("")){
			
			m_arrObjCam[0].getRemote_rec_file_by_yyyymmdd(Integer.parseInt(strRecDate), recordType, 0, 0);
		}
	}
	
	/**
	 * 开启计划录像
	 * @param isStart
	 */
	public void startPlanRecordVideo(boolean isStart){
		
		// The first two arguments are fixed at 1 and 60, and only the third changes: 1 to start
		// and 0 to stop.
		m_arrObjCam[0].setSDcardInfo(1, 60, isStart?1:0);
	}
	
	public boolean getPlanRecordVideoInfo(){
		
		// True only when the call returns exactly 1.
		return m_arrObjCam[0].getSDCardInfo()==1? true:false;
	}
	
	/**
	 * 开启报警录像
	 * @param isStart
	 */
	public void startAlarmRecordVideo(boolean isStart){
		
		// Every argument is null or 0 except the record-to-SD flag, which is 1 to start and 0 to
		// stop.
		m_arrObjCam[0].setAlarmInfo(null, null, 0,
				0, 0,
				0, 0,
				0, isStart?1:0,
				0, 0  , (byte) 0
				,  null, null, null, null);
	}
	
	public boolean getAlarmRecordVideoInfo(){
		
		// True only when the call returns exactly 1.
		return m_arrObjCam[0].getAlarmInfo()==1?true :false;
	}
	
	//--------------------------------------------设置当前连接WiFi-----------------------
	
	public void startSearchWifi(){
		m_arrObjCam[0].getWifiList();
	}
	
	public void getCurrentWifi(){
		m_arrObjCam[0].getCurrentwifi();//获取当前连接Wifi信息
	}
	
	
	/**
	 * Only enable, SSID, channel, auth type and WPA key come from the caller; every other argument
	 * is sent as 0 or an empty string. The result arrives as message 307.
	 */
	public void connectWifi(final int bEnable, final String chESSID, final int nChannel, final int nAuthtype, final String chWPAPsk){
		m_arrObjCam[0].setCurrentWifi(bEnable, chESSID, nChannel, nAuthtype, 0, 0, 0, "", "", "", "", 0, 0, 0, 0, chWPAPsk);
	}
	
	//----------------------------------------------------------------------------------------------------------
	
	public void setRecordVideoListener(RecordVideoListener mListener){
		this.mRecordVideoListener = mListener;
	}
	
	/**
	 * Each callback runs on the handler thread, and only when this listener is registered.
	 */
	public interface RecordVideoListener{
		/***
		 * 得到计划录像
		 * @param isPlan true 为计划录像开启状态，false为计划录像关闭状态 
		 */
		public void isPlanVideoing(boolean isPlan);
		/**
		 * 得到报警录像
		 * @param isAlarm true 为报警录像开启状态，false为报警录像关闭状态 
		 */
		public void isAlarmVideoing(boolean isAlarm);
		
		/**
		 * 得到当前连接Wifi信息
		 */
		public void currrentWifi(String wifi);
	}
	
	public void setBackPlayListener(BackPlayListener mListener){
		this.mBackPlayListener = mListener;
	}

	/**
	 * Unlike the other listeners, these callbacks run without a null check.
	 */
	public interface BackPlayListener{
		public void getDayList(String[] str, String dayMoth);
		public void getVideoList(VideoObj[] video);
	}
	
	public void setWifiListener(WifiListener mListener){
		this.mWifiListener = mListener;
	}
	
	/**
	 * Called from message types 305, 307 and 309 when a listener is registered.
	 */
	public interface WifiListener{
		/**
		 * 连接WiFi
		 * @param flag 这次是否成功连接到WiFi
		 */
		public void connectionResult(boolean flag);
		
		/**
		 * 得到当前连接WiFi信息
		 */
		public void getCurrentWifi(MSG_GET_CURRENT_WIFI_RESP wifiResp);
		
		public void getWifiList(SEP2P_RESULT_WIFI_INFO[]wifis);
		
	}
	
}
