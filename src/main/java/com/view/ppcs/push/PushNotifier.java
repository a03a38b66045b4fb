/*
 * Turns push messages into system notifications for devices the app knows. MyFCMService passes
 * either a Base64 payload to handlePayload or a plain title and body to showDeviceNotification.
 * Both resolve a device id and end in showNotification, which builds a notification whose tap
 * opens VideoActivity or MainActivity with that id. handlePayload also checks the id against
 * DeviceDB and unsubscribes the id from push when the device is not stored. The static
 * isAppLaunched flag and the single shared instance are common to all callers.
 */
package com.view.ppcs.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;
import android.util.Log;

import com.view.aiboxcam.R;
import com.view.ppcs.activity.MainActivity;
import com.view.ppcs.activity.VideoActivity;
import com.view.ppcs.api.Device;
import com.view.ppcs.api.DeviceManger;
import com.view.ppcs.api.db.DeviceDB;

import java.util.List;

public class PushNotifier {

    /**
     * Log tag used by handlePayload; the other methods log under their own literal tags.
     */
    private  String tag = "AiPN." + "Notifications";

    /**
     * Read on every showNotification call to pick the tap target. True opens VideoActivity
     * directly; false opens MainActivity with a marker extra.
     */
    public static boolean isAppLaunched = false;
    private static PushNotifier instance;
    private Context context;
    private DeviceDB deviceDb;

    /**
     * Opens its own DeviceDB on the given context, which handlePayload later uses for its device
     * lookup.
     */
    public PushNotifier(Context context){
        deviceDb=new DeviceDB(context);
        this.context=context;
    }
    /**
     * The context from the first call is kept for the life of the process; contexts passed on
     * later calls are ignored.
     */
    public static PushNotifier getInstance(Context context) {
        if (instance == null) {
            instance = new PushNotifier(context);
        }
        return instance;
    }
    /**
     * The first device in DeviceManger.deviceList whose local id occurs anywhere in the body wins.
     * For example, body "Motion on XYZ-1" matches a device with lid "XYZ-1". Nothing is shown if
     * the list is null or no lid matches.
     */
    public void  showDeviceNotification(Context context, String title, String body){
        Log.d("Service", "will show notification..." + "title: " + title + " body: " + body);
        List<Device>deviceList=DeviceManger.deviceList;
        if(deviceList==null){
            return;
        }
        String matchedDid=null;
        for(Device device:deviceList){
            if(body.contains(device.getLid())){
                matchedDid=device.getDid();
                break;
            }
        }
        if(matchedDid==null){
            return;
        }

        Log.d("Service", "will show notification..." + matchedDid);

        // Title and body each get an "FCM" prefix. The title lands in the second slot (body text)
        // and the body in the third (title).
        showNotification(matchedDid,"FCM"+title,"FCM"+body);
    }
    /**
     * The second argument becomes the ticker and body text, and the third becomes the title. Every
     * call posts with id 0, so a new notification replaces the one before it.
     */
    public void  showNotification(String did,String text,String heading){
        NotificationManager notificationManager= (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent;

        if (isAppLaunched) {
            Log.d("service","show fcm as launched mode");
            intent=new Intent();
            intent.putExtra("did",did);
            intent.setClass(context, VideoActivity.class);
        } else {
            Log.d("service","show fcm as background mode");
            // Background mode sends the id in a bundle together with a NotificationManager flag to
            // MainActivity rather than to the video screen.
            Bundle bundle=new Bundle();
            bundle.putString("did",did);
            bundle.putBoolean("NotificationManager",true);

            intent=new Intent();
            intent.putExtras(bundle);
            intent.setClass(context, MainActivity.class);
        }
        // The request code is fixed and extras are ignored when Android matches PendingIntents.
        // FLAG_UPDATE_CURRENT therefore rewrites the existing intent for the same activity with
        // the newest did.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 110, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap icon= BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon);
        // On Android 8 and later, sound and vibration belong to the channel. Below that they are
        // set on the notification itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //Creating an Notification Channel
            NotificationChannel notificationChannel = new NotificationChannel("Push", "Push", NotificationManager.IMPORTANCE_DEFAULT);
            String packageName = context.getPackageName();
            notificationChannel.setSound(Uri.parse("android.resource://" + packageName+"/" + R.raw.alert), null);
            notificationChannel.enableVibration(true);
            //Adding the notification channel to the notification manager
            if (notificationManager != null) {
                // Re-creating a channel whose id already exists does not change its sound or
                // vibration. Edits here will not reach devices that already have the "Push"
                // channel.
                notificationManager.createNotificationChannel(notificationChannel);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, notificationChannel.getId());
            builder.setSmallIcon(R.mipmap.icon)
                    .setLargeIcon(icon)
                    .setContentIntent(pendingIntent)
                    .setTicker(text)
                    .setContentTitle(heading)
                    .setContentText(text)
                    .setAutoCancel(true);
            Notification mNotification = builder.build();

            int id = 0;
            notificationManager.notify(id, mNotification);
        }
        else {
            //Build the notification as a normal notification
            Notification.Builder builder = new Notification.Builder(context)
                    .setSmallIcon(R.mipmap.icon)
                    .setLargeIcon(icon)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setTicker(text)
                    .setContentText(text)
                    .setContentTitle(heading);
            // Vibration uses the system default, while sound is assigned afterwards through the
            // public field because the builder leaves it unset.
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
            Notification notification = builder.build();

            String packageName = context.getPackageName();
            Uri uri = Uri.parse("android.resource://" + packageName+"/" + R.raw.alert);
            notification.sound = uri;
            
            int id = 0;
            notificationManager.notify(id, notification);

        }

    }

    /**
     * The payload decodes to a comma list. With exactly three fields, the first is the device id
     * and the third marks a lock event. Any other count falls back to the caller's did, with the
     * second field as the event type.
     */
    public void handlePayload(String did, String payload,boolean fromFcm) {
        // For example, decoded text ["A1","motion","x"] becomes A1,motion,x after the brackets and
        // quotes are stripped.
        String content = new String(Base64.decode(payload.getBytes(), Base64.DEFAULT)).
                replace("[", "").
                replace("]", "").
                replace("\"", "");


        // split drops trailing empty strings. For example, "A1,motion," gives two fields, not
        // three.
        String[] fields = content.split(",");
        String matchedDid = null;
        String title = null;
        String msg = null;
        if (fields.length == 3) {
            matchedDid = fields[0];
            // A lock event uses its own title and message, with only the id formatted in.
            if (fields[2].equals("lock")) {
                title = context.getString(R.string.recv_title);
                Log.v(tag, "DPS_RecvNotify:content= " + content);
                msg = String.format(context.getString(R.string.recv_content), matchedDid);
                if(fromFcm){
                    msg="FCM"+msg;
                }

            } else {

                title = context.getString(R.string.recv_title_dps);

                Log.v(tag, "DPS_RecvNotify:content= " + content);


                // The middle field is inserted into the message as the event description.
                String typeDescription = fields[1];
                msg = String.format(context.getString(R.string.recv_content_dps), matchedDid, typeDescription);
                // This prefix is added regardless of fromFcm, and added once more when fromFcm is
                // true.
                msg ="FCM"+ msg;
                if(fromFcm){
                    msg="FCM"+msg;
                }

            }
        } else {
            // With any field count other than three, the id comes from the caller, which
            // MyFCMService reads from the "body" data key.
            matchedDid = did;
            try {
                title = context.getString(R.string.recv_title_dps);

                Log.v(tag, "DPS_RecvNotify:content= " + content);


                // Throws when the text has no comma (a single field); the catch below then formats
                // the message with a blank type.
                String typeDescription = fields[1];
                msg = String.format(context.getString(R.string.recv_content_dps), matchedDid, typeDescription);
                msg = "FCM" + msg;
                if(fromFcm){
                    msg="FCM"+msg;
                }

            }catch (Exception ex){
                // The fallback keeps the same title and leaves the type empty, so a short payload
                // still produces a notification.
                title = context.getString(R.string.recv_title_dps);
                msg=String.format(context.getString(R.string.recv_content_dps), matchedDid, "");
                if(fromFcm){
                    msg="FCM"+msg;
                }

            }
        }


        // An id not in the local database is unsubscribed from push, and no notification is shown.
        if (!deviceDb.isExistDevice(matchedDid)) {
            com.torbemex.ppcs_api.PushManager.getInstance(context).unsubscribe(matchedDid);
            return;
        }

        Log.v(tag, "DPS_RecvNotify:" + matchedDid);

        // title lands in the body-text slot and msg in the title slot, following
        // showNotification's argument order.
        showNotification(matchedDid, title, msg);
    }
}
