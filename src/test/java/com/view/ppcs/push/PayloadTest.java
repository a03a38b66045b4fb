/*
 * Checks how PushNotifier turns a Base64-encoded JSON list of device id, event type and kind into
 * a notification's text and title. It covers payloads from FCM and from DPS, and lists with fewer
 * than three entries.
 */
package com.view.ppcs.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Base64;

import com.view.ppcs.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** How a push payload becomes the notification's words. */
public class PayloadTest extends AppTest {

    /**
     * Encodes the list with NO_WRAP and hands it to handlePayload. It then returns the first
     * posted notification as "text | title", so one assertion covers both.
     */
    private static String shown(String did, String list, boolean fromFcm) {
        Context app = RuntimeEnvironment.getApplication();
        PushNotifier.getInstance(app).handlePayload(did, Base64.encodeToString(list.getBytes(), Base64.NO_WRAP), fromFcm);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        return n.extras.getString(Notification.EXTRA_TEXT) + " | " + n.extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void aLockPayloadSaysSomeoneIsAtTheDoor() {
        saveDevice(LOCK, "888888");
        assertEquals("Door | FCM" + LOCK + ": someone is at the door", shown("x", "[\"" + LOCK + "\",\"ring\",\"lock\"]", true));
    }

    @Test
    public void aPayloadFromDpsIsMarkedOnce() {
        saveDevice(CAMERA, "admin");
        // With fromFcm false the title carries the "FCM" prefix once, as it does for the lock
        // payload from FCM above.
        assertEquals("Alarm | FCM" + CAMERA + ": motion alarm", shown("x", "[\"" + CAMERA + "\",\"motion\",\"alarm\"]", false));
    }

    @Test
    public void aShortPayloadNamesTheSendersDevice() {
        saveDevice(CAMERA, "admin");
        // The two-entry list holds no device id of its own, so the did argument CAMERA names the
        // device. "sound" becomes "sound alarm", and this path puts "FCM" in front twice.
        assertEquals("Alarm | FCMFCM" + CAMERA + ": sound alarm", shown(CAMERA, "[\"x\",\"sound\"]", true));
    }

    @Test
    public void aPayloadWithoutTypeHasAnEmptyDescription() {
        saveDevice(CAMERA, "admin");
        // With one entry the type is empty, which leaves two spaces between the colon and "alarm".
        assertEquals("Alarm | FCM" + CAMERA + ":  alarm", shown(CAMERA, "[\"x\"]", true));
    }
}
