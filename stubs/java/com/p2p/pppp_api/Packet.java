/*
 * Stand-in for the CS2 P2P SDK's Packet helper (the vendor SDK cannot be had). It frames a command
 * for channel 1 as "CMD:" + 4-byte big-endian length + UTF-8 JSON. The simulated camera frames its
 * replies the same way, and stubs/native/sy_scc.c undoes this framing.
 */
package com.p2p.pppp_api;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class Packet {
	public static final byte[] MAGIC = {'C', 'M', 'D', ':'};
	public static final int HEADER = 8;

	public static byte[] writeDataPackage(String json) {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		return ByteBuffer.allocate(HEADER + body.length).put(MAGIC).putInt(body.length).put(body).array();
	}

	/** The JSON of a framed command, or null when the bytes are not one (talk audio). */
	static String readDataPackage(byte[] data, int length) {
		if (length < HEADER || data[0] != 'C' || data[1] != 'M' || data[2] != 'D' || data[3] != ':') {
			return null;
		}
		int size = ByteBuffer.wrap(data, 4, 4).getInt();
		if (size != length - HEADER) {
			return null;
		}
		return new String(data, HEADER, size, StandardCharsets.UTF_8);
	}
}
