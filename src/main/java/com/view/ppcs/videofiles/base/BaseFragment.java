package com.view.ppcs.videofiles.base;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.view.aiboxcam.R;
import com.view.ppcs.util.CommonUtil;

/**
 * Base of the tab pages: the shared title bar (title, line, right image) of the page's own view.
 */
public class BaseFragment extends Fragment {

    public void initTitle(String title, View root) {
        ((TextView) root.findViewById(R.id.title)).setText(title);
    }

    /** A tab page has no back button; the line takes the title bar's colour. */
    public void initTitleBar(View root) {
        root.findViewById(R.id.back_image).setVisibility(View.GONE);
        root.findViewById(R.id.top_bar_line).setBackgroundColor(getResources().getColor(R.color.line_color));
    }

    public void setRightImage(View root, int drawable, View.OnClickListener listener, int color) {
        ImageView view = (ImageView) root.findViewById(R.id.right_image);
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(listener);
        CommonUtil.applyTintList(view, getResources().getColor(R.color.line_color), color);
        view.setImageResource(drawable);
    }

    public void showToast(Context c, String msg) {
        Toast.makeText(c, msg, Toast.LENGTH_LONG).show();
    }
}
