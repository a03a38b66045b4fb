/*
 * Checks that Device calls made while the app runs reach the simulated camera, and that a login
 * works when the session handle is zero. The first test fires several commands in a row and waits
 * only on the last one. It then reads the camera's counters and state. It also checks that no log
 * line carries the saved password, the lock PIN or a password the caller passed in.
 */
package com.view.ppcs.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.p2p.pppp_api.PPCS_APIs;
import com.p2p.pppp_api.SimulatedCamera;
import com.view.ppcs.AppTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

public class DeviceCallsTest extends AppTest {

    @Test
    public void callsWithoutAScreenReachTheCamera() throws Exception {
        final Device device = saveDevice(CAMERA, "admin");
        launch();
        final SimulatedCamera cam = camera(CAMERA);
        device.openLockVideo();
        device.updateLockPwd("1234", "5678");
        device.setPtz(3);
        device.sendUserData(new JSONObject().put("cmd", "SetOsdText").put("text", "door"));
        device.reboot(1);
        // Waiting only for the reboot relies on the calls being handled in the order they were
        // made, so each earlier call has arrived too.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return cam.reboots == 1;
            }
        });
        assertEquals(1, cam.lockVideoOpens);
        assertEquals("5678", cam.state.getString("lockPin"));
        assertEquals(3, cam.state.getInt("ptz"));
        assertEquals("door", cam.lastUserData.getString("text"));
        // The payload was sent without "pwd", so it got the device's saved password, "admin".
        assertEquals("admin", cam.lastUserData.getString("pwd"));

        // The old PIN "0000" does not match the camera's "5678", so the camera keeps "5678", as
        // the check below shows.
        device.updateLockPwd("0000", "9999");
        device.sendUserData(new JSONObject().put("pwd", "given"));
        // The new payload has no "text", so once "text" is gone the second sendUserData has
        // arrived.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !cam.lastUserData.has("text");
            }
        });
        // A "pwd" given by the caller is kept rather than replaced with the saved password.
        assertEquals("given", cam.lastUserData.getString("pwd"));
        assertEquals("5678", cam.state.getString("lockPin"));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("admin") || item.msg.contains("5678") || item.msg.contains("given"));
        }
    }

    @Test
    public void aCameraOnSessionZeroLogsIn() throws Exception {
        // CS2 hands out session handles from 0.
        Field next = PPCS_APIs.class.getDeclaredField("nextSession");
        next.setAccessible(true);
        // The static field is set with a null owner, so the next session the simulated library
        // opens gets handle 0.
        next.set(null, 0);
        Device device = saveDevice(CAMERA, "admin");
        launch();
        assertEquals(0, device.handlerSessionId);
        // The test reads a command result of 0 on session 0 as a login that succeeded, so handle 0
        // must not be treated as "no session".
        assertEquals(0, device.getCmdResponse().getResult());
    }
}
