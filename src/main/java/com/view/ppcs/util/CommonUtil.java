/*
 * Static helpers shared by screens: lookups that pick a configured value by currentType, one
 * shared progress dialog, image tinting, thumbnail loading, dp-to-pixel conversion and a region
 * check. The dialog methods share the static progressDialog field, which showProgressDialog
 * creates or reuses and dismissProgressDialog clears.
 */
package com.view.ppcs.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.view.ppcs.AppApplication;
import com.view.ppcs.api.Device;
import com.view.ppcs.api.util.NetUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CommonUtil {
    public static int TYPE_A = 1;
    public static int TYPE_B = 2;
    public static int TYPE_C = 3;
    /**
     * Selects which of the three value sets the getters below return; every getter compares
     * against this field on each call.
     */
    public static int currentType = TYPE_C;

    /**
     * If currentType equals none of the three constants, this getter and the others below return
     * their initial value.
     */
    public static String getLicenseKey() {
        String licenseKey = "";
        if (currentType == TYPE_A) {
            licenseKey = "YOUR_LICENSE_KEY_A";
        } else if (currentType == TYPE_B) {
            licenseKey = "YOUR_LICENSE_KEY_B";
        } else if (currentType == TYPE_C) {
            licenseKey = "YOUR_LICENSE_KEY_C";
        }
        return licenseKey;
    }

    public static String getAppId() {
        String appId = "";
        if (currentType == TYPE_A) {
            appId = "YOUR_APP_ID_A";
        } else if (currentType == TYPE_B) {
            appId = "YOUR_APP_ID_B";
        } else if (currentType == TYPE_C) {
            appId = "YOUR_APP_ID_C";
        }
        return appId;
    }

    public static String getAppSecret() {
        String appSecret = "";
        if (currentType == TYPE_A) {
            appSecret = "YOUR_APP_SECRET_A";
        } else if (currentType == TYPE_B) {
            appSecret = "YOUR_APP_SECRET_B";
        } else if (currentType == TYPE_C) {
            appSecret = "YOUR_APP_SECRET_C";
        }
        return appSecret;
    }

    /**
     * TYPE_B has no value here, and the same holds in getXiaomiAppKey and getFcmKey.
     */
    public static String getXiaomiAppId() {
        String xiaomiAppId = "";
        if (currentType == TYPE_A) {
            xiaomiAppId = "YOUR_XIAOMI_APP_ID_A";
        } else if (currentType == TYPE_B) {
            xiaomiAppId = "";
        } else if (currentType == TYPE_C) {
            xiaomiAppId = "YOUR_XIAOMI_APP_ID_C";
        }
        return xiaomiAppId;
    }

    public static String getXiaomiAppKey() {
        String appKey = "";
        if (currentType == TYPE_A) {
            appKey = "YOUR_XIAOMI_APP_KEY_A";
        } else if (currentType == TYPE_B) {
            appKey = "";
        } else if (currentType == TYPE_C) {
            appKey = "YOUR_XIAOMI_APP_KEY_C";
        }
        return appKey;
    }

    public static String getFcmKey() {
        String fcmKey = "";
        if (currentType == TYPE_A) {
            fcmKey = "YOUR_FCM_KEY_A";
        } else if (currentType == TYPE_B) {
            fcmKey = "";
        } else if (currentType == TYPE_C) {
            fcmKey = "YOUR_FCM_KEY_C";
        }
        return fcmKey;
    }

    private static ProgressDialog progressDialog;

    /**
     * Context and message are applied only when the dialog is created. Later calls return the
     * existing dialog with its first message.
     */
    public static ProgressDialog getProgressDialog(Context context, String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(message);
            // Dismissing the dialog by any path also clears the application's loading task and
            // loading flag, but only when a task is set.
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (AppApplication.loadingTask != null) {
                        AppApplication.loadingTask = null;
                        AppApplication.isLoading = false;
                    }
                }
            });
        }

        return progressDialog;
    }

    /**
     * Context and message are used only when no dialog is showing. A showing dialog is shown
     * again; one cancelled or never shown may belong to a closed screen and is replaced.
     */
    public static void showProgressDialog(Context context, String message) {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog = null;
        }
        if (progressDialog == null) {
            progressDialog = getProgressDialog(context, message);
        }
        progressDialog.show();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * A dialog that is not showing stays referenced. Clearing the field after dismissal makes the
     * next show build a fresh dialog.
     */
    public static void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public static void applyTintList(ImageView img, int pressColor, int normalColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // ColorStateList picks the first entry matching the view's state. A pressed view is
            // usually also enabled, so the pressed entry must come first. Below Lollipop, no tint
            // is applied.
            int[][] states = new int[][]{
                    new int[]{ android.R.attr.state_pressed},
                    new int[]{ android.R.attr.state_enabled}
            };

            int[] colors = new int[]{
                    pressColor,
                    normalColor
            };

            img.setImageTintList(new ColorStateList(states, colors));
        }
    }

    public static Bitmap loadSnapshot(Context context, Device device) {
        // Thumbnails are stored as "<lid>.jpg" in the thumbnail directory. The method returns null
        // when that file does not exist.
        File thumbFileImage = new File(FileUtil.getThumbnailDir(context).getAbsolutePath(), device.getLid() + ".jpg");
        Bitmap snapshot = null;
        if (thumbFileImage.exists()) {
            Log.i("images", "snapshot is not null");
            Log.i("images", "snapshot:" + thumbFileImage.getAbsoluteFile());
            snapshot = decodeBitmap(thumbFileImage.getAbsolutePath());
        }
        return snapshot;
    }

    /**
     * Returns null when the file cannot be opened or BitmapFactory cannot decode it.
     */
    public static Bitmap decodeBitmap(String path) {
        Bitmap bitmap = null;
        try {
            FileInputStream in = new FileInputStream(path);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 10dp at density
        // 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * density + 0.5f);
    }

    public static boolean isChinaRegion() {
        TimeZone tz = TimeZone.getDefault();
        // The offset is converted from milliseconds to hours at the current instant, so daylight
        // saving counts. For example, UTC+8 gives 28,800,000 / 3,600,000 = 8.0, and UTC+5:30 gives
        // 5.5.
        float timezone = tz.getOffset(new Date().getTime()) / (60f * 60f * 1000f);
        Log.d("timezone","timezone = " + timezone);
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        Log.d("timezone", "language = " + language + " country = " + country);

        // The result is true only when NetUtil does not report AP mode, the offset is exactly 8
        // hours, the language starts with "zh" and the country is "CN". Any single mismatch
        // returns false.
        if (NetUtil.isAP() || (timezone != 8.0f || !language.startsWith("zh")|| !country.equals("CN"))) {
            return false;
        }
        return true;
    }

}
