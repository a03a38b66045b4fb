/*
 * Stand-in for the CS2 DPS push client (com.torbemex.ppcs_api.DPS_API), which cannot be had, nor
 * its server: plain. Initialize once (-2 when already), a random token of 32 characters, and a
 * receive that waits for its timeout (-3), since no server sends anything.
 */
package com.torbemex.ppcs_api;

import java.security.SecureRandom;

public class DPS_API {
	private static boolean initialized;
	private static long lastAlive = System.currentTimeMillis();

	public static synchronized int DPS_Initialize(String server, int port, String key, int mode) {
		if (initialized) {
			return -2;
		}
		initialized = true;
		lastAlive = System.currentTimeMillis();
		return 0;
	}

	public static synchronized int DPS_DeInitialize() {
		initialized = false;
		return 0;
	}

	public static synchronized int DPS_TokenAcquire(byte[] token, int size) {
		if (!initialized) {
			return -1;
		}
		String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		SecureRandom random = new SecureRandom();
		for (int i = 0; i < 32 && i < size; i++) {
			token[i] = (byte) chars.charAt(random.nextInt(chars.length()));
		}
		return 0;
	}

	public static int DPS_RecvNotify(String token, byte[] buffer, int[] size, int timeoutMs) {
		synchronized (DPS_API.class) {
			if (!initialized) {
				return -1;
			}
		}
		try {
			Thread.sleep(timeoutMs);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		size[0] = 0;
		return -3;
	}

	/** Seconds since the session was last alive. */
	public static synchronized int DPS_GetLastAliveTime(int[] seconds) {
		if (!initialized) {
			return -1;
		}
		seconds[0] = (int) ((System.currentTimeMillis() - lastAlive) / 1000);
		return 0;
	}
}
