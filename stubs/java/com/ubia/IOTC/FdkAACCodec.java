/*
 * Stand-in for the vendor's FDK-AAC codec (com.ubia.IOTC.FdkAACCodec), which cannot be had. The
 * simulated camera sends G.711, never AAC, so this is plain: nothing is decoded.
 */
package com.ubia.IOTC;

public class FdkAACCodec {
	public static int initDecoder() {
		return 0;
	}

	public static int initEncoder() {
		return 0;
	}

	/** Decodes no AAC: returns 0 bytes written to out. */
	public static int decodeFrame(byte[] out, int outLength, byte[] in, int inLength) {
		return 0;
	}
}
