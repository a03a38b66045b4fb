/*
 * Drives the main screen's Videos tab against the simulated camera, whose card lists 45 files
 * named from REC_00001.mp4 onward; the files downloaded here are 262144 bytes. The list loads 20
 * files per page as the user scrolls to its end. Each row opens a menu dialog with play, download
 * and delete, and a popup picker switches the listed device. Tests share main, list and label,
 * which openVideos fills. Private listeners and fields are read by reflection so pull-to-refresh
 * and scrolls can be fired directly. Most steps wait on polled conditions because replies arrive
 * asynchronously.
 */
package com.view.ppcs.videofiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.view.aiboxcam.R;
import com.view.ppcs.AppTest;
import com.view.ppcs.activity.MainActivity;
import com.view.ppcs.activity.VideoActivity;
import com.view.ppcs.api.Device;
import com.view.ppcs.api.DeviceManger;
import com.view.ppcs.api.db.DeviceDB;
import com.view.ppcs.api.db.FileStateDB;
import com.view.ppcs.api.queue.DownloadQueue;
import com.view.ppcs.util.DownloadHelper;
import com.view.ppcs.util.FileUtil;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

public class VideoListFragmentTest extends AppTest {
    /**
     * Set by openVideos or by a test's own launch, and read by the helpers below.
     */
    private MainActivity main;
    private ListView list;
    private TextView label;

    /** The main screen's Videos tab, with the first page of the card's files. */
    private Device openVideos(String pwd, boolean waitForList, String... others) throws Exception {
        // Saved before any other device, because deviceReady reads entry 0 of
        // DeviceManger.deviceList and expects this camera there.
        final Device device = saveDevice(CAMERA, pwd);
        for (String other : others) {
            saveDevice(other, "admin");
        }
        main = launch().get();
        main.findViewById(R.id.tab_videos).performClick();
        idleFor(0);
        list = main.findViewById(R.id.video_lv);
        label = main.findViewById(R.id.device_tv);
        if (waitForList) {
            // 20 rows is the first page the tab loads.
            waitForRows(20);
        }
        return device;
    }

    private void waitForRows(final int rows) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The count must match exactly, so a page still on its way keeps the wait going.
                // deviceReady must also hold, so the next command is not sent mid-reconnect.
                return list.getAdapter().getCount() == rows && deviceReady();
            }
        });
    }

    /** A file-list reply makes the device connect anew; commands wait for that. */
    private static boolean deviceReady() {
        Device device = DeviceManger.deviceList.get(0);
        return device.isConnectSuccess && device.getCmdResponse() != null;
    }

    private static Object field(Object owner, Class<?> cls, String name) throws Exception {
        // getDeclaredField searches only cls itself, not its superclasses, so callers pass the
        // declaring class, such as AbsListView rather than ListView.
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The videos page's device picker (a popup window). */
    private PopupWindow devicePicker() throws Exception {
        // The fragment at index 0 is taken to be the VideoListFragment. Its devicePopup holds the
        // PopupWindow in a field named window.
        Object picker = field(main.getSupportFragmentManager().getFragments().get(0), VideoListFragment.class, "devicePopup");
        return (PopupWindow) field(picker, picker.getClass(), "window");
    }

    private void openMenu(int row) {
        // Clicking a file row opens its menu dialog, whose buttons dialogView then finds.
        clickRow(list, row);
    }

    /** The list scrolled so that its last rows show, then at rest. */
    private void scrollToEnd(int first) throws Exception {
        AbsListView.OnScrollListener scroll = (AbsListView.OnScrollListener) field(list, AbsListView.class, "mOnScrollListener");
        // Reports first as the first visible row, 10 rows visible and first + 10 in total, so the
        // last visible row is the last item. For example, first 10 with 20 rows shows rows 10 to
        // 19.
        scroll.onScroll(list, first, 10, first + 10);
        // The tests expect the next page to be asked for once the list comes to rest at its end.
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void listsTheCardPageByPageAndReloadsOnPull() throws Exception {
        openVideos("admin", true);
        assertEquals("Cam(" + CAMERA + ")", label.getText().toString());
        assertEquals("REC_00001.mp4", text(row(list, 0), R.id.name_tv));

        scrollToEnd(10);
        // Coming to rest at the end again before that page is shown asks for no other page.
        scrollToEnd(10);
        // The two scrolls together add only one page: 20 + 20 = 40 rows.
        waitForRows(40);
        assertEquals("REC_00040.mp4", ((com.view.ppcs.api.bean.VideoFile) list.getAdapter().getItem(39)).getName());
        scrollToEnd(30);
        // At 40 rows, rows 30 to 39 end the list, and the last page holds 45 - 40 = 5 files.
        waitForRows(45);
        // All 45 are listed: reaching the end asks for no further page (a list reply would
        // make the device connect anew).
        int session = DeviceManger.deviceList.get(0).handlerSessionId;
        // Had a page been asked for, the reconnect would change handlerSessionId. The 300 ms real
        // sleep and the idle give such a request time to show.
        scrollToEnd(35);
        Thread.sleep(300);
        idleFor(0);
        assertEquals(session, DeviceManger.deviceList.get(0).handlerSessionId);

        SwipeRefreshLayout refresh = main.findViewById(R.id.swipe_refresh_layout);
        ((SwipeRefreshLayout.OnRefreshListener) field(refresh, SwipeRefreshLayout.class, "mListener")).onRefresh();
        // Firing the refresh listener reloads from the first page, so the list falls back to 20
        // rows and the spinner is cleared.
        waitForRows(20);
        assertFalse(refresh.isRefreshing());

        // The lookup is scoped to videos_page so it gets that page's right_image.
        ImageView devicesButton = main.findViewById(R.id.videos_page).findViewById(R.id.right_image);
        assertTrue(showsItsWord(devicesButton));
        devicesButton.performClick();
        assertTrue(devicePicker().isShowing());
    }

    @Test
    public void aDeviceAddedAfterTheTabOpenedIsInThePickerOnTheNextEntry() throws Exception {
        openVideos("admin", true);
        lanOnLoopback();
        main.findViewById(R.id.tab_devices).performClick();
        main.findViewById(R.id.right_image).performClick();
        // The Devices tab's right_image opens a dialog. Its lan_lv list must reach two entries
        // before one is picked.
        final ListView lan = (ListView) dialogView(R.id.lan_lv);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return lan.getAdapter().getCount() == 2;
            }
        });
        // The entries may come in either order, so the row holding LOCK is found by comparing the
        // items.
        clickRow(lan, lan.getAdapter().getItem(0).equals(LOCK) ? 0 : 1);
        ((EditText) dialogView(R.id.password_et)).setText("888888");
        dialogView(R.id.ok_btn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The added device is entry 1. It must have a command response before the Videos
                // tab is entered again.
                return DeviceManger.deviceList.size() == 2 && DeviceManger.deviceList.get(1).getCmdResponse() != null;
            }
        });

        main.findViewById(R.id.tab_videos).performClick();
        waitForRows(20);
        main.findViewById(R.id.videos_page).findViewById(R.id.right_image).performClick();
        ListView devices = devicePicker().getContentView().findViewById(R.id.device_sel_lv);
        // Entering the tab again rebuilds the picker, so it now lists both devices.
        assertEquals(2, devices.getAdapter().getCount());
        clickRow(devices, 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The lock's label reads "Camera(" where the first device's reads "Cam(". The wait
                // ends when the lock's first 20 rows are shown.
                return label.getText().toString().equals("Camera(" + LOCK + ")") && list.getAdapter().getCount() == 20;
            }
        });
    }

    @Test
    public void pickingAnOfflineDeviceKeepsTheListedOne() throws Exception {
        // OFFLINE is saved second, so it is row 1 of the picker.
        openVideos("admin", true, OFFLINE);
        main.findViewById(R.id.videos_page).findViewById(R.id.right_image).performClick();
        clickRow((ListView) devicePicker().getContentView().findViewById(R.id.device_sel_lv), 1);
        assertEquals(main.getString(R.string.device_offline_tip), ShadowToast.getTextOfLatestToast());
        // Scrolling still pages the camera's list, which shows the offline pick changed neither
        // the listed device nor the loading.
        scrollToEnd(10);
        waitForRows(40);
        assertEquals("Cam(" + CAMERA + ")", label.getText().toString());
    }

    @Test
    public void pullingWithNoDeviceStopsTheSpinner() throws Exception {
        main = launch().get();
        main.findViewById(R.id.tab_videos).performClick();
        idleFor(0);
        SwipeRefreshLayout refresh = main.findViewById(R.id.swipe_refresh_layout);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) field(refresh, SwipeRefreshLayout.class, "mListener")).onRefresh();
        // With nothing to load, the spinner is cleared at once, with no wait.
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void theWaitDialogOfAClosedScreenIsNotShownAgain() throws Exception {
        saveDevice(CAMERA, "admin");
        ActivityController<MainActivity> first = launch();
        // The network stays held until the latch is counted down, so the waiting dialog stays up
        // long enough to be caught and cancelled.
        CountDownLatch network = stallNetwork();
        first.get().findViewById(R.id.tab_videos).performClick();
        idleFor(0);
        Dialog waiting = ShadowDialog.getLatestDialog();
        waiting.cancel();
        network.countDown();
        // The network is released before the first screen is destroyed, so its late reply comes in
        // while that screen closes.
        first.pause().stop().destroy();
        main = launch().get();
        main.findViewById(R.id.tab_videos).performClick();
        idleFor(0);
        // The latest dialog after the second screen opens its tab must not be the one cancelled on
        // the closed screen.
        assertNotSame(waiting, ShadowDialog.getLatestDialog());
    }

    @Test
    public void noAnswerShowsTheFailureText() throws Exception {
        saveDevice("SIMC-999999-ZZZZZ", "admin");
        main = launch().get();
        main.findViewById(R.id.tab_videos).performClick();
        idleFor(0);
        // idleFor(5000) lets the wait for the file list run out before the label is read.
        idleFor(5000);
        assertEquals("Cam(SIMC-999999-ZZZZZ): the file list did not arrive",
                ((TextView) main.findViewById(R.id.device_tv)).getText().toString());
    }

    @Test
    public void aWrongPasswordAsksForANewOneAndReloads() throws Exception {
        // With a wrong password no rows arrive, so openVideos is told not to wait for them.
        openVideos("wrong", false);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return label.getText().toString().endsWith("wrong password");
            }
        });
        ((EditText) dialogView(R.id.password_et)).setText("admin");
        dialogView(R.id.ok_btn).performClick();
        waitForRows(20);
        // Confirming the new password reloads the list and stores "admin" as the device's password
        // in DeviceDB.
        assertEquals("admin", DeviceDB.getInstance(main).getDeviceFromDatabase().get(0).getPwd());
    }

    @Test
    public void playsACardFileWithItsTimeAndProgress() throws Exception {
        openVideos("admin", true);
        openMenu(2);
        dialogView(R.id.play_btn).performClick();
        ActivityController<VideoActivity> controller = follow(main, VideoActivity.class);
        final VideoActivity video = controller.get();
        final SeekBar bar = video.playbackSeekBar;
        // The seek bar counts in bytes: its maximum of 262144 matches the size of the files
        // downloaded in the tests below.
        assertEquals(262144, bar.getMax());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll idles 500 ms first, so playback can advance between checks.
                idleFor(500);
                return video.playTimeTv.getText().toString().equals("00:02") && bar.getProgress() > 0;
            }
        });
        assertEquals("00:04", video.allTimeTv.getText().toString());
        // The bottom bar stays hidden while the file plays.
        assertEquals(View.GONE, video.bottomBarLl.getVisibility());

        final int played = bar.getProgress();
        controller.pause().resume();
        assertEquals(3, streamThreads(DeviceManger.deviceList.get(0)));
        // The file plays again from its start, with its time and progress.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                idleFor(500);
                return video.playTimeTv.getText().toString().equals("00:01") && bar.getProgress() < played;
            }
        });
    }

    @Test
    public void downloadsAFileThenPlaysItInTheSystemPlayer() throws Exception {
        openVideos("admin", true);
        // On a busy phone the reader thread can run before the main thread goes on: taking the
        // download from the queue gives it that time here.
        Field queue = DownloadHelper.class.getDeclaredField("queue");
        queue.setAccessible(true);
        queue.set(DownloadHelper.getInstance(), new DownloadQueue() {
            @Override
            public ReadBuff pull() {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                // After the delay the next item is taken as usual.
                return super.pull();
            }
        });
        openMenu(0);
        dialogView(R.id.download_btn).performClick();
        final View row = row(list, 0);
        // The progress bar shows as soon as the download starts.
        assertEquals(View.VISIBLE, row.findViewById(R.id.state_progress).getVisibility());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(row, R.id.state_tv).equals("Downloaded");
            }
        });
        // Leaving the tab cancels downloads: the finished one stays.
        DownloadHelper.getInstance().cancelAll();
        idleFor(0);
        // The finished row keeps its "Downloaded" state after cancelAll.
        assertEquals("Downloaded", text(row, R.id.state_tv));
        File file = new File(FileUtil.getVideoDir(main), CAMERA + "-REC_00001.mp4");
        // The saved file is named with the device id, a dash and the card file name, and holds all
        // 262144 bytes.
        assertEquals(262144, file.length());
        // FileStateDB records -1000 for a finished download. The cancel test below expects -1 for
        // one that was stopped.
        assertEquals(-1000, new FileStateDB(main).getFileState("REC_00001.mp4"));
        // The progress bar ends at the full byte count.
        assertEquals(262144, ((ProgressBar) row.findViewById(R.id.state_progress)).getProgress());

        openMenu(0);
        dialogView(R.id.play_btn).performClick();
        Intent player = shadowOf(main).getNextStartedActivity();
        // Once the file is downloaded, Play hands the local file to another app through
        // ACTION_VIEW instead of opening VideoActivity.
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals(file.getPath(), player.getData().getPath());
    }

    @Test
    public void aSecondDownloadWaitsForTheFirst() throws Exception {
        openVideos("admin", true);
        final ProgressBar first = row(list, 4).findViewById(R.id.state_progress);
        openMenu(4);
        dialogView(R.id.download_btn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return first.getProgress() > 0;
            }
        });
        openMenu(5);
        dialogView(R.id.download_btn).performClick();
        // The first download is already moving, so the second shows "Queued" at once.
        assertEquals("Queued", text(row(list, 5), R.id.state_tv));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(row(list, 4), R.id.state_tv).equals("Downloaded") && text(row(list, 5), R.id.state_tv).equals("Downloaded");
            }
        });
        // Row 5 is the sixth file, REC_00006.mp4, and it is downloaded in full after the first.
        assertEquals(262144, new File(FileUtil.getVideoDir(main), CAMERA + "-REC_00006.mp4").length());
    }

    @Test
    public void cancellingADownloadStopsIt() throws Exception {
        openVideos("admin", true);
        openMenu(1);
        dialogView(R.id.download_btn).performClick();
        openMenu(1);
        // While a download is running, the menu's download button reads "Cancel download".
        assertEquals("Cancel download", text(dialogView(R.id.download_btn), R.id.download_btn));
        dialogView(R.id.download_btn).performClick();
        idleFor(0);
        View row = row(list, 1);
        assertEquals("Not downloaded", text(row, R.id.state_tv));
        assertFalse(new File(FileUtil.getVideoDir(main), CAMERA + "-REC_00002.mp4").exists());
        // -1 marks a file that is not downloaded, and no partial file is left on disk.
        assertEquals(-1, new FileStateDB(main).getFileState("REC_00002.mp4"));
    }

    @Test
    public void deletesACardFileAfterTheConfirm() throws Exception {
        openVideos("admin", true);
        openMenu(3);
        dialogView(R.id.delete_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The camera's card drops from 45 files to 44.
                return camera(CAMERA).files.size() == 44;
            }
        });
        assertEquals(19, list.getAdapter().getCount());
        // Row 3 held REC_00004.mp4; after the delete the next file moves up into that row.
        assertEquals("REC_00005.mp4", text(row(list, 3), R.id.name_tv));
        scrollToEnd(9);
        // With 19 rows, rows 9 to 18 end the list, and the next page adds 20, for 19 + 20 = 39
        // rows.
        waitForRows(39);
    }
}
