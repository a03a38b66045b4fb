package com.view.ppcs.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.view.aiboxcam.R;
import com.view.ppcs.activity.MainActivity;
import com.view.ppcs.api.DeviceAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host: Robolectric plays Android. It creates AppApplication, launches MainActivity, runs the
 * main thread for a few seconds against the simulated camera and prints the device list. A fresh
 * install has no devices, so it then does what a user does to add one: the add button's LAN search,
 * the camera's row, its password (-Dadd=did:password, the first simulated camera by default).
 * The phone's network is loopback, so the LAN search stays on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007f; // 127.0.0.1
        dhcp.netmask = 0x00ffffff;   // 255.255.255.0
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(3000);
        print(main, "Main screen at start");

        String[] add = System.getProperty("add", "SIMC-000001-AAAAA:admin").split(":", 2);
        System.out.println("User: taps add, picks " + add[0] + ", types its password");
        main.findViewById(R.id.right_image).performClick();
        run(1500);
        ListView lan = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lan_lv);
        for (int i = 0; i < lan.getAdapter().getCount(); i++) {
            if (lan.getAdapter().getItem(i).equals(add[0])) {
                lan.performItemClick(null, i, i);
            }
        }
        run(200);
        View pwdDialog = ShadowDialog.getLatestDialog().findViewById(R.id.password_et).getRootView();
        ((EditText) pwdDialog.findViewById(R.id.password_et)).setText(add[1]);
        pwdDialog.findViewById(R.id.ok_btn).performClick();
        run(3000);
        print(main, "Main screen after adding " + add[0]);
        DeviceAPI.destroy();
    }

    private static void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void print(MainActivity main, String heading) {
        ListView list = (ListView) main.findViewById(R.id.device_lv);
        shadowOf(list).populateItems();
        System.out.println("== " + heading + ": " + list.getAdapter().getCount() + " device(s)");
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("   " + text(row, R.id.name_tv) + " | " + text(row, R.id.id_tv) + " | " + text(row, R.id.status_tv));
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
