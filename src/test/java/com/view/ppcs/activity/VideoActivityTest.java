/*
 * Exercises the live video screen against SimulatedCamera instances, reached the way a user gets
 * there: the main screen is launched and its device row is tapped. openVideo stores the main
 * controller in the main field, pauses it as leaving it would, follows the started intent to a
 * VideoActivity, and waits until loadingView is gone. Later steps rely on that field, for example
 * the snapshot test resumes main to see the new thumbnail. Tests then drive the activity's views
 * and check the camera's JSON state, its counters, the saved files and the preferences, and poll
 * with waitFor for results that arrive on other threads.
 */
package com.view.ppcs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.microembed.displaymodule.DisplayView;
import com.p2p.pppp_api.SimulatedCamera;
import com.view.aiboxcam.R;
import com.view.ppcs.AppTest;
import com.view.ppcs.api.DeviceManger;
import com.view.ppcs.util.FileUtil;
import com.view.ppcs.util.PrefsUtil;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

public class VideoActivityTest extends AppTest {
    /**
     * Set by openVideo and by the offline recording test, so a test can resume the main screen
     * after the video screen pauses.
     */
    private ActivityController<MainActivity> main;

    /** The main screen, then a tap on the camera's row. */
    private ActivityController<VideoActivity> openVideo(String did, String pwd) throws Exception {
        saveDevice(did, pwd);
        main = launch();
        clickRow((ListView) main.get().findViewById(R.id.device_lv), 0);
        // Main is paused before the video screen is built, as on a device, and it stays paused
        // until a test resumes it.
        main.pause();
        final ActivityController<VideoActivity> controller = follow(main.get(), VideoActivity.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // openVideo returns only after the loading view is hidden, so callers start from a
                // screen that has left its loading state.
                return controller.get().loadingView.getVisibility() == View.GONE;
            }
        });
        return controller;
    }

    /**
     * Setting the progress alone does not reach the activity's handling in onStopTrackingTouch, so
     * the registered listener is called directly, as when a finger is lifted at that value.
     */
    private static void stopTracking(SeekBar bar, int progress) {
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void liveFramesReachTheScreenAndTheQualityChoiceIsKept() throws Exception {
        final VideoActivity video = openVideo(CAMERA, "admin").get();
        final DisplayView display = (DisplayView) video._displayManager.getChildAt(0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for at least four frames and for the default quality label 1280x720, which
                // goes with stream 2 on the camera.
                return display.getFrameCount() > 3 && video.qualityTv.getText().toString().equals("1280x720");
            }
        });
        assertEquals(2, camera(CAMERA).state.getInt("stream"));

        video.qualityTv.performClick();
        dialogView(R.id.hd_btn).performClick();
        // Choosing HD shows the loading view at once; idleFor(1000) lets the switch run before the
        // wait for it to hide.
        assertTrue(video.loadingView.getVisibility() == View.VISIBLE);
        idleFor(1000);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return video.loadingView.getVisibility() == View.GONE;
            }
        });
        // After the switch the camera runs stream 1, the label reads 1920x1080, and the choice is
        // stored per device in PrefsUtil.
        assertEquals(1, camera(CAMERA).state.getInt("stream"));
        assertEquals("1920x1080", video.qualityTv.getText().toString());
        assertEquals(1, PrefsUtil.getVideoQuality(video, CAMERA));
    }

    @Test
    public void twoQuickQualityChangesLeaveOneSetOfStreamThreads() throws Exception {
        final VideoActivity video = openVideo(CAMERA, "admin").get();
        // HD and then VGA are chosen with no idle time between them, so the second switch starts
        // while the first one is still in progress.
        video.qualityTv.performClick();
        dialogView(R.id.hd_btn).performClick();
        video.qualityTv.performClick();
        dialogView(R.id.vga_btn).performClick();
        idleFor(1000);
        // Three threads is one set; a leftover set from the first switch would raise the count.
        assertEquals(3, streamThreads(DeviceManger.deviceList.get(0)));
    }

    @Test
    public void recordingBeforeAnyFrameWritesNothing() throws Exception {
        // An OFFLINE device never sends a frame, so the test does not wait for loading, and the
        // record tap must leave the video folder empty.
        saveDevice(OFFLINE, "admin");
        main = launch();
        clickRow((ListView) main.get().findViewById(R.id.device_lv), 0);
        main.pause();
        VideoActivity video = follow(main.get(), VideoActivity.class).get();
        video.recordBtn.performClick();
        assertEquals(0, FileUtil.getVideoDir(video).list().length);
    }

    @Test
    public void controlsChangeTheCamerasState() throws Exception {
        final VideoActivity video = openVideo(CAMERA, "admin").get();
        final SimulatedCamera cam = camera(CAMERA);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The camera's first state reply must reach the screen, with the LED button shown
                // and brightness at 40, before the controls are tapped.
                return video.ledBtn.getVisibility() == View.VISIBLE && video.brightnessSeekBar.getProgress() == 40;
            }
        });
        video.muteBtn.performClick();
        video.VFlipBtn.performClick();
        video.HFlipBtn.performClick();
        video.ledBtn.performClick();
        video.lightBtn.performClick();
        stopTracking(video.brightnessSeekBar, 70);
        stopTracking(video.saturatedSeekBar, 12);
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Each tap or slider above maps to one key here: mute to audioOn, the two flips to
                // VerticalFlip and LevelFlip, LED and light to 1, and the sliders to videoInfo
                // brightness 70 and saturation 12.
                return cam.state.optBoolean("audioOn") && cam.state.optBoolean("VerticalFlip") && cam.state.optBoolean("LevelFlip")
                        && cam.state.getInt("led") == 1 && cam.state.getInt("light") == 1
                        && cam.state.getJSONObject("videoInfo").getInt("brightness") == 70
                        && cam.state.getJSONObject("videoInfo").getInt("saturation") == 12;
            }
        });
        // A second tap on mute and on LED must set those two values back, which shows the buttons
        // toggle and do not just set.
        video.muteBtn.performClick();
        video.ledBtn.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !cam.state.optBoolean("audioOn") && cam.state.getInt("led") == 0;
            }
        });
    }

    @Test
    public void unlockShowsWhatTheCameraAnswers() throws Exception {
        final VideoActivity video = openVideo(LOCK, "888888").get();
        assertTrue(showsItsWord(video.lockBtn));
        video.lockBtn.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Unlocked".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Changing the camera's lockPin makes the next unlock request fail, so the same tap now
        // leads to the Unlock failed toast.
        camera(LOCK).state.put("lockPin", "9999");
        video.lockBtn.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Unlock failed".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void snapshotSavesAPictureAndLeavingSavesTheRowsThumbnail() throws Exception {
        ActivityController<VideoActivity> controller = openVideo(CAMERA, "admin");
        VideoActivity video = controller.get();
        video.captureBtn.performClick();
        assertEquals("Picture saved", ShadowToast.getTextOfLatestToast());
        File[] photos = FileUtil.getPhotoDir(video).listFiles();
        assertEquals(1, photos.length);
        // Photo files are named with the device id followed by a dash.
        assertTrue(photos[0].getName().startsWith(CAMERA + "-"));

        // Pausing the video screen writes CAMERA.jpg into the thumbnail folder; resuming main must
        // show it as a bitmap in the row.
        controller.pause();
        assertTrue(new File(FileUtil.getThumbnailDir(video), CAMERA + ".jpg").length() > 0);
        main.resume();
        ListView list = main.get().findViewById(R.id.device_lv);
        ImageView thumbnail = row(list, 0).findViewById(R.id.thumbnail_iv);
        assertTrue(thumbnail.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void recordingWritesAFileWhileTheTimerRuns() throws Exception {
        final VideoActivity video = openVideo(CAMERA, "admin").get();
        video.recordBtn.performClick();
        assertEquals(View.VISIBLE, video.recordFlagLl.getVisibility());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The record timer counts in seconds, so 00:01 means at least one second of
                // recording has run.
                return video.recordTimeTv.getText().toString().equals("00:01");
            }
        });
        File[] files = FileUtil.getVideoDir(video).listFiles();
        assertEquals(1, files.length);
        video.recordBtn.performClick();
        assertEquals("Recording saved", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, video.recordFlagLl.getVisibility());
        byte[] data = Files.readAllBytes(files[0].toPath());
        // The first six bytes must read as the ASCII tag LUREC1, and one second of recording must
        // give more than 10000 bytes.
        assertEquals("LUREC1", new String(data, 0, 6, "US-ASCII"));
        assertTrue(data.length > 10000);
    }

    @Test
    public void holdingTalkSendsG711AudioToTheCamera() throws Exception {
        // Fakes the microphone: each read sleeps size / 16 ms, so 640 bytes take 40 ms as at 8 kHz
        // 16-bit, and fills in a 440 Hz sine of amplitude 12000 in little-endian order; n keeps
        // the phase going from one read to the next.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int n;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                SystemClock.sleep(size / 16); // 8 kHz, 16 bit: 16 bytes a millisecond
                for (int i = 0; i + 1 < size; i += 2, n++) {
                    short s = (short) (12000 * Math.sin(n * 2 * Math.PI * 440 / 8000));
                    data[offset + i] = (byte) s;
                    data[offset + i + 1] = (byte) (s >> 8);
                }
                return size;
            }
        });
        final VideoActivity video = openVideo(CAMERA, "admin").get();
        final SimulatedCamera cam = camera(CAMERA);
        // ACTION_DOWN starts talking; idleFor(0) runs the UI work it posts so the talk flag is
        // shown, and no bytes have reached the camera yet.
        video.talkBtn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idleFor(0);
        assertEquals(View.VISIBLE, video.talkFlgRl.getVisibility());
        assertEquals(0, cam.talkBytes);
        idleFor(1000);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // At 8000 one-byte G.711 samples a second, 3200 bytes is 0.4 s of audio; the mic
                // level drawable must also rise above 0.
                return cam.talkBytes >= 3200 && video.micClipImg.getDrawable().getLevel() > 0;
            }
        });
        video.talkBtn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idleFor(0);
        assertEquals(View.GONE, video.talkFlgRl.getVisibility());
        // After ACTION_UP the test allows 200 ms for sends already under way, then the camera's
        // byte count must stay the same for another 300 ms.
        Thread.sleep(200);
        int sent = cam.talkBytes;
        Thread.sleep(300);
        assertEquals(sent, cam.talkBytes);
    }
}
