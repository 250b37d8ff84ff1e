/*
 * Stand-in for the camera P2P SDK (a native library for the device): no network, a small
 * in-memory set of cameras given by addCamera. It answers the requests of CamObj with the message
 * types the app waits for, payloads in the byte layouts of the com.p2p classes, and streams a
 * generated JPEG picture as video. Everything is delivered on the SDK's own thread through the
 * package-private callbacks of the object registered with SetCallbackContext (WorkService).
 */
package com.p2p;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.utility.Convert;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class SEP2P_AppSDK {

	/** Files in one 425 page. */
	public final static int REC_FILES_PER_PAGE = 8;

	/**
	 * A camera known to the stand-in and its state, set by the app's requests.
	 */
	public static class Camera {
		public final String did;
		public volatile String user;
		public volatile String pwd;
		public final List<Object[]> wifis = new ArrayList<Object[]>();// {ssid, mode, authType}
		public final List<Object[]> recordings = new ArrayList<Object[]>();// {yyyymmdd, type, sec, KB, path}
		public volatile boolean connected, video, audio, talk;
		public volatile String playing;// the recording played back, or null
		public byte[] currentWifi = new byte[MSG_GET_CURRENT_WIFI_RESP.MY_LEN];
		public byte[] alarmInfo = new byte[MSG_SET_ALARM_INFO_REQ.MY_LEN];
		public byte[] sdcardRecParam = new byte[MSG_GET_SDCARD_REC_PARAM_RESP.MY_LEN];
		byte[] frame;

		Camera(String did, String user, String pwd) {
			this.did = did;
			this.user = user;
			this.pwd = pwd;
		}

		/** A network the camera sees (SEP2P_RESULT_WIFI_INFO). */
		public Camera addWifi(String ssid, int mode, int authType) {
			wifis.add(new Object[] { ssid, mode, authType });
			return this;
		}

		/** A recording on the camera's SD card; type 1 plan, 2 alarm. */
		public Camera addRecording(int yyyymmdd, int type, int timeLenSec, int fileSizeKB, String path) {
			recordings.add(new Object[] { yyyymmdd, type, timeLenSec, fileSizeKB, path });
			return this;
		}
	}

	private static final Map<String, Camera> cameras = new LinkedHashMap<String, Camera>();
	private static volatile Object callbackContext = null;
	private static ScheduledExecutorService sdkThread = null;

	/**
	 * Adds a camera (or starts it afresh) that connect accepts with this user and password.
	 */
	public static Camera addCamera(String did, String user, String pwd) {
		Camera cam = new Camera(did, user, pwd);
		synchronized (cameras) {
			cameras.put(did, cam);
		}
		return cam;
	}

	public static Camera getCamera(String did) {
		synchronized (cameras) {
			return cameras.get(did);
		}
	}

	/** The camera raises an alarm event (1 motion, 2 input, 3 audio). */
	public static void sendEvent(final String did, final int nEventType) {
		post(new Runnable() {
			public void run() {
				callback("onEventCallback", new Class<?>[] { String.class, int.class, byte[].class, int.class, int.class },
						did, nEventType, null, 0, 0);
			}
		});
	}

	public static int SetCallbackContext(Context ctx, int nSdkInt) {
		callbackContext = ctx;
		return 0;
	}

	public static int initialize(String strPackageName) {
		return 0;
	}

	public static int deinitialize() {
		synchronized (cameras) {
			for (Camera cam : cameras.values()) {
				stop(cam);
			}
		}
		return 0;
	}

	/** Every known camera answers with its DID in a char[64]. */
	public static int startSearchInLAN() {
		post(new Runnable() {
			public void run() {
				for (Camera cam : allCameras()) {
					byte[] resp = pack(cam.did);
					callback("onLANSearchCallback", new Class<?>[] { byte[].class, int.class }, resp, resp.length);
				}
			}
		});
		return 0;
	}

	public static int stopSearchInLAN() {
		return 0;
	}

	/**
	 * Answers message 256 with status 11 when the DID is known and user and password match, 8
	 * when they do not, 5 for an unknown DID.
	 */
	public static int connect(final String did, final String user, final String pwd) {
		post(new Runnable() {
			public void run() {
				Camera cam = getCamera(did);
				int nStatus = 5;
				if (cam != null) {
					cam.connected = cam.user.equals(user) && cam.pwd.equals(pwd);
					nStatus = cam.connected ? 11 : 8;
				}
				reply(did, 256, pack(nStatus));
			}
		});
		return 0;
	}

	public static int disconnect(String did) {
		Camera cam = getCamera(did);
		if (cam != null) {
			stop(cam);
		}
		return 0;
	}

	/**
	 * Queues a request of a connected camera and returns 0, or -1 when not connected.
	 */
	public static int sendMsg(final String did, final int nMsgType, final byte[] pMsg) {
		final Camera cam = getCamera(did);
		if (cam == null || !cam.connected) {
			return -1;
		}
		post(new Runnable() {
			public void run() {
				answer(cam, nMsgType, pMsg);
			}
		});
		return 0;
	}

	private static void answer(Camera cam, int nMsgType, byte[] pMsg) {
		ByteBuffer req = pMsg == null ? null : ByteBuffer.wrap(pMsg).order(ByteOrder.LITTLE_ENDIAN);
		switch (nMsgType) {
		case 272: cam.video = true; break;
		case 273: cam.video = false; break;
		case 274: cam.audio = true; break;
		case 275: cam.audio = false; break;
		case 276: cam.talk = true; break;
		case 277: cam.talk = false; break;
		case 304:
			reply(cam.did, 305, cam.currentWifi);
			break;
		case 306: {
			boolean ok = false;
			for (Object[] w : cam.wifis) {
				ok |= w[0].equals(string(pMsg, 4, 64));
			}
			if (ok) {
				cam.currentWifi = pMsg.clone();
			}
			reply(cam.did, 307, pack(ok ? 0 : 1));
			break;
		}
		case 308: {
			List<Object> fields = new ArrayList<Object>();
			fields.add(cam.wifis.size());
			for (Object[] w : cam.wifis) {
				fields.addAll(Arrays.asList(w));
			}
			reply(cam.did, 309, pack(fields.toArray()));
			break;
		}
		case 320:// the admin account, chAdmin at 128 and chAdminPwd at 192
			cam.user = string(pMsg, 128, 64);
			cam.pwd = string(pMsg, 192, 64);
			reply(cam.did, 321, pack(0));
			break;
		case 384:
			reply(cam.did, 385, cam.alarmInfo);
			break;
		case 386:
			cam.alarmInfo = pMsg.clone();
			reply(cam.did, 387, pack(0));
			break;
		case 400:
			reply(cam.did, 401, cam.sdcardRecParam);
			break;
		case 402:
			cam.sdcardRecParam = pMsg.clone();
			reply(cam.did, 403, pack(0));
			break;
		case 422: {// nYearMon, nRecType
			TreeSet<Integer> days = new TreeSet<Integer>();
			for (Object[] r : recordings(cam, req.getInt(0), req.getInt(4), true)) {
				days.add((Integer) r[0] % 100);
			}
			StringBuilder sb = new StringBuilder();
			for (int day : days) {
				sb.append(sb.length() == 0 ? "" : ",").append(String.format("%02d", day));
			}
			reply(cam.did, 423, pack(req.getInt(0), Arrays.copyOf(sb.toString().getBytes(), 128)));
			break;
		}
		case 424: {// nYearMonDay, nRecType, nBeginNo, nEndNo: every file from nBeginNo on, in pages
			List<Object[]> files = recordings(cam, req.getInt(0), req.getInt(4), false);
			int nBegin = req.getInt(8);
			do {
				int nEnd = Math.min(nBegin + REC_FILES_PER_PAGE, files.size()) - 1;
				List<Object> fields = new ArrayList<Object>(Arrays.<Object>asList(req.getInt(0),
						req.getInt(4), 0, files.size(), nBegin, nEnd));
				for (int i = nBegin; i <= nEnd; i++) {
					Object[] r = files.get(i);
					fields.addAll(Arrays.asList(new byte[] { (byte) (int) (Integer) r[1], 0, 0, 0 }, r[2], r[3], r[4]));
				}
				reply(cam.did, 425, pack(fields.toArray()));
				nBegin = nEnd + 1;
			} while (nBegin < files.size());
			break;
		}
		case 426: {// nChannel, nBeginPos_sec, chFilePath
			String path = string(pMsg, 8, 64);
			Object[] found = null;
			for (Object[] r : cam.recordings) {
				found = r[4].equals(path) ? r : found;
			}
			cam.playing = found == null ? null : path;
			reply(cam.did, 427, pack(found == null ? -1 : 0, found == null ? 0 : found[2], 0, path));
			break;
		}
		case 428:
			cam.playing = null;
			reply(cam.did, 429, pack(0, string(pMsg, 0, 64)));
			break;
		default:
			break;
		}
	}

	/** The recordings of a day (yyyymmdd) or a month (yyyymm) whose type is in the mask. */
	private static List<Object[]> recordings(Camera cam, int nDate, int nTypeMask, boolean byMonth) {
		List<Object[]> list = new ArrayList<Object[]>();
		for (Object[] r : cam.recordings) {
			int nDay = (Integer) r[0];
			if ((byMonth ? nDay / 100 : nDay) == nDate && ((Integer) r[1] & nTypeMask) != 0) {
				list.add(r);
			}
		}
		return list;
	}

	private static void stop(Camera cam) {
		cam.connected = false;
		cam.video = cam.audio = cam.talk = false;
		cam.playing = null;
	}

	/** Sends a video frame of each camera that plays live video or a recording. */
	private static void streamFrames() {
		for (Camera cam : allCameras()) {
			if (cam.connected && (cam.video || cam.playing != null)) {
				try {
					if (cam.frame == null) {
						cam.frame = picture(cam.did);
					}
					byte[] packet = pack(1, (int) (System.currentTimeMillis() / 1000), cam.frame);
					callback("onStreamCallback", new Class<?>[] { String.class, byte[].class, int.class, int.class },
							cam.did, packet, packet.length, 0);
				} catch (Throwable e) {// else the schedule would end
					e.printStackTrace();
				}
			}
		}
	}

	/** A JPEG picture with the DID written on it. */
	private static byte[] picture(String did) {
		Bitmap bmp = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(Color.DKGRAY);
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setTextSize(24);
		canvas.drawText(did, 16, 96, paint);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return out.toByteArray();
	}

	private static List<Camera> allCameras() {
		synchronized (cameras) {
			return new ArrayList<Camera>(cameras.values());
		}
	}

	private static void reply(String did, int nMsgType, byte[] pMsg) {
		callback("onRecvMsgCallback", new Class<?>[] { String.class, int.class, byte[].class, int.class, int.class },
				did, nMsgType, pMsg, pMsg.length, 0);
	}

	/** Calls the named (package-private) callback of the registered object. */
	private static void callback(String name, Class<?>[] types, Object... args) {
		Object ctx = callbackContext;
		for (Class<?> c = ctx == null ? null : ctx.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Method m = c.getDeclaredMethod(name, types);
				m.setAccessible(true);
				m.invoke(ctx, args);
				return;
			} catch (NoSuchMethodException e) {
				// look in the superclass
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
	}

	/** Runs on the SDK's thread, which also streams the video frames five times a second. */
	private static synchronized void post(Runnable r) {
		if (sdkThread == null) {
			sdkThread = Executors.newSingleThreadScheduledExecutor(runnable -> {
				Thread t = new Thread(runnable, "SEP2P_AppSDK");
				t.setDaemon(true);
				return t;
			});
			sdkThread.scheduleAtFixedRate(SEP2P_AppSDK::streamFrames, 200, 200, TimeUnit.MILLISECONDS);
		}
		sdkThread.execute(r);
	}

	private static String string(byte[] b, int nOffset, int nLen) {
		return Convert.bytesToString(Arrays.copyOfRange(b, nOffset, nOffset + nLen));
	}

	/** An Integer as a little-endian int, a String as a char[64], a byte[] as it is. */
	private static byte[] pack(Object... fields) {
		int nLen = 0;
		for (Object f : fields) {
			nLen += f instanceof Integer ? 4 : f instanceof String ? 64 : ((byte[]) f).length;
		}
		ByteBuffer bb = ByteBuffer.allocate(nLen).order(ByteOrder.LITTLE_ENDIAN);
		for (Object f : fields) {
			if (f instanceof Integer) {
				bb.putInt((Integer) f);
			} else if (f instanceof String) {
				bb.put(Arrays.copyOf(((String) f).getBytes(), 64));
			} else {
				bb.put((byte[]) f);
			}
		}
		return bb.array();
	}
}
