/*
 * Keeps a long-running DPS receive loop alive and turns each JSON payload it receives into a push
 * notification. For TYPE_A, onStartCommand takes a wake lock and loads the server settings and
 * stored token on a helper thread, then starts one read thread, guarded by the running flag. The
 * read thread resets the DPS session, then repeats a cycle: arm a watchdog alarm, block in
 * DPS_RecvNotify for up to a day, cancel the alarm, then either retry on error or pass content and
 * custom_content to PushNotifier. onDestroy stops the loop and starts the service again.
 */
package com.torbemex.ppcs_api;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.view.ppcs.push.PushNotifier;
import com.view.ppcs.util.CommonUtil;

import java.util.Arrays;

import org.json.JSONObject;

public class DPS_Service extends Service {
    /**
     * Shared by the helper thread, the read thread and onDestroy; true while a read loop is meant
     * to run.
     */
    Boolean running = false;
    Thread readThread;
    String dpsServer , dpsKey, dpsToken;
    int dpsPort;
    Intent startIntent;
    /**
     * Set by initDps after each attempt, whether it worked or not. Each DPS_DeInitialize call here
     * is followed by resetting it, so the next initDps really calls DPS_Initialize again.
     */
    private boolean initialized = false;
    private PowerManager.WakeLock wakeLock = null;
    public String logTag = "DPS_Service";

    // Error logging is disabled.
    private static void logError(String msg) {
    }


    /**
     * Takes the server, port and key from ConfigUtil and the token that PushManager saved under
     * dps_Token in the same preferences file, then tries to initialize DPS.
     */
    private void loadConfig() {

        SharedPreferences prefs = getSharedPreferences(PushManager.appName, 0);

        dpsServer = com.common.config.util.ConfigUtil.getString(this, "DPS_SERVER");
        dpsPort = com.common.config.util.ConfigUtil.getInt(this, "DPS_PORT");
        dpsKey = com.common.config.util.ConfigUtil.getString(this, "DPS_KEY");

        dpsToken = prefs.getString("dps_Token", "");

        initDps();
    }

    /**
     * Creates and acquires a lock only when this instance holds none, so repeated start commands
     * do not stack locks; only onDestroy releases it.
     */
    private  void acquireWakeLock(){
        if (wakeLock ==null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, getClass().getCanonicalName());
            if (wakeLock!=null) {
                Log.i("PM", "call acquireWakeLock");
                wakeLock.acquire();
            }
        }
    }

    private  void releaseWakeLock(){
        if (wakeLock!=null && wakeLock.isHeld()) {
            Log.i("PM", "call releaseWakeLock");
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Matches the PendingIntent armed in scheduleAlarm even without the msg extra, because intent
     * matching ignores extras and the request code is 0 in both.
     */
    private void cancelAlarm() {
        if(CommonUtil.currentType != CommonUtil.TYPE_A) {
            return;
        }

        Intent intent=new Intent(this, Alarm_Receiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am=(AlarmManager)getSystemService(ALARM_SERVICE);
        am.cancel(pendingIntent);
    }

    /**
     * Returns the DPS_Initialize code, or -1 without calling it when the flag is already set. A
     * code of -2 (already initialized on the native side) is not logged as a failure. The flag is
     * set even after a failed call, so a retry must reset it first, as the read loop does.
     */
    @SuppressLint("DefaultLocale")
    public int initDps() {
        int ret = -1;
        if (!initialized) {

            Log.d("guo..", "will DPS_Initialize");
            ret = DPS_API.DPS_Initialize(dpsServer, dpsPort, dpsKey,0);

            Log.d("guo..", "DPS_Init..ret=" + ret);

            if (ret < 0 && ret != -2) {
                logError(String.format("DPS_Initialize fail ret=%d[%s]", ret, errorMessage(ret)));
            }

            initialized = true;
        }
        else
        {
            logError("DPS_Initialize AlreadyInitialized.");
        }

        return ret;
    }

    /**
     * Turns DPS return codes into names for the error log; positive values are not errors but may
     * be handles or sizes. Example: -7 gives ERROR_DPS_FailedToConnectServer.
     */
    private String errorMessage(int ret)
    {
        if (ret > 0)
            return "UnknownError, May be a handle value or Data Size!";

        switch (ret)
        {
            case -14:
                return "ERROR_DPS_NotOnRecvNotify";
            case -13:
                return "ERROR_DPS_OnAcquireToken";
            case -12:
                return "ERROR_DPS_OnRecvNotify";
            case -11:
                return "ERROR_DPS_InvalidToken";
            case -10:
                return "ERROR_DPS_InvalidAES128Key";
            case -9:
                return "ERROR_DPS_NotEnoughBufferSize";
            case -8:
                return "ERROR_DPS_FailedToRecvData";
            case -7:
                return "ERROR_DPS_FailedToConnectServer";
            case -6:
                return "ERROR_DPS_FailedToBindPort";
            case -5:
                return "ERROR_DPS_FailedToCreateSocket";
            case -4:
                return "ERROR_DPS_FailedToResolveHostName";
            case -3:
                return "ERROR_DPS_TimeOut";
            case -2:
                return "ERROR_DPS_AlreadyInitialized";
            case -1:
                return "ERROR_DPS_NotInitialized";
            case 0:
                return "NDT_ERROR_NoError";
            default:
                return "Unknown, something is wrong!";
        }
    }

    /**
     * Runs on readThread. It begins by forcing a fresh DPS session, since loadConfig or an earlier
     * loop may already have one open.
     */
    private Runnable readRunnable = new Runnable() {
        @Override
        public void run() {
            try
            {
                // 1408 bytes is the largest payload the loop accepts; recvSize carries that
                // capacity into the call and the received length back out.
                byte[] recvBuf = new byte[1408];
                int [] recvSize=new int[1];
                int rc;

                DPS_API.DPS_DeInitialize();
                initialized = false;

                initDps();

                while (running) {
                    Arrays.fill(recvBuf, (byte) 0);
                    // Reset on each pass because the previous receive overwrote recvSize[0] with
                    // the length it got.
                    recvSize[0] =recvBuf.length;

                    // The watchdog is armed only while the thread waits in DPS_RecvNotify, so
                    // Alarm_Receiver can tear down a stalled session during the wait; cancelAlarm
                    // disarms it once the call returns.
                    scheduleAlarm();
                    Log.v(logTag,"DPS_RecvNotify:DPS_token="+dpsToken);
                    // Timeout is 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
                    rc =DPS_API.DPS_RecvNotify(dpsToken, recvBuf, recvSize, 24 * 60 * 60 * 1000);

                    Log.v(logTag,"DPS_RecvNotify:ret="+rc);

                    cancelAlarm();

                    if (rc < 0) {
                        String ret = "DPS_RecvNotify Th read ret: " + rc;
                        logError(ret);
                        // -12 ends the loop: continue goes back to the running check, which now
                        // fails, and the code after the loop deinitializes DPS.
                        if (rc==-12) {
                            running = false;
                            continue;
                        }
                        else if ( rc==-1 || rc==-7 || rc==-8) {
                            DPS_API.DPS_DeInitialize();
                            initialized =false;
                            int retInit = initDps();
                            ret = "DPS_RecvNotify Thread - reInit in thread: " + retInit;
                            logError(ret);
                            Thread.sleep(20000);// reconnect in 20 sec after get error
                        }
                        else if (rc != -3) {
                            // Any other error, such as an invalid token, is retried after the
                            // same wait; a timeout is retried at once.
                            Thread.sleep(20000);
                        }
                    }
                    else {

                        // Only the first recvSize[0] bytes are decoded, using the platform default
                        // charset.
                        String recvString=new String(Arrays.copyOf(recvBuf, recvSize[0]));
                        Log.v(logTag,"DPS_RecvNotify:recvString="+recvString);

                        try {
                            // The payload must be a JSON object with string fields content and
                            // custom_content; a parse failure is logged and the loop goes on.
                            JSONObject jsonInfo = new JSONObject(recvString);
                            String messageTitle = jsonInfo.getString("content");
                            String messageBody = jsonInfo.getString("custom_content");
                            PushNotifier notifier = PushNotifier.getInstance(DPS_Service.this);
                            notifier.handlePayload(messageTitle, messageBody, false);
                        }catch (Exception err){
                            Log.e(logTag,"Error json parser:"+err.toString());
                        }
                    }
                }
                running = false;
            }
            catch (Exception e) {
                // When onDestroy interrupts the thread, Thread.sleep throws InterruptedException,
                // which lands here and skips to the cleanup below.
                e.printStackTrace();
            }

            // Runs whether the loop ended normally or by an exception, so DPS is left
            // uninitialized for the next start.
            DPS_API.DPS_DeInitialize();
            initialized = false;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * From Android O a service started with startForegroundService must soon call startForeground.
     * A channel with no sound and an empty notification with id 1 are created here for that.
     */
    @SuppressLint({"CommitPrefEdits", "ApplySharedPref", "DefaultLocale"})
    @Override
    public void onCreate() {
        // The service is being created
        super.onCreate();

        Log.v(logTag, "onCreate");

        if( Build.VERSION.SDK_INT >=  Build.VERSION_CODES.O) {
            String id = "Service1";
            CharSequence name = "Service1";
                NotificationChannel mChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                mChannel.setSound(null, null);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(mChannel);
                }

                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, mChannel.getId());

                startForeground(1,builder.build());

        }
    }



    /**
     * Clears running and interrupts the read thread so it leaves any sleep, releases the wake
     * lock, then at once asks the system to start this service again, as a foreground service from
     * Android O on.
     */
    @Override
    public void onDestroy() {
        // 当前Service服务已关闭
        running = false;
        if (readThread!=null){
            readThread.interrupt();
            readThread = null;
        }
        releaseWakeLock();

        if( Build.VERSION.SDK_INT >=  Build.VERSION_CODES.O) {
            Intent service = new Intent(this, DPS_Service.class);
            service.setAction(DPS_Service.class.getName());
            service.setPackage(getPackageName());
            startForegroundService(service);
        }
        else
        {
            Intent intent = new Intent();
            intent.setAction("com.torbemex.ppcs_api.DPS_Service.START_SERVICE");
            intent.setPackage(this.getPackageName());
            startService(intent);
        }
        super.onDestroy();
    }

    /**
     * Replaces any earlier watchdog alarm with the same target and request code 0 by a repeating
     * one that wakes the device: first fire 60,000 ms from now, then every 300,000 ms (5 minutes).
     * Each fire makes Alarm_Receiver check the last alive time.
     */
    public void scheduleAlarm() {
        if( CommonUtil.currentType != CommonUtil.TYPE_A) {
            return;
        }

        Intent intent=new Intent(this, Alarm_Receiver.class);
        intent.putExtra("msg", "timer");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am=(AlarmManager)getSystemService(ALARM_SERVICE);

        am.cancel(pendingIntent);
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()+60000, 300000, pendingIntent);
    }

    /**
     * Config loading and DPS setup run on a separate thread, off the main thread. START_STICKY
     * asks the system to recreate the service after it is killed; the intent is only stored in
     * startIntent.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        acquireWakeLock();

        if( CommonUtil.currentType == CommonUtil.TYPE_A) {
            new Thread(new Runnable() {
            @Override
            public void run() {
                loadConfig();

                startIntent = intent;
                Log.v(logTag, "onStartCommand");

                // Two start commands can run at once; only one of them starts the read loop.
                synchronized (DPS_Service.this) {
                    if (!running) {
                        running = true;
                        readThread = new Thread(readRunnable);
                        Log.v(logTag, "onStartCommand - readthread.start");
                        readThread.start();
                    }
                }
            }
            }).start();
        }
        return START_STICKY;
    }
}
