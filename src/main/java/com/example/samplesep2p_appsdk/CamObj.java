/*
 * connectDev registers the object with WorkService for messages and stream data, then asks the SDK
 * to connect; disconnectDev undoes both and closes any recording. Requests are little-endian
 * structures built by toBytes or the com.p2p request classes and sent under the camera's DID.
 * Replies come back on the SDK's thread: onMsg records the connection status and forwards every
 * message, and onStream strips the 8-byte header, then saves, records, decodes and displays JPEG
 * frames. The recording stream is shared between those callbacks and the calling thread, and
 * synchronized methods guard it.
 */
package com.example.samplesep2p_appsdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.p2p.MSG_SET_ALARM_INFO_REQ;
import com.p2p.MSG_STOP_AUDIO;
import com.p2p.MSG_STOP_VIDEO;
import com.p2p.SEP2P_AppSDK;
import com.smart.WorkService;
import com.utility.Convert;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * One camera connection over the P2P SDK. Requests go out as SDK messages; the SDK answers
 * through WorkService's callbacks, which reach this object as WorkService.IMsg and IStream while
 * it is connected, and everything is handed to the IAVListener.
 */
public class CamObj implements WorkService.IMsg, WorkService.IStream {

	// SDK message types. A request N is answered by message N + 1.
	final static int SEP2P_MSG_CONNECT_STATUS = 256;// payload: the status, a little-endian int
	final static int SEP2P_MSG_START_VIDEO = 272;
	final static int SEP2P_MSG_STOP_VIDEO = 273;
	final static int SEP2P_MSG_START_AUDIO = 274;
	final static int SEP2P_MSG_STOP_AUDIO = 275;
	final static int SEP2P_MSG_START_TALK = 276;
	final static int SEP2P_MSG_STOP_TALK = 277;
	final static int SEP2P_MSG_GET_CURRENT_WIFI_REQ = 304;
	final static int SEP2P_MSG_SET_CURRENT_WIFI_REQ = 306;
	final static int SEP2P_MSG_GET_WIFI_LIST_REQ = 308;
	final static int SEP2P_MSG_SET_USER_INFO_REQ = 320;
	final static int SEP2P_MSG_GET_ALARM_INFO_REQ = 384;
	final static int SEP2P_MSG_SET_ALARM_INFO_REQ = 386;
	final static int SEP2P_MSG_GET_SDCARD_REC_PARAM_REQ = 400;
	final static int SEP2P_MSG_SET_SDCARD_REC_PARAM_REQ = 402;
	final static int SEP2P_MSG_GET_REMOTE_REC_DAY_BY_MONTH_REQ = 422;
	final static int SEP2P_MSG_GET_REMOTE_REC_FILE_BY_DAY_REQ = 424;
	final static int SEP2P_MSG_START_PLAY_REC_FILE_REQ = 426;
	final static int SEP2P_MSG_STOP_PLAY_REC_FILE_REQ = 428;

	/**
	 * A stream packet is a header of two little-endian ints, nFormat and nTimeStamp, followed by
	 * the frame. Video frames are JPEG pictures.
	 */
	final static int STREAM_HEAD_LEN = 8;
	/**
	 * Only frames of this format are saved, recorded, decoded and shown; other formats reach
	 * updateFrameInfo and stop there.
	 */
	final static int FORMAT_VIDEO_JPEG = 1;

	/**
	 * Snapshot request: the next video frame of any camera is saved to IPcamer/pic and the flag
	 * is cleared.
	 */
	public static volatile boolean isTakepic = false;
	/**
	 * While true, the video frames are appended to a file in IPcamer/video.
	 */
	public volatile boolean m_bRecording = false;

	/**
	 * Names the camera in every SDK call and filters the callbacks; empty until setDid, so set it
	 * before connectDev.
	 */
	private String m_strDID = "";
	private String m_strUser = "";
	private String m_strPwd = "";
	private String m_strName = "";
	/**
	 * Written only by onMsg on message 256.
	 */
	private int m_nStatus = 0;
	/**
	 * The callbacks call it directly, so regAVListener has to come before connectDev.
	 */
	private IAVListener m_objAVListener = null;
	private TouchedView m_viewLive = null;
	/**
	 * Open recording stream, or null: opened on the first frame recorded and closed by
	 * closeRecordFile; both methods are synchronized on this object because the SDK thread and the
	 * caller's thread use them.
	 */
	private FileOutputStream m_fosRecord = null;

	public static void initAPI(String strPackageName) {
		SEP2P_AppSDK.initialize(strPackageName);
	}

	public static void deinitAPI() {
		SEP2P_AppSDK.deinitialize();
	}

	public static void startSearchInLAN() {
		SEP2P_AppSDK.startSearchInLAN();
	}

	public static void stopSearchInLAN() {
		SEP2P_AppSDK.stopSearchInLAN();
	}

	public void regAVListener(IAVListener listener) {
		m_objAVListener = listener;
	}

	void setView(TouchedView view) {
		m_viewLive = view;
	}

	public String getDid() {
		return m_strDID;
	}

	public void setDid(String did) {
		m_strDID = did;
	}

	public String getUser() {
		return m_strUser;
	}

	public void setUser(String user) {
		m_strUser = user;
	}

	public String getPwd() {
		return m_strPwd;
	}

	public void setPwd(String pwd) {
		m_strPwd = pwd;
	}

	public void setName(String name) {
		m_strName = name;
	}

	/**
	 * The last status the SDK reported (message 256), 0 before any.
	 */
	public int getStatus() {
		return m_nStatus;
	}

	/**
	 * Starts connecting; the result arrives as message 256.
	 */
	public int connectDev() {
		// Registered before connecting, so a status message arriving during connect already finds
		// this object.
		WorkService.regIMsg(this);
		WorkService.regIStream(this);
		return SEP2P_AppSDK.connect(m_strDID, m_strUser, m_strPwd);
	}

	public int disconnectDev() {
		// Unregistered before the file is closed, so frames delivered after that no longer reach
		// writeRecordFile and cannot reopen it.
		WorkService.unregIMsg(this);
		WorkService.unregIStream(this);
		closeRecordFile();
		return SEP2P_AppSDK.disconnect(m_strDID);
	}

	public int startVideo() {
		// A zero-filled 16-byte request needs no encoding, as every field is 0.
		return sendMsg(SEP2P_MSG_START_VIDEO, new byte[16]);// channel 0
	}

	public int stopVideo() {
		// The recording is closed before the stop request, so the file ends with the last frame
		// received.
		closeRecordFile();
		return sendMsg(SEP2P_MSG_STOP_VIDEO, MSG_STOP_VIDEO.toBytes((byte) 0));
	}

	public int startAudio() {
		return sendMsg(SEP2P_MSG_START_AUDIO, new byte[16]);// channel 0
	}

	public int stopAudio() {
		return sendMsg(SEP2P_MSG_STOP_AUDIO, MSG_STOP_AUDIO.toBytes((byte) 0));
	}

	public int startTalk() {
		// No payload; the SDK gets null for both talk requests.
		return sendMsg(SEP2P_MSG_START_TALK, null);
	}

	public int stopTalk() {
		return sendMsg(SEP2P_MSG_STOP_TALK, null);
	}

	/**
	 * The first pair is the second (visitor) account, the last pair the admin account that
	 * connects. The request is sent (0) only while connected; then the admin pair is kept here.
	 */
	public int setUserInfo(String chUser, String chPwd, String chAdmin, String chAdminPwd) {
		// Four strings make a 256-byte request: user at 0, password at 64, admin at 128, admin
		// password at 192.
		int nRet = sendMsg(SEP2P_MSG_SET_USER_INFO_REQ, toBytes(chUser, chPwd, chAdmin, chAdminPwd));
		// The admin credentials are kept only on a send result of 0, so a later connectDev uses
		// them.
		if (nRet == 0) {
			m_strUser = chAdmin;
			m_strPwd = chAdminPwd;
		}
		return nRet;
	}

	/**
	 * Asks for the SD-card recording settings (answer 401). Returns the SDK's send result.
	 */
	public int getSDCardInfo() {
		return sendMsg(SEP2P_MSG_GET_SDCARD_REC_PARAM_REQ, null);
	}

	public int setSDcardInfo(int bRecordCoverInSDCard, int nRecordTimeLen, int bRecordTime) {
		// Three ints, 12 bytes, in the order MSG_GET_SDCARD_REC_PARAM_RESP reads them back.
		return sendMsg(SEP2P_MSG_SET_SDCARD_REC_PARAM_REQ, toBytes(bRecordCoverInSDCard, nRecordTimeLen, bRecordTime));
	}

	/**
	 * Asks for the alarm settings (answer 385). Returns the SDK's send result.
	 */
	public int getAlarmInfo() {
		return sendMsg(SEP2P_MSG_GET_ALARM_INFO_REQ, null);
	}

	public int setAlarmInfo(byte[] bMDEnable, byte[] nMDSensitivity, int bInputAlarm,
			int nInputAlarmMode, int bIOLinkageWhenAlarm, int nPresetbitWhenAlarm,
			int bMailWhenAlarm, int bSnapshotToSDWhenAlarm, int bRecordToSDWhenAlarm,
			int bSnapshotToFTPWhenAlarm, int bRecordToFTPWhenAlarm, byte nAudioAlarmSensitivity,
			int[] md_x, int[] md_y, int[] md_w, int[] md_h) {
		return sendMsg(SEP2P_MSG_SET_ALARM_INFO_REQ, MSG_SET_ALARM_INFO_REQ.toBytes(bMDEnable,
				nMDSensitivity, bInputAlarm, nInputAlarmMode, bIOLinkageWhenAlarm,
				nPresetbitWhenAlarm, bMailWhenAlarm, bSnapshotToSDWhenAlarm, bRecordToSDWhenAlarm,
				bSnapshotToFTPWhenAlarm, bRecordToFTPWhenAlarm, nAudioAlarmSensitivity, md_x, md_y,
				md_w, md_h));
	}

	public int getWifiList() {
		return sendMsg(SEP2P_MSG_GET_WIFI_LIST_REQ, null);
	}

	public int getCurrentwifi() {
		return sendMsg(SEP2P_MSG_GET_CURRENT_WIFI_REQ, null);
	}

	/**
	 * Sent in the layout MSG_GET_CURRENT_WIFI_RESP reads; the result arrives as message 307.
	 */
	public int setCurrentWifi(int bEnable, String chSSID, int nChannel, int nAuthType, int nMode,
			int nWEPEncrypt, int nWEPKeyFormat, String chWEPKey1, String chWEPKey2,
			String chWEPKey3, String chWEPKey4, int nWEPKey1Bits, int nWEPKey2Bits,
			int nWEPKey3Bits, int nWEPKey4Bits, String chWPAPsk) {
		return sendMsg(SEP2P_MSG_SET_CURRENT_WIFI_REQ, toBytes(bEnable, chSSID, nChannel, nAuthType,
				nMode, nWEPEncrypt, nWEPKeyFormat, chWEPKey1, chWEPKey2, chWEPKey3, chWEPKey4,
				nWEPKey1Bits, nWEPKey2Bits, nWEPKey3Bits, nWEPKey4Bits, chWPAPsk));
	}

	/**
	 * nRecType: 1 plan, 2 alarm, 3 both. Answer 423.
	 */
	public int getRemote_rec_day_by_yyyymm(int nYearMon, int nRecType) {
		// Two ints, 8 bytes: nYearMon at 0, nRecType at 4.
		return sendMsg(SEP2P_MSG_GET_REMOTE_REC_DAY_BY_MONTH_REQ, toBytes(nYearMon, nRecType));
	}

	/**
	 * Answered by one or more 425 pages, starting at file number nBeginNo.
	 */
	public int getRemote_rec_file_by_yyyymmdd(int nYearMonDay, int nRecType, int nBeginNo, int nEndNo) {
		// Four ints, 16 bytes; nBeginNo and nEndNo select the range of file numbers.
		return sendMsg(SEP2P_MSG_GET_REMOTE_REC_FILE_BY_DAY_REQ, toBytes(nYearMonDay, nRecType, nBeginNo, nEndNo));
	}

	/**
	 * Answer 427; the recording's frames then come through the video stream.
	 */
	public int startPlayback(int nChannel, int nBeginPos_sec, String chFilePath) {
		// Two ints and the path make 72 bytes: channel at 0, start second at 4, path at 8.
		return sendMsg(SEP2P_MSG_START_PLAY_REC_FILE_REQ, toBytes(nChannel, nBeginPos_sec, chFilePath));
	}

	public int stopPlayback(String chFilePath) {
		// The path alone, a 64-byte request naming the file passed to startPlayback.
		return sendMsg(SEP2P_MSG_STOP_PLAY_REC_FILE_REQ, toBytes(chFilePath));
	}

	private int sendMsg(int nMsgType, byte[] pMsg) {
		// Every request is addressed by the DID; the SDK's return value is passed back unchanged.
		return SEP2P_AppSDK.sendMsg(m_strDID, nMsgType, pMsg);
	}

	/**
	 * Lays the fields out one after another: an Integer as a little-endian int, a String as a
	 * char[64] C string.
	 */
	private static byte[] toBytes(Object... fields) {
		// 64 bytes per field is the most any field takes, so the buffer cannot overflow; (1, 30,
		// "/a") fills 4 + 4 + 64 = 72 of 192 bytes.
		ByteBuffer bb = ByteBuffer.allocate(64 * fields.length).order(ByteOrder.LITTLE_ENDIAN);
		for (Object field : fields) {
			if (field instanceof Integer) {
				// Ints go out little-endian, 4 bytes each.
				bb.putInt((Integer) field);
			} else {
				// Bytes in the platform's default charset, padded with zeros or cut to exactly 64;
				// a field that is neither Integer nor String throws ClassCastException here.
				bb.put(Arrays.copyOf(((String) field).getBytes(), 64));
			}
		}
		// Trims the buffer to what was written, so the length matches the structure.
		return Arrays.copyOf(bb.array(), bb.position());
	}

	@Override
	public void onMsg(String pDID, int nMsgType, byte[] pMsg, int nMsgSize, int pUserData) {
		// Callbacks for any other DID are ignored, so several cameras can be registered at the
		// same time.
		if (!m_strDID.equals(pDID)) {
			return;
		}
		if (nMsgType == SEP2P_MSG_CONNECT_STATUS) {
			// The status is the first four bytes as a little-endian int.
			m_nStatus = Convert.byteArrayToInt_Little(pMsg);
		}
		// Every message of this camera, status included, is passed on.
		m_objAVListener.updateMsg(this, nMsgType, pMsg, nMsgSize, pUserData);
	}

	@Override
	public void onStream(String pDID, byte[] pData, int nDataSize, int pUserData) {
		// Packets with no data past the 8-byte header are dropped; nDataSize, not the array
		// length, bounds the packet.
		if (!m_strDID.equals(pDID) || nDataSize <= STREAM_HEAD_LEN) {
			return;
		}
		ByteBuffer bb = ByteBuffer.wrap(pData).order(ByteOrder.LITTLE_ENDIAN);
		int nFormat = bb.getInt(0);
		// Format and timestamp are reported for every packet, before non-JPEG ones are skipped.
		m_objAVListener.updateFrameInfo(this, nFormat, bb.getInt(4));
		if (nFormat != FORMAT_VIDEO_JPEG) {
			return;
		}
		// The frame is copied out without the header: an nDataSize of 5008 gives a 5000-byte JPEG.
		byte[] frame = Arrays.copyOfRange(pData, STREAM_HEAD_LEN, nDataSize);
		if (isTakepic) {
			// Cleared before the save, so one request saves one frame; the flag is static, so the
			// first camera to deliver a frame takes it.
			isTakepic = false;
			saveSnapshot(frame);
		}
		if (m_bRecording) {
			writeRecordFile(frame);
		} else {
			// Once recording is switched off, the next frame closes the file; switching it on
			// again starts a new file.
			closeRecordFile();
		}
		// decodeByteArray returns null for data it cannot decode; the listener is still called,
		// but the view is skipped.
		Bitmap bmp = BitmapFactory.decodeByteArray(frame, 0, frame.length);
		m_objAVListener.updateBmpFrame(this, frame, bmp);
		// Read once into a local, so a view attached meanwhile changes nothing between the check
		// and the call.
		TouchedView view = m_viewLive;
		if (view != null && bmp != null) {
			view.setFrame(bmp);
		}
	}

	private static File newFile(String dir, String did, String suffix) {
		// Files go under IPcamer/<dir> on external storage; mkdirs creates the folders when they
		// are missing.
		File folder = new File(Environment.getExternalStorageDirectory(), "IPcamer/" + dir);
		folder.mkdirs();
		// Names are <did>_<yyyyMMddHHmmss><suffix>, to the second, so two files of one camera in
		// the same second share a name.
		String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
		return new File(folder, did + "_" + time + suffix);
	}

	private void saveSnapshot(byte[] frame) {
		// Try-with-resources closes the stream; on an error the trace is printed and the snapshot
		// is lost.
		try (FileOutputStream fos = new FileOutputStream(newFile("pic", m_strDID, ".jpg"))) {
			fos.write(frame);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The recording is a motion-JPEG file: the frames one after another.
	 */
	private synchronized void writeRecordFile(byte[] frame) {
		try {
			// Opened lazily on the first frame of a recording, which also fixes the file name.
			if (m_fosRecord == null) {
				m_fosRecord = new FileOutputStream(newFile("video", m_strDID, ".mjpeg"));
			}
			m_fosRecord.write(frame);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private synchronized void closeRecordFile() {
		if (m_fosRecord != null) {
			try {
				m_fosRecord.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Reset so the next recorded frame opens a new file instead of writing to a closed
			// stream.
			m_fosRecord = null;
		}
	}
}
