/*
 * The device stand-in: the cameras of stubs/cameras.json behind the in-process P2P network of
 * PPCS_APIs. Each keeps state that set-commands change and get-commands return; every reply is
 * JSON whose cmd is the request's. Channel 0 carries live and playback frames ("FRM0" + type,
 * size, fps, time, allTime, userid: big-endian ints), channel 3 downloads ("DWN0" + userid, mark,
 * size), channel 1 commands (Packet) and talk audio. Video is the stand-in codec of
 * stubs/native/LuMediaDecoder.c (width, height, I420 picture); audio is G.711 A-law. A LAN search
 * (UDP to port 32108, from loopback only) is answered with the online cameras' ids.
 */
package com.p2p.pppp_api;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimulatedCamera {
	public static final int LAN_PORT = 32108;
	public static final int AUDIO_G711 = 138;
	private static final List<SimulatedCamera> cameras = new ArrayList<>();
	private static DatagramSocket lanSocket;

	public final String did;
	public final boolean online;
	/** Everything the camera keeps; tests read it to see what the app changed. */
	public final JSONObject state;
	public final List<JSONObject> files = new ArrayList<>();
	public volatile int talkBytes, reboots, resets, lockVideoOpens;
	public volatile JSONObject lastUserData;
	private final List<Sender> streams = new ArrayList<>();

	SimulatedCamera(JSONObject defaults, JSONObject own) throws JSONException {
		state = new JSONObject(defaults.toString());
		for (Iterator<String> it = own.keys(); it.hasNext(); ) {
			String key = it.next();
			state.put(key, own.get(key));
		}
		did = state.getString("did");
		online = state.getBoolean("online");
		JSONObject f = state.getJSONObject("files");
		for (int i = 0; i < f.getInt("count"); i++) {
			String name = String.format("REC_%05d.mp4", i + 1);
			files.add(new JSONObject().put("name", name).put("path", "/mnt/sd/record/" + name)
					.put("size", f.getInt("size")).put("time", f.getInt("firstTime") + i * f.getInt("seconds")));
		}
	}

	public static synchronized SimulatedCamera find(String did) {
		for (SimulatedCamera c : cameras) {
			if (c.did.equals(did)) {
				return c;
			}
		}
		return null;
	}

	/** (Re)reads the data file: every camera starts from its listed state. */
	static synchronized void load() {
		try {
			String path = System.getProperty("camera.data", "stubs/cameras.json");
			JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
			cameras.clear();
			JSONArray list = data.getJSONArray("cameras");
			for (int i = 0; i < list.length(); i++) {
				cameras.add(new SimulatedCamera(data.getJSONObject("defaults"), list.getJSONObject(i)));
			}
		} catch (Exception e) {
			throw new IllegalStateException("camera data: " + e, e);
		}
		startLanResponder();
	}

	private static void startLanResponder() {
		if (lanSocket != null) {
			return;
		}
		try {
			lanSocket = new DatagramSocket(null);
			lanSocket.setReuseAddress(true);
			lanSocket.bind(new InetSocketAddress(LAN_PORT));
		} catch (Exception e) {
			lanSocket = null;
			return;
		}
		Thread t = new Thread(() -> {
			byte[] buf = new byte[256];
			while (true) {
				try {
					DatagramPacket probe = new DatagramPacket(buf, buf.length);
					lanSocket.receive(probe);
					if (!probe.getAddress().isLoopbackAddress()) {
						continue;
					}
					List<SimulatedCamera> all;
					synchronized (SimulatedCamera.class) {
						all = new ArrayList<>(cameras);
					}
					for (SimulatedCamera c : all) {
						if (c.online) {
							byte[] id = c.did.getBytes(StandardCharsets.US_ASCII);
							lanSocket.send(new DatagramPacket(id, id.length, probe.getSocketAddress()));
						}
					}
				} catch (Exception e) {
					return;
				}
			}
		}, "camera-lan");
		t.setDaemon(true);
		t.start();
	}

	void receive(PPCS_APIs.Session session, int channel, byte[] data, int length) {
		String json = channel == 1 ? Packet.readDataPackage(data, length) : null;
		if (json == null) {
			talkBytes += length; // talk audio arrives unwrapped
			return;
		}
		try {
			handle(session, new JSONObject(json));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	synchronized void sessionClosed(PPCS_APIs.Session session) {
		stop(session, -1);
	}

	private void reply(PPCS_APIs.Session s, JSONObject reply) {
		s.send(1, Packet.writeDataPackage(reply.toString()));
	}

	private JSONObject group(String name) throws JSONException {
		return state.getJSONObject(name);
	}

	/** A set-command: the request's values for the keys the group has. */
	private static void copy(JSONObject from, JSONObject to) throws JSONException {
		for (Iterator<String> it = to.keys(); it.hasNext(); ) {
			String key = it.next();
			if (from.has(key)) {
				to.put(key, from.get(key));
			}
		}
	}

	/** A get-command: the whole group into the reply. */
	private static void putAll(JSONObject from, JSONObject to) throws JSONException {
		for (Iterator<String> it = from.keys(); it.hasNext(); ) {
			String key = it.next();
			to.put(key, from.get(key));
		}
	}

	private synchronized void handle(PPCS_APIs.Session s, JSONObject req) throws JSONException {
		String cmd = req.optString("cmd", null);
		if (cmd == null) {
			lastUserData = req;
			return;
		}
		JSONObject r = new JSONObject().put("cmd", cmd).put("result", 0);
		String pwd = req.optString("pwd", null);
		boolean pwdOk = state.getString("password").equals(pwd);
		switch (cmd) {
			case "LoginDev":
				r.put("state", 0).put("result", pwdOk ? 0 : -1).put("did", did).put("devtype", state.get("devtype")).put("ver", state.get("ver"));
				break;
			case "GetDevInfo":
				r.put("did", did).put("devtype", state.get("devtype")).put("ver", state.get("ver"))
						.put("ledstatus", String.valueOf(state.getInt("led"))).put("lightstatus", String.valueOf(state.getInt("light")))
						.put("wifissid", state.optString("wifissid", ""));
				break;
			case "GetDevStream":
				JSONArray names = state.getJSONArray("streams");
				r.put("mainstream", names.get(0)).put("substream", names.get(1)).put("threestream", names.get(2));
				break;
			case "SetLed":
				state.put("led", req.getInt("ledstatus"));
				break;
			case "SetLight":
				state.put("light", req.getInt("lightstatus"));
				break;
			case "VerticalFlip":
			case "LevelFlip":
				state.put(cmd, !state.optBoolean(cmd));
				break;
			case "OpenAudio":
				state.put("audioOn", req.optInt("state") != 0);
				break;
			case "SetPtz":
				state.put("ptz", req.optInt("value"));
				break;
			case "OpenVideo":
				stop(s, 0);
				if (!pwdOk) {
					r.put("result", -1);
				} else if (req.optInt("state") != 0) {
					state.put("stream", req.optInt("stream"));
					startStream(s, 0, null);
				}
				break;
			case "PlaybackFile":
				stop(s, 0);
				JSONObject played = file(req.optString("patch"));
				if (req.optInt("state") == 1 && played != null) {
					startStream(s, req.optInt("userid"), played);
				}
				break;
			case "DownloadFile":
				stop(s, 3);
				JSONObject wanted = file(req.optString("patch"));
				if (req.optInt("state") == 1 && wanted != null) {
					startDownload(s, req.optInt("userid"), req.optInt("pos"), wanted);
				}
				break;
			case "GetTfVideoList":
				if (!pwdOk) {
					r.put("state", -4);
					break;
				}
				int page = Math.max(1, req.optInt("page")), count = req.optInt("count");
				JSONArray value = new JSONArray();
				for (int i = (page - 1) * count; i < Math.min(files.size(), page * count); i++) {
					value.put(files.get(i));
				}
				r.put("state", 0).put("allCount", files.size()).put("page", page).put("count", value.length()).put("value", value);
				break;
			case "DeleteTfFile":
				JSONArray gone = req.optJSONArray("value");
				for (int i = 0; gone != null && i < gone.length(); i++) {
					files.remove(file(gone.getJSONObject(i).optString("path")));
				}
				break;
			case "FormatCard":
				files.clear();
				break;
			case "GetDevTfParam":
				putAll(group("tf"), r);
				r.put("freeSpace", freeMB());
				break;
			case "SetDevTfParam":
				copy(req, group("tf"));
				break;
			case "searchWiFiList":
				r.put("value", state.getJSONArray("wifi"));
				break;
			case "OpenWifi":
				JSONArray nets = state.getJSONArray("wifi");
				r.put("result", -1);
				for (int i = 0; i < nets.length(); i++) {
					if (nets.getJSONObject(i).getString("ssid").equals(req.optString("sid"))) {
						state.put("wifissid", req.optString("sid")).put("wifiPwd", req.optString("wifiPwd"));
						r.put("result", 0);
					}
				}
				break;
			case "GetAlarmInfo":
			case "GetLedInfo":
			case "GetDevVideoInfo":
				putAll(group(cmd.equals("GetAlarmInfo") ? "alarm" : cmd.equals("GetLedInfo") ? "ledInfo" : "videoInfo"), r);
				break;
			case "SetAlarmInfo":
				copy(req, group("alarm"));
				break;
			case "SetLedInfo":
				copy(req, group("ledInfo"));
				break;
			case "SetDevVideoInfo":
				copy(req, group("videoInfo"));
				break;
			case "OpenLock":
				r.put("state", state.getString("lockPin").equals(req.optString("lockpwd")) ? 0 : -1);
				break;
			case "OpenLockVideo":
				lockVideoOpens++;
				r.put("state", 0);
				break;
			case "updateLockPwd":
				if (state.getString("lockPin").equals(req.optString("oldpwd"))) {
					state.put("lockPin", req.optString("newpwd"));
				} else {
					r.put("result", -1);
				}
				break;
			case "ModifyPwd":
				if (pwdOk) {
					state.put("password", req.optString("newpwd"));
				} else {
					r.put("result", -1);
				}
				break;
			case "AppointDev":
				r.put("state", req.optInt("state"));
				if (req.optInt("state") == 2) {
					resets++;
				} else {
					reboots++;
				}
				break;
			default:
				lastUserData = req;
				break;
		}
		reply(s, r);
	}

	private JSONObject file(String path) throws JSONException {
		for (JSONObject f : files) {
			if (f.getString("path").equals(path)) {
				return f;
			}
		}
		return null;
	}

	private int freeMB() throws JSONException {
		long used = 0;
		for (JSONObject f : files) {
			used += f.getLong("size");
		}
		return (int) (group("tf").getInt("totalSpace") - used / (1024 * 1024));
	}

	/** A running sender of frames (channel 0) or file bytes (channel 3) for one session. */
	private class Sender extends Thread {
		final PPCS_APIs.Session session;
		final int channel;
		volatile boolean running = true;
		final Runnable step;

		Sender(PPCS_APIs.Session session, int channel, Runnable step) {
			this.session = session;
			this.channel = channel;
			this.step = step;
			setDaemon(true);
		}

		@Override
		public void run() {
			while (running && session.isOpen()) {
				step.run();
			}
		}
	}

	/** Stops the session's senders on a channel (all of them for -1). */
	private void stop(PPCS_APIs.Session s, int channel) {
		for (Iterator<Sender> it = streams.iterator(); it.hasNext(); ) {
			Sender sender = it.next();
			if (sender.session == s && (channel < 0 || sender.channel == channel)) {
				sender.running = false;
				it.remove();
			}
		}
	}


	/** Live video (played null, userid 0) or the playback of a card file, from its start. */
	private void startStream(final PPCS_APIs.Session s, final int userid, final JSONObject played) throws JSONException {
		final int stream = state.optInt("stream", 2);
		final int width = 32 * (4 - Math.max(1, Math.min(3, stream))), height = width * 3 / 4;
		final int allTime = played == null ? 0 : state.getJSONObject("files").getInt("seconds") * 1000;
		final int[] frame = {0};
		streams.add(new Sender(s, 0, () -> {
			int n = frame[0]++;
			int time = n * 1000 / 15;
			if (played != null && time > allTime) {
				sleep(100);
				return;
			}
			s.send(0, frame(n % 15 == 0 ? 1 : 0, picture(width, height, n), time, allTime, userid));
			if (state.optBoolean("audioOn") || played != null) {
				s.send(0, frame(10, tone(n), time, AUDIO_G711, userid));
			}
			sleep(1000 / 15);
		}));
		streams.get(streams.size() - 1).start();
	}

	private void startDownload(final PPCS_APIs.Session s, final int userid, final int pos, JSONObject wanted) throws JSONException {
		final int size = wanted.getInt("size");
		final int[] sent = {Math.max(0, pos)};
		final Sender[] self = new Sender[1];
		self[0] = new Sender(s, 3, () -> {
			int n = Math.min(8192, size - sent[0]);
			byte[] chunk = new byte[n];
			for (int i = 0; i < n; i++) {
				chunk[i] = (byte) (sent[0] + i);
			}
			sent[0] += n;
			s.send(3, download(userid, n > 0 ? 0 : -1000, chunk));
			if (n == 0) {
				self[0].running = false;
			}
			sleep(10);
		});
		streams.add(self[0]);
		self[0].start();
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static byte[] frame(int type, byte[] payload, int time, int allTime, int userid) {
		return ByteBuffer.allocate(28 + payload.length).put("FRM0".getBytes(StandardCharsets.US_ASCII))
				.putInt(type).putInt(payload.length).putInt(15).putInt(time).putInt(allTime).putInt(userid).put(payload).array();
	}

	private static byte[] download(int userid, int mark, byte[] payload) {
		return ByteBuffer.allocate(16 + payload.length).put("DWN0".getBytes(StandardCharsets.US_ASCII))
				.putInt(userid).putInt(mark).putInt(payload.length).put(payload).array();
	}

	/** The stand-in codec: width, height, then an I420 picture (a moving gradient). */
	private static byte[] picture(int w, int h, int n) {
		ByteBuffer b = ByteBuffer.allocate(8 + w * h * 3 / 2).putInt(w).putInt(h);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				b.put((byte) (x * 4 + y * 2 + n * 3));
			}
		}
		while (b.hasRemaining()) {
			b.put((byte) 128);
		}
		return b.array();
	}

	/** 40 ms of a 440 Hz tone, 8 kHz G.711 A-law. */
	private static byte[] tone(int n) {
		byte[] out = new byte[320];
		for (int i = 0; i < out.length; i++) {
			double t = (n * out.length + i) / 8000.0;
			out[i] = alaw((short) (8000 * Math.sin(2 * Math.PI * 440 * t)));
		}
		return out;
	}

	static byte alaw(short pcm) {
		int sign = pcm >= 0 ? 0x80 : 0;
		int v = Math.min(Math.abs((int) pcm), 32635);
		int exponent = 7;
		for (int mask = 0x4000; (v & mask) == 0 && exponent > 0; mask >>= 1) {
			exponent--;
		}
		int mantissa = (v >> (exponent == 0 ? 4 : exponent + 3)) & 0x0f;
		return (byte) ((sign | (exponent << 4) | mantissa) ^ 0x55);
	}
}
