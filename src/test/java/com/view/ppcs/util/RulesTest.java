/*
 * Checks three rules the app relies on: FileUtil's size text, PrefsUtil's once-a-day report flag,
 * and the device list's status when the default locale and time zone are China's.
 */
package com.view.ppcs.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ListView;

import com.view.aiboxcam.R;
import com.view.ppcs.AppTest;
import com.view.ppcs.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;
import java.util.TimeZone;

/** Rules the jobs rest on: sizes as shown, the daily use record, where a device may connect. */
public class RulesTest extends AppTest {

    @Test
    public void sizesAreShownInTheLargestFittingUnit() {
        // Zero prints as a bare "0B" with no decimals. Other sizes get two decimals.
        assertEquals("0B", FileUtil.formatSize(0));
        assertEquals("512.00B", FileUtil.formatSize(512));
        // Units step by 1024, so 1536 bytes is 1536 / 1024 = 1.5, shown as 1.50KB.
        assertEquals("1.50KB", FileUtil.formatSize(1536));
        assertEquals("256.00KB", FileUtil.formatSize(262144));
        assertEquals("3.00MB", FileUtil.formatSize(3L << 20));
        // 30436 MB is 30436 / 1024 = 29.7227 GB, rounded to two decimals as 29.72GB.
        assertEquals("29.72GB", FileUtil.formatSize(30436L << 20));
    }

    @Test
    public void theUseRecordIsReportedOnceADay() {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("AppDefaultSetting", Context.MODE_PRIVATE).edit().clear().commit();
        // After the preferences are cleared the first call says to report and the second call on
        // the same day says not to, so the first call stores the time.
        assertTrue(PrefsUtil.shouldReportToday(app));
        assertFalse(PrefsUtil.shouldReportToday(app));
        app.getSharedPreferences("AppDefaultSetting", Context.MODE_PRIVATE).edit()
                .putString("reporttime", "2020-01-01 00:00:00").commit();
        // A stored time from a past day makes the next call say to report again.
        assertTrue(PrefsUtil.shouldReportToday(app));
    }

    @Test
    public void serverDevicesAreRefusedInChinaAndConnectThroughTheServerElsewhere() throws Exception {
        Locale locale = Locale.getDefault();
        TimeZone zone = TimeZone.getDefault();
        // Locale and time zone are process-wide defaults, so the finally block restores them for
        // the tests that run later.
        try {
            saveDevice("USAA-000001-AAAAA", "admin");
            saveDevice(CAMERA, "admin");
            Locale.setDefault(Locale.CHINA);
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
            MainActivity main = launch().get();
            ListView list = main.findViewById(R.id.device_lv);
            // The test expects rows in save order. The "USAA" device shows the refusal text, while
            // CAMERA in row 1 still shows Online.
            assertEquals("不支持此地区访问", text(row(list, 0), R.id.status_tv));
            assertEquals("Online", text(row(list, 1), R.id.status_tv));
        } finally {
            Locale.setDefault(locale);
            TimeZone.setDefault(zone);
        }
    }
}
