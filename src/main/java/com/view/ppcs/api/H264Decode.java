package com.view.ppcs.api;

import android.content.Context;

import mykj.ppcstool.com.LuMediaDecoder;

/**
 * Decodes one device's video with LuMediaDecoder and hands each picture to the display. It keeps
 * the latest picture (I420) for capture.
 */
public class H264Decode {
	private String did;
	private int frameNo;
	private int width, height;
	private byte[] picture;

	public void initDecoder(Context context, int channel, String did) {
		this.did = did;
		LuMediaDecoder.initDecoder(did, channel);
	}

	/**
	 * @return 0 when a picture was decoded and shown, a negative value otherwise
	 */
	public int decode(boolean keyFrame, byte[] data, DisplayManagerView view) {
		if (LuMediaDecoder.decodeVideo(did, data, data.length, frameNo++) < 0) {
			return -1;
		}
		int[] size = new int[2];
		int[] number = new int[1];
		byte[] yuv = LuMediaDecoder.getYUVBuffer(did, size, number);
		if (yuv == null) {
			return -1;
		}
		synchronized (this) {
			picture = yuv;
			width = size[0];
			height = size[1];
		}
		if (view != null) {
			view.drawFrame(yuv, size[0], size[1]);
		}
		return 0;
	}

	public synchronized int getWidth() {
		return width;
	}

	public synchronized int getHeight() {
		return height;
	}

	/** Writes the latest picture into out as RGB565, two bytes a pixel in native order. */
	public synchronized void capture(byte[] out) {
		if (picture == null) {
			return;
		}
		int frame = width * height;
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				int y = picture[j * width + i] & 0xff;
				int u = (picture[frame + (j / 2) * (width / 2) + i / 2] & 0xff) - 128;
				int v = (picture[frame + frame / 4 + (j / 2) * (width / 2) + i / 2] & 0xff) - 128;
				int r = clamp(y + (int) (1.402f * v));
				int g = clamp(y - (int) (0.344f * u + 0.714f * v));
				int b = clamp(y + (int) (1.772f * u));
				int rgb = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
				int k = (j * width + i) * 2;
				out[k] = (byte) rgb;
				out[k + 1] = (byte) (rgb >> 8);
			}
		}
	}

	private static int clamp(int c) {
		return c < 0 ? 0 : (c > 255 ? 255 : c);
	}
}
