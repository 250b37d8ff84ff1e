/*
 * Keeps one TCP link to a fixed server port, reads length-prefixed frames from it and routes each
 * JSON reply to DisposeImpl, while in-app broadcasts are relayed out through SendData tasks.
 * onStartCommand starts connectSocket's thread, which waits for the network, connects, opens the
 * streams, then posts to handler_socket_state; that handler broadcasts the state and starts a
 * WorkTask reader, while the connect thread stays in a probe loop. WorkTask posts each frame to
 * ParseHandler on its own HandlerThread, so replies are handled in arrival order. isConnetion is
 * the shared flag that ends the probe and reader loops.
 */
package com.smart;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.lidroid.xutils.util.LogUtils;
import com.p2p.SEP2P_AppSDK;
import com.smart.model.DataUtils;
import com.smart.model.DisposeImpl;
import com.smart.model.SendData;
import com.smart.utils.NetworkUtils;
import com.smart.utils.SynchrodataUtil;
import com.smart.utils.TimeUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class WorkService extends Service {
	private static final int port = 10005;

	Context context;
	DisposeImpl dispose;
	PrintStream ps;
	InputStream inStream;
	Socket socket;
	SocketAddress socketAddress;
	ParseHandler parseHandler;
	/**
	 * Shared by the SendData tasks from DataReceiver and by the WorkTask that ListenerHandler
	 * starts; at most ten run at once.
	 */
	ExecutorService es = Executors.newFixedThreadPool(10);
	/**
	 * Cleared by destroySocket or by a second failed probe; the probe loops and WorkTask stop at
	 * their next check of it.
	 */
	boolean isConnetion = true;
	/**
	 * Body chunk size: a 2500-byte frame is read as at most 1024, 1024 and 452 bytes.
	 */
	private static final int DATALEN = 1024;
	/**
	 * Read from the server.ip system property, with a fallback; it is read each time a connect
	 * builds its address.
	 */
	public static String ip = System.getProperty("server.ip", "203.0.113.10");
	Gson gson;

	DataReceiver dataReceiver;
	int reconnection = 10;
	/**
	 * Holds the last payload sent through the "connetion server " action.
	 */
	Object loginObj;

	/**
	 * The flag is cleared before the streams close, so the loops watching it exit rather than
	 * retry on a closed socket.
	 */
	public void destroySocket() {
		isConnetion = false;
		try {
			if (inStream != null) {
				inStream.close();
			}
			if (ps != null) {
				ps.close();
			}
			if (socket != null) {
				socket.close();
			}
			socket = null;
		} catch (IOException e) {
			LogUtils.e("socket close exception....");
		}
		LogUtils.i("socket stop....");
	}

	public void connectSocket() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean flag = false;
				// Polls once a second until a network is reported; the sleep still runs once after
				// it turns true.
				while (!flag) {
					flag = NetworkUtils
							.isNetworkConnected(getApplicationContext());
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Tearing down an older socket also clears isConnetion; it is set again from the
				// new socket below.
				if (socket != null) {
					destroySocket();
				}
				LogUtils.i("网络连接状态为：" + flag);
				socket = new Socket();
				try {
					// A timeout of 0 lets reads block with no limit.
					socket.setSoTimeout(0);
				} catch (SocketException e2) {
					e2.printStackTrace();
				}
				socketAddress = new InetSocketAddress(ip, port);
				try {
					// A failed connect is only printed; the next steps still run, and
					// isConnected() below then gives false.
					socket.connect(socketAddress);
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e2) {
					e2.printStackTrace();
				}
				try {
					inStream = socket.getInputStream();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				try {
					ps = new PrintStream(socket.getOutputStream(), true);
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				isConnetion = socket.isConnected();
				// The state broadcast and the reader start run on handler_socket_state's looper,
				// not on this thread.
				handler_socket_state.sendEmptyMessage(0);
				// A 2-second probe: sendUrgentData throws once the link is broken. One failure
				// earns a retry after 5 seconds; a second failure sends message 10, which makes
				// ParseHandler re-login, and ends the loop.
				while (isConnetion) {
					try {
						socket.sendUrgentData(0xFF);
						Thread.sleep(2000);
					} catch (Exception e) {
						LogUtils.e(e.getMessage());
						try {
							Thread.sleep(1000 * 5);
							socket.sendUrgentData(0xFF);
						} catch (Exception e1) {
							LogUtils.e(e1.getMessage());
							parseHandler.sendEmptyMessage(10);
							isConnetion = false;
						}
					}
				}
			}
		}).start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.context = this;
		register();
		// Parsing and the DisposeImpl calls run on this thread, off the main thread, one frame at
		// a time.
		HandlerThread htReciver = new HandlerThread("ParseThread");
		htReciver.start();
		parseHandler = new ParseHandler(htReciver.getLooper());
		SEP2P_AppSDK.SetCallbackContext(WorkService.this,
				android.os.Build.VERSION.SDK_INT);
		// ParseHandler uses dispose, but frames only arrive after onStartCommand, which runs after
		// onCreate.
		dispose = new DisposeImpl(this);
	}

	private void register() {
		IntentFilter filter = new IntentFilter("DataBroadcastReceiver");
		dataReceiver = new DataReceiver();
		// The action string ends in a space, and senders must match it exactly.
		filter.addAction("connetion server ");
		filter.addAction("EXIT");
		// Only this app may send commands through this receiver: RECEIVER_NOT_EXPORTED from API 33, before it a
		// signature permission that only this app holds (declared in the manifest).
		if (android.os.Build.VERSION.SDK_INT >= 33) {
			registerReceiver(dataReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(dataReceiver, filter,
					getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
	}

	@Override
	public void onDestroy() {
		destroySocket();
		unregisterReceiver(dataReceiver);
		LogUtils.e("service  onDestroy..........");
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start command starts a new connect thread, and that thread tears down any socket
		// that is already open.
		connectSocket();

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Runs the same connect sequence on the looper it is given, but turns on keep-alive, starts
	 * WorkTask on the pool and wraps every step in one try.
	 */
	class ListenerHandler extends Handler {

		public ListenerHandler(Looper looper) {
			super(looper);
		}

		/**
		 * After super, this blocks its looper thread until the probe loop ends, so other messages
		 * on that looper wait until then.
		 */
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			boolean flag = false;
			while (!flag) {
				flag = NetworkUtils
						.isNetworkConnected(getApplicationContext());
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			LogUtils.i("网络连接状态为：" + flag);
			socket = new Socket();
			socketAddress = new InetSocketAddress(ip, port);
			try {
				socket.setKeepAlive(true);
				socket.connect(socketAddress);
				Thread.sleep(500);
				inStream = socket.getInputStream();
				ps = new PrintStream(socket.getOutputStream(), true);
				isConnetion = socket.isConnected();
				System.out.println("isConnected:" + socket.isConnected());
				LogUtils.i("isConnetion:" + isConnetion);
				es.execute(new WorkTask());
				while (isConnetion) {
					try {
						socket.sendUrgentData(0xFF);
						Thread.sleep(2000);
					} catch (Exception e) {
						LogUtils.e(e.getMessage());
						try {
							Thread.sleep(1000 * 5);
							socket.sendUrgentData(0xFF);
						} catch (Exception e1) {
							parseHandler.sendEmptyMessage(10);
							isConnetion = false;
							LogUtils.e(e1.getMessage());
						}
					}
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage());
			}
		}

	}

	class ParseHandler extends Handler {

		public ParseHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// Message 10 comes from a failed probe; every other message carries one frame body
			// from WorkTask.
			if (msg.what == 10) {
				MyAppliction ma = (MyAppliction) getApplication();
				ma.reLogin();
			} else {
				String jsonStr = null;
				byte[] bytes = (byte[]) msg.obj;
				if (bytes == null || bytes.length == 0) {
					// 数据异常！
				} else {
					// Decoded with the platform default charset, which is UTF-8 on Android.
					jsonStr = new String(bytes);
					LogUtils.e(TimeUtil.getTime() + " >>>   " + jsonStr);
					JSONObject json = null;
					// The three fields are read in order, so a missing field leaves it and the
					// ones after it at 0: with no Keyword, keyword stays 0 and the default case
					// drops the frame.
					int keyword = 0, active = 0, result = 0;
					try {
						json = new JSONObject(jsonStr);
					} catch (JSONException e) {
						LogUtils.e("----------------------JSON数据出错！");
						return;
					}
					try {
						keyword = json.getInt("Keyword");
						active = json.getInt("Active");
						result = json.getInt("Result");
					} catch (JSONException e) {
						LogUtils.e(e.getMessage() + "");
					}
					// Keyword picks the handler; Active and Result pick the branch within it.
					switch (keyword) {
					case 512:
						if (active == 13) {
							dispose.login(json, result);
						} else if (active == 14 || active == 16) {
							dispose.registerUser(json, result, active);
						} else if (active == 25) {
							dispose.serchUser(json);
						}
						break;
					case 768:
						dispose.upDateState(keyword, json);
						break;
					case 1024:
						dispose.upDateState(keyword, json);
						break;
					case 1280:
						if (active == 35 && result == 1) {
							dispose.upDateState(keyword, json);
						}
						break;
					case 1536:
						dispose.upDateState(keyword, json);
						break;
					case 1792:
						dispose.upDateState(keyword, json);
						break;
					case 2304:// 查询、设置、删除 定时器
						// Successful 25, 14 or 16 and a failed 15 all take the 14 path; only a
						// successful 15 passes 15. Example: active 15, result 0 gives timer(json,
						// 14, 0).
						if ((active == 25 && result == 1)
								|| (active == 14 && result == 1)
								|| (active == 16 && result == 1)
								|| (active == 15 && result != 1)) {
							dispose.timer(json, 14, result);
						} else if (active == 15 && result == 1) {
							dispose.timer(json, active, result);
						} else if (active == 1 || active == 0) {
							dispose.upDateTimerState(keyword, json);
						}
						break;
					case 5120:// 查询、设置、删除 区域
						if ((active == 25 && result == 1)
								|| (active == 14 && result == 1)
								|| (active == 16 && result == 1)
								|| (active == 15 && result != 1)) {
							dispose.area(json, 14);
						} else if (active == 15 && result == 1) {
							dispose.area(json, active);
						} else {
							dispose.area(json, active);
						}
						break;
					case 6144:// 日志查询广播
						dispose.serachLog(json, "com.qiqi.activity.logactivity");
						break;
					case 6400:// 场景请求列表
						dispose.searchSenceBroad(json,
								"SceneBoardListReceiver");
						break;
					case 5632:
						if (active == 25) {
							dispose.serchSysContacts(json);
						} else if ((active == 14 && result == 1)
								|| (active == 16 && result == 1)
								|| (active == 15 && result != 1)) {
							dispose.syscontacts(json, 14);
						}
						break;
					case 256:
						dispose.upDateState(keyword, json);
						break;
					case 4096:// 设置布撤防
						if (active == 1 || active == 0) {
							dispose.upDateDefendState(keyword, json, result);
						}
						break;
					case 12544:
						dispose.upDateState(keyword, json);
						break;
					case 4352:// 布撤防查询
						dispose.serachLog(json,
								"com.qiqi.activity.defandlogactivity");
						break;
					case 4608:
						if (active == 12) {// 保存音乐
							dispose.saveMusicData(json);
						} else if (active == 9) {
							dispose.upDateMusicState(json);
						} else if (active == 15) {
							Intent intent = new Intent(
									"MusicDeleteBroadcastReceiver");
							intent.putExtra("result", result);
							context.sendBroadcast(intent);
						} else if (active == 41) {
							dispose.musicModeChange(json);
						}
						break;
					case 2048:// 情景模式
						if ((active == 25 && result == 1)
								|| (active == 14 && result == 1)
								|| (active == 16 && result == 1)
								|| (active == 15 && result != 1)) {
							dispose.scene(json, 14, result);
						} else if (active == 15 && result == 1) {
							dispose.scene(json, active, result);
						}
						break;
					case 5376:
						if ((active == 25 && result == 1)
								|| (active == 14 && result == 1)
								|| (active == 16 && result == 1)
								|| (active == 15 && result != 1)) {
							dispose.alarm(json, 14, result);
						} else if (active == 15 && result == 1) {
							dispose.alarm(json, active, result);
						} else if (result == 1 || result == 0) {
							dispose.alarm(json, active, result);
						}
						break;
					case 12800:
						// Only successful syncs are handled. type stays "" if MsgData1 is missing.
						// A "device" reply with no MsgData array, or an empty one, copies through
						// SynchrodataUtil and broadcasts UpdateDevices; anything else goes to
						// synchroData.
						if (result == 1) {
							JSONArray array = null;
							String type = "";
							try {
								array = json
										.optJSONArray("MsgData");
								type = json.getString("MsgData1");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (type.equals("device")
									&& (array == null || array.length() == 0)) {
								SynchrodataUtil.copy(context);
								Intent intent = new Intent(
										"UpdateDevices");
								context.sendBroadcast(intent);
							} else {
								dispose.synchroData(json);
							}
						}
						break;
					case 8448:
						dispose.disposeDevice(result, json);
						break;
					case 4864:// 修改、删除IPCAM
						if ((active == 14 && result == 1)
								|| (active == 16 && result == 1)
								|| (active == 15 && result != 1)) {
							dispose.disposeIpCam(result, json, 14);
						} else if (active == 15 && result == 1) {
							dispose.disposeIpCam(result, json, 15);
						} else if (result == 0) {
							dispose.disposeIpCam(result, json, active);
						}
						break;
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * Reads frames for as long as isConnetion holds. Each frame is an 8-byte header that
	 * DataUtils.disposeTop turns into a body length, followed by that many bytes.
	 */
	class WorkTask implements Runnable {

		@Override
		public void run() {
			while (isConnetion) {
				int count = 0;
				// Polls available() with no pause until bytes arrive or the flag is cleared.
				while (isConnetion && count == 0) {
					try {
						count = inStream.available();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				byte[] top = new byte[8];
				if (inStream == null) {
					try {
						inStream = socket.getInputStream();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				try {
					new DataInputStream(inStream).readFully(top);// a header can come in pieces
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				int len = DataUtils.disposeTop(top);
				LogUtils.i("接下来处理的字节数为：  " + len);
				// A length of 0 means the frame has no body, so nothing is posted.
				if (len == 0) {

				} else {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] data = new byte[DATALEN];
					int flag = 0;
					// Each read asks for the remainder or DATALEN, whichever is smaller, e.g. len
					// 1500 asks for 1024 and then 476; short reads just loop again.
					while (flag < len) {
						int l = -1;// a read error ends the frame, as the end of the stream does
						try {
							l = inStream.read(data, 0,
									((len - flag) > DATALEN) ? DATALEN
											: (len - flag));
						} catch (IOException e) {
							e.printStackTrace();
						}
						// A stream that ends early leaves a short body, and that body is still
						// posted.
						if (l == -1) {
							break;
						} else {
							baos.write(data, 0, l);
							try {
								baos.flush();
							} catch (IOException e) {
								e.printStackTrace();
							}
							flag += l;
						}
					}
					byte[] bytes = baos.toByteArray();
					if (bytes == null || bytes.length == 0) {

					} else {
						// obtainMessage leaves what at 0, so ParseHandler treats the message as a
						// frame, not a re-login.
						Message msg = parseHandler.obtainMessage();
						msg.obj = bytes;
						parseHandler.sendMessage(msg);
					}
				}
			}
		}
	}

	/**
	 * Runs on the main thread; sending is handed to the pool, so it never writes to the socket
	 * here.
	 */
	class DataReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 获取intent中的标识
			if (intent.getAction().equals("DataBroadcastReceiver")) {
				Serializable obj = intent
						.getSerializableExtra("object");
				// Data is only sent once the socket and stream exist. The login action below skips
				// that check and also records the payload in loginObj.
				if (socket != null && ps != null) {
					es.execute(new SendData(obj, ps));
				}
			} else if (intent.getAction().equals("connetion server ")) {
				Serializable obj = intent
						.getSerializableExtra("object");
				loginObj = obj;
				System.out.println("----execute----");
				es.execute(new SendData(obj, ps));
			}
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the service, so
	 * handleMessage runs there. If connect failed, Result is false, and the new WorkTask exits at
	 * once because isConnetion is false.
	 */
	Handler handler_socket_state = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Intent intent = new Intent("com.qiqi.activity.socketstate");
			intent.putExtra("Result", isConnetion);
			context.sendBroadcast(intent);
			new Thread(new WorkTask()).start();
		}
	};

	public interface IMsg {
		public void onMsg(String pDID, int nMsgType, byte[] pMsg, int nMsgSize,
				int pUserData);
	}

	public interface IEvent {
		public void onEvent(String pDID, int nEventType, int pUserData);
	}

	/**
	 * Each list is locked on itself both during register or unregister and while callbacks iterate
	 * it, so other threads cannot change it mid-dispatch.
	 */
	private static LinkedList<IMsg> m_listIMsg = new LinkedList<IMsg>();
	private static LinkedList<IStream> m_listIStream = new LinkedList<IStream>();

	public interface ILANSearch {
		public void onLANSearch(byte[] pData, int nDataSize);
	}

	/**
	 * Single-slot listeners: each setter replaces the previous one, and null disables the
	 * callback.
	 */
	private static ILANSearch iLanSearch = null;
	private static IEvent iEvent = null;

	/**
	 * Data is passed to the listener unchanged, and dropped when none is set.
	 */
	void onLANSearchCallback(byte[] pData, int nDataSize) {
		if (iLanSearch != null)
			iLanSearch.onLANSearch(pData, nDataSize);
	}

	void onRecvMsgCallback(String pDID, int nMsgType, byte[] pMsg,
			int nMsgSize, int pUserData) {
		synchronized (m_listIMsg) {
			for (int i = 0; i < m_listIMsg.size(); ++i) {
				IMsg curImsg = m_listIMsg.get(i);
				curImsg.onMsg(pDID, nMsgType, pMsg, nMsgSize, pUserData);
			}
		}
	}

	/**
	 * Only the ID, type and user data reach the listener; pEventData and its size are not
	 * forwarded.
	 */
	void onEventCallback(String pDID, int nEventType, byte[] pEventData,
			int nEventDataSize, int pUserData) {
		if (iEvent != null)
			iEvent.onEvent(pDID, nEventType, pUserData);

	}

	public static void setLANSearchInterface(ILANSearch ilan) {
		iLanSearch = ilan;
	}

	public interface IStream {
		public void onStream(String pDID, byte[] pData, int nDataSize,
				int pUserData);
	}

	void onStreamCallback(String pDID, byte[] pData, int nDataSize,
			int pUserData) {
		synchronized (m_listIStream) {
			for (int i = 0; i < m_listIStream.size(); ++i) {
				IStream curIstream = m_listIStream.get(i);
				if (curIstream != null)
					curIstream.onStream(pDID, pData, nDataSize, pUserData);
			}
		}
	}

	public static void regIStream(IStream istream) {
		synchronized (m_listIStream) {
			// contains compares with equals, so a listener equal to one already registered is
			// skipped.
			if (istream != null && !m_listIStream.contains(istream))
				m_listIStream.addLast(istream);
		}
	}

	public static void unregIStream(IStream istream) {
		synchronized (m_listIStream) {
			if (istream == null || m_listIStream.isEmpty())
				return;
			// Removal matches by identity and stops at the first hit; regIMsg and regIStream never
			// add a duplicate, so there is at most one.
			for (int i = 0; i < m_listIStream.size(); ++i) {
				if (m_listIStream.get(i) == istream) {
					m_listIStream.remove(i);
					break;
				}
			}
		}
	}

	public static void regIMsg(IMsg imsg) {
		synchronized (m_listIMsg) {
			if (imsg != null && !m_listIMsg.contains(imsg))
				m_listIMsg.addLast(imsg);
		}
	}

	public static void unregIMsg(IMsg imsg) {
		synchronized (m_listIMsg) {
			if (imsg == null || m_listIMsg.isEmpty())
				return;
			for (int i = 0; i < m_listIMsg.size(); ++i) {
				if (m_listIMsg.get(i) == imsg) {
					m_listIMsg.remove(i);
					break;
				}
			}
		}
	}

	public static void setEventInterface(IEvent ie) {
		iEvent = ie;
	}
}
