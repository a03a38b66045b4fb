package com.view.ppcs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.p2p.pppp_api.SimulatedCamera;
import com.view.ppcs.api.Device;
import com.view.ppcs.api.DeviceAPI;
import com.view.ppcs.api.DeviceManger;
import com.view.ppcs.api.db.DeviceDB;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/**
 * Base of the tests: the app as Robolectric starts it, the simulated camera behind P2P, and ways to
 * wait for what the device threads hand to the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final String CAMERA = "SIMC-000001-AAAAA";
    public static final String LOCK = "SIMC-000002-BBBBB";
    public static final String OFFLINE = "SIMC-000003-CCCCC";

    @After
    public void closeDevices() {
        DeviceAPI.destroy();
    }

    /** Saves a device the way the add-device screen does, before the screen that uses it opens. */
    protected static Device saveDevice(String did, String pwd) {
        Device device = DeviceDB.getInstance(RuntimeEnvironment.getApplication()).addDevice(did, "Cam " + did.substring(5, 11), pwd);
        DeviceManger.deviceList.add(device);
        return device;
    }

    /** Saves a device and connects it, waiting for its login reply. */
    protected static Device connectedDevice(String did, String pwd) throws Exception {
        final Device device = saveDevice(did, pwd);
        device.startConnect();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return device.isConnectSuccess && device.getCmdResponse() != null;
            }
        });
        return device;
    }

    protected static SimulatedCamera camera(String did) {
        return SimulatedCamera.find(did);
    }

    /** Runs the main thread's queue until the condition holds (10 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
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

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        return controller.get();
    }

    /** Clicks row i of a list as a user taps it. */
    protected static void clickRow(ListView list, int i) {
        shadowOf(list).populateItems();
        View row = list.getChildAt(i - list.getFirstVisiblePosition());
        list.performItemClick(row, i, list.getItemIdAtPosition(i));
    }
}
