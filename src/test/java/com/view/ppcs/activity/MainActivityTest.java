package com.view.ppcs.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.view.aiboxcam.R;
import com.view.ppcs.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

public class MainActivityTest extends AppTest {

    @Test
    public void startShowsSavedDevicesWithTheirStatus() throws Exception {
        saveDevice(CAMERA, "admin");
        saveDevice(LOCK, "wrong");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = main.findViewById(R.id.device_lv);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return status(list, 0).equals("Online") && status(list, 1).equals("Wrong password");
            }
        });
    }

    private static String status(ListView list, int row) {
        org.robolectric.Shadows.shadowOf(list).populateItems();
        return ((TextView) list.getChildAt(row).findViewById(R.id.status_tv)).getText().toString();
    }
}
