package com.view.ppcs.api;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.microembed.displaymodule.DisplayView;

/**
 * The video area: it holds the DisplayView the pictures are drawn on and tells its listener of
 * touches.
 */
public class DisplayManagerView extends FrameLayout {
	private final DisplayView displayView;
	private OnDisplayManagerViewListener listener;

	public interface OnDisplayManagerViewListener {
		void onTouchStart();

		void onSwipeOnDisplay(DisplayView displayView, int touchEvent);

		void onSelectionChanged(DisplayView selectedDisplayView, DisplayView previousSelectedDisplayView);
	}

	public DisplayManagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		displayView = new DisplayView(context);
		addView(displayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setOnDisplayManagerViewListener(OnDisplayManagerViewListener listener) {
		this.listener = listener;
	}

	/** This view shows one display only, so the layout, count and exclusive mode have no choice. */
	public void setLayout(int layout) {
	}

	public void setDisplayNum(int displayNum) {
	}

	public void setExclusive(boolean exclusive) {
	}

	void drawFrame(byte[] yuv, int width, int height) {
		displayView.drawFrame(yuv, width, height);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && listener != null) {
			listener.onTouchStart();
		}
		return false;
	}
}
