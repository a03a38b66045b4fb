package com.view.ppcs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.p2p.pppp_api.PPCS_APIs;
import com.p2p.pppp_api.SimulatedCamera;
import com.view.ppcs.activity.MainActivity;
import com.view.ppcs.api.Device;
import com.view.ppcs.api.DeviceAPI;
import com.view.ppcs.api.DeviceManger;
import com.view.ppcs.api.db.DeviceDB;
import com.view.ppcs.push.PushNotifier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Base of the tests: the app as Robolectric starts it, the simulated camera behind P2P, and ways to
 * wait for what the device threads hand to the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final String CAMERA = "SIMC-000001-AAAAA";
    public static final String LOCK = "SIMC-000002-BBBBB";
    public static final String OFFLINE = "SIMC-000003-CCCCC";

    /** Singletons that live as long as the app's process: each test is a new process. */
    private static final String[][] SINGLETONS = {
            {"com.view.ppcs.util.DownloadHelper", "instance"}, {"com.view.ppcs.push.PushNotifier", "instance"},
            {"com.torbemex.ppcs_api.PushManager", "instance"}, {"com.view.ppcs.push.google.DpsServerStarter", "instance"},
            {"com.view.ppcs.api.db.DeviceDB", "instance"}, {"com.view.ppcs.util.ActivityStack", "instance"},
            {"com.view.ppcs.util.CommonUtil", "progressDialog"}};

    @After
    public void endProcess() throws Exception {
        DeviceAPI.destroy();
        PushNotifier.isAppLaunched = false;
        for (String[] singleton : SINGLETONS) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Saves a device the way the add-device screen does, before the main screen opens. */
    protected static Device saveDevice(String did, String pwd) {
        Device device = DeviceDB.getInstance(RuntimeEnvironment.getApplication()).addDevice(did, "Cam", pwd);
        DeviceManger.deviceList.add(device);
        return device;
    }

    /** The phone's Wi-Fi is on loopback, where the simulated cameras answer the LAN search. */
    protected static void lanOnLoopback() {
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007f;
        dhcp.netmask = 0x00ffffff;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
    }

    /** Launches the main screen and waits until every saved device has its login reply. */
    protected static ActivityController<MainActivity> launch() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Device device : DeviceManger.deviceList) {
                    if (device.getCmdResponse() == null) {
                        return false;
                    }
                }
                return true;
            }
        });
        return main;
    }

    /** Opens the screen the activity asked for last, as Android would. */
    protected static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    protected static SimulatedCamera camera(String did) {
        return SimulatedCamera.find(did);
    }

    /** Runs the main thread's queue until the condition holds (15 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Lets the main thread's clock run on, as time passing on the phone. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** Clicks row i of a list as a user taps it. */
    protected static void clickRow(ListView list, int i) {
        shadowOf(list).populateItems();
        View row = list.getChildAt(i - list.getFirstVisiblePosition());
        list.performItemClick(row, i, list.getItemIdAtPosition(i));
    }

    protected static View row(ListView list, int i) {
        shadowOf(list).populateItems();
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Draws a tinted button: its word shows as gaps in the tinted shape on some row. */
    protected static boolean showsItsWord(ImageView button) {
        Bitmap drawn = Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888);
        button.draw(new Canvas(drawn));
        for (int y = 0; y < drawn.getHeight(); y++) {
            int first = -1;
            int last = -1;
            for (int x = 0; x < drawn.getWidth(); x++) {
                if (Color.alpha(drawn.getPixel(x, y)) >= 128) {
                    last = x;
                    first = first < 0 ? x : first;
                }
            }
            for (int x = first + 1; first >= 0 && x < last; x++) {
                if (Color.alpha(drawn.getPixel(x, y)) < 128) {
                    return true;
                }
            }
        }
        return false;
    }

    /** How many of the device's stream threads (reader, video, audio) are alive. */
    protected static int streamThreads(Device device) throws Exception {
        int alive = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().matches(".*\\$(ReadDataStream|ParseDataStream|ParseDataAudio)Thread")) {
                Field outer = thread.getClass().getDeclaredField("this$0");
                outer.setAccessible(true);
                alive += outer.get(thread) == device ? 1 : 0;
            }
        }
        return alive;
    }

    /** Holds back what the app sends to the cameras, as a stalled network, until released (10 s at most). */
    protected static CountDownLatch stallNetwork() throws Exception {
        Field network = PPCS_APIs.class.getDeclaredField("network");
        network.setAccessible(true);
        final CountDownLatch release = new CountDownLatch(1);
        ((ExecutorService) network.get(null)).execute(new Runnable() {
            public void run() {
                try {
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        });
        return release;
    }

    /** The view with this id in the dialog shown last. */
    protected static View dialogView(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.findViewById(id);
    }
}
