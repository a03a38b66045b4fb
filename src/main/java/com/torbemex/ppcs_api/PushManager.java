/*
 * Process-wide holder of push settings and tokens, with one instance reached through getInstance.
 * loadConfig must run first: it opens the preferences, reads the DPS server settings and asks for
 * a DPS token when none is stored. Getting a token saves it and calls enablePush. subscribe picks
 * one token by priority, while enablePush and unsubscribe send for several token types through the
 * shared PushCommandSender.
 */
package com.torbemex.ppcs_api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import java.util.Arrays;

public class PushManager {
    public static String pushTypeFcm = "FCM";
    public static String pushTypeDps = "DPS";
    public static String pushTypeHuawei = "Huawei";
    /**
     * Created by the first getInstance and kept; later calls ignore their context.
     */
    public static PushManager instance = null;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    public PushCommandSender sender;
    private Context context;
    public static String fcmToken = "";
    public static String dpsToken = "";
    public static String huaweiToken = null;

    public static String dpsServer = null;
    public static String dpsKey = null;
    public static int dpsPort = 0;
    /**
     * Sent as CH in Subscribe and UnSubscribe commands.
     */
    public static int channelId = 10000;
    public static String subKey = "<SUBSCRIBE_KEY>";
    public static String initString = null;
    public static String aesKey = null;
    public static String authWord = null;

    public static String appName = "LookCam";

    public PushManager() {
        sender = new PushCommandSender();
    }

    public PushManager(Context _context) {
        sender = new PushCommandSender();
        this.context = _context;
    }


    public static PushManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new PushManager(ctx);
        }
        return instance;
    }

    /**
     * Starts DPS and asks for a token; -2 from DPS_Initialize counts as success because the
     * session already exists. Needs prefsEditor, which loadConfig sets.
     */
    private void requestDpsToken(){
        Log.v("AiPN", "getDPSToken!");

        int rc = DPS_API.DPS_Initialize(dpsServer, dpsPort, dpsKey,0);
        Log.v("AiPN", "DPS_Initialize="+rc);

        if (rc < 0 && rc != -2) {
            return;
        }

        // DPS_TokenAcquire may fill up to 48 bytes; only the first 32 are kept as the token.
        byte [] recvBuf = new byte[48];
        Arrays.fill(recvBuf, (byte)0);

        int ret =DPS_API.DPS_TokenAcquire(recvBuf, 48);

        Log.v("AiPN", "DPS_Token ret:" + ret + "!");

        // Retry after one second on failure
        if (ret < 0) {
            // new Handler() binds to the calling thread's Looper, so this path needs a thread that
            // has one, such as the main thread. Each failure schedules one more attempt, with no
            // limit.
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    requestDpsToken();
                }
            };
            handler.postDelayed(runnable, 1000);
        }
        else
        {
            dpsToken = new String(Arrays.copyOf(recvBuf, 32));
            Log.v("AiPN", "dps_Token:" + dpsToken + "!");
            // commit writes synchronously, so the token is saved before enablePush sends it.
            prefsEditor.putString("dps_Token", dpsToken);

            prefsEditor.commit();
            enablePush();
            Log.v("FCMService", "initPushService.getDps_Token" + dpsToken);
        }
    }

    /**
     * Writes settings into static fields shared by the whole process; a token request happens only
     * when no token was saved.
     */
    public void loadConfig()
    {
        prefs = context.getSharedPreferences(appName, 0);
        prefsEditor = prefs.edit();

        dpsServer = com.common.config.util.ConfigUtil.getString(context, "DPS_SERVER");
        dpsPort = com.common.config.util.ConfigUtil.getInt(context, "DPS_PORT");
        dpsKey = com.common.config.util.ConfigUtil.getString(context, "DPS_KEY");

        initString = com.common.config.util.ConfigUtil.getString(context, "InitString");
        aesKey = com.common.config.util.ConfigUtil.getString(context,"AES128Key");
        authWord = com.common.config.util.ConfigUtil.getString(context,"SPS_AUTHWORD");

        dpsToken=prefs.getString("dps_Token", "");
        if(dpsToken.equals("")) {
            requestDpsToken();
        }

        Log.v("FCMService", "getString:dps_Token=" + dpsToken+".dps_Token_FCM="+fcmToken);
    }

    /**
     * Uses exactly one token: FCM if set, else DPS, else the third type only when its token is not
     * null.
     */
    public void subscribe(String strDeviceId) {
        Log.v("AiPN", "Subscribe:dps_Token="+dpsToken+".dps_Token_FCM="+fcmToken);
        if (!fcmToken.equals("")) {
            Log.v("AiPN", "Subscribe:FCM：.Token="+fcmToken);
            sender.sendCommand("Subscribe", strDeviceId, fcmToken,pushTypeFcm);
        } else if(!dpsToken.equals("")){
            Log.v("AiPN", "Subscribe:DPS：.Token="+dpsToken);
            sender.sendCommand("Subscribe", strDeviceId, dpsToken,pushTypeDps);
        }
        else {
            if(huaweiToken==null) {
                return;
            }
            Log.v("AiPN", "Subscribe:华为：.Token="+huaweiToken);
            sender.sendCommand("Subscribe", strDeviceId, huaweiToken, pushTypeHuawei);
        }
    }

    /**
     * Always sends EnablePush for DPS, and also for FCM when an FCM token exists.
     */
    public void enablePush() {
        if (!fcmToken.equals("")) {
            sender.sendCommand("EnablePush", null, fcmToken,pushTypeFcm);
        }

        sender.sendCommand("EnablePush", null, dpsToken,pushTypeDps);
    }

    /**
     * Sends UnSubscribe once for each token type, even when that token is empty or null.
     */
    public void unsubscribe(String strDeviceId) {
        sender.sendCommand("UnSubscribe",strDeviceId, fcmToken, pushTypeFcm);
        sender.sendCommand("UnSubscribe",strDeviceId, dpsToken, pushTypeDps);
        sender.sendCommand("UnSubscribe",strDeviceId, huaweiToken, pushTypeHuawei);
    }


}
