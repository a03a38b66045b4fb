package com.view.ppcs.activity;

import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.TextView;

import com.view.aiboxcam.R;

/**
 * A preference screen under the app's own title bar (the layout given to setContentView holds the
 * bar and the list).
 */
public class AppCompatPreferenceActivity extends PreferenceActivity {

    public void setTitleText(String title) {
        findViewById(R.id.top_bar_line).setBackgroundColor(getResources().getColor(R.color.line_color));
        ((TextView) findViewById(R.id.title)).setText(title);
    }

    public void setHeaderTitle(String title) {
        setTitleText(title);
    }

    public void back(View v) {
        finish();
    }
}
