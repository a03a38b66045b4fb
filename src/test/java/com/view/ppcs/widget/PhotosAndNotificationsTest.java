/*
 * Robolectric tests for the photos tab, the notification list adapter and ImageTextView. The first
 * test saves empty files with chosen modification times into the app's photo and video folders. It
 * then opens the photos tab and checks the order, the play markers and the viewer intents. The
 * second test drives NotifyAdapter rows and its select-all directly, with no activity. The third
 * lays out and draws an ImageTextView twice from a built attribute set.
 */
package com.view.ppcs.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.view.aiboxcam.R;
import com.view.ppcs.AppTest;
import com.view.ppcs.activity.MainActivity;
import com.view.ppcs.api.bean.NotifyGson;
import com.view.ppcs.util.FileUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

public class PhotosAndNotificationsTest extends AppTest {

    /**
     * Creates an empty file and sets its modification time. The result of mkdirs is ignored, since
     * it is false when the folder already exists.
     */
    private static File save(File dir, String name, long modified) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        new FileOutputStream(file).close();
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void photosTabListsPicturesAndRecordingsNewestFirst() throws Exception {
        MainActivity main = launch().get();
        // The picture gets 1000000 ms and the recording 2000000 ms, so the recording is the newer
        // by modification time and by the time in its name.
        save(FileUtil.getPhotoDir(main), CAMERA + "-20261216100000.jpg", 1000000);
        save(FileUtil.getVideoDir(main), CAMERA + "-20261216110000.mov", 2000000);
        main.findViewById(R.id.tab_photos).performClick();
        RecyclerView photos = main.findViewById(R.id.photo_rv);
        // Measuring and laying out at 480x800 makes the RecyclerView bind its rows. Without this,
        // findViewHolderForAdapterPosition finds no holder and returns null.
        photos.measure(0, 0);
        photos.layout(0, 0, 480, 800);
        assertEquals(2, photos.getAdapter().getItemCount());
        // Position 0 holds the recording, saved later than the picture, so the two folders are
        // merged into one list with the newest first.
        View recording = photos.findViewHolderForAdapterPosition(0).itemView;
        View picture = photos.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.VISIBLE, recording.findViewById(R.id.play_img).getVisibility());
        assertEquals(View.GONE, picture.findViewById(R.id.play_img).getVisibility());

        picture.findViewById(R.id.photo_img).performClick();
        // getNextStartedActivity takes the intent off the queue it returns from, so the later call
        // sees only the recording's intent.
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("image/*", viewer.getType());
        recording.findViewById(R.id.photo_img).performClick();
        assertEquals("video/*", shadowOf(main).getNextStartedActivity().getType());
    }

    @Test
    public void notificationRowsToggleAndSelectAllAsTheAdapterStates() {
        NotifyAdapter adapter = new NotifyAdapter(RuntimeEnvironment.getApplication());
        adapter.setData(Arrays.asList(new NotifyGson("10:00", "door"), new NotifyGson("11:00", "motion")));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        View row = adapter.getView(1, null, parent);
        ImageView check = row.findViewById(R.id.select_cb);
        check.performClick();
        // Clicking the checkbox of row 1 adds position 1, and a second click removes it again.
        assertEquals(Arrays.asList(1), adapter.selectedPositions);
        check.performClick();
        assertTrue(adapter.selectedPositions.isEmpty());

        // In this usage, selectTotal(false) selects every position (0 and 1 for two items), and
        // selectTotal(true) clears the selection.
        adapter.selectTotal(false);
        assertEquals(Arrays.asList(0, 1), adapter.selectedPositions);
        adapter.selectTotal(true);
        assertTrue(adapter.selectedPositions.isEmpty());

        // With editing off, a freshly built row's checkbox gets no click listener, so a tap cannot
        // change the selection.
        adapter.isEditing = false;
        View plain = adapter.getView(0, null, parent);
        assertFalse(plain.findViewById(R.id.select_cb).hasOnClickListeners());
    }

    @Test
    public void anImageTextViewAppliesItsDrawableOnceAndThenDrawsWithoutNewLayouts() {
        // The left drawable comes only from the built attribute set, as inflation from XML would
        // supply it.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.leftDrawable, "@mipmap/icon_add").build();
        ImageTextView view = new ImageTextView(RuntimeEnvironment.getApplication(), attrs);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        // Two full measure, layout and draw passes. The drawable must be in place after the first,
        // and the second must not ask for another layout, which the final isLayoutRequested check
        // catches. measure(0, 0) passes an unspecified spec of size 0.
        for (int pass = 0; pass < 2; pass++) {
            view.measure(0, 0);
            view.layout(0, 0, 200, 100);
            view.draw(canvas);
        }
        // Index 0 of getCompoundDrawables is the left drawable.
        assertNotNull(view.getCompoundDrawables()[0]);
        assertFalse(view.isLayoutRequested());
    }
}
