/*
 * Stand-in for the server and the home gateway the app commands (not rebuilt): on loopback it answers the
 * app's JSON frames (TCP, framed as com.smart.model.DataUtils frames them) from state kept in memory per
 * gateway id, pushes state changes to the sessions of that gateway, answers the LAN login probe (UDP, same
 * port; a session naming no gateway then talks to the one found, as on a LAN) and the gateway library's AA 55
 * frames (UDP 9527) with a 0xE7 acknowledgement and a reply frame.
 * Started with start(...)/stop() by the app's start command and by tests, or by itself with main.
 */
package com.standin.gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.smart.model.DataUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GatewayServer {

	public static final int PORT = 10005;
	public static final int GATEWAY_PORT = 9527;

	/** Id field of each kept kind; the kind names are those of the sync frames ("ipcamer", "alarm", ...). */
	static final Map<String, String> ID = Map.of("room", "room_id", "device", "device_id", "ipcamer", "id",
			"scene", "scene_id", "timer", "timer_id", "alarm", "alarm_id", "board", "remoteId", "music", "id",
			"feedback", "id");

	static class Gw {
		final String id;
		final List<JsonObject> users = new ArrayList<>();
		final Map<String, Map<Integer, JsonObject>> rows = new HashMap<>();
		final Map<String, JsonObject> contacts = new LinkedHashMap<>();
		final Map<String, Integer> seq = new HashMap<>();
		final StringBuilder opLog = new StringBuilder(), alarmLog = new StringBuilder();
		final JsonObject player = new JsonObject();

		Gw(String id) {
			this.id = id;
			for (String f : new String[] { "id", "room_id", "state", "play", "timenow", "timeall" })
				player.addProperty(f, 0);
			player.addProperty("name", "");
			player.addProperty("mode", 2);
			player.addProperty("voice", 50);
		}

		Map<Integer, JsonObject> t(String kind) {
			return rows.computeIfAbsent(kind, k -> new LinkedHashMap<>());
		}
	}

	static class Session {
		Socket sock;
		OutputStream out;
		String gw, user = "";
	}

	static final Map<String, Gw> gws = new HashMap<>();
	static final List<Session> sessions = new ArrayList<>();
	static ServerSocket server;
	static DatagramSocket lanLogin, gateway;
	/** The threads holding the listening sockets (a socket's port is let go when its blocked thread returns). */
	static final List<Thread> listeners = new ArrayList<>();
	/** The gateway whose LAN login probe was answered last: a session naming no gateway talks to it, as on a LAN. */
	static String lanGw;

	public static void main(String[] args) throws Exception {
		if (args.length > 1)
			seed(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8));
		start(args.length > 0 ? Integer.parseInt(args[0]) : PORT, GATEWAY_PORT);
		System.out.println("stand-in server on 127.0.0.1:" + server.getLocalPort());
		Thread.currentThread().join();
	}

	public static void start() throws IOException {
		start(PORT, GATEWAY_PORT);
	}

	/** TCP on 127.0.0.1:port, the LAN login probe on UDP port, the gateway frames on UDP gatewayPort. */
	public static synchronized void start(int port, int gatewayPort) throws IOException {
		server = new ServerSocket();
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		// The wildcard address is bound so that datagrams sent to 127.0.0.255 arrive; only loopback
		// senders are answered. The gateway frames' socket binds 127.0.0.255 itself, with address reuse, so the
		// app's LAN socket on the same port (wildcard, reuse) can run beside it and gets the replies.
		lanLogin = new DatagramSocket(port);
		gateway = new DatagramSocket(null);
		gateway.setReuseAddress(true);
		gateway.bind(new InetSocketAddress("127.0.0.255", gatewayPort));
		ServerSocket ss = server;
		listeners.add(thread(() -> {
			while (true) {
				Session s = new Session();
				s.sock = ss.accept();
				s.out = s.sock.getOutputStream();
				synchronized (GatewayServer.class) {
					sessions.add(s);
				}
				thread(() -> read(s));
			}
		}));
		DatagramSocket lan = lanLogin, gw = gateway;
		listeners.add(thread(() -> udp(lan, false)));
		listeners.add(thread(() -> udp(gw, true)));
	}

	/** Closes all sockets and forgets all state; returns once the listening threads have let the ports go. */
	public static void stop() {
		List<Thread> ts;
		synchronized (GatewayServer.class) {
			if (server == null)
				return;
			try {
				server.close();
				lanLogin.close();
				gateway.close();
				for (Session s : sessions)
					s.sock.close();
			} catch (IOException e) {
			}
			sessions.clear();
			gws.clear();
			lanGw = null;
			server = null;
			ts = new ArrayList<>(listeners);
			listeners.clear();
		}
		for (Thread t : ts) {
			try {
				t.join();
			} catch (InterruptedException e) {
			}
		}
	}

	// ---- seed API: the data a run starts with ----

	public static synchronized void addAccount(String gatewayId, String name, String pwd, String secPwd, int type) {
		JsonObject u = new JsonObject();
		u.addProperty("user_id", gatewayId);
		u.addProperty("user_name", name);
		u.addProperty("user_pwd", pwd);
		u.addProperty("user_sec_pwd", secPwd);
		u.addProperty("user_type", type);
		gw(gatewayId).users.add(u);
	}

	public static synchronized int addRoom(String gatewayId, String name) {
		JsonObject r = new JsonObject();
		r.addProperty("room_name", name);
		return put(gw(gatewayId), "room", r);
	}

	public static synchronized int addDevice(String gatewayId, int roomId, String name, int type) {
		JsonObject d = new JsonObject();
		d.addProperty("key_type", "device");
		d.addProperty("room_id", roomId);
		d.addProperty("device_name", name);
		d.addProperty("device_type", type);
		d.addProperty("device_state", 0);
		return put(gw(gatewayId), "device", d);
	}

	/** A defence zone (sensor), type 402-499, disarmed. */
	public static synchronized int addZone(String gatewayId, String name, int type) {
		JsonObject z = new JsonObject();
		z.addProperty("name", name);
		z.addProperty("type", type);
		z.addProperty("state", 0);
		z.addProperty("alarm_code", "-1");
		return put(gw(gatewayId), "alarm", z);
	}

	public static synchronized int addSong(String gatewayId, String name, int seconds) {
		JsonObject m = new JsonObject();
		m.addProperty("name", name);
		m.addProperty("mode", 2);
		m.addProperty("timeall", seconds);
		return put(gw(gatewayId), "music", m);
	}

	/**
	 * Seed as JSON: {"gatewayId": {"user": [User...], "room": [Room...], "device": [Device...], "alarm": [...],
	 * "ipcamer": [...], "scene": [...], "timer": [...], "music": [...], "board": [...], "contact": [...]}},
	 * rows in the app's field names; a missing or 0 id is assigned.
	 */
	public static synchronized void seed(String json) {
		for (Map.Entry<String, JsonElement> e : JsonParser.parseString(json).getAsJsonObject().entrySet()) {
			Gw g = gw(e.getKey());
			for (Map.Entry<String, JsonElement> k : e.getValue().getAsJsonObject().entrySet()) {
				for (JsonElement r : k.getValue().getAsJsonArray()) {
					JsonObject o = r.getAsJsonObject();
					if (k.getKey().equals("user")) {
						o.addProperty("user_id", g.id);
						g.users.add(o);
					} else if (k.getKey().equals("contact")) {
						g.contacts.put(str(o, "number"), o);
					} else {
						put(g, k.getKey(), o);
					}
				}
			}
		}
	}

	/** The rows of one kind (or "user", "contact") a gateway holds now, for tests. */
	public static synchronized List<JsonObject> rows(String gatewayId, String kind) {
		Gw g = gw(gatewayId);
		return new ArrayList<>(kind.equals("user") ? g.users
				: kind.equals("contact") ? g.contacts.values() : g.t(kind).values());
	}

	/** The operation log a gateway keeps (what the log screen gets), for tests. */
	public static synchronized String opLog(String gatewayId) {
		return gw(gatewayId).opLog.toString();
	}

	/** The gateway's music player state now (a copy), for tests. */
	public static synchronized JsonObject player(String gatewayId) {
		return gw(gatewayId).player.deepCopy();
	}

	// ---- state ----

	static Gw gw(String id) {
		return gws.computeIfAbsent(id, Gw::new);
	}

	/** Stores a row under its id, assigning the next id when it has none. */
	static int put(Gw g, String kind, JsonObject o) {
		String f = ID.get(kind);
		int id = i(o, f);
		if (id == 0)
			id = g.seq.getOrDefault(kind, 0) + 1;
		g.seq.put(kind, Math.max(id, g.seq.getOrDefault(kind, 0)));
		o.addProperty(f, id);
		if (kind.equals("device") && !o.has("room_name") && g.t("room").containsKey(i(o, "room_id")))
			o.addProperty("room_name", str(g.t("room").get(i(o, "room_id")), "room_name"));
		g.t(kind).put(id, o);
		return id;
	}

	static int i(JsonObject o, String f) {
		JsonElement e = o == null ? null : o.get(f);
		return e == null || !e.isJsonPrimitive() ? 0 : e.getAsInt();
	}

	static String str(JsonObject o, String f) {
		JsonElement e = o == null ? null : o.get(f);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static JsonObject user(Gw g, String name) {
		for (JsonObject u : g.users)
			if (str(u, "user_name").equals(name))
				return u;
		return null;
	}

	static void log(StringBuilder log, Session s, String what) {
		log.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).append(' ').append(s.user)
				.append(' ').append(what).append('\n');
	}

	/** Applies a list of SimpleDevice changes (operation 14 add, 16 change, 15 remove) to the kept list. */
	static JsonArray merge(JsonElement kept, JsonElement changes) {
		Map<String, JsonObject> m = new LinkedHashMap<>();
		for (JsonElement e : kept instanceof JsonArray ? (JsonArray) kept : new JsonArray())
			m.put(i(e.getAsJsonObject(), "d_id") + "/" + i(e.getAsJsonObject(), "device_type"), e.getAsJsonObject());
		for (JsonElement e : changes instanceof JsonArray ? (JsonArray) changes : new JsonArray()) {
			JsonObject d = e.getAsJsonObject().deepCopy();
			String key = i(d, "d_id") + "/" + i(d, "device_type");
			if (i(d, "operation") == 15) {
				m.remove(key);
			} else {
				d.addProperty("operation", 0);
				m.put(key, d);
			}
		}
		JsonArray a = new JsonArray();
		m.values().forEach(a::add);
		return a;
	}

	static JsonArray array(Iterable<JsonObject> rows) {
		JsonArray a = new JsonArray();
		rows.forEach(a::add);
		return a;
	}

	// ---- TCP ----

	static void read(Session s) {
		try {
			DataInputStream in = new DataInputStream(s.sock.getInputStream());
			while (true) {
				int b;
				while ((b = in.read()) == 0xFF) {
				}
				if (b < 0)
					break;
				byte[] top = new byte[8];
				top[0] = (byte) b;
				in.readFully(top, 1, 7);
				byte[] body = new byte[DataUtils.disposeTop(top)];
				in.readFully(body);
				JsonObject req = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
				synchronized (GatewayServer.class) {
					handle(s, req);
				}
			}
		} catch (Exception e) {
		}
		synchronized (GatewayServer.class) {
			sessions.remove(s);
		}
		try {
			s.sock.close();
		} catch (IOException e) {
		}
	}

	static JsonObject frame(int k, int a, int r, JsonElement data) {
		JsonObject f = new JsonObject();
		f.addProperty("Keyword", k);
		f.addProperty("Active", a);
		f.addProperty("Result", r);
		if (data != null)
			f.add("MsgData", data);
		return f;
	}

	static void send(Session s, JsonObject f) {
		try {
			s.out.write(DataUtils.getSendMsg(f.toString()));
			s.out.flush();
		} catch (IOException e) {
		}
	}

	static void reply(Session s, int k, int a, int r, JsonElement data) {
		send(s, frame(k, a, r, data));
	}

	/** Sends a frame to every session logged in to the gateway. */
	static void push(Gw g, int k, int a, int r, JsonElement data) {
		for (Session s : sessions)
			if (g.id.equals(s.gw))
				reply(s, k, a, r, data);
	}

	static void handle(Session s, JsonObject req) {
		int k = i(req, "Keyword"), a = i(req, "Active");
		JsonElement md = req.get("MsgData");
		JsonObject o = md != null && md.isJsonObject() ? md.getAsJsonObject() : null;
		if (k == 512) {
			accounts(s, a, o);
			return;
		}
		String mac = str(req, "Mac");
		Gw g = s.gw != null ? gws.get(s.gw) : mac.contains("&") ? gws.get(mac.substring(0, mac.indexOf('&'))) : gws.get(lanGw);
		if (g == null)
			return;
		switch (k) {
		case 0: // feedback (Direction 5): kept, no answer
			if (o != null)
				put(g, "feedback", o.deepCopy());
			break;
		case 12800:
			sync(s, g);
			break;
		case 768:
		case 1024:
		case 1280:
		case 1536:
		case 1792:
			control(s, g, k, a, o);
			break;
		case 256:
			all(s, g, a, o);
			break;
		case 4096:
			JsonObject z = o == null ? null : g.t("alarm").get(i(o, "alarm_id"));
			if (z == null) {
				reply(s, k, a, 0, o);
			} else {
				z.addProperty("state", a);
				log(g.alarmLog, s, str(z, "name") + " " + k + "/" + a);
				push(g, 4096, a, 1, z);
			}
			break;
		case 2048:
			if (a == 1)
				runScene(s, g, o);
			else
				table(s, g, k, a, "scene", "sceneDevice", o);
			break;
		case 2304:
			if (a == 0 || a == 1) {
				JsonObject t = o == null ? null : g.t("timer").get(i(o, "timer_id"));
				if (t == null) {
					reply(s, k, a, 0, o);
				} else {
					t.addProperty("state", a);
					JsonObject ut = new JsonObject();
					for (String f : new String[] { "timer_id", "state", "name", "time" })
						ut.add(f, t.get(f));
					push(g, 2304, a, 1, ut);
				}
			} else {
				table(s, g, k, a, "timer", "devices", o);
			}
			break;
		case 5376:
			if (a == 34) {
				JsonObject c = o == null ? new JsonObject() : o.deepCopy();
				int code = g.seq.getOrDefault("code", 0) + 1;
				g.seq.put("code", code);
				c.addProperty("alarm_code", String.format("%06X", 0x100000 + code));
				reply(s, k, 34, 1, c);
			} else {
				table(s, g, k, a, "alarm", "devices", o);
			}
			break;
		case 4864:
			table(s, g, k, a, "ipcamer", null, o);
			break;
		case 6400:
			if (a == 25)
				reply(s, k, 25, 1, array(g.t("board").values()));
			else
				table(s, g, k, a, "board", null, o);
			break;
		case 5120:
			rooms(s, g, a, md);
			break;
		case 8448:
			devices(s, g, a, o);
			break;
		case 5632:
			if (a == 25) {
				reply(s, k, 25, 1, array(g.contacts.values()));
			} else if (a == 15 && o != null) {
				g.contacts.remove(str(o, "number"));
			} else if ((a == 14 || a == 16) && o != null) {
				g.contacts.put(str(o, "number"), o);
				reply(s, k, a, 1, o);
			}
			break;
		case 6144:
		case 4352:
			reply(s, k, a, 1, new JsonPrimitive((k == 6144 ? g.opLog : g.alarmLog).toString()));
			break;
		case 4608:
			music(s, g, a, o);
			break;
		default:
			break;
		}
	}

	/** 512/13 answer: R 1 with the account, -1 wrong name or password, -3 gateway unknown. */
	static JsonObject login(JsonObject o) {
		Gw g = gws.get(str(o, "user_id"));
		if (g == null)
			return frame(512, 13, -3, null);
		JsonObject u = user(g, str(o, "user_name"));
		if (u == null || !str(u, "user_pwd").equals(str(o, "user_pwd")))
			return frame(512, 13, -1, null);
		return frame(512, 13, 1, u);
	}

	static void accounts(Session s, int a, JsonObject o) {
		String id = o != null && o.has("user_id") ? str(o, "user_id") : s.gw;
		if (id == null)
			return;
		String name = str(o, "user_name");
		if (a == 13) {
			JsonObject f = login(o);
			if (i(f, "Result") == 1) {
				s.gw = id;
				s.user = name;
			}
			send(s, f);
			return;
		}
		Gw g = gw(id);
		if (a == 14) {
			if (user(g, name) != null) {
				reply(s, 512, 14, 0, null);
				return;
			}
			JsonObject u = o.deepCopy();
			u.remove("old_user_name");
			if (g.users.isEmpty())
				u.addProperty("user_type", 1);
			g.users.add(u);
			reply(s, 512, 14, 1, u);
		} else if (a == 16) {
			JsonObject u = user(g, str(o, "old_user_name").isEmpty() ? name : str(o, "old_user_name"));
			if (u == null) {
				reply(s, 512, 16, 0, null);
				return;
			}
			for (Map.Entry<String, JsonElement> e : o.entrySet())
				if (!e.getKey().equals("old_user_name"))
					u.add(e.getKey(), e.getValue());
			reply(s, 512, 16, 1, u);
		} else if (a == 25) {
			reply(s, 512, 25, 1, array(g.users));
		} else if (a == 15) {
			g.users.remove(user(g, name));
		}
	}

	static void sync(Session s, Gw g) {
		JsonArray scenes = new JsonArray(), timers = new JsonArray();
		for (JsonObject r : g.t("scene").values()) {
			JsonObject u = new JsonObject();
			u.addProperty("key_type", "scene");
			u.add("scene_id", r.get("scene_id"));
			u.add("name", r.get("name"));
			scenes.add(u);
		}
		for (JsonObject r : g.t("timer").values()) {
			JsonObject u = new JsonObject();
			for (String f : new String[] { "timer_id", "name", "time", "state" })
				u.add(f, r.get(f));
			timers.add(u);
		}
		Map<String, JsonArray> parts = new LinkedHashMap<>();
		parts.put("ipcamer", array(g.t("ipcamer").values()));
		parts.put("room", array(g.t("room").values()));
		parts.put("scene", scenes);
		parts.put("timer", timers);
		parts.put("alarm", array(g.t("alarm").values()));
		if (!g.t("device").isEmpty())
			parts.put("device", array(g.t("device").values()));
		parts.forEach((type, rows) -> {
			JsonObject f = frame(12800, 25, 1, rows);
			f.addProperty("MsgData1", type);
			send(s, f);
		});
		JsonObject last = frame(12800, 25, 1, new JsonArray());
		last.addProperty("MsgData1", "device");
		send(s, last);
	}

	/** Sets a device's state; reports it to every session with K 12544 (action a). */
	static void setDevice(Gw g, JsonObject d, int a, int state) {
		if (state >= 0)
			d.addProperty("device_state", state);
		push(g, 12544, a, 1, d);
	}

	static void control(Session s, Gw g, int k, int a, JsonObject o) {
		JsonObject d = o == null ? null : g.t("device").get(i(o, "device_id"));
		if (d == null) {
			reply(s, k, a, 0, o);
			return;
		}
		for (String f : new String[] { "bar", "light_mode", "light_rgb_angle", "light_rgb", "light_light", "light_warm" })
			if (o.has(f))
				d.add(f, o.get(f));
		if (a == 0 || a == 1)
			d.addProperty("device_state", a);
		log(g.opLog, s, str(d, "device_name") + " " + k + "/" + a);
		reply(s, k, a, 1, d);
		setDevice(g, d, a, -1);
	}

	/** K 256: all lights (100), curtains (300) of a room (0 = all) on/off, or all zones (400) armed/disarmed. */
	static void all(Session s, Gw g, int a, JsonObject o) {
		int group = 0, room = 0;
		if (o == null)
			return;
		for (Map.Entry<String, JsonElement> e : o.entrySet()) {
			int v = e.getValue().getAsInt();
			if (v == 100 || v == 300 || v == 400)
				group = v;
			else
				room = v;
		}
		log(g.opLog, s, "256/" + a + " " + group + " " + room);
		if (group == 400) {
			for (JsonObject z : g.t("alarm").values()) {
				z.addProperty("state", a);
				push(g, 4096, a, 1, z);
			}
			return;
		}
		for (JsonObject d : g.t("device").values()) {
			int type = i(d, "device_type");
			boolean in = group == 100 ? type == 100 || type >= 700 && type <= 702 : type == 300 || type == 301;
			if (in && (room == 0 || i(d, "room_id") == room))
				setDevice(g, d, a, a);
		}
	}

	/** K 2048 A1: carries out the scene's device, zone and music entries. */
	static void runScene(Session s, Gw g, JsonObject o) {
		JsonObject sc = o == null ? null : g.t("scene").get(i(o, "scene_id"));
		if (sc == null)
			return;
		log(g.opLog, s, str(sc, "name") + " 2048/1");
		for (JsonElement e : sc.has("sceneDevice") ? sc.getAsJsonArray("sceneDevice") : new JsonArray()) {
			JsonObject sd = e.getAsJsonObject();
			int type = i(sd, "device_type"), state = i(sd, "d_state");
			if (type >= 400 && type < 500) {
				JsonObject z = g.t("alarm").get(i(sd, "d_id"));
				if (z != null) {
					z.addProperty("state", state);
					push(g, 4096, state, 1, z);
				}
				continue;
			}
			JsonObject d = g.t("device").get(i(sd, "d_id"));
			if (d == null)
				continue;
			int fun = i(sd, "fun");
			String f = fun == 35 ? "bar" : fun == 38 ? "light_mode" : fun == 40 ? "light_light" : null;
			if (f != null)
				d.addProperty(f, i(sd, "val"));
			setDevice(g, d, state, state);
		}
		JsonArray songs = sc.has("sceneMusic") ? sc.getAsJsonArray("sceneMusic") : new JsonArray();
		if (songs.size() > 0) {
			JsonObject m = new JsonObject();
			m.add("id", songs.get(0).getAsJsonObject().get("id"));
			music(s, g, 8, m);
		}
	}

	/** List (one frame per row), add (14), modify (16) and delete (15) of a kept kind. */
	static void table(Session s, Gw g, int k, int a, String kind, String changes, JsonObject o) {
		Map<Integer, JsonObject> t = g.t(kind);
		if (a == 25) {
			for (JsonObject r : t.values())
				reply(s, k, 25, 1, r);
			return;
		}
		if (o == null || a != 14 && a != 15 && a != 16)
			return;
		JsonObject old = t.get(i(o, ID.get(kind)));
		if (a == 15) {
			t.remove(i(o, ID.get(kind)));
			reply(s, k, 15, old == null ? 0 : 1, old == null ? o : old);
			return;
		}
		if (a == 16 && old == null) {
			reply(s, k, 16, 0, o);
			return;
		}
		JsonObject n = o.deepCopy();
		if (a == 14)
			n.addProperty(ID.get(kind), 0);
		if (changes != null)
			n.add(changes, merge(a == 16 ? old.get(changes) : null, o.get(changes)));
		put(g, kind, n);
		reply(s, k, a, 1, n);
	}

	static void rooms(Session s, Gw g, int a, JsonElement md) {
		if (md == null || !md.isJsonObject() && !md.isJsonArray())
			return;
		JsonArray list = md.isJsonArray() ? md.getAsJsonArray() : new JsonArray();
		if (md.isJsonObject())
			list.add(md);
		for (JsonElement e : list) {
			JsonObject r = e.getAsJsonObject().deepCopy(), old = g.t("room").get(i(r, "room_id"));
			if (a == 14) {
				r.addProperty("room_id", 0);
				put(g, "room", r);
				reply(s, 5120, 14, 1, r);
			} else if (a == 16) {
				if (old == null) {
					reply(s, 5120, 16, 0, null);
					continue;
				}
				put(g, "room", r);
				for (JsonObject d : g.t("device").values())
					if (i(d, "room_id") == i(r, "room_id"))
						d.add("room_name", r.get("room_name"));
				reply(s, 5120, 16, 1, r);
			} else if (a == 15) {
				g.t("room").remove(i(r, "room_id"));
				g.t("device").values().removeIf(d -> i(d, "room_id") == i(r, "room_id"));
				reply(s, 5120, 15, old == null ? 0 : 1, r);
			}
		}
	}

	static void devices(Session s, Gw g, int a, JsonObject o) {
		if (o == null)
			return;
		if (a == 14 || a == 33) {
			JsonObject d = o.deepCopy();
			d.addProperty("device_id", 0);
			d.remove("room_name");
			put(g, "device", d);
			log(g.opLog, s, str(d, "device_name") + " 8448/" + a);
			reply(s, 8448, 14, 1, d);
		} else if (a == 15) {
			JsonObject d = g.t("device").remove(i(o, "device_id"));
			reply(s, 8448, 15, d == null ? 0 : 1, d == null ? o : d);
		} else if (g.t("device").containsKey(i(o, "device_id"))) {
			// IR learning: the gateway learns the remote's key a for this device (no reply needed)
			log(g.opLog, s, str(g.t("device").get(i(o, "device_id")), "device_name") + " 8448/" + a);
		}
	}

	static void music(Session s, Gw g, int a, JsonObject o) {
		Map<Integer, JsonObject> songs = g.t("music");
		JsonObject p = g.player;
		switch (a) {
		case 12:
			reply(s, 4608, 12, 1, array(songs.values()));
			return;
		case 9:
			reply(s, 4608, 9, 1, p);
			return;
		case 15:
			JsonObject m = o == null ? null : songs.get(i(o, "id"));
			int r = m == null ? 0 : i(p, "id") == i(m, "id") && i(p, "play") == 1 ? -1 : 1;
			if (r == 1)
				songs.remove(i(m, "id"));
			reply(s, 4608, 15, r, o);
			return;
		case 8:
		case 4:
		case 5:
			JsonObject song = o == null ? null : songs.get(i(o, "id"));
			if (song != null) {
				p.add("id", song.get("id"));
				p.add("name", song.get("name"));
				p.addProperty("timeall", i(song, "timeall"));
				p.addProperty("timenow", 0);
			}
			p.addProperty("play", 1);
			break;
		case 2:
		case 3:
			p.addProperty("play", a == 3 ? 1 : 0);
			break;
		case 6:
		case 7:
		case 29:
			p.addProperty("voice", i(o, "voice"));
			break;
		case 30:
			p.addProperty("timenow", i(o, "timenow"));
			break;
		case 11:
			p.addProperty("state", i(o, "state"));
			break;
		case 41:
			p.addProperty("mode", i(o, "mode"));
			break;
		default:
			return;
		}
		log(g.opLog, s, str(p, "name") + " 4608/" + a);
		push(g, 4608, a == 41 ? 41 : 9, 1, p);
	}

	// ---- UDP ----

	static void udp(DatagramSocket sock, boolean frames) throws IOException {
		byte[] buf = new byte[2048];
		while (true) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			sock.receive(p);
			if (!p.getAddress().isLoopbackAddress())
				continue;
			byte[] b = java.util.Arrays.copyOf(p.getData(), p.getLength());
			if (frames) {
				if (b.length < 18 || b[0] != (byte) 0xAA || b[1] != 0x55)
					continue;
				sock.send(new DatagramPacket(gatewayFrame(b, 0xE7), 18, p.getSocketAddress()));
				sock.send(new DatagramPacket(gatewayFrame(b, b[13] & 0xFF), 18, p.getSocketAddress()));
			} else {
				JsonObject f;
				try {
					JsonObject req = JsonParser.parseString(new String(b, StandardCharsets.UTF_8)).getAsJsonObject();
					if (i(req, "Keyword") != 512 || i(req, "Active") != 13)
						continue;
					synchronized (GatewayServer.class) {
						f = login(req.getAsJsonObject("MsgData"));
						if (i(f, "Result") == 1)
							lanGw = str(req.getAsJsonObject("MsgData"), "user_id");
					}
				} catch (RuntimeException e) {
					continue;
				}
				byte[] out = f.toString().getBytes(StandardCharsets.UTF_8);
				sock.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
			}
		}
	}

	/** Reply frame: the request's layout with ToMac and FromMac swapped, the given command, its parameters. */
	static byte[] gatewayFrame(byte[] req, int cmd) {
		byte[] f = new byte[18];
		System.arraycopy(req, 0, f, 0, 17);
		f[2] = 0x10;
		System.arraycopy(req, 7, f, 3, 4);
		System.arraycopy(req, 3, f, 7, 4);
		f[13] = (byte) cmd;
		int sum = 0;
		for (int n = 2; n < 17; n++)
			sum += f[n];
		f[17] = (byte) (sum & 0xFF);
		return f;
	}

	interface Job {
		void run() throws Exception;
	}

	static Thread thread(Job job) {
		Thread t = new Thread(() -> {
			try {
				job.run();
			} catch (Exception e) {
			}
		}, "stand-in server");
		t.setDaemon(true);
		t.start();
		return t;
	}
}
