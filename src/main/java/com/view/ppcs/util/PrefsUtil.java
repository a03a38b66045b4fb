/*
 * Reads and writes small values in private shared preferences: a video quality per device id and
 * the time of the last usage report.
 */
package com.view.ppcs.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.view.ppcs.api.util.DateUtil;

import java.util.Date;

public class PrefsUtil {

    public static int getVideoQuality(Context context, String did) {
        SharedPreferences sp = context.getSharedPreferences("VIDEO_QUALITY", Context.MODE_PRIVATE);
        // Both paths return 2 when no value is stored for did.
        if (!sp.getAll().isEmpty()) {
            return sp.getInt(did, 2);
        }
        return 2;
    }

    public static void setVideoQuality(Context context, String did, int quality) {
        SharedPreferences sp = context.getSharedPreferences("VIDEO_QUALITY", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt(did, quality).commit();
    }

    public static boolean shouldReportToday(Context context) {
        boolean report = true;
        SharedPreferences mSp = context.getSharedPreferences("AppDefaultSetting", Context.MODE_PRIVATE);
        String reportTime = mSp.getString("reporttime", null);
        if (reportTime != null) {
            Date date = DateUtil.parseStrToDate(reportTime,"yyyy-MM-dd HH:mm:ss");
            // Both times are in seconds and the window rolls: a report at 23:00 makes calls return
            // false until 23:00 the next day.
            long curTime = System.currentTimeMillis()/1000;
            long dateTime = date.getTime()/1000;
            long space = curTime - dateTime;
            Log.d("LuHttpUtil", "reporttime " + reportTime + " date = " + date + " date time = " + dateTime + " curTime = " + curTime + " sapce = " + space);
            if (space <= 86400) {
                report = false;
            }
        }
        // Calling this claims the slot: a true result stores the current time, so a second call
        // within the window returns false even if no report was sent.
        if (report) {
            mSp.edit().putString("reporttime", DateUtil.parseDateToStr(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss")).commit();
        }
        return report;
    }

}
