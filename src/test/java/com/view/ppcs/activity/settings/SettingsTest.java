/*
 * Covers the device settings screen and the screens it opens, all driven against a
 * SimulatedCamera. openSettings saves LOCK and then CAMERA, so CAMERA is row 1 of the main list;
 * it then launches main and taps that row's settings icon, and it fills the main, device and cam
 * fields that later checks read. Helpers act as the user: clickPreference taps a preference's list
 * row, positive presses OK on the newest dialog, pickTime sets a TimePickerDialog, and the waitFor
 * helpers poll toasts, dialog messages and the camera's JSON state. Some tests use stallNetwork to
 * hold the camera's replies back and show that taps made before the data arrives change and send
 * nothing.
 */
package com.view.ppcs.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.p2p.pppp_api.SimulatedCamera;
import com.view.aiboxcam.R;
import com.view.ppcs.AppTest;
import com.view.ppcs.activity.MainActivity;
import com.view.ppcs.api.Device;
import com.view.ppcs.api.DeviceManger;
import com.view.ppcs.api.db.DeviceDB;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

public class SettingsTest extends AppTest {
    /**
     * Set by openSettings; tests that reopen settings or read the database use it as the parent
     * screen and context.
     */
    private MainActivity main;
    private Device device;
    /**
     * The simulated CAMERA whose state, reboots and resets the tests check.
     */
    private SimulatedCamera cam;

    /** The main screen, then the camera row's settings icon. */
    private SettingsActivity openSettings() throws Exception {
        saveDevice(LOCK, "888888");
        device = saveDevice(CAMERA, "admin");
        cam = camera(CAMERA);
        main = launch().get();
        return open(main, 1);
    }

    /** A tap on the preference with this key, as on its row of the list. */
    private static void clickPreference(PreferenceActivity screen, String key) {
        ListView list = screen.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The adapter items are the Preference objects themselves, so rows are matched by
            // identity with findPreference, not by key.
            if (adapter.getItem(i) == screen.findPreference(key)) {
                // performItemClick with the row's position as its id goes through the same
                // handling as a tap on that row.
                list.performItemClick(null, i, i);
                return;
            }
        }
        // A key with no row fails the test here, instead of the tap silently doing nothing.
        throw new AssertionError("no row for " + key);
    }

    /** OK in the dialog shown last (a framework or a support AlertDialog). */
    private static void positive() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The framework and support AlertDialog classes share no getButton type, so each is cast
        // on its own; any other dialog type throws ClassCastException.
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Runs the work that OK posted to the main looper before the test goes on.
        idleFor(0);
    }

    private static void pickTime(int hour, int minute) {
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime comes before OK so that the dialog's listener receives the new time.
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
    }

    private <T extends Activity> T open(PreferenceActivity settings, String key, Class<T> cls) {
        clickPreference(settings, key);
        return follow(settings, cls).get();
    }

    private static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private void waitForCamera(final String group, final String key, final Object value) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // A null group means the key sits at the top level of the camera's state.
                JSONObject state = group == null ? cam.state : cam.state.getJSONObject(group);
                // The expected value comes first, so a missing key (opt gives null) just reads as
                // false; its type must match what is stored, for example Integer 0 for videoCycle.
                return value.equals(state.opt(key));
            }
        });
    }

    @Test
    public void showsVersionAndIdAndTheQrCode() throws Exception {
        final SettingsActivity settings = openSettings();
        assertEquals("Settings", ((TextView) settings.findViewById(R.id.title)).getText().toString());
        assertEquals(CAMERA, settings.findPreference("device_id_preference").getSummary());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The version comes from the camera after the screen opens, so it is polled; the
                // id summary above is there at once.
                return "2.1.7".equals(settings.findPreference("ver_preference").getSummary());
            }
        });
        // Tapping the id row shows a dialog with the id and a QR image.
        clickPreference(settings, "device_id_preference");
        Dialog qr = ShadowDialog.getLatestDialog();
        assertEquals(CAMERA, ((TextView) qr.findViewById(R.id.id_tv)).getText().toString());
        assertNotNull(((ImageView) qr.findViewById(R.id.qr_iv)).getDrawable());
    }

    @Test
    public void rebootAndResetAskFirstThenReconnect() throws Exception {
        SettingsActivity settings = openSettings();
        // A reconnect is detected when the device has a new session id and is connected again.
        final int session = device.handlerSessionId;
        clickPreference(settings, "device_reboot_preference");
        // The first OK confirms the reboot; the second, after the camera's reply, closes that
        // reply and must also finish the settings screen.
        positive();
        waitForMessage("The device is rebooting");
        assertEquals(1, cam.reboots);
        positive();
        assertTrue(settings.isFinishing());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return device.isConnectSuccess && device.handlerSessionId != session;
            }
        });

        // The reset is run from a new settings screen, opened again from main's row 1.
        settings = open(main, 1);
        clickPreference(settings, "device_restore_preference");
        positive();
        waitForMessage("The device was reset");
        assertEquals(1, cam.resets);
    }

    private SettingsActivity open(MainActivity main, int row) {
        return openController(main, row).get();
    }

    private ActivityController<SettingsActivity> openController(MainActivity main, int row) {
        // Taps the settings icon in the given row of main's device list; the started
        // SettingsActivity is then built from main's next intent.
        row(main.<ListView>findViewById(R.id.device_lv), row).findViewById(R.id.setting_iv).performClick();
        return follow(main, SettingsActivity.class);
    }

    @Test
    public void aRebootAnsweredAfterTheScreenClosedShowsNoDialog() throws Exception {
        // The first settings screen is finished so that the screen opened next is the one the test
        // tears down.
        openSettings().finish();
        ActivityController<SettingsActivity> settings = openController(main, 1);
        clickPreference(settings.get(), "device_reboot_preference");
        positive();
        Dialog asked = ShadowDialog.getLatestDialog();
        // The screen is destroyed before the camera answers; the test then waits until the reboot
        // arrives and allows 300 ms for its reply to come back.
        settings.pause().stop().destroy();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return cam.reboots == 1;
            }
        });
        Thread.sleep(300);
        idleFor(0);
        // The newest dialog must still be the one shown before teardown, so the late reply opened
        // no dialog.
        assertEquals(asked, ShadowDialog.getLatestDialog());
    }

    /** Waits for a dialog that says this (the camera's reply). */
    private static void waitForMessage(final String message) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return message.equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
            }
        });
    }

    @Test
    public void deletingTheDeviceRemovesItFromListAndDatabase() throws Exception {
        SettingsActivity settings = openSettings();
        clickPreference(settings, "device_delete_preference");
        positive();
        assertTrue(settings.isFinishing());
        // Only the LOCK device is left in memory, and the database keeps LOCK while it loses
        // CAMERA.
        assertEquals(1, DeviceManger.deviceList.size());
        assertEquals(LOCK, DeviceManger.deviceList.get(0).getDid());
        assertFalse(DeviceDB.getInstance(main).isExistDevice(CAMERA));
        assertTrue(DeviceDB.getInstance(main).isExistDevice(LOCK));
    }

    @Test
    public void accountPasswordIsCheckedThenSaved() throws Exception {
        AccPwdActivity pwd = open(openSettings(), "accpwd_preference", AccPwdActivity.class);
        pwd.okBtn.performClick();
        // With all fields empty, OK does nothing and shows no toast.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        pwd.oldPwdEt.setText("admin");
        pwd.newPwdEt.setText("s3cret");
        // New and confirm differ by one character, so the check stops at the mismatch before
        // anything is sent.
        pwd.confirmPwdEt.setText("s3cre7");
        pwd.okBtn.performClick();
        assertEquals("The passwords do not match", ShadowToast.getTextOfLatestToast());

        // A wrong old password gets past the local checks, but the camera rejects it and the
        // screen stays open.
        pwd.oldPwdEt.setText("nope");
        pwd.confirmPwdEt.setText("s3cret");
        pwd.okBtn.performClick();
        waitForToast("The password was not changed");
        assertFalse(pwd.isFinishing());

        pwd.oldPwdEt.setText("admin");
        pwd.okBtn.performClick();
        waitForToast("Password changed");
        assertTrue(pwd.isFinishing());
        assertEquals("s3cret", cam.state.getString("password"));
        assertEquals("s3cret", device.getPwd());
        // Index 1 because CAMERA was the second device saved.
        assertEquals("s3cret", DeviceDB.getInstance(main).getDeviceFromDatabase().get(1).getPwd());
    }

    @Test
    public void nightLightScheduleIsReadCheckedAndSaved() throws Exception {
        SettingsActivity settings = openSettings();
        CountDownLatch network = stallNetwork();
        final IrActivity ir = open(settings, "device_ir_preference", IrActivity.class);
        // Taps before the camera's schedule arrives do nothing.
        ir.manualRl.performClick();
        ir.startTimeRl.performClick();
        ir.okBtn.performClick();
        assertFalse(ir.isFinishing());
        // Releases the held reply; the camera's schedule of 19:00 to 23:00 then fills the screen.
        network.countDown();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ir.startTimeTv.getText().toString().equals("19:00");
            }
        });
        assertEquals("23:00", ir.endTimeTv.getText().toString());
        ir.startTimeRl.performClick();
        pickTime(20, 30);
        ir.endTimeRl.performClick();
        pickTime(18, 0);
        ir.okBtn.performClick();
        // An end of 18:00 before a start of 20:30 is rejected locally and the screen stays open.
        assertEquals("The end must not be before the start", ShadowToast.getTextOfLatestToast());
        assertFalse(ir.isFinishing());

        ir.endTimeRl.performClick();
        pickTime(23, 30);
        // After this tap the schedule is saved with control 0.
        ir.manualRl.performClick();
        ir.okBtn.performClick();
        assertTrue(ir.isFinishing());
        // The end time is the value polled, and once it arrives the start and control are read in
        // the same state.
        waitForCamera("ledInfo", "endtime", "23:30");
        assertEquals("20:30", cam.state.getJSONObject("ledInfo").getString("starttime"));
        assertEquals(0, cam.state.getJSONObject("ledInfo").getInt("control"));
    }

    @Test
    public void alarmSettingsAreReadCheckedAndSaved() throws Exception {
        SettingsActivity settings = openSettings();
        CountDownLatch network = stallNetwork();
        final AlarmActivity alarm = open(settings, "alarm_preference", AlarmActivity.class);
        // Taps before the camera's settings arrive change and send nothing.
        clickPreference(alarm, "alarm_audio_checkbox_preference");
        clickPreference(alarm, "button_ok_preference");
        assertFalse(alarm.isFinishing());
        network.countDown();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The summary is a CharSequence, so String.valueOf turns it into a String for the
                // comparison.
                return "60".equals(String.valueOf(alarm.findPreference("alarm_interval_checkbox_preference").getSummary()));
            }
        });
        assertEquals("Medium", alarm.findPreference("alarm_level_list_preference").getSummary());
        assertEquals("08:00", alarm.findPreference("alarm_timer_start_preference").getSummary());

        clickPreference(alarm, "alarm_audio_checkbox_preference");
        // What the level dialog does on a choice: the change listener, then the value.
        ListPreference level = (ListPreference) alarm.findPreference("alarm_level_list_preference");
        // The listener must return true to accept the choice; setValue then stores it, so the
        // summary becomes High and the saved sensitivity is 2.
        assertTrue(level.getOnPreferenceChangeListener().onPreferenceChange(level, "2"));
        level.setValue("2");
        assertEquals("High", alarm.findPreference("alarm_level_list_preference").getSummary());
        clickPreference(alarm, "alarm_interval_checkbox_preference");
        EditText interval = ShadowDialog.getLatestDialog().findViewById(android.R.id.edit);
        interval.setText("300");
        positive();
        // 300 is above the allowed 30 to 240 range and is rejected with a toast; 120 below is
        // accepted.
        assertEquals("The interval must be 30 to 240 s", ShadowToast.getTextOfLatestToast());
        clickPreference(alarm, "alarm_interval_checkbox_preference");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(android.R.id.edit)).setText("120");
        positive();
        assertEquals("120", alarm.findPreference("alarm_interval_checkbox_preference").getSummary());

        clickPreference(alarm, "alarm_timer_end_preference");
        // An end of 07:00 before the loaded start of 08:00 is rejected when OK is pressed.
        pickTime(7, 0);
        clickPreference(alarm, "button_ok_preference");
        assertEquals("The end must not be before the start", ShadowToast.getTextOfLatestToast());
        clickPreference(alarm, "alarm_timer_end_preference");
        pickTime(21, 15);
        clickPreference(alarm, "button_ok_preference");
        assertTrue(alarm.isFinishing());
        waitForCamera("alarm", "endtime", "21:15");
        JSONObject saved = cam.state.getJSONObject("alarm");
        // Audio is 1 after the one toggle made once the settings had loaded, and the tap made
        // before loading sent nothing.
        assertEquals(1, saved.getInt("audio"));
        assertEquals(2, saved.getInt("sensitivity"));
        assertEquals(120, saved.getInt("goptime"));
    }

    @Test
    public void wifiListsTheCamerasNetworksAndJoinsOne() throws Exception {
        final WifiActivity wifi = open(openSettings(), "device_wifi_preference", WifiActivity.class);
        final ListView list = wifi.findViewById(R.id.wifi_lv);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        });
        // A row shows the name, two spaces and the signal strength, while only the name HomeNet is
        // sent as wifissid.
        assertEquals("HomeNet  (82%)", list.getAdapter().getItem(0));
        clickRow(list, 0);
        // The password field is found by a search of the dialog's views, so the test needs no id
        // for it.
        findEdit(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("home-pass");
        positive();
        waitForToast("The device joined the network");
        assertEquals("HomeNet", cam.state.getString("wifissid"));
        assertEquals("home-pass", cam.state.getString("wifiPwd"));
    }

    /**
     * Depth-first search that returns the first EditText met, or null if the tree holds none.
     */
    private static EditText findEdit(android.view.View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEdit(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void cardShowsItsCapacitySavesTheOptionAndFormats() throws Exception {
        final TfActivity tf = open(openSettings(), "tf_preference", TfActivity.class);
        final TextView free = tf.findViewById(R.id.free_tv);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return free.getText().length() > 0;
            }
        });
        // The card is almost empty: 29.72GB in total, 29.71GB free.
        assertEquals("29.72GB", ((TextView) tf.findViewById(R.id.total_tv)).getText().toString());
        assertEquals("29.71GB", free.getText().toString());
        CheckBox cycle = tf.findViewById(R.id.cycle_cb);
        assertTrue(cycle.isChecked());
        cycle.performClick();
        // Unchecking the box must reach the camera as an Integer 0 for tf.videoCycle.
        waitForCamera("tf", "videoCycle", 0);

        ((Button) tf.findViewById(R.id.format_btn)).performClick();
        positive();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // After formatting, free space equals the total again and the camera holds no
                // files.
                return free.getText().toString().equals("29.72GB");
            }
        });
        assertEquals(0, cam.files.size());
    }
}
