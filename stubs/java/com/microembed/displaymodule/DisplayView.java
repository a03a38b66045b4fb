/*
 * Stand-in for the vendor's GL renderer (com.microembed.displaymodule.DisplayView), which cannot be
 * had: a plain View that draws the latest I420 frame it is given, scaled to its size.
 */
package com.microembed.displaymodule;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

public class DisplayView extends View {
	private Bitmap frame;
	private volatile int frameCount;

	public DisplayView(Context context) {
		super(context);
	}

	/** Takes a decoded picture (I420) from any thread and redraws. */
	public void drawFrame(byte[] yuv, int width, int height) {
		int[] argb = new int[width * height];
		for (int i = 0; i < argb.length; i++) {
			int y = yuv[i] & 0xff;
			argb[i] = 0xff000000 | (y << 16) | (y << 8) | y;
		}
		Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
		synchronized (this) {
			frame = bitmap;
			frameCount++;
		}
		postInvalidate();
	}

	public int getFrameCount() {
		return frameCount;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap shown;
		synchronized (this) {
			shown = frame;
		}
		if (shown != null) {
			canvas.drawBitmap(shown, null, new Rect(0, 0, getWidth(), getHeight()), null);
		}
	}
}
