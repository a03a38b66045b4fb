/*
 * Drives MyFCMService through Robolectric the way the FCM host would, with data messages,
 * notification messages and new tokens. It checks the notifications posted, the screens their taps
 * open and the AiPN commands that follow. The AiPN side is read back from the log. Each command
 * appears under the "AiPN" tag as "json cmd " followed by its JSON. The tests parse those lines
 * and poll until enough have been logged.
 */
package com.view.ppcs.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.torbemex.ppcs_api.PushManager;
import com.view.ppcs.AppTest;
import com.view.ppcs.activity.MainActivity;
import com.view.ppcs.activity.VideoActivity;
import com.view.ppcs.push.google.MyFCMService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class PushTest extends AppTest {

    /** The FCM host hands a message or a token to the service. */
    private static void deliver(Intent intent) {
        // startCommand hands the intent to onStartCommand, where FirebaseMessagingService
        // dispatches it by its action to the message or token handler.
        Robolectric.buildService(MyFCMService.class, intent).create().startCommand(0, 1);
    }

    private static Intent message(String... extras) {
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGE);
        // Extras come as key, value pairs. An odd count reads past the array's end and throws.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    private static String payload(String did, String type, String kind) {
        // For did "A", type "motion" and kind "alarm" the list is ["A","motion","alarm"], which is
        // then Base64-encoded without line breaks.
        String list = "[\"" + did + "\",\"" + type + "\",\"" + kind + "\"]";
        return Base64.encodeToString(list.getBytes(), Base64.NO_WRAP);
    }

    private static ShadowNotificationManager notifications() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The AiPN commands of this kind that PushCommandSender built, as it logs them. */
    private static List<JSONObject> aipnCommands(String act) throws Exception {
        List<JSONObject> commands = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AiPN")) {
            // substring(9) skips the nine characters of "json cmd ". A line with that prefix but
            // no JSON after it would make the parse throw.
            if (item.msg.startsWith("json cmd ") && new JSONObject(item.msg.substring(9)).getString("ACT").equals(act)) {
                commands.add(new JSONObject(item.msg.substring(9)));
            }
        }
        return commands;
    }

    private static void waitForCommands(final String act, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The count is "at least", not exact, so commands logged later do not stall the
                // wait.
                return aipnCommands(act).size() >= count;
            }
        });
    }

    @Test
    public void aPayloadMessagePostsANotificationThatOpensTheCamera() throws Exception {
        saveDevice(CAMERA, "admin");
        deliver(message("body", CAMERA, "payload", payload(CAMERA, "motion", "alarm")));
        Notification shown = notifications().getAllNotifications().get(0);
        // A data message's title puts "FCMFCM" in front of the device id and then the type and
        // kind.
        assertEquals("FCMFCM" + CAMERA + ": motion alarm", shown.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(CAMERA, open.getStringExtra("did"));
        assertTrue(open.getBooleanExtra("NotificationManager", false));
        Context app = RuntimeEnvironment.getApplication();
        Uri sound = app.getSystemService(NotificationManager.class).getNotificationChannel(shown.getChannelId()).getSound();
        // The channel's sound URI ends in the numeric resource id. Parsing that segment and asking
        // Resources for its name checks that the channel plays raw/alert.
        assertEquals("com.view.aiboxcam:raw/alert", app.getResources().getResourceName(Integer.parseInt(sound.getLastPathSegment())));
    }

    @Test
    public void aNotificationMessageForADeviceOpensItsVideoWhileTheAppRuns() throws Exception {
        saveDevice(CAMERA, "admin");
        // With MainActivity set up, a tap on a notification message for a known device goes
        // straight to VideoActivity instead of MainActivity.
        Robolectric.buildActivity(MainActivity.class).setup();
        deliver(message("gcm.notification.title", "Motion", "gcm.notification.body", "Motion at " + CAMERA));
        Notification shown = notifications().getAllNotifications().get(0);
        // A notification message uses its body, with "FCM" in front, as the title.
        assertEquals("FCMMotion at " + CAMERA, shown.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(VideoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(CAMERA, open.getStringExtra("did"));
    }

    @Test
    public void aNewTokenIsStoredAndEveryDeviceSubscribed() throws Exception {
        saveDevice(CAMERA, "admin");
        saveDevice(LOCK, "888888");
        Intent token = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "fcm-token-1");
        deliver(token);
        Context app = RuntimeEnvironment.getApplication();
        // The token is saved in the "LookCam" preferences under "dps_Token_FCM" and also kept in
        // PushManager's static field.
        assertEquals("fcm-token-1", app.getSharedPreferences("LookCam", 0).getString("dps_Token_FCM", null));
        assertEquals("fcm-token-1", PushManager.fcmToken);
        // Two saved devices give at least two Subscribe commands. They may be logged in either
        // order, so the first one is matched against both ids.
        waitForCommands("Subscribe", 2);
        JSONObject subscribe = aipnCommands("Subscribe").get(0);
        assertTrue(subscribe.getString("DID").equals(CAMERA) || subscribe.getString("DID").equals(LOCK));
        assertEquals("fcm-token-1", subscribe.getString("Token"));
        assertEquals("FCM", subscribe.getString("AG"));
        assertEquals("IPCamera", subscribe.getString("APPName"));
        assertEquals(10000, subscribe.getInt("CH"));
        // UTCT must be "0x" followed by uppercase hex digits, such as "0x5F3A".
        assertTrue(subscribe.getString("UTCT").matches("0x[0-9A-F]+"));
        // The token and the keys are uploaded over TLS.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LuHttpUtil")) {
                    if (item.msg.startsWith("will send request to url https://")) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void aPayloadForAnUnknownDeviceUnsubscribesIt() throws Exception {
        // No device with this id has been saved, so nothing is posted, and the app is expected to
        // send UnSubscribe for it.
        deliver(message("body", "x", "payload", payload("SIMC-777777-QQQQQ", "motion", "alarm")));
        assertEquals(0, notifications().getAllNotifications().size());
        // At least three UnSubscribe commands are awaited, and each one must name only the unknown
        // id.
        waitForCommands("UnSubscribe", 3);
        for (JSONObject command : aipnCommands("UnSubscribe")) {
            assertEquals("SIMC-777777-QQQQQ", command.getString("DID"));
        }
    }
}
