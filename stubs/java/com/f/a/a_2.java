/*
 * Stand-in for an obfuscated popup library (com.f.a.a_2, which cannot be named or had): a
 * PopupWindow holding the content view b(View), shown at the anchor a(View) on the side a(a_3);
 * a(boolean) makes it close on an outside touch.
 */
package com.f.a;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class a_2 {
	public enum a_3 {TOP, BOTTOM, LEFT, RIGHT}

	private final PopupWindow window;
	private View anchor;
	private a_3 side = a_3.BOTTOM;

	public a_2(Context context) {
		window = new PopupWindow(context);
		window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new ColorDrawable(0xffffffff));
	}

	public a_2 b(View content) {
		window.setContentView(content);
		return this;
	}

	public a_2 a(View anchor) {
		this.anchor = anchor;
		return this;
	}

	public a_2 a(a_3 side) {
		this.side = side;
		return this;
	}

	public a_2 a(boolean dismissOnOutsideTouch) {
		window.setOutsideTouchable(dismissOnOutsideTouch);
		window.setFocusable(dismissOnOutsideTouch);
		return this;
	}

	public void show() {
		if (side == a_3.BOTTOM) {
			window.showAsDropDown(anchor);
		} else {
			window.showAtLocation(anchor, side == a_3.TOP ? Gravity.TOP : side == a_3.LEFT ? Gravity.START : Gravity.END, 0, 0);
		}
	}

	public void dismiss() {
		window.dismiss();
	}
}
