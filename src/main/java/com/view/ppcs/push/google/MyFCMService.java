/*
 * Receives Firebase Cloud Messaging callbacks. A new token is saved to shared preferences,
 * uploaded along with the stored device list, set on PushManager, and used to subscribe each
 * in-memory device. Incoming data messages that carry a payload key go to
 * PushNotifier.handlePayload; all other messages go to showDeviceNotification with the
 * notification's title and body.
 */
package com.view.ppcs.push.google;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.base.app.config.MetaDataUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.torbemex.ppcs_api.PushManager;
import com.view.ppcs.api.Device;
import com.view.ppcs.api.DeviceManger;
import com.view.ppcs.api.db.DeviceDB;
import com.view.ppcs.push.PushNotifier;
import com.view.ppcs.util.UploadHelper;

import java.util.List;
import java.util.Map;

public class MyFCMService extends FirebaseMessagingService {

    private String  tag="IPIntercam";

    public MyFCMService() {
        Log.e("MyFCMService","OnCreate");
    }

    @Override
    public void onNewToken(String token) {
        if (token == null) {
            return;
        }


        // The preferences file is named by PushManager.appName as it stands here; registerToken
        // reassigns that name afterwards.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(PushManager.appName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("dps_Token_FCM", token);
        // commit writes synchronously, so the token is on disk before the upload starts.
        editor.commit();

        DeviceDB deviceDB = DeviceDB.getInstance(getApplicationContext());
        List<Device> deviceData = deviceDB.getDeviceFromDatabase();
        UploadHelper.uploadPushToken(getApplicationContext(), deviceData, token, 2);


        registerToken(token);
    }
    /**
     * Stores the token a second time under another key, then publishes it on PushManager. It then
     * subscribes every device currently held in DeviceManger.deviceList, so the list must already
     * be loaded.
     */
    private void registerToken(String token) {
        SharedPreferences spref = this.getSharedPreferences(PushManager.appName, 0);
        SharedPreferences.Editor editor = spref.edit();
        editor.putString("FCMService", "dps_Token_FCM="+token);

        editor.commit();


        PushManager.fcmToken=token;


        // Resets the shared app name from the manifest meta-data value APP_NAME; later preference
        // lookups keyed by appName use this name.
        PushManager.appName = MetaDataUtil.getMetaValue(this, "APP_NAME");


        List<Device> deviceList = DeviceManger.deviceList;

        for(Device device:deviceList){
            PushManager.getInstance(this).subscribe(device.getDid());
        }

    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.e("MyFCMService","Message data payload: " + message.getData());

        try {

            Map<String, String> dataMap = message.getData();
            if (dataMap.containsKey("payload")) {
                // The "body" key carries the device id, which handlePayload uses when the payload
                // does not have exactly three fields.
                String did = dataMap.get("body");
                String payload = dataMap.get("payload");
                PushNotifier.getInstance(this).handlePayload(did, payload,true);
            } else {
                // getNotification() returns null for data-only messages. The resulting exception
                // is caught below, and that message is dropped.
                PushNotifier.getInstance(this)
                        .showDeviceNotification(
                                getApplicationContext(), message.getNotification().getTitle(), message.getNotification().getBody()
                        );
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }



}
