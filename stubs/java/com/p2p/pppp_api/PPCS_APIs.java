/*
 * Stand-in for the CS2 P2P SDK (com.p2p.pppp_api.PPCS_APIs), which cannot be had. The P2P network
 * runs in this process: each session is a pair of byte streams per channel between the app and a
 * SimulatedCamera, the device stand-in, with a network's latency on the way to the camera. The
 * cameras are listed in stubs/cameras.json (the path is taken from the system property
 * camera.data). Return codes are CS2's.
 */
package com.p2p.pppp_api;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PPCS_APIs {
	public static final int ERROR_PPCS_SUCCESSFUL = 0;
	public static final int ERROR_PPCS_NOT_INITIALIZED = -1;
	public static final int ERROR_PPCS_TIME_OUT = -3;
	public static final int ERROR_PPCS_INVALID_ID = -4;
	public static final int ERROR_PPCS_DEVICE_NOT_ONLINE = -6;
	public static final int ERROR_PPCS_INVALID_SESSION_HANDLE = -11;
	public static final int ERROR_PPCS_SESSION_CLOSED_REMOTE = -12;
	public static final int ERROR_PPCS_SESSION_CLOSED_CALLED = -14;

	public static int ms_verAPI = 0x04020000;

	/** What the app writes reaches the camera this much later, in order, as over a network. */
	private static final int LATENCY_MS = 20;
	private static final ScheduledExecutorService network = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "p2p-network");
		t.setDaemon(true);
		return t;
	});
	private static boolean initialized;
	private static int nextSession = 1;
	private static final Map<Integer, Session> sessions = new HashMap<>();

	/** One connection: four channels in each direction. */
	static class Session {
		final SimulatedCamera camera;
		final ByteArrayOutputStream[] toApp = new ByteArrayOutputStream[4];
		volatile boolean closedByApp, closedByCamera;

		Session(SimulatedCamera camera) {
			this.camera = camera;
			for (int i = 0; i < toApp.length; i++) {
				toApp[i] = new ByteArrayOutputStream();
			}
		}

		/** Camera side: queues bytes for the app; a channel holding 4 MB drops what comes. */
		boolean send(int channel, byte[] data) {
			synchronized (this) {
				if (closedByApp || closedByCamera || toApp[channel].size() > (4 << 20)) {
					return false;
				}
				toApp[channel].write(data, 0, data.length);
				notifyAll();
				return true;
			}
		}

		boolean isOpen() {
			return !closedByApp && !closedByCamera;
		}
	}

	public static synchronized int PPCS_Initialize(byte[] parameter) {
		closeAll();
		SimulatedCamera.load();
		initialized = true;
		return ERROR_PPCS_SUCCESSFUL;
	}

	public static synchronized int PPCS_DeInitialize() {
		closeAll();
		initialized = false;
		return ERROR_PPCS_SUCCESSFUL;
	}

	private static void closeAll() {
		for (Session s : sessions.values()) {
			close(s);
		}
		sessions.clear();
	}

	public static int PPCS_Connect(String did, byte mode, int port) {
		return connect(did);
	}

	public static int PPCS_ConnectByServer(String did, byte mode, int port, String server) {
		return connect(did);
	}

	private static int connect(String did) {
		synchronized (PPCS_APIs.class) {
			if (!initialized) {
				return ERROR_PPCS_NOT_INITIALIZED;
			}
		}
		SimulatedCamera camera = SimulatedCamera.find(did);
		if (camera == null) {
			return ERROR_PPCS_INVALID_ID;
		}
		try {
			Thread.sleep(30); // a connection takes a moment
		} catch (InterruptedException e) {
			return ERROR_PPCS_TIME_OUT;
		}
		if (!camera.online) {
			return ERROR_PPCS_DEVICE_NOT_ONLINE;
		}
		synchronized (PPCS_APIs.class) {
			int id = nextSession++;
			sessions.put(id, new Session(camera));
			return id;
		}
	}

	private static synchronized Session session(int handle) {
		return sessions.get(handle);
	}

	public static int PPCS_Read(int handle, byte channel, byte[] buffer, int[] size, int timeoutMs) {
		Session s = session(handle);
		if (s == null) {
			size[0] = 0;
			return ERROR_PPCS_INVALID_SESSION_HANDLE;
		}
		int wanted = Math.min(size[0], buffer.length);
		long end = System.currentTimeMillis() + timeoutMs;
		synchronized (s) {
			ByteArrayOutputStream in = s.toApp[channel];
			while (in.size() < wanted && s.isOpen()) {
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					break;
				}
				try {
					s.wait(left);
				} catch (InterruptedException e) {
					break;
				}
			}
			if (!s.isOpen() && in.size() == 0) {
				size[0] = 0;
				return s.closedByApp ? ERROR_PPCS_SESSION_CLOSED_CALLED : ERROR_PPCS_SESSION_CLOSED_REMOTE;
			}
			byte[] all = in.toByteArray();
			int n = Math.min(wanted, all.length);
			System.arraycopy(all, 0, buffer, 0, n);
			in.reset();
			in.write(all, n, all.length - n);
			size[0] = n;
			return n == wanted ? ERROR_PPCS_SUCCESSFUL : ERROR_PPCS_TIME_OUT;
		}
	}

	public static int PPCS_Write(int handle, byte channel, byte[] buffer, int size) {
		Session s = session(handle);
		if (s == null) {
			return ERROR_PPCS_INVALID_SESSION_HANDLE;
		}
		if (!s.isOpen()) {
			return s.closedByApp ? ERROR_PPCS_SESSION_CLOSED_CALLED : ERROR_PPCS_SESSION_CLOSED_REMOTE;
		}
		final byte[] data = Arrays.copyOf(buffer, size);
		network.schedule(() -> s.camera.receive(s, channel, data, size), LATENCY_MS, TimeUnit.MILLISECONDS);
		return size;
	}

	public static int PPCS_Close(int handle) {
		Session s;
		synchronized (PPCS_APIs.class) {
			s = sessions.remove(handle);
		}
		if (s == null) {
			return ERROR_PPCS_INVALID_SESSION_HANDLE;
		}
		close(s);
		return ERROR_PPCS_SUCCESSFUL;
	}

	private static void close(Session s) {
		synchronized (s) {
			s.closedByApp = true;
			s.notifyAll();
		}
		s.camera.sessionClosed(s);
	}
}
