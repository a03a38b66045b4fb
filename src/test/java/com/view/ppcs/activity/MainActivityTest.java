/*
 * Drives the main device-list screen through Robolectric and checks what it shows and which
 * screens it opens. Each test first stores devices with saveDevice, then launches the activity and
 * reads rows of device_lv, or of the LAN dialog's lan_lv, through the row and text helpers.
 * Results that arrive later, such as LAN search answers and connection status, are polled with
 * waitFor. Started activities are read back from the shadow's next-started-activity queue. Two
 * tests hand the screen a notification intent that carries a did and the NotificationManager flag,
 * and one checks that destroying the screen clears PushNotifier.isAppLaunched.
 */
package com.view.ppcs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.view.aiboxcam.R;
import com.view.ppcs.AppTest;
import com.view.ppcs.api.DeviceAPI;
import com.view.ppcs.api.db.DeviceDB;
import com.view.ppcs.push.PushNotifier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class MainActivityTest extends AppTest {

    @Test
    public void startListsSavedDevicesWithTheirStatus() throws Exception {
        // Rows follow the order in which devices are saved, so rows 0 to 3 belong to these four
        // calls, and each status assert below depends on that order.
        saveDevice(CAMERA, "admin");
        saveDevice(LOCK, "wrong");
        saveDevice("SIMC-999999-ZZZZZ", "admin");
        saveDevice(OFFLINE, "admin");
        MainActivity main = launch().get();
        ListView list = main.findViewById(R.id.device_lv);
        assertEquals(CAMERA, text(row(list, 0), R.id.id_tv));
        assertEquals("Online", text(row(list, 0), R.id.status_tv));
        assertEquals("Wrong password", text(row(list, 1), R.id.status_tv));
        assertEquals("Invalid ID", text(row(list, 2), R.id.status_tv));
        assertEquals("Offline", text(row(list, 3), R.id.status_tv));
        assertTrue(PushNotifier.isAppLaunched);
        // The expected value ends in a NUL character, so the comparison includes that terminator
        // as well as the text.
        assertEquals("P2P-INIT-CN-PLACEHOLDER\0", DeviceAPI.strPara);
    }

    @Test
    public void addsADeviceFoundOnTheLanWithItsPassword() throws Exception {
        saveDevice(LOCK, "888888");
        lanOnLoopback();
        final MainActivity main = launch().get();

        main.findViewById(R.id.right_image).performClick();
        final ListView lan = (ListView) dialogView(R.id.lan_lv);
        // Search answers come in off the main thread, so the test polls until both devices, the
        // saved LOCK and one not yet saved, are listed.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return lan.getAdapter().getCount() == 2;
            }
        });
        // Answers can come back in either order, so the row of the already saved LOCK is found
        // from its adapter item and 1 - known is the other row; if LOCK is item 1, known is 1 and
        // the new device is row 0.
        int known = lan.getAdapter().getItem(0).equals(LOCK) ? 0 : 1;
        assertEquals("Added", text(row(lan, known), R.id.status_tv));
        assertEquals("New", text(row(lan, 1 - known), R.id.status_tv));
        // Tapping a device that is already saved adds nothing and only shows the Added toast.
        clickRow(lan, known);
        assertEquals("Added", ShadowToast.getTextOfLatestToast());

        // Tapping the new row opens the password dialog; the save after OK is checked at once, so
        // it must happen synchronously in the click.
        clickRow(lan, 1 - known);
        ((EditText) dialogView(R.id.password_et)).setText("admin");
        dialogView(R.id.ok_btn).performClick();
        assertTrue(DeviceDB.getInstance(main).isExistDevice(CAMERA));
        final ListView list = main.findViewById(R.id.device_lv);
        // The main list must grow to two rows, and the new device in row 1 must then connect and
        // read Online.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 2 && text(row(list, 1), R.id.status_tv).equals("Online");
            }
        });
    }

    @Test
    public void rowsOpenTheVideoAndTheSettingsOfTheirDevice() throws Exception {
        saveDevice(LOCK, "888888");
        saveDevice(CAMERA, "admin");
        MainActivity main = launch().get();
        ListView list = main.findViewById(R.id.device_lv);
        assertTrue(showsItsWord((ImageView) main.findViewById(R.id.right_image)));
        assertTrue(showsItsWord((ImageView) row(list, 1).findViewById(R.id.setting_iv)));
        // The tap passes the row's index to VideoActivity as "position", and the settings icon
        // below passes the same index as "index".
        clickRow(list, 1);
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(1, video.getIntExtra("position", -1));

        row(list, 1).findViewById(R.id.setting_iv).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(1, settings.getIntExtra("index", -1));
    }

    @Test
    public void aNotificationOpensTheVideoOfItsDevice() throws Exception {
        saveDevice(CAMERA, "admin");
        // With the did and the NotificationManager flag, the main screen opens that device's video
        // as soon as setup() finishes and passes the did on, not a row position.
        Intent intent = new Intent().putExtra("did", CAMERA).putExtra("NotificationManager", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(CAMERA, video.getStringExtra("did"));
    }

    @Test
    public void aNotificationOfARemovedDeviceClosesItsVideoScreen() throws Exception {
        // CAMERA is not saved in this test, so the VideoActivity built from the forwarded intent
        // must finish itself during create.
        Intent intent = new Intent().putExtra("did", CAMERA).putExtra("NotificationManager", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Intent video = shadowOf(main).getNextStartedActivity();
        assertTrue(Robolectric.buildActivity(VideoActivity.class, video).create().get().isFinishing());
    }

    @Test
    public void closingTheMainScreenEndsTheLaunchedState() throws Exception {
        // setup() runs the activity to resumed, which sets the flag, as the first test shows;
        // destroy() must clear it again.
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        assertFalse(PushNotifier.isAppLaunched);
    }
}
