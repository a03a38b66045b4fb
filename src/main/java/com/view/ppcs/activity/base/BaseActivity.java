/*
 * Base activity for screens that share a top bar. onCreate makes the status bar white, reports app
 * start to the push agent, binds ButterKnife fields and adds the activity to ActivityStack. The
 * helpers below look up views by id, so the subclass layout must contain right_image, top_bar_line
 * and title before they are called.
 */
package com.view.ppcs.activity.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.umeng.message.PushAgent;
import com.view.aiboxcam.R;
import com.view.ppcs.util.ActivityStack;
import com.view.ppcs.util.CommonUtil;
import com.view.ppcs.util.StatusBarUtil;

public class BaseActivity extends AppCompatActivity {

    /**
     * Shows the right-side image as a clickable button. It tints the view with the line and title
     * colors from resources before setting the drawable.
     */
    public void showRightImage(int drawable, View.OnClickListener listener) {

        ImageView view = (ImageView) findViewById(R.id.right_image);

        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(listener);

        CommonUtil.applyTintList(view,
                getResources().getColor(R.color.line_color), getResources().getColor(R.color.title_blue));
        view.setImageResource(drawable);

    }

    public void showToast(Context c, String msg) {
        Toast.makeText(c, msg, Toast.LENGTH_LONG).show();
    }

    @SuppressLint("ResourceType")
    public void setTopBarLineColor() {
        int color = getResources().getColor(R.color.line_color);
        ((ImageView) findViewById(R.id.top_bar_line)).setBackgroundColor(color);
    }

    public void back(View v) {
        this.finish();
    }

    /**
     * Also recolors the top bar line, so a subclass needs only this one call to set up both the
     * title and the line.
     */
    public void setTitleText(String title) {
        setTopBarLineColor();
        ((TextView) findViewById(R.id.title)).setText(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarWhite(this);
        //umeng
        PushAgent.getInstance(getBaseContext()).onAppStart();
        // ButterKnife binds against the views already set, so a subclass must call setContentView
        // before super.onCreate, as AccPwdActivity does.
        ButterKnife.bind(this);
        ActivityStack.getInstance().add(this);
    }
}
