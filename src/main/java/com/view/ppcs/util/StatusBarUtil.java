package com.view.ppcs.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;

import com.view.aiboxcam.R;

public class StatusBarUtil {

  public static void setStatusBarWhite(Activity activity) {
    // The colour needs API 21 and the dark icons API 23, without which white icons would not show.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      Window window = activity.getWindow();
      // status bar background color
      window.setStatusBarColor(activity.getResources().getColor(R.color.white));
      window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
  }

}
